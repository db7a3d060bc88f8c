package com.ralvivia.miimonitor.cloud.retrofit;

import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Main cloud API. The client has a Gson converter, so bodies are read as MyGson types.
 * <p>
 * Every value is sent as a form field or a query parameter, never in the path, so a null value is
 * left out of the request instead of failing it. Dates are the 14-digit yyyyMMddHHmmss text unless
 * stated.
 */
public interface MyApi {

    /**
     * User login. The body is {"EndUserID", "Token"}.
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<MyGson.UserToken> login(
            @Field("LoginId") String id,
            @Field("Password") String password);

    /**
     * Second step of the Europe dealer login, after the dealer portal accepted the account. The
     * body is the token as a JSON string.
     */
    @FormUrlEncoded
    @POST("api/dealer/login")
    Call<String> loginAsDealer(
            @Field("CountryCode") String country,
            @Field("DealerCode") String dealer,
            @Field("LoginId") String id,
            @Field("Password") String password,
            @Field("ForceLogin") String forceLogin);

    /**
     * Trouble report. fileKind and fileName are empty when no file is attached.
     */
    @FormUrlEncoded
    @POST("api/notice")
    Call<Void> registerNotice(
            @Field("Token") String token,
            @Field("Datetime") String datetime,
            @Field("ProblemType") String problemType,
            @Field("DeviceSerial") String deviceSerial,
            @Field("EndUserID") String endUserId,
            @Field("FlagReproduction") String flagReproduction,
            @Field("Memo") String memo,
            @Field("FileKind") String fileKind,
            @Field("FileName") String fileName);

    /**
     * Notifications delivered between the two dates.
     */
    @GET("api/notifications")
    Call<List<MyGson.Notification>> getNotifications(
            @Query("Token") String token,
            @Query("EndUserID") String endUserId,
            @Query("From") String fromDay,
            @Query("To") String endDay);

    /**
     * Uploads a file of the mower. The file bytes are the raw request body; the other values go in
     * the query.
     */
    @POST("api/robofile")
    Call<Void> registerRoboFile(
            @Query("Token") String token,
            @Query("FileName") String fileName,
            @Query("FileKind") String fileKind,
            @Query("DeviceSerial") String deviceSerial,
            @Query("Datetime") String datetime,
            @Body RequestBody file);

    /**
     * Files stored for the mower: {"item": [{"name", "datetime", "username"}]}.
     */
    @GET("api/robofile/list")
    Call<MyGson.FileInfos> getFileList(
            @Query("Token") String token,
            @Query("DeviceSerial") String deviceSerial);

    /**
     * New owner registration, with the one-time token from MyApi2.getRegisterToken. The body is
     * {"EndUserID"}. purchaseDate is yyyyMMdd.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Call<MyGson.RegisterResult> register(
            @Field("OneTimeToken") String oneTimeToken,
            @Field("LoginId") String id,
            @Field("Password") String password,
            @Field("Town") String townCity,
            @Field("Country") String country,
            @Field("Generation") String age,
            @Field("SerialNumber") String serialNumber,
            @Field("PurchaseDate") String purchaseDate,
            @Field("RegiDatetime") String registerDatetime);

    /**
     * Mowers of the user. The text "null" means no filter; purchase dates are yyyyMMdd.
     */
    @GET("api/robos")
    Call<List<MyGson.RoboInfo>> getRobos(
            @Query("Token") String token,
            @Query("SerialNumber") String serialNumber,
            @Query("OwnerFamilyName") String ownerFamilyName,
            @Query("OwnerGivenName") String ownerGivenName,
            @Query("OwnerEmail") String ownerEmail,
            @Query("BeginPurchaseDate") String beginPurchaseDate,
            @Query("EndPurchaseDate") String endPurchaseDate,
            @Query("EndUserID") String endUserId);

    /**
     * Firmware list. The text "null" means no filter.
     */
    @GET("api/reprosoft/list")
    Call<List<MyGson.ReproSoftInfo>> getListReproSoftInfo(
            @Query("Token") String token,
            @Query("ModelName") String modelName,
            @Query("Target") String target,
            @Query("Major") String major,
            @Query("LanguagePack") String languagePack);

    /**
     * Profile of the owner of the mower.
     */
    @GET("api/user")
    Call<List<MyGson.UserInformation>> getUserInformation(
            @Query("Token") String token,
            @Query("DeviceSerial") String deviceSerial);

    /**
     * Profile update. phoneNumber, timeZone and deviceToken may be null and are then left out.
     */
    @FormUrlEncoded
    @POST("api/user/update")
    Call<Void> setUserInfomation(
            @Field("Token") String token,
            @Field("EndUserID") String endUserId,
            @Field("EmailAddress") String emailAddress,
            @Field("EULA") String eula,
            @Field("PhoneNumber") String phoneNumber,
            @Field("City") String city,
            @Field("Country") String country,
            @Field("Generation") String age,
            @Field("TimeZone") String timeZone,
            @Field("DeviceToken") String deviceToken);

    /**
     * Help links of the user.
     */
    @GET("api/urls")
    Call<List<MyGson.UrlMyInfo>> getURLMyInfos(
            @Query("Token") String token,
            @Query("EndUserID") String endUserId);
}

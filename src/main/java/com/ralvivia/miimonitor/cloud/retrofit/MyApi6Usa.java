package com.ralvivia.miimonitor.cloud.retrofit;

import com.ralvivia.miimonitor.cloud.gson.MyGson;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * America cloud API (Gson client). Paths and field names follow MyApi; only the profile fields
 * differ.
 */
public interface MyApi6Usa {

    /**
     * Dealer login after the OAuth dealer check. The body is the token as a JSON string.
     */
    @FormUrlEncoded
    @POST("api/dealer/login")
    Call<String> loginAsDealer(
            @Field("DealerCode") String dealer,
            @Field("LoginId") String id);

    /**
     * New owner registration. The body is {"EndUserID"}. purchaseDate is yyyyMMdd.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Call<MyGson.RegisterResult> register(
            @Field("OneTimeToken") String oneTimeToken,
            @Field("LoginId") String id,
            @Field("Password") String password,
            @Field("Abbreviations") String stateAbbr,
            @Field("State") String state,
            @Field("Town") String townCity,
            @Field("ZipCode") String postalCode,
            @Field("SerialNumber") String serialNumber,
            @Field("PurchaseDate") String purchaseDate,
            @Field("RegiDatetime") String registerDatetime);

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
            @Field("Abbreviations") String stateCode,
            @Field("City") String city,
            @Field("State") String state,
            @Field("ZipCode") String postalCode,
            @Field("TimeZone") String timeZone,
            @Field("DeviceToken") String deviceToken);
}

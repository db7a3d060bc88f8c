package com.ralvivia.miimonitor.cloud.retrofit;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Cloud API calls whose bodies are read raw (the client has no converter). Same host as MyApi.
 */
public interface MyApi2 {

    /**
     * Adds a mower to the logged-in user. purchaseDate is yyyyMMdd. The body is not read.
     */
    @FormUrlEncoded
    @POST("api/owner/register")
    Call<ResponseBody> getRegisterOwner(
            @Field("Token") String token,
            @Field("SerialNumber") String serialNumber,
            @Field("EndUserID") String endUserId,
            @Field("PurchaseDate") String purchaseDate);

    /**
     * Bytes of a stored file, as they were uploaded with MyApi.registerRoboFile.
     */
    @GET("api/robofile")
    Call<ResponseBody> getRoboFile(
            @Query("Token") String token,
            @Query("FileName") String fileName,
            @Query("FileKind") String fileKind,
            @Query("DeviceSerial") String deviceSerial);

    /**
     * One-time token for MyApi.register, as plain text (quotes are stripped by the caller).
     */
    @GET("api/user/register/token")
    Call<ResponseBody> getRegisterToken();

    /**
     * Bytes of a firmware file (FileName of the firmware list).
     */
    @GET("api/reprosoft/mot")
    Call<ResponseBody> getGetReproSoftMot(
            @Query("Token") String token,
            @Query("FileName") String fileName);

    /**
     * Bytes of a firmware description file.
     */
    @GET("api/reprosoft/xml")
    Call<ResponseBody> getGetReproSoftXml(
            @Query("Token") String token,
            @Query("FileName") String fileName);
}

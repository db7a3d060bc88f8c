package com.ralvivia.miimonitor.cloud.retrofit;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Europe dealer portal, the first step of the dealer login. The body is read as text; it holds
 * "Success" (or "REDIRECT_STATUS") when the account is accepted.
 */
public interface MyApi4Panex {

    /**
     * username is country-dealer-id, for example "DE-12-34". authMethod is "pwd".
     */
    @FormUrlEncoded
    @POST("portal/login")
    Call<ResponseBody> loginAsDealer(
            @Field("username") String username,
            @Field("password") String password,
            @Field("auth_method") String authMethod,
            @Field("ord_cif_dlr") String ordCifDlr,
            @Field("ord_ret_cntr") String ordRetCntr,
            @Field("login_id") String id,
            @Field("login_password") String loginPassword,
            @Field("country") String country,
            @Field("dealer") String dealer);
}

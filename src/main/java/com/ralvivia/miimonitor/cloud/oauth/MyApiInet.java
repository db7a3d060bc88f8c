package com.ralvivia.miimonitor.cloud.oauth;

import com.squareup.okhttp.RequestBody;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Vendor authorization server of the America dealer login (Gson client). Both requests send an
 * XML document built by CloudyInetGetAccessToken.Xml / CloudyInetGetDealerInfo.Xml as the body and
 * get JSON back.
 */
public interface MyApiInet {

	/**
	 * Exchanges the authorization code of the OAuth redirect for an access token.
	 */
	@POST("oauth/token")
	Call<GsonInetAccessToken> getAccessToken(@Body RequestBody xml);

	/**
	 * Dealer account of the access token.
	 */
	@POST("oauth/dealerinfo")
	Call<GsonInetDealerInfo> getDealerInfo(@Body RequestBody xml);
}

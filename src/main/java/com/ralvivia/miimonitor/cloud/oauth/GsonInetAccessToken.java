package com.ralvivia.miimonitor.cloud.oauth;

/**
 * Body of MyApiInet.getAccessToken: {"accessToken": "..."}. An empty token means failure.
 */
public class GsonInetAccessToken {
	public String accessToken;
}

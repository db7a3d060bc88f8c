package com.ralvivia.miimonitor.cloud.oauth;

/**
 * Body of MyApiInet.getDealerInfo: {"dealerNumber": "...", "loginId": "..."}. An empty dealer
 * number means failure.
 */
public class GsonInetDealerInfo {
	public String dealerNumber;
	public String loginId;
}

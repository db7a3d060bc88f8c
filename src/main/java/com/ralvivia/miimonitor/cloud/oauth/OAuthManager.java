package com.ralvivia.miimonitor.cloud.oauth;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.squareup.otto.Subscribe;

/**
 * America dealer login through the vendor's OAuth page.
 * <ol>
 * <li>createIntent opens the authorization page in the browser.</li>
 * <li>The page redirects to REDIRECT_URI with ?code=..., which brings ActivityManageLogin back
 * through onNewIntent; checkAccessToken recognises that intent and posts
 * CloudyInetGetAccessToken.Post.</li>
 * <li>On its Result, CloudyInetGetDealerInfo.Post is posted, and on that Result the listener gets
 * the dealer info.</li>
 * </ol>
 * A failed step posts a failed MyCloud.ResultLogin, which the login screen already turns into an
 * error dialog.
 */
public class OAuthManager {

	/**
	 * Authorization page of the vendor (same host as the MyApiInet client).
	 */
	private static final String URL_AUTHORIZE = "https://vendor-auth.example/oauth/authorize";
	/**
	 * The manifest needs a VIEW / DEFAULT / BROWSABLE intent filter with this scheme and host on
	 * ActivityManageLogin.
	 */
	public static final String REDIRECT_SCHEME = "miimonitor-oauth";
	public static final String REDIRECT_HOST = "callback";
	public static final String REDIRECT_URI = REDIRECT_SCHEME + "://" + REDIRECT_HOST;
	private static final String CLIENT_ID = "miimonitor";

	private static final String PARAM_CODE = "code";

	public interface OnOAuthEventListener {
		void onGetDealerInfo(GsonInetDealerInfo info);
	}

	/**
	 * Called once the dealer info has arrived. May be set after checkAccessToken, because the
	 * answers come later.
	 */
	@Nullable
	public OnOAuthEventListener onOAuthEventListener;

	private boolean isRegistered = false;

	public OAuthManager() {
	}

	/**
	 * Browser intent of the authorization page, for example
	 * https://vendor-auth.example/oauth/authorize?response_type=code&client_id=miimonitor&redirect_uri=miimonitor-oauth%3A%2F%2Fcallback
	 */
	public static Intent createIntent() {
		Uri uri = Uri.parse(URL_AUTHORIZE).buildUpon()
				.appendQueryParameter("response_type", PARAM_CODE)
				.appendQueryParameter("client_id", CLIENT_ID)
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.build();
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * True when the intent is the OAuth redirect with an authorization code; the access token is
	 * then requested. Any other intent, including a redirect with an error, gives false and
	 * nothing is sent.
	 */
	public boolean checkAccessToken(@Nullable Intent intent) {
		if (intent == null) {
			return false;
		}
		Uri uri = intent.getData();
		if (uri == null) {
			return false;
		}
		if (!TextUtils.equals(REDIRECT_SCHEME, uri.getScheme()) || !TextUtils.equals(REDIRECT_HOST, uri.getHost())) {
			return false;
		}
		String code = uri.getQueryParameter(PARAM_CODE);
		if (TextUtils.isEmpty(code)) {
			return false;
		}

		register();
		EventBusCloud.get().post(new CloudyInetGetAccessToken.Post(
				new CloudyInetGetAccessToken.Xml(code, REDIRECT_URI, CLIENT_ID)));
		return true;
	}

	@Subscribe
	public void onGetAccessToken(CloudyInetGetAccessToken.Result result) {
		if (result.isSuccess && result.gson != null) {
			EventBusCloud.get().post(new CloudyInetGetDealerInfo.Post(
					new CloudyInetGetDealerInfo.Xml(result.gson.accessToken)));
		} else {
			onFailure();
		}
	}

	@Subscribe
	public void onGetDealerInfo(CloudyInetGetDealerInfo.Result result) {
		// The exchange is over either way.
		unregister();
		if (result.isSuccess && result.gson != null) {
			if (onOAuthEventListener != null) {
				onOAuthEventListener.onGetDealerInfo(result.gson);
			}
		} else {
			onFailure();
		}
	}

	/**
	 * Safe to call when not registered, as FragmentLogin.onDestroy does.
	 */
	public void unregister() {
		if (isRegistered) {
			isRegistered = false;
			EventBusCloud.get().unregister(this);
		}
	}

	private void register() {
		if (!isRegistered) {
			isRegistered = true;
			EventBusCloud.get().register(this);
		}
	}

	private void onFailure() {
		unregister();
		EventBusCloud.get().post(new MyCloud.ResultLogin().setResult(false));
	}
}

package com.ralvivia.miimonitor.cloud.oauth;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvivia.miimonitor.utility.xml.MySimpleXml;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Events of the first step of the America dealer login: the authorization code is exchanged for an
 * access token. OAuthManager posts Post on EventBusCloud, MyCloudService answers with Result on the
 * same bus.
 */
public class CloudyInetGetAccessToken {

	public static class Post {
		public Xml xml;

		public Post(Xml xml) {
			this.xml = xml;
		}
	}

	public static class Result {
		public boolean isSuccess;
		/**
		 * Null when the request failed or the body could not be read.
		 */
		@Nullable
		public GsonInetAccessToken gson;
	}

	/**
	 * Request body, for example
	 * &lt;AccessTokenRequest&gt;&lt;GrantType&gt;authorization_code&lt;/GrantType&gt;&lt;Code&gt;abc&lt;/Code&gt;
	 * &lt;RedirectUri&gt;...&lt;/RedirectUri&gt;&lt;ClientId&gt;...&lt;/ClientId&gt;&lt;/AccessTokenRequest&gt;.
	 */
	@Root(name = "AccessTokenRequest")
	public static class Xml {
		@Element(name = "GrantType")
		public String grantType = "authorization_code";
		@Element(name = "Code", required = false)
		public String code;
		@Element(name = "RedirectUri", required = false)
		public String redirectUri;
		@Element(name = "ClientId", required = false)
		public String clientId;

		public Xml(String code, String redirectUri, String clientId) {
			this.code = code;
			this.redirectUri = redirectUri;
			this.clientId = clientId;
		}

		/**
		 * Null when there is no code, or the document cannot be written; the service then answers
		 * with a failed Result without a request.
		 */
		@Nullable
		public RequestBody getRequestBody() {
			if (TextUtils.isEmpty(code)) {
				return null;
			}
			try {
				return RequestBody.create(MediaType.parse("application/xml; charset=utf-8"), MySimpleXml.serialize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}

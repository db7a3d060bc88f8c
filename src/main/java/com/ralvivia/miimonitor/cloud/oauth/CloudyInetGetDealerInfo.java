package com.ralvivia.miimonitor.cloud.oauth;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvivia.miimonitor.utility.xml.MySimpleXml;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Events of the second step of the America dealer login: the dealer account of the access token.
 * OAuthManager posts Post on EventBusCloud, MyCloudService answers with Result on the same bus.
 */
public class CloudyInetGetDealerInfo {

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
		public GsonInetDealerInfo gson;
	}

	/**
	 * Request body, for example
	 * &lt;DealerInfoRequest&gt;&lt;AccessToken&gt;abc&lt;/AccessToken&gt;&lt;/DealerInfoRequest&gt;.
	 */
	@Root(name = "DealerInfoRequest")
	public static class Xml {
		@Element(name = "AccessToken", required = false)
		public String accessToken;

		public Xml(String accessToken) {
			this.accessToken = accessToken;
		}

		/**
		 * Null when there is no token, or the document cannot be written.
		 */
		@Nullable
		public RequestBody getRequestBody() {
			if (TextUtils.isEmpty(accessToken)) {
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

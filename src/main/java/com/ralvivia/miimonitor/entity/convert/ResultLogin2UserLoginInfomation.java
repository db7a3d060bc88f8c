/*
 * Copies the fields of a cloud login result into a new UserLoginInformation, with one overload per
 * result kind. The dealer overload reads ID, password, country and dealer code from the result's
 * tx field, and only the access token from the result itself.
 */
package com.ralvivia.miimonitor.entity.convert;

import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.entity.UserLoginInformation;

public class ResultLogin2UserLoginInfomation {


	public static UserLoginInformation from(MyCloud.ResultLogin inst) {
		UserLoginInformation out = new UserLoginInformation();

		out.hash.put(UserLoginInformation.Type.USER_ID, inst.id);
		out.hash.put(UserLoginInformation.Type.ACCESS_TOKEN, inst.accessToken);
		out.hash.put(UserLoginInformation.Type.PASSWORD, inst.password);
		out.hash.put(UserLoginInformation.Type.END_USER_ID, inst.endUserId);

		return out;
	}

	public static UserLoginInformation from(MyCloud.RequestDealerLogin.Result inst) {
		UserLoginInformation out = new UserLoginInformation();

		out.hash.put(UserLoginInformation.Type.USER_ID, inst.tx.id);
		out.hash.put(UserLoginInformation.Type.ACCESS_TOKEN, inst.accessToken);
		out.hash.put(UserLoginInformation.Type.PASSWORD, inst.tx.password);
		out.hash.put(UserLoginInformation.Type.COUNTRY_CODE, inst.tx.country);
		// Setting DEALER_CODE is what lets isDealerInfo report true, provided the value is
		// non-empty.
		out.hash.put(UserLoginInformation.Type.DEALER_CODE, inst.tx.dealer);

		return out;
	}
}

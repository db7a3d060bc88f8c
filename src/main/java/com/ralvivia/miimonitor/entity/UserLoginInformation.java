/*
 * Keeps login values in a map keyed by the Type enum and answers whether a user ID or dealer code
 * is present. Missing and empty values count the same: getHashData returns an empty string for
 * both, and getStringPairHash drops them while renaming each key to its enum name.
 */
package com.ralvivia.miimonitor.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;

public class UserLoginInformation {
	@NonNull
	public HashMap<Type, String> hash = new HashMap<>();

	public boolean isExistInfo(){
		return !TextUtils.isEmpty(hash.get(Type.USER_ID));
	}

	public boolean isDealerInfo(){
		return !TextUtils.isEmpty(hash.get(Type.DEALER_CODE));
	}

	/**
	 * True only when user ID and password both equal the same fixed literal; a missing entry makes
	 * it false.
	 */
	public boolean isSecretId(){
		return "HGH".equals(hash.get(Type.USER_ID)) &&
				"HGH".equals(hash.get(Type.PASSWORD));
	}

	public String getHashData(Type type){
		String out = hash.get(type);
		return (TextUtils.isEmpty(out)? "":out);
	}

	public HashMap<String,String> getStringPairHash(){
		HashMap<String,String> map = new HashMap<String, String>();
		for(Type type : hash.keySet()){
			String data = getHashData(type);
			if(!TextUtils.isEmpty(data)){
				map.put(type.name(),data);
			}
		}
		return map;
	}

	public enum Type {
		USER_ID,
		PASSWORD,
		/** アクセストークン */
		ACCESS_TOKEN,
		/** END_USER_ID */
		END_USER_ID,
		/** 国コード */
		COUNTRY_CODE,
		/** ディーラーコード */
		DEALER_CODE
	}
}

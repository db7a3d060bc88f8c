/*
 * Defines the data shapes Gson maps to and from the cloud Web API, plus a little logic on them.
 * Annotated fields map to the JSON key named in @SerializedName, and some accept an alternate
 * spelling when read. Unannotated classes use their capitalized field names directly as keys.
 * ReproSoftInfo carries version logic: it builds a dotted version string, picks the MOT type from
 * Target and compares two versions part by part. The other classes are plain holders, several with
 * constructors for building values in code.
 */
package com.ralvivia.miimonitor.cloud.gson;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer;

import java.util.ArrayList;
import java.util.List;

public class MyGson {
	
	/**
	 * 
	 * for URL　My　Info
	 */
	public static class UrlMyInfo {
		
		// キー一覧
		@Expose 
	    @SerializedName("CountryCode") 
	    public String countryCode;
		@Expose 
	    @SerializedName("URLName") 
	    public String urlName;
		@Expose 
	    @SerializedName("DealerCode") 
	    public String dealerCode;
		@Expose 
	    @SerializedName("URL") 
	    public String url;
		@Expose 
	    @SerializedName("URLID") 
	    public String urlId;
		
	}
	
	/**
	 * 
	 * for User Information
	 */
	public static class UserInformation {
		
		// キー一覧
		@Expose 
	    @SerializedName("Country") 
	    public String country;
		@Expose 
	    @SerializedName("EndUserID") 
	    public String endUserID;
		@Expose 
	    @SerializedName("Generation") 
	    public String gen;
		@Expose 
	    @SerializedName(value = "LoginId", alternate = {"LoginID"}) 
	    public String loginId;
		@Expose 
	    @SerializedName("PurchaseDate") 
	    public String purchaseDate;
		@Expose 
	    @SerializedName("RegiDatetime") 
	    public String regiDatetime;
		@Expose 
	    @SerializedName("State") 
	    public String state;
		@Expose 
	    @SerializedName("Abbreviations") 
	    public String stateAbbr;
		@Expose 
	    @SerializedName(value = "Town", alternate = {"City"}) 
	    public String town;
		@Expose 
	    @SerializedName("ZipCode") 
	    public String zipCode;
	    
	}

	/**
	 * ローカルとリモートでバージョン確認 
	 * 
	 * 
	 */
	public static class ReproSoftInfo {
		
	    public static final String VP9A = "HRM3000";

	    public String LanguagePack;
	    public String RegiDate;
	    public String FileName;
	    public String Target;
	    public String Major;
	    public String ModelName;
	    public String Minor;
	    public String Build;
	    
	    public MotAnalyzer.MotType getMotType() {
	    	// TextUtils.equals handles null, so Target "1" gives MAIN and null or any other value
	    	// gives DISP.
	    	if (TextUtils.equals(this.Target, "1")) {
	    		return MotAnalyzer.MotType.MAIN;
	    	} else {
	    		return MotAnalyzer.MotType.DISP;
	    	}
	    }
	    
	    public String getVersion() {
	    	// Joins the parts with dots; for example, Major "2", Minor "10" and Build "3" give
	    	// "2.10.3", and a null part prints as "null".
	    	return String.format("%s.%s.%s", Major, Minor, Build);
	    }
	    
	    /**
	     * とりあえずここで処理
	     * 大きかったらtrue
	     * 小さい、同じならfalse
	     */
	    public boolean convBiggerThan(ReproSoftInfo rsi) {
	    	// Compares Major, then Minor, then Build as numbers, moving on only when the higher
	    	// part is equal. For example, 2.10.3 against 2.9.7: the Majors are equal and 10 > 9,
	    	// so the result is true. Equal or lower versions give false. A null or non-numeric
	    	// part, or a null rsi, throws inside the try; the exception is printed and the result
	    	// is false.
	    	try {
				if (isBigger(this.Major, rsi.Major)) return true; // 大きい
				if (isEqual(this.Major, rsi.Major)) { // 同じなので、Minor
					if (isBigger(this.Minor, rsi.Minor)) return true; // 大きい
					if (isEqual(this.Minor, rsi.Minor)) { // 同じなので、Build
						if (isBigger(this.Build, rsi.Build)) return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} // 他はだめ
	    	return false;
	    }
	    
	    private boolean isBigger(String val, String comp) throws Exception {
	    	// Parses both strings as ints, so "10" outranks "9", which a plain string comparison
	    	// would not do.
	    	return (Integer.parseInt(val) > Integer.parseInt(comp));
	    }
	    private boolean isEqual(String val, String comp) throws Exception {
	    	return (Integer.parseInt(val) == Integer.parseInt(comp));
	    }
	    
	}

	/** ロボアプ情報 */
	public static class RoboInfo {
	    public String NextMaintenanceDate;
	    public String DealerCode;
	    public String SalesDate;
	    public String NextMaintenanceContent;
	    public String ModelName;
	    public String LimitNumber;
	    public String SerialNumber;
	}
	
	public static class FileInfo {
		public String name;
		public String datetime;
		public String username;
		@Override
		public String toString() {
			// A null field prints as "null".
			return name + " at " + datetime + " by " + username;
		}
	}
	
	public static class FileInfos {
        /**
         * Gson runs the no-arg constructor, so the list stays empty when item is absent; an
         * explicit JSON null replaces it with null, which is why ResultGetFileList.getList checks
         * for null.
         */
        public List<FileInfo> item = new ArrayList<>();
        
    }

	public static class RegisterResult {
		public String EndUserID;
	}
	
	public static class Notification {
	    public String deliveryid;
	    public String title;
	    public String content;
	    public String deliverydatetime;
	    public String editdatetime;
	    /**
	     * The argument order differs from the field order: title, content and deliverydatetime
	     * come first, then deliveryid and editdatetime.
	     */
	    public Notification(String title, String content, String deliverydatetime, String deliveryid, String editdatetime) {
	    	this.title = title; this.content = content; this.deliverydatetime = deliverydatetime;
	    	this.deliveryid = deliveryid; this.editdatetime = editdatetime;
	    }
	}
	
	/** DealerLogin */
	public static class ResultDealerLogin {
		public String Token;
	}
	
	/** UserAuth */
	public static class UserToken {
		public String EndUserID;
		public String Token;
		public UserToken(String endUserId, String tokenVal) {
			this.EndUserID = endUserId; this.Token = tokenVal;
		}
	}
}

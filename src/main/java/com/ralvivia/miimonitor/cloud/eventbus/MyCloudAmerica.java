/*
 * Holds the registration-login payloads for a second flow; unlike MyCloud.RegisterLogin, the
 * request is flat, and every field, purchaseDate included, is a plain string.
 */
package com.ralvivia.miimonitor.cloud.eventbus;

public class MyCloudAmerica {
	
    public static class RegisterLogin {
    	public static class Post {
    		public String serialnumber;
    		public String purchaseDate;
    		public String id;
    		public String password;
    		public String state;
    		public String city;
    		public String token;
    		public String registerDatetime;
    	}
    	public static class Result {
    		public boolean isToken;
    		public boolean isSuccess;
    		public int responseCode;
    	}
    }

}

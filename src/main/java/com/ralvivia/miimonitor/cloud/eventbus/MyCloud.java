/*
 * Groups the payload objects that travel over the shared Otto bus for cloud calls: Post or Tx
 * classes carry a request's inputs, and the matching Result or Rx classes carry its outcome. A
 * result usually holds a success flag plus data, and several also hold the request that produced
 * them. ApiGetUrlMyInfos.post shows the sending side by putting a fresh request on EventBusCloud's
 * bus. FileKind turns file categories into the numeric codes the Web API expects.
 * PostGetNotification formats its date bounds into strings, and ResultLogin lets callers read and
 * write its string fields by key.
 */
package com.ralvivia.miimonitor.cloud.eventbus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.fragment.login.regi.EntityUserInfo;
import com.squareup.okhttp.RequestBody;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCloud {
	
	/**
	 * 
	 * Get URL of MyInfo
	 * 
	 * 
	 *
	 */
	public static class ApiGetUrlMyInfos {
		
		public static class Post {
			
		}
		
		public static class Result {
			@NonNull 
			public List<MyGson.UrlMyInfo> list = new ArrayList<>();
			public boolean isSuccess;
		}
		
		public static void post() {
			// Posts an empty marker object on the shared bus; the request has no parameters, so
			// whichever subscriber handles Post decides the rest.
			EventBusCloud.get().post(new Post());
		}
		
	}
	
	/**
	 * 
	 * Get Profile
	 * 
	 * 
	 *
	 */
	public static class RequestGetUserInfo {
		
		public static class Post {
		}
		
		public static class Result {
			@Nullable
			public MyGson.UserInformation userInfo;
			public boolean isSuccess;
		}
		
	}
	
	/**
	 * 
	 * Set Profile
	 * 
	 *
	 */
	public static class RequestSetUserInfo {
		
		public static class Post {
			public EntityUserInfo userInfo;
		}
		
	}
	
	public static class ResultSetUserInfo {
		public boolean isSuccess;
	}
	
	/**
	 * 
	 * File Kind For WebAPI 
	 *
	 */
	public enum FileKind {
		/**
		 * getStringFromApi sends val rather than ordinal(), so constants may be reordered as long
		 * as each keeps its val.
		 */
		SETTING(0),
		HISTORY(1),
		REPORT(2),
		LIVE_DATA(3),
		REPRO(4),
		CAPTURE(5),
		MAINTENANCE(6),
		DRIVE_RECORD(7);
		public int val;
		FileKind(int val) {
			this.val = val;
		}
		/**
		 * Renders the code as a decimal string; for example, REPORT gives "2" and DRIVE_RECORD
		 * gives "7".
		 */
		public String getStringFromApi() {
			return String.valueOf(val);
		}
	}
	
	/**
	 * 
	 * Find Robo Info
	 * 
	 *
	 */
	public static class RxGetRoboInfo {
		public boolean isSuccess;	// 成功でtrue、失敗でfalseが返ってくる
		/**
		 * Defaults to false, so a result built without setting it does not skip login.
		 */
		public boolean isSkipLogin = false;
		/**
		 * Starts empty rather than null, so readers can iterate it after a failure too.
		 */
		public ArrayList<String> serials = new ArrayList<String>();
	}
	
	public static class TxGetRoboInfo {}
	
	public static class ResultGetReproSoftMot {
		/**
		 * Echoes the request, so the receiver can match the downloaded bytes to the name and
		 * version info it asked for.
		 */
		public PostGetReproSoftMot post;
		public boolean isSuccess;
		public byte[] data;
	}
	
	public static class PostGetReproSoftMot {
		public String name;
		public MyGson.ReproSoftInfo reproSoftInfo;
	}
	
	public static class PostGetReproSoftXml {
		public String name;
	}
	
	public static class ResultGetReproSoftXml {
		public boolean isSuccess;
		public byte[] data;
	}
	
	public static class ResultGetListReproSoftInfo {
		public List<MyGson.ReproSoftInfo> reproSoftInfo;
		public boolean isSuccess;
	}
	
	public static class PostGetListReproSoftInfo {
	}
	
	public static class PostRegisterOwner {
		public String serial;
		public Date purchaseDate;
	}
	
	public static class ResultGetFileList {
		public PostGetFileList request;
		public MyGson.FileInfos list;
		public boolean isFailure;
		public boolean isHttpOK;
		/**
		 * Only list is set here; isHttpOK and isFailure start false and request starts null, so
		 * whoever builds the result must set them.
		 */
		public ResultGetFileList(MyGson.FileInfos list) {
			this.list = list;
		}
		public List<MyGson.FileInfo> getList(){
			// Returns a fresh empty list when the wrapper or its item list is null, so callers
			// need no null check; otherwise it returns the stored list itself, not a copy made
			// here.
			if (list == null || list.item == null) return new ArrayList<>();
			return list.item;
		}
		public boolean isSuccess() {
			// Success comes from isHttpOK alone; the separate isFailure flag is not consulted.
			return isHttpOK;
		}
	}
	
	public static class PostGetFileList {
	}

	public static class ResultGetRoboFile {
		public boolean isSuccess;
		public boolean isFailure;
		public byte[] bytes;
		public String xmlName;
		public PostGetRoboFile request;
		public ResultGetRoboFile(boolean isSuccess, byte[] bytes) {
			this.isSuccess = isSuccess;
			this.bytes = bytes;
		}
		/**
		 * Returns this so it can be chained onto the constructor, e.g. new ResultGetRoboFile(true,
		 * bytes).setXmlName(name).
		 */
		public ResultGetRoboFile setXmlName(String xml) {
			this.xmlName = xml;
			return this;
		}
	}
	
	public static class PostGetRoboFile {
		public LxRoboFile robofile;
		public PostGetRoboFile(String fileName, FileKind type) {
			// A download request has no payload, so an empty byte array yields a zero-length body.
			this.robofile = new LxRoboFile(fileName, type, new byte[0]);
		}
	}
	
	public static class ResultRegisterRoboFile {
		public boolean isSuccess;
		public boolean isFailure;
		public PostRegisterRoboFile request;
		/**
		 * All three setters return this, so a result can be built in one chained expression.
		 */
		public ResultRegisterRoboFile setIsSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
			return this;
		}
		public ResultRegisterRoboFile setIsFailure(boolean isFailure) {
			this.isFailure = isFailure;
			return this;
		}
		public ResultRegisterRoboFile setRequest(PostRegisterRoboFile request) {
			this.request = request;
			return this;
		}
	}
	
	public static class PostRegisterRoboFile {
		public LxRoboFile robofile;
		public PostRegisterRoboFile(String fileName, FileKind type, byte[] bytes) {
			this.robofile = new LxRoboFile(fileName, type, bytes);
		}
	}
	
	public static class LxRoboFile {
		public String fileName;
		public FileKind fileKind;
		public RequestBody postData;
		public void setPostData(byte[] bytes) {
			// A null media type means OkHttp attaches no Content-Type to this body.
			this.postData = RequestBody.create(null, bytes);
		}
		/**
		 * ctor
		 */
		public LxRoboFile(String fileName, FileKind fileKind, byte[] bytes) {
			this.fileName = fileName;
			this.fileKind = fileKind;
			// The body is built in the constructor, so postData is set as soon as the object
			// exists.
			setPostData(bytes);
		}
	}
	
	public static class PostGetNotification {
		/**
		 * Fourteen digits with no separators: year, month, day, hour, minute, second.
		 */
		private static final String DATE_FORMAT = "yyyyMMddHHmmss";
		/**
		 * The string "null" is only an initial value; both constructors overwrite it, so the
		 * getters' fallbacks apply only when null is passed to the String constructor.
		 */
		private String afterDay = "null";
		private String beforeDay = "null";
		public PostGetNotification(String afterDay, String beforeDay) {
			this.afterDay = afterDay;
			this.beforeDay = beforeDay;
		}
		public PostGetNotification(Date after, Date before) {
			// Locale.US keeps the digits ASCII whatever the device locale, and the formatter uses
			// the JVM's default time zone; a new formatter per call avoids sharing a
			// SimpleDateFormat.
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			this.afterDay = format.format(after);
			this.beforeDay = format.format(before);
		}
		public String getAfterDay() {
			// A null bound falls back to a fixed value in the same 14-digit layout, so the request
			// always carries both bounds.
			if (afterDay == null) return "19900101000000";
			else return afterDay;
		}
		public String getBeforeDay() {
			if (beforeDay == null) return "29990101000000";
			else return beforeDay;
		}
	}
	
	public static class ResultGetNotification {
		public List<MyGson.Notification> mNotifications = new ArrayList<>();
		/**
		 * isResult stays false until it is set, and the list starts empty, so a failed fetch still
		 * yields an iterable list.
		 */
		public boolean isResult = false;
	}
	
	public static class PostRegisterNotice {
		public FileKind fileType;
		public String fileName;
		public String note;
		private String problemType;
		public enum ProblemType {
			ERROR,
			STOLEN;
			private static final String ERROR1 = "Error";
			private static final String STOLEN1 = "Stolen";
			public String getString() {
				// Every constant other than ERROR maps to "Stolen", so a constant added later
				// would also report "Stolen" unless this branch is extended.
				if (this == ERROR) {
					return ERROR1;
				} else {
					return STOLEN1;
				}
			}
		}
		public PostRegisterNotice setProblemType(ProblemType problemType) {
			// Keeps the API string, not the enum; passing null throws NullPointerException, and
			// getProblemType returns null until this is called.
			this.problemType = problemType.getString();
			return this;
		}
		public String getProblemType() {
			return problemType;
		}
	}
	
	public static class ResultRegisterNotice {
		public boolean isSuccess;
	}

    public static class RegisterLogin {
    	public static class Post {
    		public EntityUserInfo user;
    	}
    	public static class PostPhase2 {
    		/**
    		 * Second registration step: pairs a token with the first-step Post so both travel
    		 * together.
    		 */
    		public String token;
    		public Post post;
    	}
    }
    
    public static class ResultRegisterLogin {
        public boolean isToken;
        public boolean isSuccess;
        public int responseCode;
    }
    
    public static class RequestDealerLogin {
        public static class Post {
            public String id = "";
            public String password = "";
            public String country = "";
            public String dealer = "";
            public Post(String id, String password, String country, String dealer) {
                // Replaces the empty-string defaults, so a null argument leaves that field null.
                this.id = id; this.password = password; this.country = country; this.dealer = dealer;
            }
        };
        public static class Result {
            public String accessToken = "";
            public boolean isResult = false;
            /**
             * Defaults to HTTP_OK (200), so a result whose code is never set reads as an OK
             * response; check isResult as well.
             */
            public int httpResponseCode = HttpURLConnection.HTTP_OK;
            /**
             * The request this result answers, so the receiver can reuse its id, country or dealer
             * values.
             */
            public Post tx;
        }
    }
    
    public static class PostLogin {
    	public String id = "";
    	public String password = "";
    	public PostLogin(String id, String password) {
    		this.id = id;
    		this.password = password;
    	}
    }
    
    public static class ResultLogin {
    	/**
    	 * Keys for getn and setn, each bound to one string field below.
    	 */
    	public enum S {
    		USER_ID, PASSWORD, END_USER_ID, ACCESS_TOKEN
    	}
    	public String id = "";
    	public String password = "";
    	public String endUserId = "";
    	public String accessToken = "";
    	public boolean isResult = false;
    	public Throwable throwable;
    	/**
    	 * 
    	 * @param b
    	 * @return this for chain
    	 */
    	public ResultLogin setResult(boolean b) {
    		this.isResult = b;
    		return this;
    	}
    	public ResultLogin setThrowable(Throwable e) {
    		this.throwable = e;
    		return this;
    	}
        @Nullable
    	public String getn(S key) {
    		switch (key) {
			case ACCESS_TOKEN:
				return accessToken;
			case END_USER_ID:
				return endUserId;
			case PASSWORD:
				return password;
			case USER_ID:
				return id;
			default:
				break;
    		}
    		return null;
    	}
    	/**
    	 * Stores val as given, null included, so a later getn on that key can return null.
    	 */
    	public void setn(S key, String val) {
    		switch (key) {
			case USER_ID:
				id = val;
				break;
			case PASSWORD:
				password = val;
				break;
			case END_USER_ID:
				endUserId = val;
				break;
			case ACCESS_TOKEN:
				accessToken = val;
				break;
			default:
				break;
    		}
    	}
    	/**
    	 * Starts at 0 rather than HTTP_OK, so an unset code differs from any real HTTP status.
    	 */
    	public int httpResponseCode = 0;
    }
    
}

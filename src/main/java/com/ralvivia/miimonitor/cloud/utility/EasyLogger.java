/*
 * Records CAN traffic to a text file in the app cache and builds a ReproLog XML report for one ECU
 * rewrite. logSend and logRecv turn packets into LoggerInfo records on the caller's thread and add
 * them to mQueueLog. A daemon timer started by startSaveLog takes one record per tick, formats it
 * into text lines held in its own buffer, and when the queue is empty appends that buffer to a
 * timestamped file and sleeps. A non-null mTimer is the shared sign that logging is running: until
 * startSaveLog is called, logSend and logRecv return without queuing anything. Static helpers
 * create, list and copy the cache log folders.
 */
package com.ralvivia.miimonitor.cloud.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse.Res0xca.OneLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EasyLogger {
	private final boolean IS_LOG = false;
	private final boolean IS_LOG_TIME = false;

	/**
	 * Written by logSend and logRecv and drained by the timer thread; a ConcurrentLinkedQueue lets
	 * both sides add and poll without an extra lock.
	 */
	private ConcurrentLinkedQueue<LoggerInfo> mQueueLog = new ConcurrentLinkedQueue<>();
	private static final String EASY_LOG = "EasyLog";
	private static final String LOG = "log";
	private static final String FILE_NAME_TIME_FORMAT = "yyyyMMdd_HHmmss";
	private static final String YYYY_MM_DD_HH_MM_SS_SSS = "yyyy/MM/dd HH:mm:ss.SSS ";
	/**
	 * getLogFolder uses each constant's name as the subfolder name under the cache directory, so
	 * renaming a constant changes the folder on disk.
	 */
	public enum FolderFinder {
		CommLog,Resultlog,CommLogUpload
	}

	/**
	 * Serializable list of OneResult entries.
	 */
	public static class ResultInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<OneResult> arrays = new ArrayList<>();
	}

	/**
	 * Details of one ECU rewrite; toString renders them as the ReproLog XML text.
	 */
	public static class OneResult implements Serializable {
		private static final String REPRO_LOG_END = "</ReproLog>";
		private static final String REPRO_LOG_START = "<ReproLog>";
		private static final String XML_VERSION_1_0_ENCODING_UTF_16 = "<?xml version=\"1.0\" encoding=\"utf-16\"?>";
		private static final String YYYY_MM_DD_HH_MM_SS = "yyyy.MM.dd  HH:mm:ss";
		private static final String ITEM_SL_NO_1_CAPTION_BASIC_INFORMATION = "  <Item SlNo=\"1\" Caption=\"Basic Information    ------------------\">";
		private static final String ITEM_SL_NO_2_CAPTION_DR_H_USER_ID = "  <Item SlNo=\"2\" Caption=\"Dr.H User ID\">";
		private static final String ITEM_SL_NO_3_CAPTION_DR_H_SERIAL_ID = "  <Item SlNo=\"3\" Caption=\"Dr.H Serial ID\">";
		private static final String ITEM_SL_NO_4_CAPTION_DEALER_CODE = "  <Item SlNo=\"4\" Caption=\"Dealer Code\">";
		private static final String ITEM_SL_NO_5_CAPTION_PRODUCT_NAME = "  <Item SlNo=\"5\" Caption=\"Product Name\">";
		private static final String ITEM_SL_NO_6_CAPTION_LANGUAGE_PACK = "  <Item SlNo=\"6\" Caption=\"Language Pack\">";
		private static final String ITEM_SL_NO_7_CAPTION_MODEL_NAME = "  <Item SlNo=\"7\" Caption=\"Model Name\">";
		private static final String ITEM_SL_NO_8_CAPTION_FRAME_NUMBER = "  <Item SlNo=\"8\" Caption=\"Frame Number\">";
		private static final String ITEM_SL_NO_9_CAPTION_COMMUNICATION_RESULT = "  <Item SlNo=\"9\" Caption=\"Communication Result ---------------\">";
		private static final String UNKNOWN = "unknown";
		private static final String ITEM = "  </Item>";
		private static final String COMMUNICATING_CORRECTLY = "  Communicating correctly";
		private static final String ITEM_SL_NO_10_CAPTION_PROGRAM_VERSION_DURING_CONNECTING = "  <Item SlNo=\"10\" Caption=\"Program version. During connecting ---------\">";
		private static final String ITEM_SL_NO_11_CAPTION_REPRO_MOT_VERSION = "  <Item SlNo=\"11\" Caption=\"Repro.mot version -------------\">";
		private static final String ITEM_SL_NO_12_CAPTION_READ_MOT_FILE_NAME = "  <Item SlNo=\"12\" Caption=\"Read mot file name ----------------\">";
		private static final String ITEM_SL_NO_13_CAPTION_PROGRAM_VERSION = "  <Item SlNo=\"13\" Caption=\"Program version --------------------------------------------------\">";
		private static final String ITEM_SL_NO_14_CAPTION_VERSION_DURING_CONNECTING = "  <Item SlNo=\"14\" Caption=\"Version during connecting\">";
		private static final String ITEM_SL_NO_15_CAPTION_VERSION_READ_TO_PC = "  <Item SlNo=\"15\" Caption=\"Version read to PC\">";
		private static final String ITEM_SL_NO_16_CAPTION_SETTING_ECU_PROGRAM = "  <Item SlNo=\"16\" Caption=\"Setting ECU program --------------\">";
		private static final String COMPLETED_CORRECTLY = "  Completed correctly";
		private static final String ITEM_SL_NO_17_CAPTION_ERASING_ECU_PROGRAM = "  <Item SlNo=\"17\" Caption=\"Erasing ECU program -------------------------------\">";
		private static final String ITEM_SL_NO_18_CAPTION_WRITING_ECU_PROGRAM = "  <Item SlNo=\"18\" Caption=\"Writing ECU program --------------------------------\">";
		private static final String ITEM_SL_NO_19_CAPTION_CONFIRMING_ECU_PROGRAM = "  <Item SlNo=\"19\" Caption=\"Confirming ECU program -----------\">";
		private static final String ITEM_SL_NO_20_CAPTION_PROGRAM_VER_AFTER_RE_WRITE = "  <Item SlNo=\"20\" Caption=\"Program Ver after re-write\">";
		private static final String ITEM_SL_NO_21_CAPTION_PROGRAM_VER = "  <Item SlNo=\"21\" Caption=\"Program Ver\">";
		private static final String ITEM_SL_NO_22_CAPTION_DATE_AND_TIME_OF_UPDATING = "  <Item SlNo=\"22\" Caption=\"Date and Time of updating ----------\">";
		private static final String ITEM_SL_NO_23_CAPTION_UPDATE_CORRECTLY_COMPLETED = "  <Item SlNo=\"23\" Caption=\"Update correctly completed\">";
		private static final String ITEM_SL_NO_24_CAPTION_REWRITE_COMPLETED_IN_NORMAL_REWRITE_MODE = "  <Item SlNo=\"24\" Caption=\"Rewrite completed in normal rewrite mode.\">";

		private static final String HRM_5 = "HRM5";
		private static final String MBAF = "MBAF";
		private static final String MBDF = "MBDF";
		private static final String MAWF = "MAWF";
		private static final String MBEF = "MBEF";
		private static final long serialVersionUID = 1L;
		public MotAnalyzer.MotType mot;
		public Date updatingTime;

		/**
		 * Also sets hrmModel from two tests on the name: whether it starts with HRM_5 and whether
		 * it contains "00" anywhere. For example "HRM500" gives MBAF, "HRM501" gives MBDF,
		 * "HRM600" gives MAWF and "HRM601" gives MBEF. A null or empty name is stored but leaves
		 * hrmModel as it was.
		 */
		public void setHrmName(String hrmName) {
			this.hrmName = hrmName;
			if(!TextUtils.isEmpty(this.hrmName)){
				boolean isTouki = false;
				if(this.hrmName.contains("00")){
					isTouki = true;
				}
				if(this.hrmName.startsWith(HRM_5)){
					if(isTouki){
						hrmModel = MBAF;
					} else {
						hrmModel = MBDF;
					}
				} else {
					if(isTouki){
						hrmModel = MAWF;
					} else {
						hrmModel = MBEF;
					}
				}
			}
		}

		public String getHrmName() {
			return hrmName;
		}

		/**
		 * Private so that it is set through setHrmName, which keeps hrmModel in step with it.
		 */
		private String hrmName = "";
		public String hrmModel = "";
		public String beforeEcuVer = "";
		public String afterEcuVer = "";
		public String prograSoftVer = "";
		public String changeSoftMotName = "";
		public String changeSoftVer = "";

		/**
		 * Printed as item 2 of the report; stays "unknown" unless a caller sets it.
		 */
		public String userName = UNKNOWN;
		/**
		 * Each OneResult has its own formatter, because SimpleDateFormat keeps mutable state and
		 * is not thread-safe.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.getDefault());

		// Builds the ReproLog XML report
		@NonNull
		@Override
		public String toString() {
			// Each item is a caption line, an optional value line indented by two spaces, and a
			// closing line, each ending in "\n". Items 1, 13 and 20 have no value line, and
			// beforeEcuVer appears twice, in items 10 and 14.
			StringBuilder builder = new StringBuilder();
			builder.append(XML_VERSION_1_0_ENCODING_UTF_16)
			.append("\n")
			.append(REPRO_LOG_START)
			.append("\n")
			.append(ITEM_SL_NO_1_CAPTION_BASIC_INFORMATION)
			.append("\n")
			.append(ITEM)
			.append("\n")
			.append(ITEM_SL_NO_2_CAPTION_DR_H_USER_ID)
			.append("\n")
			.append("  " + userName)
			.append("\n")
			.append(ITEM)
			.append("\n")
			.append(ITEM_SL_NO_3_CAPTION_DR_H_SERIAL_ID)
			.append("\n")
			.append("  "+"111")
			.append("\n")
			.append(ITEM)
			.append("\n")
			.append(ITEM_SL_NO_4_CAPTION_DEALER_CODE)
			.append("\n")
			.append("  "+ "222")
			.append("\n")
			.append(ITEM)
			.append("\n")
			.append(ITEM_SL_NO_5_CAPTION_PRODUCT_NAME)
			.append("\n")
			.append("  "+hrmName)
			.append("\n")
			.append(ITEM)
			.append("\n")
			.append(ITEM_SL_NO_6_CAPTION_LANGUAGE_PACK)
			.append("\n")
			.append("  "+"----")
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_7_CAPTION_MODEL_NAME).append("\n")
			.append("  "+hrmModel)
			.append("\n")
			.append(ITEM)
			.append("\n")
			.append(ITEM_SL_NO_8_CAPTION_FRAME_NUMBER)
			.append("\n")
			.append("  0")
			.append("\n")
			.append(ITEM)
			.append("\n")
			.append(ITEM_SL_NO_9_CAPTION_COMMUNICATION_RESULT).append("\n")
			.append(COMMUNICATING_CORRECTLY)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_10_CAPTION_PROGRAM_VERSION_DURING_CONNECTING)
			.append("\n")
			.append("  "+beforeEcuVer)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_11_CAPTION_REPRO_MOT_VERSION).append("\n")
			.append("  "+prograSoftVer)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_12_CAPTION_READ_MOT_FILE_NAME).append("\n")
			.append("  "+changeSoftMotName)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_13_CAPTION_PROGRAM_VERSION)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_14_CAPTION_VERSION_DURING_CONNECTING)
			.append("\n")
			.append("  "+beforeEcuVer)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_15_CAPTION_VERSION_READ_TO_PC).append("\n")
			.append("  "+changeSoftVer)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_16_CAPTION_SETTING_ECU_PROGRAM)
			.append("\n")
			.append(COMPLETED_CORRECTLY)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_17_CAPTION_ERASING_ECU_PROGRAM)
			.append("\n")
			.append(COMPLETED_CORRECTLY)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_18_CAPTION_WRITING_ECU_PROGRAM)
			.append("\n")
			.append(COMPLETED_CORRECTLY)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_19_CAPTION_CONFIRMING_ECU_PROGRAM)
			.append("\n")
			.append(COMPLETED_CORRECTLY)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_20_CAPTION_PROGRAM_VER_AFTER_RE_WRITE).append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_21_CAPTION_PROGRAM_VER)
			.append("\n")
			.append("  "+afterEcuVer)
			.append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_22_CAPTION_DATE_AND_TIME_OF_UPDATING).append("\n");

			// With no updatingTime, or if formatting throws, item 22 gets an empty value line,
			// because the "\n" below is still appended.
			if(updatingTime != null) {
				try {
					String updatingTimestamp = sdf.format(updatingTime);
					builder.append("  "+updatingTimestamp);
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			builder.append("\n").append(ITEM).append("\n")
			.append(ITEM_SL_NO_23_CAPTION_UPDATE_CORRECTLY_COMPLETED).append("\n")
			.append(ITEM).append("\n")
			.append(ITEM_SL_NO_24_CAPTION_REWRITE_COMPLETED_IN_NORMAL_REWRITE_MODE)
			.append("\n")
			.append(ITEM).append("\n")
			.append(REPRO_LOG_END).append("\n");

			return builder.toString();
		}
	}

	/**
	 * Non-null while logging runs; startSaveLog, logSend and logRecv all check it.
	 */
	private Timer mTimer;
	private File mSaveFile;
	/**
	 * Phone wall-clock time in ms when the C9_SET_LOG response arrived; CA log entries are placed
	 * relative to it.
	 */
	private long mLogStartTime = 0;
	/**
	 * Device time in ms of the buffered entry at index 20; zero means the base is not yet known
	 * and CA entries are still being buffered.
	 */
	private long mLogStartTimeWip = 0;

	/**
	 * Does nothing if a timer already exists. The file is named "log" plus the yyyyMMdd_HHmmss
	 * time. The timer thread is a daemon. It first runs 100 ms after scheduling, then 5 ms after
	 * each run ends.
	 */
	public void startSaveLog(final Activity activity){
		if(mTimer != null) return;

		final Calendar now = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat format = new SimpleDateFormat(FILE_NAME_TIME_FORMAT, Locale.getDefault());
		mSaveFile = new File(getLogFolder(activity, FolderFinder.CommLog),LOG+ format.format(now.getTime()));
		mTimer = new Timer(EASY_LOG,true);
		final Handler handler = new Handler();
		mTimer.schedule(new TimerTask() {
			// These fields are used only on the timer thread, so the LinkedList and the reused
			// builders need no synchronization.
			private LinkedList<String> mArrayLog = new LinkedList<>();
			SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS_SSS, Locale.getDefault());
			StringBuilder builder = new StringBuilder();
			StringBuilder substrb = new StringBuilder();
			Locale locale = Locale.getDefault();
			static final String LF = "\n";
			static final String SEND = "SEND ";
			static final String SPACE = " ";
			static final String ZERO = "0";
			static final String RECV = "RECV ";

			@Override
			public void run() {
				// Each tick formats at most one record. A whole burst of records is therefore
				// formatted before anything is written. The one-second sleep also holds up the
				// timer's single thread, so new records wait up to about a second.
				try {
					LoggerInfo loggerInfo = mQueueLog.poll();
					if(loggerInfo != null){
						log(loggerInfo);
					} else {
						writeLog();
						Thread.sleep(1000);
					}
				} catch (NoSuchElementException e){
					e.printStackTrace();
					mQueueLog.clear();
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			// Joins all buffered lines and appends them to mSaveFile in append mode. The lines are
			// removed from mArrayLog before the write, so a failed write loses them.
			private void writeLog() throws Exception{
				boolean hasLog = mArrayLog.size() > 0;
				if(!hasLog) return;

				StringBuilder arrayBuilder = new StringBuilder();
				while (mArrayLog.size() > 0) {
					String poll = mArrayLog.poll();
					if (poll != null) {
						arrayBuilder.append(poll);
					}
				}

				String arrayLogString = arrayBuilder.toString();
				FileWriter filerWriter = null;
				BufferedWriter bw = null;
				try {
					filerWriter = new FileWriter(mSaveFile, true);
					bw = new BufferedWriter(filerWriter);
					bw.write(arrayLogString);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bw != null) bw.close();
					if (filerWriter != null) filerWriter.close();
				}
			}

			// For each CAN message, builds a line: the timestamp, then "SEND ", "RECV " or
			// nothing, then the ID in hex padded to three digits, then each data byte as two hex
			// digits plus a space. For example, a send with ID 0x7E0 and data {0x02, 0x10} gives
			// "… SEND 7E0 02 10 \n".
			private void log(LoggerInfo loggerInfo){
				builder.setLength(0);
				substrb.setLength(0);
				try {
					for (final WipDataCanMessage can : loggerInfo.can) {
						builder.append(sdf.format(loggerInfo.time));

						if (loggerInfo.isSend){
							builder.append(SEND);
						} else if (loggerInfo.isRecv){
							builder.append(RECV);
						}

						String s = Integer.toHexString(can.getCanId());
						// Uppercasing is needed only when the hex ID contains letters, because
						// digits are unchanged by it.
						if (!TextUtils.isDigitsOnly(s)) s = s.toUpperCase(locale);
						// Pads only up to three digits; a longer ID is printed in full without
						// padding.
						for (int i = s.length(); i < 3; i++) {
							builder.append(ZERO);
						}

						builder.append(s).append(SPACE);
						for (int byt : can.getData()) {
							// The 0xFF mask maps a negative byte such as -1 to 255, which prints
							// as "ff" and is later uppercased to "FF".
							String ss = Integer.toHexString(0xFF & byt);
							for (int i = ss.length(); i < 2; i++) substrb.append(ZERO);
							substrb.append(ss).append(SPACE);
						}

						builder.append(substrb.toString().toUpperCase(locale)).append(LF);
					}
				} catch (Exception e){
					e.printStackTrace();
				}

				String string = builder.toString();
				// A record with no CAN messages produces an empty string and adds nothing.
				if(!TextUtils.isEmpty(string)) mArrayLog.add(string);
			}

		}, 100, 5);
	}

	/**
	 * Only stops future runs. Records left in mQueueLog stay queued and are written to the new
	 * file by the next startSaveLog. Lines already in the task's buffer are not flushed by this
	 * call.
	 */
	public void stopSaveLog(){
		if(mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Queues a record only for a MiimoRequest with command D2_SEND_CAN_MESSAGE and a non-null CAN
	 * message. The record is stamped with the time of this call.
	 */
	public void logSend(WipDataBasicPacket req) {
		if(mTimer == null) return;
		if(!isLoggingCanComm) return;
		try {
			if(req instanceof MiimoRequest){
				MiimoRequest request = (MiimoRequest) req;
				request.setByteArrayAll(req.getByteArrayAll());
				switch (request.getCommand()){
					case D2_SEND_CAN_MESSAGE:{
						if(request.getCan() != null) {
							Date usTime = Calendar.getInstance().getTime();
							LoggerInfo loggerInfo = new LoggerInfo();
							loggerInfo.can.add(request.getCan());
							loggerInfo.time = usTime;
							loggerInfo.isSend = true;
							mQueueLog.add(loggerInfo);
						}
						break;
					}
					default:{
						break;
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only D2 responses are gated by isLoggingCanComm. C9 and CA responses are handled even when
	 * CAN logging is switched off.
	 */
	public void logRecv(@NonNull WipDataBasicPacket  resp){
		if(mTimer == null) return;

		try {
			MiimoResponse response = new MiimoResponse(resp);
			switch (response.getCommand()){
				default:{
					break;
				}
				case D2_SEND_CAN_MESSAGE:{
					if(!isLoggingCanComm) return;
					// A missing payload or CAN message ends this case without queuing a record.
					MiimoResponse.Res0xd2 r0xd2 = (MiimoResponse.Res0xd2) response.getResponce();
					if(r0xd2 == null) break;
					WipDataCanMessage can = r0xd2.can;
					if(can == null)break;
					Date usTime = Calendar.getInstance().getTime();
					LoggerInfo loggerInfo = new LoggerInfo();
					loggerInfo.can.add(can);
					loggerInfo.time = usTime;
					loggerInfo.isRecv = true;
					mQueueLog.add(loggerInfo);
					break;
				}

				case C9_SET_LOG:{
					// Becomes the wall-clock anchor that CA entry times are offset from.
					mLogStartTime = Calendar.getInstance(Locale.getDefault()).getTime().getTime();
					break;
				}
				case CA_GET_LOG_DATA:{
					MiimoResponse.Res0xca res0xca = (MiimoResponse.Res0xca) response.getResponce();
					ArrayList<OneLog> logList = res0xca.logList;

					// The device base time is not known until more than 20 entries have been
					// collected, so earlier responses are only buffered in mOnelogs. Once there
					// are enough, the base is taken from index 20 of the buffered list, and the
					// whole buffered list is replayed instead of just this response.
					if(mLogStartTimeWip == 0){
						for (OneLog oneLog : logList) {
							mOnelogs.add(oneLog);
						}
						// More than 20 entries guarantees that index 20 exists. If that entry is
						// under 1000 µs, the base comes out as 0 and buffering continues on the
						// next response.
						if(mOnelogs.size() > 20){
							int sampleIndex = 20;
							mLogStartTimeWip = mOnelogs.get(sampleIndex).microsecond / 1000;
							logList = mOnelogs;
						}
					}

					// Only entries whose ms field equals 0x53 are queued. Each time is
					// mLogStartTime plus the entry's offset from the base. For example, with a
					// base of 5,000,000 µs (5000 ms) and an entry at 5,250,000 µs, the record is
					// placed 250 ms after the C9 time. Entries buffered before index 20 get
					// negative offsets.
					if(mLogStartTimeWip != 0) {
						for (OneLog oneLog : logList) {
							if (oneLog.ms != 0x53) {
								continue;
							}
							LoggerInfo loggerInfo = new LoggerInfo();
							loggerInfo.can.add(oneLog.logCan);
							long diff = oneLog.microsecond / 1000 - mLogStartTimeWip;
							loggerInfo.time = new Date(mLogStartTime + diff);
							// An sr value other than 1 or 2 leaves both flags false, so the line
							// gets no SEND or RECV prefix.
							loggerInfo.isSend = oneLog.sr == (byte) 0x01;
							loggerInfo.isRecv = oneLog.sr == (byte) 0x02;
							mQueueLog.add(loggerInfo);
						}
					}
					break;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Holds CA entries while the base time is unknown; nothing in this class ever removes them.
	 */
	ArrayList<OneLog> mOnelogs = new ArrayList<>();

	/**
	 * Counts only records still waiting in the queue, not lines already formatted into the timer
	 * task's buffer.
	 */
	public int getRest() {
		return mQueueLog.size();
	}

	private static final String LOG_TIME = "LOG_TIME";
	private static final String LOG1 = "LOG";

	public String getLog() {
		return "";
	}

	/**
	 * Creates the folder under the app cache directory if it is missing. The result of mkdirs is
	 * not checked, so the returned folder may still not exist.
	 */
	public static File getLogFolder(Context context, FolderFinder finder){
		File file = new File(context.getCacheDir(), finder.name());
		if(!file.exists()) file.mkdirs();
		return file;
	}

	/**
	 * listFiles returns null when the folder is missing or cannot be read; an empty array is
	 * returned instead so callers can loop safely.
	 */
	public static File[] getLogFiles(Context context, FolderFinder finder){
		File[] files = getLogFolder(context, finder).listFiles();
		return files == null ? new File[]{} : files;
	}

	private final static String FILE_LEN = "File len:";
	private final static String BYTES = " Bytes";
	private final static String REST = "REST ";
	private final static String DEBUG_COMM_LOG = "debugCommLog";
	private final static String RESULT_LOG_HRM500_MAIN = "ResultLog_HRM500_MAIN_";
	private final static String FORDEBUG = "_fordebug";
	/**
	 * Defaults to true and gates only D2 traffic in logSend and logRecv.
	 */
	private boolean isLoggingCanComm = true;
	/**
	 * This sets the flag and returns the value just set.
	 */
	public boolean setLoggingCanComm(boolean checked) {
		isLoggingCanComm =checked;
		return isLoggingCanComm;
	}

	/**
	 * Hands every file from the CommLog, CommLogUpload and Resultlog folders, in that order, to
	 * CacheCopyUtil.copyCache.
	 */
	public static void copyCacheLog(Context context) {
		for(File file : getLogFiles(context, FolderFinder.CommLog)) CacheCopyUtil.copyCache(context, file);
		for(File file : getLogFiles(context, FolderFinder.CommLogUpload)) CacheCopyUtil.copyCache(context, file);
		for(File file : getLogFiles(context, FolderFinder.Resultlog)) CacheCopyUtil.copyCache(context, file);
	}

	/**
	 * Creates an empty "debugCommLog" file in CommLog and a randomly named file in Resultlog.
	 * createNewFile leaves an existing file as it is. An exception on the first file skips the
	 * second.
	 */
	public static void debugCreateLog(Activity activity) {
		try {
			File folder = EasyLogger.getLogFolder(activity, EasyLogger.FolderFinder.CommLog);
			File file = new File(folder, DEBUG_COMM_LOG);
			file.createNewFile();

			folder = EasyLogger.getLogFolder(activity, EasyLogger.FolderFinder.Resultlog);
			file = new File(folder, RESULT_LOG_HRM500_MAIN+ UUID.randomUUID().toString()+FORDEBUG);
			file.createNewFile();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * One queued record. Its time and the isSend and isRecv flags set the timestamp and prefix of
	 * each line written for its CAN messages.
	 */
	private static class LoggerInfo {
		public Date time;
		public boolean isSend = false;
		public boolean isRecv = false;
		public ArrayList<WipDataCanMessage> can = new ArrayList<>();
	}
}

/*
 * Connects to a device over Bluetooth or Wi-Fi and runs one request packet at a time over that
 * link, using Android AsyncTasks for the socket work. connect starts a ConnectTask with a fresh
 * ConnectParameter. When that task posts back, onConnectEnd stores the returned parameter, whose
 * streams and sockets the rest of the class shares, and tells the single registered listener.
 * startCommunication returns false until a connect has completed with both streams, then hands
 * them with the request to a CommunicationTask that receives this manager. disconnect cancels
 * running tasks, closes the socket and drops the parameter.
 */
package com.ralvivia.miimonitor.miimo.comm;

import android.os.AsyncTask;

import com.ralvivia.miimonitor.utility.UtilLogy;

import java.io.IOException;
import java.util.EventListener;
import java.util.TooManyListenersException;

public class WipCommunicationManager {

	private static final String TAG = WipCommunicationManager.class.getSimpleName();
	
	/** 通信先種別 iMiiDeviceのベースとなっているデバイス */
	public enum TargetType
	{
		/** iMiiSmart */
		SMART,
		/** iMiiLite ※本ライブラリバージョンでは無効 */
		LITE,
	}
	
	/** 接続種別。iMiiDeviceとの接続方式。 */
	public enum ConnectType
	{
		/** Bluetooth接続 */
		BLUETOOTH,
		/** Wi-Fi接続 */
		WIFI,
	}
	
	
	/** イベントリスナー */
	public interface WipCommunicationEventListener extends EventListener {
		/** 接続完了時に呼び出されます。 */
		public void onWipConnect(WipCommunicationEvent event);
		/** データ送信完了時に呼び出されます。 */
		public void onWipCommunication(WipCommunicationEvent event);
	}
	
	/** 接続種別 */
	private ConnectType m_ConnectType = ConnectType.BLUETOOTH;
	
	/** 通信先種別 */
	private TargetType m_TargetType = TargetType.SMART;
	
	/** リスナー */
	private WipCommunicationEventListener m_Listener = null;
	
	/** 通信要求 */
	private WipDataBasicPacket m_Request = null;
	
	/** 通信タスク */
	private CommunicationTask m_CommTask = null;
	
	/** 接続タスク */
	private ConnectTask m_ConnectTask = null;
	
	/** 接続パラメータ */
	private ConnectParameter m_ConnectParameter = null;

	/**
	 * Starts true and is set to false by startCommunication once the stored streams pass its
	 * checks; no code here sets it back to true, not even disconnect.
	 */
	public boolean isNotConnected = true;

	public WipCommunicationManager() {
		
	}
		
	/** イベントリスナーを登録します。 */
	public void addEventListener(WipCommunicationEventListener l) throws TooManyListenersException
	{
		// Only one listener is held: a second registration throws instead of replacing the first,
		// so callers call removeEventListener before registering another.
		if ( this.m_Listener != null )
		{
			throw new TooManyListenersException("");
		}
		
		m_Listener = l;
	}
	
	/** イベントリスナーを解除します。 */
	public void removeEventListener()
	{
		if ( m_Listener != null )
		{
			m_Listener = null;
		}
	}
	
	/** 接続種別を設定します。 */
	public void setConnectType( ConnectType connectType )
	{
		m_ConnectType = connectType;
	}
	
	/** 通信先種別を設定します。 */
	public void setTargetType( TargetType targetType )
	{
		if ( targetType == TargetType.LITE)
		{
			throw new IllegalArgumentException("TargetType 'LITE' is not supported on this library version.");
		}
		
		m_TargetType = targetType;
	}
	
	/**
	 * iMiiDeviceに接続要求します。
	 * @param connectString 接続先デバイス。
	 */
	public boolean connect( String connectString )
	{
		if ( connectString.isEmpty() )
		{
			throw new IllegalArgumentException("connectString is Empty.");
		}
		
		if ( m_TargetType == TargetType.SMART )
		{
			// While an earlier connect task has not finished, the call returns false and leaves
			// the stored parameter and task untouched; a finished task is simply replaced.
			if ( m_ConnectTask != null )
			{
				if( m_ConnectTask.getStatus() != AsyncTask.Status.FINISHED )
				{
					return false;
				}
			}
			
			// The parameter is replaced only after the busy check above passes.
			m_ConnectParameter = new ConnectParameter();
			m_ConnectParameter.m_Type = m_ConnectType;
			m_ConnectParameter.m_ConnectString = connectString;
			
			m_ConnectTask = new ConnectTask();
			
			m_ConnectTask.setOnPostExecuteListener(new ConnectTask.OnPostExecuteListener() {
				
				@Override
				public void onConnectEvent(ConnectParameter param) {
					UtilLogy.d(WipCommunicationManager.class.getSimpleName(), "onConnectEvent");
					
					// The task is cleared before onConnectEnd runs, so a listener that calls
					// connect again from onWipConnect passes the busy check above.
					m_ConnectTask.cancel(true);
					m_ConnectTask = null;

					onConnectEnd(param);
				}
			});
			
			// Returning true only means the task was started; success or failure arrives later
			// through onWipConnect.
			m_ConnectTask.execute(m_ConnectParameter);
		}
		
		return true;
	}
	
	/** iMiiDeviceと接続解除します。 */
	public void disconnect()
	{
		// 継続送信中のデータ通信タスクがあれば停止
		if ( m_CommTask != null )
		{
			if( m_CommTask.getStatus() != AsyncTask.Status.FINISHED )
			{
				m_CommTask.cancel(true);
			}
		}
		
		if ( m_ConnectTask != null )
		{
			if( m_ConnectTask.getStatus() != AsyncTask.Status.FINISHED )
			{
				m_ConnectTask.cancel(true);
			}
		}
		
		//ソケットを閉じる
		if ( m_ConnectParameter != null )
		{
			// The socket closed is chosen by the type stored in the parameter at connect time.
			if ( m_ConnectParameter.m_Type == ConnectType.BLUETOOTH )
			{
				if ( m_ConnectParameter.m_BtSocket != null )
				{
					try {
						m_ConnectParameter.m_BtSocket.close();
						UtilLogy.d(TAG, "Bluetooth socket close. :");
					} catch (IOException e) {
						UtilLogy.e(TAG, "Bluetooth socket close fail. :" + e.toString());
					}
				}
			}
			else if ( m_ConnectParameter.m_Type == ConnectType.WIFI )
			{
				if ( m_ConnectParameter.m_WifiSocket != null )
				{
					try {
						m_ConnectParameter.m_WifiSocket.close();
					} catch (IOException e) {
						UtilLogy.e(TAG, "Wi-Fi socket close fail. :" + e.toString());
					}
				}
			}
			
			m_ConnectParameter = null;
		}
	}
	
	/**
	 * iMiiDeviceと通信を行います。
	 * @param requestPacket リクエストデータパケット。
	 * @return リクエストを受け付けた場合はtrue。受け付けなかった場合（例：すでに通信中の場合等）はfalseが返る。
	 */
	public boolean startCommunication( WipDataBasicPacket requestPacket )
	{
		if (m_ConnectParameter == null) {
			return false;
		}
		if (m_ConnectParameter.m_inputStream == null) {
			return false;
		}
		if (m_ConnectParameter.m_outputStream == null) {
			return false;
		}

		// The flag changes before the busy check below, so even a request that is then refused
		// clears it.
		isNotConnected = false;

		CommunicationParameter param = new CommunicationParameter();
		param.requestPacket = requestPacket;
		param.inputStream = m_ConnectParameter.m_inputStream;
		param.outputStream = m_ConnectParameter.m_outputStream;
		
		if ( m_CommTask != null )
		{
			// A previous task blocks a new request only while its AsyncTask status is not FINISHED
			// and its own isFinished also returns false; either one signalling completion lets the
			// new task start.
			if( m_CommTask.getStatus() != AsyncTask.Status.FINISHED && !m_CommTask.isFinished() )
			{
				return false;
			}
		}
		
		//通信用のWIPインスタンスを管理インスタンスに保持
		m_Request = requestPacket;
		
		m_CommTask = new CommunicationTask(this);
		m_CommTask.execute(param);
		
		return true;
	}
	
	/**
	 * 接続完了 - リスナーイベントを伝達します。
	 * @param param
	 */
	protected void onConnectEnd( ConnectParameter param )
	{
		// Stored even when null or carrying an exception; a null value clears the streams, so
		// startCommunication then returns false.
		m_ConnectParameter = param;
		
		if ( m_Listener != null )
		{
			WipCommunicationEvent wce = new WipCommunicationEvent( this );
			// A null parameter or one holding an exception reports RESULT_NG, and the exception,
			// if any, is passed on in the event.
			if ( param == null )
			{
				wce.setResult( WipCommunicationEvent.Result.RESULT_NG );
			}
			else
			{
				if ( param.mException != null ) {
					wce.setResult( WipCommunicationEvent.Result.RESULT_NG );
					wce.mException = param.mException;
				}
				else {
					wce.setResult( WipCommunicationEvent.Result.RESULT_OK );
				}
			}
			
			m_Listener.onWipConnect(wce);
		}
		
	}
	
	/**
	 * データ送信完了 - リスナーイベントを伝達します。
	 * @param taskResult
	 */
	protected void onCommunicationEnd( CommunicationTask.CommucationTaskResult taskResult )
	{
		if ( m_Listener != null )
		{
			WipCommunicationEvent wce = new WipCommunicationEvent( this );
			
			WipDataBasicPacket res = taskResult.res;
			wce.mException = taskResult.e;

			// An ACK response gives RESULT_OK, any other response type such as NAK gives RESULT_NG
			// with the response still attached, and no response at all gives RESULT_ERROR; the
			// task's exception is copied in every case.
			if ( res != null ) {
				if ( res.getType() == WipDataBasicPacket.Type.ACK )
				{
					wce.setResult( WipCommunicationEvent.Result.RESULT_OK );
				}
				else
				{
					wce.setResult( WipCommunicationEvent.Result.RESULT_NG );
				}
				
				wce.setResponsePacket(res);
			}
			else {
				wce.setResult( WipCommunicationEvent.Result.RESULT_ERROR );
			}

			if ( m_Request != null )
			{
				wce.setRequestPacket(m_Request);
			}
			
			m_Listener.onWipCommunication(wce);
		}
	}

}

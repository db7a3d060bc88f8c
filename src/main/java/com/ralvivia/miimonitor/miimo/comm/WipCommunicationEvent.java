/*
 * Reports the outcome of one exchange with the device to listeners. It holds a Result code, the
 * request that was sent, the response that came back if any, and an exception on failure. Setting
 * a response also records that packet's command as the response type, so the two stay consistent.
 */
package com.ralvivia.miimonitor.miimo.comm;

import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.data.MiimoCommand;

import java.util.EventObject;

/**
 * WipCommunicationEvent
 *
 */
public class WipCommunicationEvent  extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Outcome categories for an exchange. An event starts as RESULT_OK until setResult changes it.
	 */
	public enum Result {
        /** Result OK */
        RESULT_OK,
		/** Result NG */
		RESULT_NG,
		/** Error */
		RESULT_ERROR,
        /** Busy */
        RESULT_BUSY,
        /** Disconnect */
        RESULT_DISCON

    }

    /** 実施結果 */
	public Result m_Result = Result.RESULT_OK;
	/** レスポンスのコマンド */
	private MiimoCommand m_ResponseType = MiimoCommand.INVALID;
	/** Miimoに渡したもの */
	private WipDataBasicPacket m_RequestPacket = null;
    /** Miimoから取得したもの */
    @Nullable
	private WipDataBasicPacket m_ResponsePacket = null;
    /** Exception */
    @Nullable
    public Exception mException = null;

	/**
	 * コンストラクタ
	 */
	public WipCommunicationEvent(Object source) {
		super(source);
	}

    /**
     * 実行結果を取得します。
     * @return 実行結果
     */
    public Result getResult() {
        return m_Result;
    }

    public void setResult(Result result) {
        this.m_Result = result;
    }

    /**
     * コマンドを取得します。
     * @return 処理コマンド
     */
    public MiimoCommand getResponseType() {
        // Stays INVALID until a non-null response packet is set.
        return m_ResponseType;
    }

    /**
     * リクエストを取得します。
     * @return リクエストパケット
     */
    public WipDataBasicPacket getRequestPacket() {
        return m_RequestPacket;
    }

    /**
     * レスポンスを取得します。
     * @return レスポンスパケット
     */
    @Nullable
    public WipDataBasicPacket getResponsePacket() {
        return m_ResponsePacket;
    }

    /**
     * リクエストを設定します。
     */
    public void setRequestPacket(WipDataBasicPacket theRequestPacket) {
        m_RequestPacket = theRequestPacket;
    }

    /**
     * レスポンスを設定します。
     */
    public void setResponsePacket(WipDataBasicPacket theResponsePacket) {
        m_ResponsePacket = theResponsePacket;
        // Passing null clears the packet but keeps the previous response type, so getResponseType
        // may still report an earlier command.
        if (m_ResponsePacket != null) {
            m_ResponseType = m_ResponsePacket.getCommand();
        }
    }

}

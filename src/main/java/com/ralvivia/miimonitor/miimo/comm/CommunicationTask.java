/*
 * Runs one request/reply exchange on a background thread. doInBackground writes the request packet
 * to the output stream, then reads a framed reply from the input stream and returns it as a packet
 * or as an exception. The reply is read as a 7-byte header whose first byte must be 0x02 and whose
 * bytes 1–2 give a length, followed by the rest of the body. Any framing error drains the pending
 * input and yields no packet. Three unofficial commands skip the write, and two of them return a
 * fixed frame built locally instead of reading. On completion, onPostExecute marks the task
 * finished and hands the result to the parent manager on the main thread.
 */
package com.ralvivia.miimonitor.miimo.comm;

import android.os.AsyncTask;

import com.ralvivia.miimonitor.utility.EventBusDataLogging;
import com.ralvivia.miimonitor.utility.EventBusLogging;
import com.ralvivia.miimonitor.utility.UtilLogy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * 通信タスク
 *
 */
class CommunicationTask extends AsyncTask<CommunicationParameter, EventBusDataLogging, CommunicationTask.CommucationTaskResult> {

    /** Logログ表示の制御 */
    private static final boolean IS_LOG = false;
    private static final boolean IS_LOG_2 = false;
    private static final boolean IS_ERROR_LOG = true;
    private static final boolean IS_LOG_SEND_READ = false;

    /** Logログ表示(タイムスタンプ) */
    private void log2_timeStamp(String data) {
    }
    /** Logログ表示 */
    private void log(String data) {
    }

    /**
     * Outcome of one exchange. res is set only when a complete frame was received, and e only when
     * sending or receiving threw. Both stay null when a frame was rejected without an exception.
     */
    public static class CommucationTaskResult {
        public WipDataBasicPacket res;
        public Exception e;
    }

    /** 通信タスク終了(terminate)制御 */
    private boolean m_isFinished = false;
    /** 親 */
    private WipCommunicationManager m_Parent = null;

	private static final String SEND 					= "Send: ";
	private static final String RECV 					= "Recv: ";
	private static final String SEND_DATA 	 			= "Send data.: ";
	private static final String SEND_DATA_EXCEPTION  	= "Send data exception.: ";
	private static final String RECV_STX_ERROR  		= "Recv STX error.";
	private static final String LEN  					= "LEN: ";
	private static final String RECV_HEAD  				= "Recv head: ";
	private static final String RECV_DATA  				= "Recv data.: ";
    private static final String RECV_DATA_INVALID_HEAD_SIZE  = "Recv data: Invalid head size.:";
    private static final String RECV_DATA_LENGTH_ERROR_LEN   = "Recv data length error. LEN:";
    private static final String SIZE    				= " SIZE:";
    private static final String LISTENER_IS_NULL		= "Listener is null.";

    private static final String RECEIVE_IO_ERROR        = "Receive IO error. : ";
    private static final String RECEIVE_INVALID_DATA_FRAME
                                                         = "Receive invalid data frame. : ";
    private static final String MIIMO   = "MIIMO";

    private final String TAG = CommunicationTask.class.getSimpleName();

    private static final String RECEIVE_HEAD = ": receive HEAD";
    private static final String RECEIVE_DATA = ": receive DATA";

    /**
     * Bytes read before the body: byte 0 is the 0x02 start marker and bytes 1–2 are the big-endian
     * length, as checked in receive.
     */
    private static final int HEAD_SIZE = 7;
    /**
     * Per-read wait limit in milliseconds. readWithTimeout polls every WAIT_MILLI_SEC, so it makes
     * at most about 500 polls before giving up.
     */
    private static final int READ_TIMEOUT  = 5000;
    private static final int WAIT_MILLI_SEC = 10;

    private static final String RECEIVE_WAIT = ": receive wait";
    private static final String RECEIVE_AVAILABLE = ": receive available ";
    private static final String RECEIVED = ": received";
    private static final String SENDED = ": sended";

    private static final String READ_STREAM_WAIT_SLEEP_ERROR = "Read Stream Wait Sleep Error. :";


	/**
	 * コンストラクタ
	 */
    public CommunicationTask(WipCommunicationManager parent) {
        m_Parent = parent;
        m_isFinished = false;
    }

    /**
     * 終了取得
     * @return 終了時True
     */
    public boolean isFinished() {
        return m_isFinished;
    }

	@Override
	protected CommucationTaskResult doInBackground(CommunicationParameter... params) {
        // Only the first parameter is used; any further arguments passed to execute are ignored.
        CommunicationParameter param = params[0];
        CommucationTaskResult result = new CommucationTaskResult();

		try {
            sendingData(param);

		} catch (IOException e) {
			e.printStackTrace();
            result.e = e;
            UtilLogy.e(TAG, SEND_DATA_EXCEPTION + e.toString());

		} catch (Exception e) {
			e.printStackTrace();
            result.e = e;
            UtilLogy.e(TAG, SEND_DATA_EXCEPTION + e.toString());
		}

		// A failed send skips the receive entirely, so the caller gets e set and res null.
		if (result.e != null) {
			return result;
		}
		
        try {
            byte[] byteData = receive(param);

            // A null array means receive rejected the frame (bad header, start marker or length)
            // without throwing; in that case res and e both stay null.
            if (byteData != null) {
                log3_SendRead(RECV_DATA + WipDataBasicPacket.bytesToHexString(byteData));
                result.res = new WipDataBasicPacket();
                result.res.setByteArrayAll(byteData);
            }
        } catch (IllegalArgumentException e) {
            // If an IllegalArgumentException is raised while receiving or building the packet, the
            // result object is dropped and null is returned, so onPostExecute passes null on to
            // the parent.
            result.e = e;
            UtilLogy.e(TAG, RECEIVE_INVALID_DATA_FRAME + e.toString());

            // Error
            return null;
        } catch (IOException e) {
            // Read timeouts from readWithTimeout arrive here as IOException. receive has already
            // drained the input before rethrowing.
            result.e = e;
            UtilLogy.e(TAG, RECEIVE_IO_ERROR + e.toString());
        }
        log2_timeStamp(System.currentTimeMillis() + RECEIVED);

		return result;
	}
	
	/**
	 * Writes the packet's full byte array unless the command is one of the three unofficial ones
	 * that need no transmission. Exceptions from the packet or the stream propagate to
	 * doInBackground. The return value is always true.
	 */
	private boolean sendingData(CommunicationParameter param) throws Exception {
        switch (param.requestPacket.getCommand()) {
            case X01_UNOFFICIAL_SKIP_SEND:
            case X02_UNOFFICIAL_CLEAR_STREAM:
            case X10_UNOFFICIAL_PACKET_END:
                break;
            default:
                byte[] sendData = param.requestPacket.getByteArrayAll();
                param.outputStream.write(sendData);
                log3_SendRead(SEND_DATA + WipDataBasicPacket.bytesToHexString(sendData));
                log2_timeStamp(System.currentTimeMillis() + SENDED);
                break;
        }

		return true;
	}
	
	// 非同期処理の進捗を表示する(だけ)
    @Override
    protected void onProgressUpdate(EventBusDataLogging... params) {
        super.onProgressUpdate(params);
        EventBusLogging.get().post(params[0]);
    }

	// 非同期処理が終了後に、結果をメインスレッドに返す
    @Override
    protected void onPostExecute(CommucationTaskResult result) {
        // 送信完了
        m_isFinished = true;

        // Runs on the main thread. result may be null (see the IllegalArgumentException path) and
        // is passed on unchanged.
        if (m_Parent != null) {
            m_Parent.onCommunicationEnd(result);
        } else {
            // Debug
            log(LISTENER_IS_NULL);
        }
    }

    /**
     * Cancellation marks the task finished but, unlike onPostExecute, does not notify the parent.
     */
    @Override
    protected void onCancelled() {
        // 送信完了
        m_isFinished = true;
    }

    private byte[] receive(CommunicationParameter param) throws IOException {
        InputStream is = param.inputStream;
        switch (param.requestPacket.getCommand()) {
            // Drains the stream one byte per read. Only an IOException ends the loop, normally the
            // READ_TIMEOUT expiry, so this case lasts at least five seconds after the last byte
            // arrives.
            case X02_UNOFFICIAL_CLEAR_STREAM: {
                Timber.d("start to clear stream");
                for(;;) {
                    int bufSize = 1024;
                    byte[] buf = new byte[bufSize];
                    try {
                        readWithTimeout(is, buf, 0, 1, READ_TIMEOUT);
                    }
                    catch (IOException e) {
                        Timber.d("start to clear stream - Timeout");
                        break;
                    }
                }
                // The fixed frame below is returned without any reply being read from the device.
                Timber.d("finish to clear stream");

                // 擬似レスポンスフレーム
                byte[] retval = new byte[] {
                        0x02,
                        0x00,
                        0x05,
                        (byte) 0xD1,
                        0x06,
                        0x00,
                        0x00,
                        0x03
                };
                return retval;
            }
            // Nothing is sent or read for this command; the same fixed frame is returned at once.
            case X10_UNOFFICIAL_PACKET_END: {
                // 擬似レスポンスフレーム
                byte[] retval = new byte[] {
                        0x02,
                        0x00,
                        0x05,
                        (byte) 0xD1,
                        0x06,
                        0x00,
                        0x00,
                        0x03
                };
                return retval;
            }
        }

        // The header is read in a loop because read may return fewer bytes than requested; offset
        // and size track progress. For example, reads of 3 and then 4 bytes fill the 7.
        byte[] buf = new byte[HEAD_SIZE];
        int size = HEAD_SIZE;
        int offset = 0;
        int len;

        try {
            for (;;) {
                len = readWithTimeout(is, buf, offset, size, READ_TIMEOUT);
                if (len >= 0) {
                    size -= len;
                    offset += len;
                    if (size > 0) {
                        continue;
                    }
                }

                // Reaching this with size above zero means read returned -1 (end of stream) before
                // the header was complete. The partial header is dropped and leftover input
                // drained.
                if (size == 0) {
                    break;
                } else {
                    // Error
                    UtilLogy.e(TAG, RECV_DATA_INVALID_HEAD_SIZE
                            + offset);
                    flushReadBuff(is);
                    return null;
                }
            }
        } catch (IOException e) {
            // Drains whatever is pending so the next exchange does not start mid-frame, then
            // rethrows the timeout or read error.
            flushReadBuff(is);
            throw e;
        }
        
        log2_timeStamp(System.currentTimeMillis() + RECEIVE_HEAD);
        log(RECV_HEAD + WipDataBasicPacket.bytesToHexString(buf));

        // STX != 0x02
        if (buf[0] != 0x02) {
			// A header that does not start with 0x02 is treated as out of sync, and the rest of
			// the pending input is discarded.
			UtilLogy.e(TAG, RECV_STX_ERROR);
            flushReadBuff(is);
			return null;
		}

		// The length counts the bytes after the first three, so a full frame is 3 + length bytes.
		// For example, header bytes 1–2 of 0x00,0x0A give 10, which means a 13-byte frame.
		int frameLength = getLength(buf);
        log(LEN + frameLength);

        // The 7-byte header already holds 3 + 4 bytes, so any length below 4 cannot describe it. A
        // length of exactly 4 means the header is the whole frame.
        if (frameLength < HEAD_SIZE - 3) {
            // Error
            UtilLogy.e(TAG, RECV_DATA_LENGTH_ERROR_LEN + frameLength);
            flushReadBuff(is);
            return null;
        }

        ByteBuffer frameBytes = ByteBuffer.allocate(3 + frameLength);
        frameBytes.put(buf);

        // Body size is the frame minus the 7 header bytes. A length of 10 needs 6 more bytes; a
        // length of 4 gives 0, and the loop below is skipped.
        size = frameLength - 4;
        offset = 0;
        buf = new byte[size];
        try {
            while (size > 0) {
                len = readWithTimeout(is, buf, offset, size, READ_TIMEOUT);
                // End of stream stops the loop with size still positive, which the check after the
                // loop reports.
                if (len < 0) {
                    break;
                }
                size -= len;
                offset += len;
                if (size > 0) {
                    continue;
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            flushReadBuff(is);
            throw e;
        }

        log2_timeStamp(System.currentTimeMillis() + RECEIVE_DATA);

        // Any shortfall drops the frame. Note that len in the log message is the last read count,
        // not the total bytes received.
        if (size > 0) {
            // Error
            UtilLogy.e(TAG, RECV_DATA_LENGTH_ERROR_LEN
                    + frameLength + SIZE + len);
            flushReadBuff(is);
            return null;
        }

        // frameBytes was sized to exactly 3 + length, so after the header and body it is full and
        // array() returns the complete frame.
        frameBytes.put(buf);

        return frameBytes.array();
	}

    /**
     * Polls available() every WAIT_MILLI_SEC until at least one byte is pending, then does a
     * single read of up to I_size bytes, which may return fewer. It throws IOException once either
     * the wall-clock time exceeds timeout or the counted sleeps add up to it, whichever comes
     * first.
     */
    private int readWithTimeout(InputStream is, byte[] buf, int offset,
                                int I_size, int timeout) throws IOException {
        int size = timeout;
        int available;
        log2_timeStamp(System.currentTimeMillis() + RECEIVE_WAIT);
        long currentTimeMillis =System.currentTimeMillis();
        for (;;) {
            available = is.available();
            if (available > 0)
                break;
            try {
                 Thread.sleep(WAIT_MILLI_SEC);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and polling continues until data arrives or the
                // timeout is reached.
                UtilLogy.e(TAG, READ_STREAM_WAIT_SLEEP_ERROR + e.toString());
            }
            if (currentTimeMillis+timeout < System.currentTimeMillis())
                throw new IOException("Read timeout. : " + timeout + " msec.");
            size -= WAIT_MILLI_SEC;

            if (size <= 0) {
                throw new IOException("Read timeout. : " + timeout + " msec.");
            }
        }
        log2_timeStamp(System.currentTimeMillis() + RECEIVE_AVAILABLE + available);

        return is.read(buf, offset, I_size);
    }

    /**
     * Places header bytes 1 and 2 in the low half of a zeroed 4-byte big-endian buffer, so the
     * result is an unsigned 16-bit value from 0 to 65535. For example, 0x01,0x2C gives 300.
     */
    private int getLength(byte[] I_head) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.put((byte)0);
        bb.put((byte)0);
        bb.put(I_head, 1, 2);
        int length = bb.getInt(0);

        return length;
    }

    // ポート内に残存している場合は読み捨て
    private void flushReadBuff(InputStream is) throws IOException {
        // Discards only the bytes already available. Data that arrives after available() reports 0
        // is left in the stream.
        if (is.available() > 0) {
            byte[] flushBuf = new byte[1024];
            // Flush
            while (is.available() > 0) {
                is.read(flushBuf);
            }
        }
    }

    /** Logログ表示 */
    private void log3_SendRead(String data) {
    }
}

/*
 * Sends Miimo requests one at a time. Lists of MiimoRequest posted on MiimoBus are appended to a
 * FIFO queue, and only the head is posted onward with a fresh sequence number, for UnsungWip to
 * send. The head stays queued until a UcfCommEvent reports its outcome. NG drops it, and so does
 * OK when the event carries a request packet. A timeout error resends it until three errors in a
 * row, a disconnect resends after one second, and busy sends nothing. Afterwards the inner
 * WipCommunicationEvent is reposted on MiimoBus, except while a timeout is being retried.
 */
package com.ralvivia.miimonitor.miimo;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoDisconnectEvent;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public class UtilCommFragment extends Fragment {
    public static final boolean IS_LOG = true;

    /**
     * FIFO of pending requests; the head is the one being sent and leaves only through pollQueue.
     */
    private LinkedList<MiimoRequest> mQueue = new LinkedList<>();
    /*
     * タイムアウトエラーのリトライ上限回数
     */
    private static final int ERROR_TIMEOUT_MAX = 3;
    /*
     * リクエストのシーケンス番号
     */
    private int seq = 0;
    /*
     * タイムアウトエラーの連続回数
     */
    private int cntErrorTimeout = 0;

    /**
     * Last request posted for sending, cleared by pollQueue; a queue clear puts it back, so the
     * head is still in place when its result arrives.
     */
    private MiimoRequest mWorked;


    /**
     * タイムアウトエラー時のリトライ通知用
     */
    public static class WipCommErrorEvent {
        /**
         * Posted instead of the result while a timeout is being retried.
         */
        public void post() {
            MiimoBus.get().post(this);
        }
    }


    /* ---------------------------------------------------------------------------
	    onCreate / onDestroy
	 ----------------------------------------------------------------------------*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiimoBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiimoBus.get().unregister(this);
    }


	/* ---------------------------------------------------------------------------
        Data Queue
     ----------------------------------------------------------------------------*/

    /**
	 * キューの先頭のリクエストを送信する
	 */
	private void sendQueue() {
        // Peeks rather than polls, so a resend posts the same request with a new number: with seq
        // at 5 the first send gets 5 and its retry 6. An empty queue does nothing.
        log(String.format(Locale.US, "Qxi: %d", mQueue.size()));
		if(mQueue.size() > 0) {
            MiimoRequest request = mQueue.peek();
            request.setSequence(seq);
            seq++;
			MiimoBus.get().post(request);
            // workedに代入
			mWorked = request;
            log(request.toString());
		}
	}

    private void sendQueue(int mills) {
        // new Handler() binds to the calling thread's Looper, which here is the main thread Otto
        // delivers on.
        Handler handler = new Handler();
        Runnable r=new Runnable() {
            @Override
            public void run() {
                sendQueue();
            }
        };
        handler.postDelayed(r, mills);
    }

	@Subscribe
    public void miimoRequest(ArrayList<MiimoRequest> object) {
        // Lists that arrive while offline are dropped, not queued. Otto matches the runtime class,
        // so any ArrayList posted on MiimoBus reaches this method.
        if(UtilAppli.isOnline(getActivity())) {
            for (MiimoRequest r : object) {
                // An OnQueueClear entry empties the queue but keeps the in-flight request; entries
                // after it in the same list are still queued.
                if (r instanceof OnQueueClear) {
                    log(">> clear queue");
                    mQueue.clear();
                    if (mWorked != null) {
                        mQueue.offer(mWorked);
                    }
                } else {
                    mQueue.offer(r);
                }
            }
            // Posts the current head once the whole list is enqueued.
            sendQueue();
        }
	}

    @Subscribe
    public void wipCommEvent(UcfCommEvent event) {
        boolean isPost = true;
        if(event.event != null) {
            boolean isError = (event.event.getResult() == WipCommunicationEvent.Result.RESULT_ERROR);
            boolean isNg = (event.event.getResult() == WipCommunicationEvent.Result.RESULT_NG);
            boolean isBaseOk = (event.event.getResult() == WipCommunicationEvent.Result.RESULT_OK);

            // Counts consecutive ERROR results across all events; any other result resets it to 0.
            cntErrorTimeout = isError ? cntErrorTimeout+1 : 0;

            if (isBaseOk) {
                // An OK result without a request packet does not drop the head, so the same head
                // is posted again below.
                if(event.event.getRequestPacket() != null) {
                    new MiimoResponse(event.event.getResponsePacket());
                    pollQueue();
                }
            }

            if (isNg) {
                try {
                    pollQueue();
                } catch(Exception ex1) {
                    ex1.printStackTrace();
                }
            } else if(isError) {
                // Errors one and two (count 1, 2) post WipCommErrorEvent and keep the head, which
                // is resent below without reposting the result; the third (count 3) drops the head
                // and the result is reposted.
                if (cntErrorTimeout < ERROR_TIMEOUT_MAX) {
                    isPost = false;
                    WipCommErrorEvent m = new WipCommErrorEvent();
                    m.post();
                } else {
                    try {
                        pollQueue();
                    } catch(Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            }

            // A Broken pipe exception asks BluetoothBus subscribers to reconnect, but only while
            // online; the queue handling below still runs.
            if(event.event.mException != null && TextUtils.equals(event.event.mException.getMessage(), "Broken pipe")) {
                if(UtilAppli.isOnline(getActivity())) {
                    MiimoDisconnectEvent e = new MiimoDisconnectEvent();
                    e.isReconnectRequest = true;
                    BluetoothBus.get().post(e);
                }
            }

            // A disconnect resends the head after 1000 ms; results other than BUSY post the head
            // at once, which after a drop is the next request.
            if (event.event.getResult() == WipCommunicationEvent.Result.RESULT_DISCON) {
                // 切断時は少し待ってから再送
                sendQueue(1000);
            } else if(event.event.getResult() == WipCommunicationEvent.Result.RESULT_BUSY) {
                // ビジー時は送信しない
            } else {
                sendQueue();
            }
        }
        // Reposts the inner event for result subscribers, unless a timeout retry suppressed it.
        if(isPost) MiimoBus.get().post(event.event);
    }


    /* ---------------------------------------------------------------------------
        Utility Method
     ----------------------------------------------------------------------------*/
    public static class OnQueueClear extends MiimoRequest {
        /**
         * Posts a one-element list holding only the marker, which the queue handler turns into a
         * clear.
         */
        public static void post() {
            ArrayList<MiimoRequest> m = new ArrayList<>();
            m.add(new OnQueueClear());
            MiimoBus.get().post(m);
        }
    }

    private void pollQueue() {
        // poll on an empty queue returns null, so with nothing queued this only clears mWorked.
        mQueue.poll();
        mWorked = null;
    }


    /* ---------------------------------------------------------------------------
        Event Class
     ----------------------------------------------------------------------------*/

    public static class UcfCommEvent {
        /**
         * Result from the communication manager; wipCommEvent skips all handling when it is null.
         */
        public WipCommunicationEvent event;

        public void post() {
            MiimoBus.get().post(this);
        }
    }

	/* ---------------------------------------------------------------------------
	    Log
 	 ----------------------------------------------------------------------------*/
	private void log(String str) {
		if (IS_LOG) {
            UtilLogy.d(getClass().getSimpleName(), str);
		}
	}

}

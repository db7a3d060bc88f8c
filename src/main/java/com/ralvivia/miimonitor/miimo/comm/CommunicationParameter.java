/*
 * Bundles the two streams and the request packet that CommunicationTask uses to send one request
 * and read its reply.
 */
package com.ralvivia.miimonitor.miimo.comm;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通信パラメータ
 */
class CommunicationParameter {
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;
    /**
     * 送信するリクエストパケット
     */
    protected WipDataBasicPacket requestPacket = null;
}

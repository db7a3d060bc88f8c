/*
 * Converts an int into its four big-endian bytes through DataOutputStream. For example, 258
 * becomes 0x00,0x00,0x01,0x02 and -1 becomes four 0xFF bytes.
 */
package com.ralvivia.miimonitor.miimo.comm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Intをbyteに変換
 */
class IntToBytes {
	/**
	 * intを4バイトの配列(ビッグエンディアン)に変換する
	 * @param I_int 変換する値
	 * @return 変換結果。失敗時はnull
	 */
	protected static byte[] changeIntToBytes(int I_int) {
		byte[] retBytes = null;

		ByteArrayOutputStream bao = null;
		DataOutputStream dos = null;

		try {
			bao = new ByteArrayOutputStream();
			dos = new DataOutputStream(bao);
			dos.writeInt(I_int);

			retBytes =  bao.toByteArray();

		} catch (Exception e) {
			// On failure the method returns null, because retBytes is assigned only after writeInt
			// succeeds.
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {		
					dos.close();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return retBytes;
	}

}

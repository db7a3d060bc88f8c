/*
 * Stores one CAN message in a fixed 14-byte array: a 4-byte ID at 0, the DLC byte at 4, a format
 * byte at 5 and 8 data bytes from 6. set builds that layout from separate values and wrap copies a
 * ready-made message in. The getters read slices back, returning copies for the ID bytes and data.
 */
package com.ralvivia.miimonitor.miimo.comm;

import java.nio.ByteBuffer;

/** CAN-BUSメッセージ構造体 */
public class WipDataCanMessage
{
	// CanIDの領域を示す
	private static final int ID_IDX		= 0;
	private static final int ID_SIZE	= Integer.SIZE / Byte.SIZE;

	// Dataの領域を示す
	private static final int DLC_IDX	= ID_IDX + ID_SIZE;
	private static final int DLC_SIZE	= Byte.SIZE / Byte.SIZE;
	private static final int FMT_IDX = DLC_IDX + DLC_SIZE;
	private static final int FMT_SIZE	= Byte.SIZE / Byte.SIZE;
	private static final int DT_IDX = FMT_IDX + FMT_SIZE;
	private static final int DT_SIZE = 8;

	// Sizeの長さを示す
	private static final int MSG_SIZE	= ID_SIZE + DLC_SIZE + FMT_SIZE + DT_SIZE;

	// byte配列
	private byte[] m_RawData = new byte[MSG_SIZE];

	public WipDataCanMessage()
	{
		super();
	}

	public WipDataCanMessage(int canId, byte dlc, boolean fmt, byte[] data)
	{
		super();

		this.set(canId, dlc, fmt, data);
	}

	/** CAN CANIDを返却します。 */
	public int getCanId()
	{
		ByteBuffer bb = ByteBuffer.allocate(ID_SIZE);

		bb.put(this.m_RawData, ID_IDX, ID_SIZE);

		// The four ID bytes are read as a big-endian int.
		return bb.getInt(0);
	}

	/** CAN DLCを返却します。 */
	public int getDlc()
	{
		// The byte is widened with its sign, so a stored value above 127 comes back negative.
		return (int)this.m_RawData[DLC_IDX];
	}

	/** CAN FMTを返却します。 */
	public int getFormat()
	{
		return (int)this.m_RawData[FMT_IDX];
	}

	/** CAN DTを返却します。 */
	public byte[] getData()
	{
		byte[] mDt = new byte[DT_SIZE];
		System.arraycopy(this.m_RawData, DT_IDX, mDt, 0, mDt.length);

		return mDt;
	}

	/** CANメッセージをラップ(byte配列のコピー)する */
	public void wrap(byte[] msg)
	{
		// Copies exactly the first 14 bytes; a shorter array makes System.arraycopy throw, and
		// anything past byte 14 is ignored.
		System.arraycopy(msg, 0, this.m_RawData, 0, MSG_SIZE);
	}

	/** CANID,DLC,データをセットする */
	public void set(int canId, byte dlc, boolean fmt, byte[] data)
	{
		byte[] mRawDt = new byte[MSG_SIZE];
		byte[] _canIdBytes = IntToBytes.changeIntToBytes(canId);
		
		// If the conversion returns null, nothing is stored and the message keeps its previous
		// contents.
		if (_canIdBytes != null) {
			// CANIDのコピー
			System.arraycopy(_canIdBytes, 0, mRawDt, 0, ID_SIZE);
			
			// DLCのセット
			mRawDt[DLC_IDX] = dlc;
			
			// FMTのセット
			if(!fmt)
			{
				mRawDt[FMT_IDX] = 0x00;
			}
			else
			{
				mRawDt[FMT_IDX] = 0x01;
			}
			
			// データのセット
			if(data!=null && data.length<=DT_SIZE)
			{
				// Data is right-aligned with leading zero padding: two bytes AA BB give zeros at
				// bytes 6 to 11 and AA BB at 12 and 13. Null or more than 8 bytes throws, and
				// because the message is built in a temporary array the stored one is then
				// unchanged.
				int padSize = DT_SIZE - data.length;
				for(int i=0; i<padSize; i++)
				{
					mRawDt[i + DT_IDX] = 0x00;
				}
				System.arraycopy(data, 0, mRawDt, (DT_IDX + padSize), data.length);
			}
			else
			{
				throw new IllegalArgumentException("Set data is inaccurate.");
			}
			
			// 格納配列へセット
			System.arraycopy(mRawDt, 0, m_RawData, 0, MSG_SIZE);
		}
	}

	/** CAN CANIDのbyte配列を返却します。 */
	protected byte[] getByteCanId()
	{
		byte[] mCanId = new byte[ID_SIZE];
		System.arraycopy(this.m_RawData, ID_IDX, mCanId, 0, ID_SIZE);
		
		return mCanId;
	}

	/** CAN DLCのValueを返却します。 */
	protected byte getByteDlc()
	{
		return this.m_RawData[DLC_IDX];
	}

	/** CAN FMTのValueを返却します。 */
	protected byte getByteFormat()
	{
		return this.m_RawData[FMT_IDX];
	}

	/** データを画面表示用文字列に変換して返却します。 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("CID: ");
		// %04X sets only a minimum width, so IDs above 0xFFFF print with more digits.
		sb.append(String.format("%04X", getCanId()));
		sb.append(" DAT: ");

		byte[] dt = getData();
		for(byte b : dt)
		{
			sb.append(String.format("%02X ", b));
		}
		sb.append("\n");

		return sb.toString();
	}
}

/*
 * Holds one device frame and converts it to and from bytes: STX, a two-byte big-endian LEN, a CMD
 * byte, a TYP byte, a two-byte SEQ, the data bytes and a trailer byte. LEN counts everything after
 * itself, so LEN is the data length plus 5 and the whole frame is LEN plus 3 bytes; 3 data bytes
 * give LEN 8 and an 11-byte frame. setByteArrayAll parses and validates a frame into the fields,
 * getByteArrayAll rebuilds the frame from them, and subclasses fill the fields through the
 * protected setters.
 */
package com.ralvivia.miimonitor.miimo.comm;

import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.miimo.data.MiimoCommand;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * iMiiDevice通信基本データパケット
 * ベースパケットです。各コマンドはこのクラスの継承クラスになります。
 */
public class WipDataBasicPacket implements Serializable
{
	private static final long serialVersionUID = 1727974130218566009L;
	
	/** 制御文字 */
	protected static final int STX = 0x02; 	//!< テキストの開始。
	protected static final int ETX = 0x03; 	//!< テキストの終了。
	protected static final int ETB = 0x17; 	//!< データ結合の終了。

	/** パケット構造に関して */
	protected static final int PACKET_MAX_LENGTH = 1040;	//!< パケット長の最大値。
	protected static final int LEN_MAX = PACKET_MAX_LENGTH - 3;		//!< LENの最大値。
	protected static final int SEQ_MAX = 0xFFFF;			//!< SEQ最大値
	/**
	 * The frame adds 8 bytes around the data, so data may be at most 1032 bytes.
	 */
	protected static final int DAT_MAX_LENGTH = PACKET_MAX_LENGTH - 8; //!< DATの最大数
	
	/** パケット種別 */
	public static enum Type
	{
		INVALID( 0x00 ),
		REQUEST( 0x80 ),
		ACK( 0x06 ),
		NAK( 0x15 );

		private final int value;

		Type( int val )
		{
			this.value = val;
		}

		public int Value()
		{
			return this.value;
		}
	}
	
	private MiimoCommand		m_Command = MiimoCommand.INVALID;
	/**
	 * When the command byte has no MiimoCommand constant, m_Command stays INVALID and this raw
	 * value is what getByteArrayAll writes.
	 */
	private int					mCommandInt = MiimoCommand.INVALID.val();	//!< MiimoCommandに定義の無いコマンド値
	private Type			m_Type = Type.INVALID;		//!< パケットのタイプ
	private int					m_Sequence = 0;				//!< シーケンス番号
	/**
	 * Stays 0 until setByteArrayData or setByteArrayAll sets it; getByteArrayAll writes this value
	 * as LEN without recomputing it from m_Data.
	 */
	private int					m_Length = 0;				//!< 構造全体の長さ
	private int					m_Trailer = ETX;
	

	@NonNull
	private byte[]				m_Data = new byte[0];			//!< データパケット

	/** コンストラクタ。 */
	public WipDataBasicPacket() {
		
	}

	/**
	 * コンストラクタ。
	 * @param packet		継承元のインスタンス。
	 */
	public WipDataBasicPacket( WipDataBasicPacket packet ) {

		// Copies by building the source's frame and parsing it again, so the copy owns its own
		// data array and a source that fails validation throws IllegalArgumentException.
		this.setByteArrayAll(packet.getByteArrayAll());
	}
	
	/**
	 * コマンドを返します。
	 * @return コマンド。
	 */
	public MiimoCommand getCommand()
	{
		MiimoCommand cmdCmd = MiimoCommand.INVALID;
		// Byte 3 of the rebuilt frame is CMD; comparing against each constant's value cast to byte
		// means only its low 8 bits count, and the first matching constant is returned.
		byte getByte = getByteArrayAll()[3];

		for( MiimoCommand cmd : MiimoCommand.values() )
		{
			if( getByte == (byte)cmd.val() )
			{
				cmdCmd = cmd;
				return cmdCmd;
			}
		}

		return cmdCmd;
	}
	
	/**
	 * コマンドを返します。
	 * @return コマンド(Hex)。
	 */
	public int getCommandInt()
	{
		// When byte 3 has no MiimoCommand constant, this returns the raw value held in
		// mCommandInt.
		MiimoCommand cmdCmd = MiimoCommand.INVALID;
		byte getByte = getByteArrayAll()[3];
		for( MiimoCommand cmd : MiimoCommand.values() )
		{
			if( getByte == (byte)cmd.val() )
			{
				cmdCmd = cmd;
				return cmdCmd.val();
			}
		}
		
		return mCommandInt;
	}
		
	protected void setCommand(MiimoCommand command)
	{
		m_Command = command;
	}
	
	protected void setCommand(int command)
	{
		mCommandInt = command;
	}
	
	protected Type getType()
	{
		return m_Type;
	}

	protected void setType( Type type )
	{
		m_Type = type;
	}

	protected int getLength()
	{
		return m_Length;
	}

	protected int getSequence()
	{
		return m_Sequence;
	}
	
	public void setSequence( int sequence )
	{
		m_Sequence = sequence;
	}

	public boolean isContinued()
	{
		// True only when the trailer is ETB; ETX or any other trailer byte read from a frame gives
		// false.
		return ( this.m_Trailer == ETB ) ? true : false;
	}

	protected void setTrailerETX()
	{
		this.m_Trailer = ETX;
	}

	public void setTrailerETB()
	{
		this.m_Trailer = ETB;
	}

	public byte[] getByteArrayData()
	{
		return m_Data;
	}

	/**
	 * データ部分のバイト配列を設定します。最大1032バイトまで設定できます。
	 * @param data  バイト配列。
	 */
	protected void setByteArrayData( byte[] data )
	{
		if ( data == null )
		{
			this.m_Data = new byte[0];
			// Null is treated as empty data, giving LEN 5, the minimum; a non-null array of n
			// bytes gives LEN n plus 5.
			this.m_Length = 5;
		}
		else if ( data.length > DAT_MAX_LENGTH )
		{
			throw new IllegalArgumentException("Data size too long. : " + data.length);
		}
		else
		{
			// 呼び出し元の配列と共有しないよう、コピーして格納
			byte[] mData = new byte[data.length];
			System.arraycopy(data, 0, mData, 0, mData.length);
			
			this.m_Data = mData;
			this.m_Length = m_Data.length + 5;
		}
	}

	/**
	 * パケットのバイト配列を設定します。
	 * @param data  バイト配列。
	 */
	public void setByteArrayAll( byte[] data )
	{
		if ( data.length < 8 )
		{
			throw new IllegalArgumentException("Data bates too short.:" + data.length + "bytes.");
		}
		
		if ( data[0] != STX )
		{
			throw new IllegalArgumentException("byte[0] is not STX.:" + data[0]);
		}
		
		byte[] len = new byte[4];
		// LEN's two bytes go into the low half of a zeroed four-byte buffer and are read
		// big-endian, so the value is unsigned 0 to 65535; bytes 0x04 0x0A give 1034.
		System.arraycopy( data, 1, len, 2, 2 );
		
		ByteBuffer lenbb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
		lenbb.put(len);
		int lenint = lenbb.getInt(0);
		
		// Because the frame has at least 8 bytes and must be exactly LEN plus 3, any frame passing
		// here has LEN of at least 5, so dataLen below is never negative.
		if ( ( lenint + 3 ) != data.length )
		{
			throw new IllegalArgumentException("Data length is invalid. len:" + lenint + " bytes:" + data.length );
		}
		
		m_Length = lenint;
		
		m_Command = getCommandFromByte( data[3] );
		if ( m_Command == MiimoCommand.INVALID )
		{
			// MiimoCommandのDefine定義に無い値
			mCommandInt = getCommandIntFromByte( data[3] );
			if( mCommandInt == MiimoCommand.INVALID.val() )
			{
				// 設定値が不正
				throw new IllegalArgumentException("Invalid CMD. : " + data[3]);
			}
		}
		
		// Only REQUEST, ACK and NAK pass; a zero TYP byte maps to INVALID and throws.
		m_Type = getTypeFromByte( data[4] );
		if ( m_Type == Type.INVALID )
		{
			throw new IllegalArgumentException("Invalid TYP. : " + data[4]);
		}
		
		byte[] seq = new byte[4];
		System.arraycopy( data, 5, seq, 2, 2 );
		
		ByteBuffer seqbb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
		seqbb.put(seq);
		int seqint = seqbb.getInt(0);
		
		if ( ( seqint < 0 )||( seqint > SEQ_MAX ) )
		{
			throw new IllegalArgumentException("Invalid SEQ. : " + seqint);
		}
		
		m_Sequence = seqint;
		
		// Data starts at index 7, right after SEQ, and the trailer sits at 7 plus dataLen, the
		// last byte of the frame.
		int dataLen = lenint - 5;
		if ( dataLen > 0 )
		{
			m_Data = new byte[dataLen];
			System.arraycopy(data, 7, m_Data, 0, m_Data.length);
		}
		else
		{
			m_Data = new byte[0];
		}
		
		m_Trailer = data[7 + dataLen];
	}

	/** パケットのバイト配列を返します。 */
	public byte[] getByteArrayAll()
	{
		ByteBuffer bb = ByteBuffer.allocate( ( m_Data != null ) ? 8 + m_Data.length : 8 );

		bb.put( (byte)STX );
		
		ByteBuffer lenbb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
		lenbb.putInt(m_Length);
		byte[] len = lenbb.array();
		// Only the low two bytes of the big-endian int are written, so a LEN above 0xFFFF loses
		// its upper bits.
		bb.put(len, 2, 2);
		
		if ( m_Command != MiimoCommand.INVALID )
		{
			bb.put( (byte)m_Command.val() );
		}
		else
		{
			bb.put( (byte)mCommandInt );
		}
		
		bb.put( (byte)m_Type.Value() );
		
		ByteBuffer seqbb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
		seqbb.putInt(m_Sequence);
		byte[] seq = seqbb.array();
		bb.put(seq, 2, 2);
		
		if ( m_Data != null )
			bb.put(m_Data);
		
		bb.put((byte)m_Trailer);
		
		return bb.array();
	}

	/** byte値からMiimoCommandの値に変換して返します。 */
	private MiimoCommand getCommandFromByte(byte cmd)
	{
		MiimoCommand cmdCmd = MiimoCommand.INVALID;

		// Placing the byte as the lowest of four in a big-endian buffer zero-extends it, so 0x80
		// becomes 128 rather than -128 before comparing with each val().
		ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);

		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( cmd );

		int getInt = bb.getInt(0);

		for( MiimoCommand CMD : MiimoCommand.values() )
		{
			if( getInt == CMD.val() )
			{
				cmdCmd = CMD;
				return cmdCmd;
			}
		}
		return cmdCmd;
	}
	
	
	private int getCommandIntFromByte(byte cmd)
	{
		ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);

		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( cmd );
		
		return bb.getInt(0);
	}

	
	private Type getTypeFromByte(byte type)
	{
		Type cmdType = Type.INVALID;

		ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);

		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( type );

		int getInt = bb.getInt(0);

		for( Type CMD : Type.values() )
		{
			if( getInt == CMD.Value() )
			{
				cmdType = CMD;
				return cmdType;
			}
		}
		return cmdType;
	}
	
	/** データを画面表示用文字列に変換して返却します。 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("LEN:");
		sb.append(getLength());
		
		sb.append(" CMD:");
		sb.append( getCommand() );
		
		sb.append(" TYP:");
		sb.append( getType() );
		
		sb.append(" SEQ:");
		sb.append(getSequence());
		
		sb.append(" DAT:");
		sb.append(bytesToHexString(getByteArrayData()));
		
		sb.append("\nRaw:");
		sb.append(bytesToHexString(getByteArrayAll()));
		
		sb.append("\n");

		return sb.toString();
	}

	/** バイト配列を16進文字列に変換して返却します。 */
	public static String bytesToHexString(byte[] bytes) {
		if(bytes==null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for(byte b:bytes) 
			sb.append(String.format("%02x ", b&0xff));
		return sb.toString();
	}
}

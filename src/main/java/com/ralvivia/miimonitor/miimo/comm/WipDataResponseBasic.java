/*
 * Reads a response frame through the base class parser and interprets the first eight data bytes
 * as a status head: a DTL status code, a SYS flag byte, then CAN, AD and IO bytes and three SCI
 * bytes. Single flags are tested with getHeadBit. Two-bit fields are packed into a small int and
 * matched against an enum, falling back to a default when no constant matches. Every head accessor
 * throws IllegalArgumentException when the data is shorter than the byte it needs.
 */
package com.ralvivia.miimonitor.miimo.comm;

import java.nio.ByteBuffer;

/** 応答データクラス */
public class WipDataResponseBasic extends WipDataBasicPacket
{
	/**
	 * Eight head bytes, one per ByteIndex constant.
	 */
	protected static final int RESP_STS_LENGTH = 8;
	private static final long serialVersionUID = 1L;
	
	/** Byte配列のHead部分とのアクセス用列挙型。 */
	public enum ByteIndex
	{
		DTL ( 0 ),
		SYS ( 1 ),
		CAN ( 2 ),
		AD ( 3 ),
		IO ( 4 ),
		SC0 ( 5 ),
		SC1 ( 6 ),
		SC2 ( 7 ),
		;

		private final int value;

		ByteIndex( int val )
		{
			this.value = val;
		}

		public int Value()
		{
			return this.value;
		}
	}
	
	/** Byte配列のHead部分のビットアクセス用列挙型。 */
	public enum BitIndex
	{
		/**
		 * Values are bit positions within one head byte, 0 being the least significant, and the
		 * same position repeats across bytes, so each constant belongs with the ByteIndex its
		 * prefix names.
		 */
		SYS_PRG ( 7 ),
		SYS_UI1  ( 6 ),
		SYS_UI0  ( 5 ),
		SYS_REQ ( 4 ),
		SYS_MSR ( 3 ),
		SYS_PRM ( 2 ),
		SYS_EEP ( 1 ),
		SYS_RTC ( 0 ),
		
		CAN_ST3 ( 7 ),
		CAN_ST2 ( 6 ),
		CAN_ST1 ( 5 ),
		CAN_ST0 ( 4 ),
		CAN_TP1 ( 2 ),
		CAN_TP0 ( 1 ),
		CAN_EBL ( 0 ),
		
		AD_TP1 ( 2 ),
		AD_TP0 ( 1 ),
		AD_EBL ( 0 ),
		
		IO_TP1_OT ( 6 ),
		IO_TP0_OT ( 5 ),
		IO_EBL_OT ( 4 ),
		IO_TP1_IN ( 2 ),
		IO_TP0_IN ( 1 ),
		IO_EBL_IN ( 0 ),
		
		SCX_ST3 ( 7 ),
		SCX_ST2 ( 6 ),
		SCX_ST1 ( 5 ),
		SCX_ST0 ( 4 ),
		SCX_TP1 ( 2 ),
		SCX_TP0 ( 1 ),
		SCX_EBL  ( 0 ),
		;

		private final int value;

		BitIndex( int val )
		{
			this.value = val;
		}

		public int Value()
		{
			return this.value;
		}
	}
	
	/**
	 * 応答ステータス列挙型
	 *<pre>
	 * +----------------+--------------------+-------------------------------------------------+
	 * |      定義名      |        値		   |						内容					     |
	 * +----------------+--------------------+-------------------------------------------------+ 
	 * | ERR_NONE       |        0           | 異常なし                        				 | 
	 * | ERR_MORE       |        1           | 規定コマンド数を超えて受信                        | 
	 * | ERR_FAILED     |        2           | 不正コマンド 								     | 
	 * | ERR_OUTOFRANGE |        3           | 範囲外                                           | 
	 * | ERR_BAD_SEQ    |        4           | セカンダリに問題があるが、シーケンス番号の変更が無い | 
	 * | ERR_PACKET     |        255         | パケット異常									 | 
	 * +----------------+--------------------+-------------------------------------------------+ 
	 *</pre>
	 */ 
	public enum DTL
	{
		ERR_NONE( 0 ),
		ERR_MORE( 1 ),
		ERR_FAILED( 2 ),
		ERR_OUTOFRANGE( 3 ),
		ERR_BAD_SEQ( 4 ),
		ERR_PACKET( 255 );

		private final int value;

		DTL( int val )
		{
			this.value = val;
		}

		public int Value()
		{
			return this.value;
		}
	}
	
	/** CAN機能の通信種別 */
	public enum CanType
	{
		NORMAL( 0x00 ),
		DIAG( 0x01 );

		private final int value;

		CanType( int val )
		{
			this.value = val;
		}

		public int Value()
		{
			return this.value;
		}
	}
	
	/** CPUに伝えられる物理インターフェース*/
	public enum UpsideInterface
	{
		BLUETOOTH( 0x00 ),
		WIFI( 0x01 );

		private final int value;

		UpsideInterface( int val )
		{
			this.value = val;
		}

		public int Value()
		{
			return this.value;
		}
	}
	
	/**
	 * 応答パケットのインスタンスを作成します。
	 * @param packet
	 */
	public WipDataResponseBasic( WipDataBasicPacket packet ) {
		super();
		
		// The source frame is rebuilt and parsed again, so an invalid one throws
		// IllegalArgumentException and this object gets its own data copy.
		super.setByteArrayAll(packet.getByteArrayAll());
	}

	
	/** HeadデータのIndex指定のバイトを返します。 */
	public byte getHeadByte( ByteIndex index )
	{
		byte[] byteArrayData = super.getByteArrayData();
		// A response whose data is shorter than the requested index, such as an empty-data frame,
		// throws instead of reading past the end.
		if ( index.Value() >= byteArrayData.length )
		{
			throw new IllegalArgumentException("No Head data.");
		}
		
		return byteArrayData[index.Value()];
	}
	
	/** HeadデータのIndex・Bitが 1 ならtrue、0ならfalse を返します。 */
	public boolean getHeadBit( ByteIndex index, BitIndex bit )
	{
		byte[] byteArrayData = super.getByteArrayData();
		if ( index.Value() >= byteArrayData.length )
		{
			throw new IllegalArgumentException("No Head data.");
		}
		
		// The mask is 1 shifted by the bit position: SYS_MSR at bit 3 gives 0x08, so a SYS byte of
		// 0x0A reads as true.
		return ( ( byteArrayData[index.Value()] & ( 1 << bit.Value() ) ) != 0 ) ? true : false;
	}
	
	/** 応答状態を返します。 */
	public DTL getDTL()
	{
		// Throws when the response carries no data, since the DTL byte is index 0.
		return getDTLfromByte( getHeadByte( ByteIndex.DTL ) );
	}
	
	/** RTCエラーの有無を返します。 */
	public boolean isRTCError()
	{
		return getHeadBit( ByteIndex.SYS, BitIndex.SYS_RTC );
	}
	
	/** EEPROMエラーの有無を返します。 */
	public boolean isEEPROMError()
	{
		return getHeadBit( ByteIndex.SYS, BitIndex.SYS_EEP );
	}
	
	/** パラメータエラーの有無を返します。 */
	public boolean isParameterError()
	{
		return getHeadBit( ByteIndex.SYS, BitIndex.SYS_PRM );
	}
	
	/** 測定中かどうかを返します。 */
	public boolean isMeasuring()
	{
		return getHeadBit( ByteIndex.SYS, BitIndex.SYS_MSR );
	}
		
	/** 処理中かどうかを返します。true:処理中 */
	public boolean isRequestProcessing()
	{
		return getHeadBit( ByteIndex.SYS, BitIndex.SYS_REQ );
	}
	
	/** CPUに伝えられる物理インターフェースを返します。 */
	public UpsideInterface getUpsideInterface()
	{
		ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);

		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );

		byte result = 0x00;
		// UI1 becomes bit 1 and UI0 bit 0, giving 0 to 3 in the buffer's lowest byte: 0 is
		// BLUETOOTH, 1 is WIFI, and 2 or 3 match no constant and fall back to BLUETOOTH.
		result |= ( getHeadBit(ByteIndex.SYS, BitIndex.SYS_UI1) ? ( 1 << 1 ) : 0 );
		result |= ( getHeadBit(ByteIndex.SYS, BitIndex.SYS_UI0) ? ( 1 << 0 ) : 0 );
		bb.put(result);

		int getInt = bb.getInt(0);

		for( UpsideInterface ui : UpsideInterface.values() )
		{
			if( getInt == ui.Value() )
			{
				return ui;
			}
		}

		return UpsideInterface.BLUETOOTH;
	}
	
	/** プログラムエラーの有無を返します。 */
	public boolean isProgramError()
	{
		return getHeadBit( ByteIndex.SYS, BitIndex.SYS_PRG );
	}
	
	/** CAN機能の有効/無効を返します。 */
	public boolean isCanEnabled()
	{
		return getHeadBit( ByteIndex.CAN, BitIndex.CAN_EBL );
	}
	
	/** CAN機能の通信種別 */
	public CanType getCanType()
	{
		ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);

		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );

		byte result = 0x00;
		// Same two-bit packing with TP1 and TP0: 0 is NORMAL, 1 is DIAG, and 2 or 3 fall back to
		// NORMAL.
		result |= ( getHeadBit(ByteIndex.CAN, BitIndex.CAN_TP1) ? ( 1 << 1 ) : 0 );
		result |= ( getHeadBit(ByteIndex.CAN, BitIndex.CAN_TP0) ? ( 1 << 0 ) : 0 );
		bb.put(result);

		int getInt = bb.getInt(0);

		for( CanType ui : CanType.values() )
		{
			if( getInt == ui.Value() )
			{
				return ui;
			}
		}

		return CanType.NORMAL;
	}

	/** DIO(AD)の入力有効/無効を返します。 */
	public boolean isAdEnabled()
	{
		return getHeadBit( ByteIndex.AD, BitIndex.AD_EBL );
	}
	
	/** DIO(Digital入力)の入力有効/無効を返します。 */
	public boolean isDigitalInputEnabled()
	{
		return getHeadBit( ByteIndex.IO, BitIndex.IO_EBL_IN );
	}
	
	/** DIO(Digital出力)の出力有効/無効を返します。 */
	public boolean isDigitalOutputEnabled()
	{
		return getHeadBit( ByteIndex.IO, BitIndex.IO_EBL_OT );
	}
	
	/** DIO(SCI)の入力有効/無効を返します。 */
	public boolean isSciEnabled( int type )
	{
		ByteIndex byteIndex = ByteIndex.SC0;
		// 1 picks SC1 and 2 picks SC2; any other value, including 0 or a negative one, reads SC0.
		if ( type == 1 )
		{
			byteIndex = ByteIndex.SC1;
		}
		else if ( type == 2 )
		{
			byteIndex = ByteIndex.SC2;
		}
		
		return getHeadBit( byteIndex, BitIndex.SCX_EBL );
	}
		
	/** byte値から列挙型に変換します。 */
	private DTL getDTLfromByte(byte type)
	{
		ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);

		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( (byte)0x00 );
		bb.put( type );

		// The byte is zero-extended, so 0xFF reads as 255 and matches ERR_PACKET; a code with no
		// constant, such as 5, is reported as ERR_NONE.
		int getInt = bb.getInt(0);

		for( DTL count : DTL.values() )
		{
			if( getInt == count.Value() )
			{
				return count;
			}
		}

		return DTL.ERR_NONE;
	}
}

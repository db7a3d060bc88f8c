/*
 * Turns the payload of a device response packet into typed views. getResponce picks a parser by
 * the packet's command code and hands it the raw byte array. Each parser checks for its expected
 * length, skips the common 8-byte head and reads the rest with a big-endian ByteBuffer, returning
 * null when the length does not match. getResponseHead decodes that common head on its own into a
 * detail code, two status bit sets and a warning. Warning lookup reads shared state in
 * MiimoCanPageTable (model flags and a capacity setting), so the same code can map to different
 * entries depending on when it is resolved.
 */
package com.ralvivia.miimonitor.miimo.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.comm.WipDataResponseBasic;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;

// 一般的にレスポンスの先頭8バイト[Device/Command/Length/String]は不要なため、Index8~からのパースを基準とする

public class MiimoResponse extends WipDataResponseBasic {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the received packet in the base class, which supplies getCommand and getByteArrayData
     * to the parsers below; no parsing happens here, so a bad payload only shows up when a view is
     * requested.
     */
    public MiimoResponse(WipDataBasicPacket pk) {
        super(pk);
    }

    /**
     * Chooses the parser for the command and returns its result. It returns null when the command
     * has no case here, or when the parser rejected the payload length or failed while reading.
     * Callers cast the ResBase to the class that matches the command they sent. Each call parses
     * the byte array again, so results are not cached.
     */
    @Nullable
    public ResBase getResponce() {
        ResBase res = null;
        // C7 and C8 share one parser because both answers carry a CAN frame in the same 24-byte
        // layout; commands not listed fall through and leave res null.
        switch (getCommand()) {
            case C6_GET_REPRO_PROGRESS:
                res = Res0xc6.newInstance(getByteArrayData());
                break;

            case C7_SEND_REPRO:
                res = Res0xc7c8.newInstance(getByteArrayData());
                break;

            case C8_SEND_REPRO_CHAINDATA:
                res = Res0xc7c8.newInstance(getByteArrayData());
                break;

            case CA_GET_LOG_DATA:
                res = Res0xca.newInstance(getByteArrayData());
                break;

            case D1_REQUEST_LIVE_DATA:
                res = ResCanData.newInstance(getByteArrayData());
                break;

            case D2_SEND_CAN_MESSAGE:
                res = Res0xd2.newInstance(getByteArrayData());
                break;

            case D3_GET_MIIMO_STATUS:
                res = Res0xd3.newInstance(getByteArrayData());
                break;

            case D5_REQUEST_DRIVE:
                res = Res0xd5.newInstance(getByteArrayData());
                break;

            case D6_REQUEST_REMOCON:
                res = Res0xd6.newInstance(getByteArrayData());
                break;

            case D7_OPERATE_REMOCON:
                res = Res0xd7.newInstance(getByteArrayData());
                break;
        }
        return res;
    }

    /**
     * Decodes the common 8-byte head for any command, including ones getResponce has no case for.
     * A payload shorter than 8 bytes yields a head with empty status sets and a null detail code
     * and warning.
     */
    public ResHead getResponseHead() {
        ResHead res = new ResHead(getByteArrayData());
        return res;
    }

    /**
     * Marker type with no members, letting getResponce return any of the parsed views through one
     * type.
     */
    public static interface ResBase {}

    // Common Response Head [8バイト]
    //     0  |dtl
    //     1-2|sts (Bit16)
    //     3  |stot
    //     4-7|warn (下位3Byteを警告IDとして使用)
    public static class ResHead implements ResBase {
        // -------------------------------------------------------------------------------------------
        // dtl
        public static enum DTL {
            // 共通
            ERR_NONE(0x00),
            ERR_MORE(0x01),
            ERR_FAILED(0x02),
            ERR_OUTOFRANGE(0x04),
            ERR_BAD_SEQ(0x07),
            ERR_PACKET(0xFF),

            ;   // enum END
            /**
             * Raw detail code, matched against the unsigned first byte of the head.
             */
            int val;
            DTL(int v) {
                val = v;
            }
            /**
             * Linear scan for an exact match. Codes not in the list, such as 0x03, give null, so a
             * null dtl means an unknown code rather than ERR_NONE.
             */
            public static DTL search(int n) {
                for(DTL a : DTL.values()) {
                    if(a.val == n)
                        return a;
                }
                return null;
            }
        } // enum DTL

        // -------------------------------------------------------------------------------------------
        // 機器ステータス (BitField)
        public static enum STS {
            /**
             * Each constant is one bit of the 16-bit status field plus the string shown for that
             * activity. Several bits can be set at once, which is why the head stores an EnumSet
             * instead of a single value.
             */
            DOCK(0x0001, R.string.label_docking),						    // b0:0x01 待機中(Docking)
            STOP(0x0002, R.string.label_stopping),							// b1:0x02 待機中(Stop)
            WORK(0x0004, R.string.label_mowing),				    		// b2:0x04 作業中
            RUN(0x0008, R.string.label_moving),							    // b3:0x08 走行中
            /**
             * TRACE_WIRE and RETURN share the same label, so both show as returning home.
             */
            TRACE_WIRE(0x0010, R.string.label_home_returning),	            // b4:0x10 境界ループトレース中
            RETURN(0x0020, R.string.label_home_returning),			        // b5:0x20 充電台向け走行中
            CHARGE(0x0040, R.string.label_charging),							                // b6:0x40 充電中
            EDGE_CUT(0x0080, R.string.label_edge_cutting),			        // b7:0x80 外周草刈中
            SPIRAL_CUT(0x0100, R.string.label_spiral_cutting),				// b8:0x100 渦巻草刈中
            ESCAPE(0x0200, R.string.label_avoiding),			            // b9:0x200 自動回避中
            /**
             * Bits mapped to R.string.nul have no activity label of their own.
             */
            CONNECT_BLUETOOTH(0x0400, R.string.nul),	// b10:0x400 スマートフォンとの接続中
            DEMO(0x0800, R.string.label_demo),
            REMOCON(0x1000, R.string.nul),
            ;   // enum END

            public int val;
            @StringRes
            public int currentActStringResId;
            STS(int v, @StringRes int stringResId) {
                val = v;
                currentActStringResId = stringResId;
            }
            /**
             * Finds a constant only when n equals one bit exactly. A combined status such as
             * 0x0044 gives null, so use convertEnumSet for the full field.
             */
            public static STS search(int n) {
                for(STS a : STS.values()) {
                    if(a.val == n)
                        return a;
                }
                return null;
            }

            /**
             * Tests every constant's bit against the code and collects the ones that are set.
             * Example: 0x0044 has bits 0x0040 and 0x0004, giving {WORK, CHARGE}; 0 gives an empty
             * set. Bits above 0x1000, including the high bits a negative short gains when widened,
             * match no constant.
             */
            public static EnumSet<STS> convertEnumSet(int statusCode)
            {
                EnumSet<STS> res = EnumSet.noneOf(STS.class);
                for(STS a : STS.values()) {
                    if ((a.val & statusCode) != 0) {
                        res.add(a);
                    }
                }
                return res;
            }
        } // enum STS

        // -------------------------------------------------------------------------------------------
        // 機器ステータス3 (BitField)
        // ------------------------------------------------------
        public static enum STOT {
            /**
             * Bits of the one-byte status-3 field; as with STS, several may be set together.
             */
            SAVED_MAP(0x0001),		        // b0:0x01 1MAP以上保存
            REQUEST_PUSH_ENTER(0x0002),     // b1:0x02
            DEVICE_IS_SMARTPHONE_NOT_DISPLAY(0x0004),	    // b2:0x04 機器がスマートフォン
            SET_WORK_TIMER(0x0008),			// b3:0x08
            OPENED_COVER(0x0010),			// b4:0x10

            ;   // enum END

            public int val;
            STOT(int v) { val = v; }
            /**
             * Exact-value lookup, returning null for combinations or unknown values.
             */
            public static STOT search(int n) {
                for(STOT a : STOT.values()) {
                    if(a.val == n)
                        return a;
                }
                return null;
            }

            /**
             * Collects every STOT bit present in the code. The caller passes a byte widened to
             * short; the highest bit tested is 0x10, so sign extension adds no members. Example:
             * 0x11 gives {SAVED_MAP, OPENED_COVER}.
             */
            public static EnumSet<STOT> convertEnumSet(short statusCode)
            {
                EnumSet<STOT> res = EnumSet.noneOf(STOT.class);
                for(STOT a : STOT.values()) {
                    if ((a.val & statusCode) != 0) {
                        res.add(a);
                    }
                }
                return res;
            }
        } // enum STOT

        // -------------------------------------------------------------------------------------------
        // warn: 警告ID (下位3Byte)
        public static enum WARN {
            /**
             * Each warning pairs an identifier from the low three bytes of the head with a
             * severity and the string resources for its title, causes and solution steps. Two
             * identifiers appear twice: 0x3A116 for the two battery-replacement texts, and 0x3A165
             * for an EU9K caution and an EU9A error. search and searchEx decide which constant of
             * each pair is returned.
             */
            height_setting_caution(0x3A107, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_107, new int[]{R.string.x_err_cause_107}, new int[]{R.string.x_err_solve_107_1, R.string.x_err_solve_107_2, R.string.x_err_solve_107_3})),
            upside_down_state(0x3A110, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_110, new int[]{R.string.x_err_cause_110}, new int[]{R.string.x_err_solve_110_1, R.string.x_err_solve_110_2, R.string.x_err_solve_110_3})),
            lift_state(0x3A111, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_111, new int[]{R.string.x_err_cause_111}, new int[]{R.string.x_err_solve_110_1, R.string.x_err_solve_111_2, R.string.x_err_solve_110_2, R.string.x_err_solve_111_4, R.string.x_err_solve_111_5})),
            tilt_state(0x3A112, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_112, new int[]{R.string.x_err_cause_112}, new int[]{R.string.x_err_solve_110_1, R.string.x_err_solve_110_2, R.string.x_err_solve_111_5, R.string.x_err_solve_112_4})),
            obstruction_detection(0x3A113, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_113, new int[]{R.string.x_err_cause_113}, new int[]{R.string.x_err_solve_110_1, R.string.x_err_solve_111_2, R.string.x_err_solve_113_3, R.string.x_err_solve_110_2, R.string.x_err_solve_111_4, R.string.x_err_solve_111_5})),
            obstruction_detection_num_lock(0x3A114, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_113, new int[]{R.string.x_err_cause_114}, new int[]{R.string.x_err_solve_110_1, R.string.x_err_solve_111_2, R.string.x_err_solve_113_3, R.string.x_err_solve_110_2, R.string.x_err_solve_114_5, R.string.x_err_solve_111_5})),
            battery_replace_state(0x3A116, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_116, new int[]{R.string.x_err_cause_116}, new int[]{R.string.x_err_solve_116_1, R.string.x_err_solve_116_2})),
            /**
             * Shares 0x3A116 with battery_replace_state, so a plain scan never reaches it. It is
             * returned only through the capacity check in search and searchEx.
             */
            battery_replace_state2(0x3A116, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_116_2, new int[]{R.string.x_err_cause_116_2}, new int[]{R.string.x_err_solve_116_2_1})),	// バッテリ寿命
            height_adjust_caution(0x3A117, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_107, new int[]{R.string.x_err_cause_107}, new int[]{R.string.x_err_solve_107_1, R.string.x_err_solve_107_2, R.string.x_err_solve_107_3})),
            manual_stop_sw_error(0x3A120, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_120, new int[]{R.string.x_err_cause_120}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_111_5})),
            rollover_sensor_error(0x3A121, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_121, new int[]{R.string.x_err_cause_121}, new int[]{R.string.x_err_solve_110_1, R.string.x_err_solve_121_2, R.string.x_err_solve_111_5})),
            lift_sensor_error(0x3A122, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_122, new int[]{R.string.x_err_cause_122}, new int[]{R.string.x_err_solve_122_1, R.string.x_err_solve_111_5})),
            tilt_sensor_error(0x3A123, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_123, new int[]{R.string.x_err_cause_123}, new int[]{R.string.x_err_solve_110_1, R.string.x_err_solve_121_2, R.string.x_err_solve_111_5})),
            obstruction_sensor_error(0x3A124, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_113, new int[]{R.string.x_err_cause_124}, new int[]{R.string.x_err_solve_110_1, R.string.x_err_solve_111_2, R.string.x_err_solve_124_3, R.string.x_err_solve_124_4})),
            work_motor_driver_error(0x3A125, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_125, new int[]{R.string.x_err_cause_125}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_125_2, R.string.x_err_solve_125_3, R.string.x_err_solve_107_3})),
            traction_motor_driver_error(0x3A126, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_126, new int[]{R.string.x_err_cause_126}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_126_2, R.string.x_err_solve_125_3, R.string.x_err_solve_111_5})),
            height_adjust_error(0x3A127, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_107, new int[]{R.string.x_err_cause_107}, new int[]{R.string.x_err_solve_127_1, R.string.x_err_solve_127_2, R.string.x_err_solve_111_5})),
            main_ecu_cpu_error(0x3A130, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_130, new int[]{R.string.x_err_cause_130}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            main_ecu_can_communication_error(0x3A131, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_131, new int[]{R.string.x_err_cause_130}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            battery_type_error(0x3A132, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_132, new int[]{R.string.x_err_cause_132}, new int[]{R.string.x_err_solve_132_1})),
            power_relay_of_error(0x3A133, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_133, new int[]{R.string.x_err_cause_133}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            area_non_detect_warning(0x3A135, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_135, new int[]{R.string.x_err_cause_135}, new int[]{R.string.x_err_solve_135_1, R.string.x_err_solve_135_2, R.string.x_err_solve_135_3})),
            no_loop_signal_warning(0x3A136, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_136, new int[]{R.string.x_err_cause_136}, new int[]{R.string.x_err_solve_136_1, R.string.x_err_solve_136_2, R.string.x_err_solve_136_3, R.string.x_err_solve_136_4, R.string.x_err_solve_136_5, R.string.x_err_solve_136_6, R.string.x_err_solve_132_1})),
            outside_warning(0x3A137, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_137, new int[]{R.string.x_err_cause_137}, new int[]{R.string.x_err_solve_137_1, R.string.x_err_solve_137_2, R.string.x_err_solve_137_3, R.string.x_err_solve_137_4})),
            area_sensor_error(0x3A140, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_140, new int[]{R.string.x_err_cause_140}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            work_motor_pulse_error(0x3A141, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_141, new int[]{R.string.x_err_cause_141}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            traction_motor_left_pulse_error(0x3A142, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_142, new int[]{R.string.x_err_cause_142}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            traction_motor_right_pulse_error(0x3A143, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_143, new int[]{R.string.x_err_cause_143}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            battery_thermistor_short_error(0x3A145, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_145, new int[]{R.string.x_err_cause_145}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            battery_thermistor_open_error(0x3A146, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_145, new int[]{R.string.x_err_cause_145}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            battery_charge_error(0x3A147, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_147, new int[]{R.string.x_err_cause_147}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            battery_high_voltage_warning(0x3A150, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_150, new int[]{R.string.x_err_cause_150}, new int[]{R.string.x_err_solve_150_1, R.string.x_err_solve_150_2})),
            battery_low_voltage_warning1(0x3A151, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_151, new int[]{R.string.x_err_cause_151}, new int[]{R.string.x_err_solve_151_1, R.string.x_err_solve_150_2})),
            battery_low_voltage_warning2(0x3A152, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_151, new int[]{R.string.x_err_cause_151}, new int[]{R.string.x_err_solve_151_1, R.string.x_err_solve_150_2})),
            work_motor_high_temperature_warning(0x3A154, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_154, new int[]{R.string.x_err_cause_154}, new int[]{R.string.x_err_solve_154_1, R.string.x_err_solve_154_2, R.string.x_err_solve_154_3, R.string.x_err_solve_154_4})),
            work_motor_lock_warning(0x3A155, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_155, new int[]{R.string.x_err_cause_155}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_154_2, R.string.x_err_solve_111_4, R.string.x_err_solve_120_2, R.string.x_err_solve_111_5})),
            traction_motor_right_lock_warning(0x3A156, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_156, new int[]{R.string.x_err_cause_155}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_156_2, R.string.x_err_solve_111_4, R.string.x_err_solve_120_2, R.string.x_err_solve_111_5})),
            traction_motor_left_lock_warning(0x3A157, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_156, new int[]{R.string.x_err_cause_155}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_156_2, R.string.x_err_solve_111_4, R.string.x_err_solve_120_2, R.string.x_err_solve_111_5})),
            battery_high_temperature_warning(0x3A160, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_160, new int[]{R.string.x_err_cause_160}, new int[]{R.string.x_err_solve_154_1, R.string.x_err_solve_154_2, R.string.x_err_solve_154_3, R.string.x_err_solve_160_4})),
            battery_low_temperature_warning1(0x3A161, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_161, new int[]{R.string.x_err_cause_161, R.string.x_err_cause_161_2}, new int[]{R.string.x_err_solve_161_1, R.string.x_err_solve_161_2})),
            battery_low_temperature_warning2(0x3A162, ErrorKind.WARNING, new ErrorMean(R.string.x_err_title_161, new int[]{R.string.x_err_cause_162, R.string.x_err_cause_161_2}, new int[]{R.string.x_err_solve_161_1, R.string.x_err_solve_161_2})),
            resetting_caution(0x3A163, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_163_EU9K, new int[]{R.string.x_err_cause_163_EU9K}, new int[]{R.string.x_err_solve_163_EU9K, R.string.x_err_solve_163_1a_EU9K, R.string.x_err_solve_163_1b_EU9K})),
            height_up_caution(0x3A164, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_164_EU9K, new int[]{R.string.x_err_cause_164_EU9K}, new int[]{R.string.x_err_solve_164_EU9K, R.string.x_err_solve_164_1a_EU9K, R.string.x_err_solve_164_1b_EU9K, R.string.x_err_solve_164_1c_EU9K, R.string.x_err_solve_164_1d_EU9K})),
            work_overload_caution(0x3A165, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_165_EU9K, new int[]{R.string.x_err_cause_165_EU9K}, new int[]{R.string.x_err_solve_164_EU9K, R.string.x_err_solve_164_1a_EU9K, R.string.x_err_solve_164_1b_EU9K, R.string.x_err_solve_164_1c_EU9K, R.string.x_err_solve_164_1d_EU9K})),
            /**
             * Shares 0x3A165 with work_overload_caution, which comes first in declaration order.
             * Only searchEx on a 9A unit returns this constant, because the EU9K entries are
             * removed there.
             */
            e_compass_sensor_error(0x3A165, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_165_EU9A, new int[]{R.string.x_err_cause_165_EU9A}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            bluetooth_error(0x3A166, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_166, new int[]{R.string.x_err_cause_166}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            no_operate(0x3A167, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_167, new int[]{R.string.x_err_cause_167}, new int[]{R.string.x_err_solve_167_1, R.string.x_err_solve_167_2, R.string.x_err_solve_167_3})),
            display_ecu_cpu_error(0x3A170, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_170, new int[]{R.string.x_err_cause_170}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            display_ecu_can_communication_error(0x3A171, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_131, new int[]{R.string.x_err_cause_171}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            memory_error(0x3A172, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_172, new int[]{R.string.x_err_cause_171}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            ent_key_error(0x3A173, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_173, new int[]{R.string.x_err_cause_173}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            rtc_error(0x3A174, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_174, new int[]{R.string.x_err_cause_174}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            rtc_power_on_reset_warning(0x3A175, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_175, new int[]{R.string.x_err_cause_175}, new int[]{R.string.x_err_solve_175_1, R.string.x_err_solve_175_2})),
            forgot_ent_key(0x3A176, ErrorKind.CAUTION, new ErrorMean(R.string.x_err_title_176, new int[]{R.string.x_err_cause_175}, new int[]{R.string.x_err_solve_175_1, R.string.x_err_solve_175_2})),
            keypad_error(0x3A177, ErrorKind.FAULT, new ErrorMean(R.string.x_err_title_177, new int[]{R.string.x_err_cause_177}, new int[]{R.string.x_err_solve_120_1, R.string.x_err_solve_120_2, R.string.x_err_solve_130_3})),
            ;   // enum END

            /**
             * Warning identifier, compared with the masked 24-bit value read from the head;
             * getErrorMessage prints it as five hex digits.
             */
            public int val;
            @NonNull
            public ErrorKind kind;
            @NonNull
            public ErrorMean mean;

            WARN(int v, @NonNull ErrorKind kind, @NonNull ErrorMean mean) {
                val = v;
                this.kind = kind;
                this.mean = mean;
            }
            /**
             * Resolves a code without model filtering. For 0x3A116 the text variant depends on the
             * current capacity_return_val in MiimoCanPageTable: exactly 50 selects
             * battery_replace_state2, any other value battery_replace_state. Other codes take the
             * first constant with that value in declaration order, so 0x3A165 resolves to
             * work_overload_caution. Unknown codes give null.
             */
            @Nullable
            public static WARN search(int n) {
                // バッテリー寿命の場合Service Menuの容量維持率によって文字が異なる
                if (n == battery_replace_state.val) {
                    // Checked before the scan because both 0x3A116 constants share the value, and
                    // the scan alone would return the first of them every time.
                    return (MiimoCanPageTable.Homing.capacity_return_val.val == 50) ? battery_replace_state2 : battery_replace_state;
                }


                for(WARN a : WARN.values()) {
                    if(a.val == n)
                        return a;
                }
                return null;
            }

            /**
             * Works like search but scans only the constants valid for the current model, so the
             * shared 0x3A165 maps to work_overload_caution on EU9K and to e_compass_sensor_error
             * on 9A. The result depends on MiimoCanPageTable state at call time, so the same code
             * can resolve differently before and after that state is updated.
             */
            @Nullable
            public static WARN searchEx(int n, Context context) {
                // EnumSet iterates in declaration order, so when two constants with the same value
                // survive the filter, the earlier one wins.
                EnumSet<WARN> warns = valuesEx(context);
                for(WARN a : warns) {
                    if(a.val == n) {
                        // バッテリー寿命の場合Service Menuの容量維持率によって文字が異なる
                        if (n == battery_replace_state.val) {
                            // Applied after the match: battery_replace_state is the constant found
                            // first, and the capacity setting then picks which text variant is
                            // returned.
                            return (MiimoCanPageTable.Homing.capacity_return_val.val == 50) ? battery_replace_state2 : battery_replace_state;
                        }

                        return a;
                    }
                }
                return null;
            }

            /**
             * Starts from every constant and removes the other model's exclusive warnings. The 9A
             * check runs first, so if both flags were true the EU9K list would be removed. When
             * the cluster reports neither model, nothing is removed and duplicated codes resolve
             * as in search.
             */
            private static EnumSet<WARN> valuesEx(Context context) {
                EnumSet<WARN> warns = EnumSet.allOf(WARN.class);
                if (MiimoCanPageTable.DataCluster.is9A()) {
                    warns.removeAll(MiimoKind.EU9K.warns);
                } else if (MiimoCanPageTable.DataCluster.isEU9K()) {
                    warns.removeAll(MiimoKind.EU9A.warns);
                }
                return warns;
            }

            /**
             * True only for the two cutting-height cautions and the height adjustment error;
             * height_up_caution is not in the set.
             */
            public boolean isCuttingHeightError() {
                EnumSet<WARN> warns = EnumSet.of(height_setting_caution, height_adjust_caution, height_adjust_error);
                return warns.contains(this);
            }

            /**
             * Looks up only the title resource; the hex code and the solution steps are added by
             * getErrorMessage.
             */
            public String getErrorTitle(Context ctx) {
                return ctx.getString(mean.title);
            }

            /**
             * Builds a multi-line text: a code line, the cause lines, a blank line, then one line
             * per solution. Example for height_setting_caution: "<label>: 3A107 <title>", the
             * cause, an empty line, then "(1) ...", "(2) ...", "(3) ...".
             */
            public String getErrorMessage(Context context) {
                String errCodeFormat = context.getString(R.string.label_error_code);
                // %05X pads to at least five uppercase hex digits, and every identifier here
                // already has five, so 0x3A107 prints as 3A107.
                String errCode = String.format("%s: %s %s", errCodeFormat, String.format("%05X", val), context.getString(mean.title));

                StringBuilder message = new StringBuilder();
                for (int messageRes : mean.message) {
                    // A newline is added only between entries, so the joined causes carry no
                    // trailing break.
                    if (message.length() > 0) {
                        message.append("\n");
                    }
                    message.append(context.getString(messageRes));
                }

                // Each step goes through getErrorSolve, so numbering and the cutting-height
                // substitution are decided per position.
                StringBuilder solutions = new StringBuilder();
                for (int i = 0 ; i < mean.solutions.length ; i++) {
                    String solve = getErrorSolve(context, i);
                    if (solutions.length() > 0) {
                        solutions.append("\n");
                    }
                    solutions.append(solve);
                }
                StringBuilder errMessage = new StringBuilder();
                errMessage.append(errCode).append("\n");
                // When there are no cause strings the cause line and its break are left out, but
                // the blank separator before the solutions is still added.
                if (message.length() > 0) {
                    errMessage.append(message.toString()).append("\n");
                }
                errMessage.append("\n").append(solutions.toString());
                return errMessage.toString();
            }

            /**
             * Returns the solution text at solvePos, normally prefixed with its 1-based number, so
             * position 0 becomes "(1) text". For no_loop_signal_warning only the first step is
             * numbered. On European builds talking to an EU9K, the three EU9K cautions also number
             * only their first step, and one step of resetting_caution has the current target
             * cutting height filled in.
             */
            private String getErrorSolve(Context context, int solvePos) {
                String s = context.getString(mean.solutions[solvePos]);


                if (this == no_loop_signal_warning && solvePos > 0) {// 解決策１以外は番号なし
                    return s;
                }

                // Both the build flavour and the connected model must match; an EU9K seen by a
                // non-European build gets normal numbering for every step.
                if (MyFlavor.isEuropaDomain() && MiimoCanPageTable.DataCluster.isEU9K()) {
                    // This resource is at index 2 of resetting_caution's list and is a format
                    // string. The target height's physical value is formatted into it, and it is
                    // returned without a number.
                    if (this == resetting_caution && R.string.x_err_solve_163_1b_EU9K == mean.solutions[solvePos]) {
                        // 刈高さを入れる。
                        String fallHeight = String.valueOf(MiimoCanPageTable.CuttingHeight.target_height_position.getPhysx());
                        return String.format(s, fallHeight);
                    }
                    // 注意喚起に対しては番号なしにする。
                    switch (this) {
                        // The three cautions fall through to one shared rule: only position 0 gets
                        // a number, and position 0 breaks out to the numbered format below.
                        case resetting_caution:
                        case height_up_caution:
                        case work_overload_caution:
                            if (solvePos > 0) {
                                return s;
                            }
                            break;
                    }
                }
                // Locale.US keeps the step number in ASCII digits whatever the device locale is.
                return String.format(Locale.US, "(%d) %s", (solvePos + 1), s);
            }

            /**
             * Holds only resource ids, with message being the list of cause strings. Texts are
             * looked up with a Context when needed, so the enum carries no locale-specific
             * strings.
             */
            private static class ErrorMean {
                @StringRes public int title;
                public int[] message;
                public int[] solutions;

                ErrorMean(@StringRes int title, @StringRes int[] message, @StringRes int[] solutions) {
                    this.title = title;
                    this.message = message;
                    this.solutions = solutions;
                }
            }

            /**
             * Severity shown beside a warning; val is the string resource of its label, not a
             * protocol code.
             */
            public enum ErrorKind {
                WARNING(R.string.label_warning),        // 警告
                FAULT(R.string.label_fault),            // 修理
                CAUTION(R.string.label_caution);        // 注意

                int val;
                ErrorKind(@StringRes int val) {
                    this.val = val;
                }

                public String getName(Context context) {
                    return context.getString(val);
                }
            }

            /**
             * Lists warnings that exist on just one model. valuesEx removes the other model's
             * list, which is how the shared identifiers are told apart.
             */
            enum MiimoKind {
                EU9A(e_compass_sensor_error),
                EU9K(height_up_caution, work_overload_caution, resetting_caution);

                private ArrayList<WARN> warns;
                MiimoKind(WARN... warnId) {
                    warns = new ArrayList<WARN>(Arrays.asList(warnId));
                }
            }
        } // enum WARN

        // -------------------------------------------------------------------------------------------
        public @NonNull EnumSet<STS> sts = EnumSet.noneOf(STS.class);
        /**
         * Starts as an empty set rather than null, so a head built from a short payload can still
         * be queried; the constructor replaces it when 8 bytes are present.
         */
        public @NonNull EnumSet<STOT> stot = EnumSet.noneOf(STOT.class);
        /**
         * Null when the payload was shorter than 8 bytes or the code is not in DTL.
         */
        public DTL dtl;
        /**
         * Resolved once with the unfiltered search at parse time. It is private so callers go
         * through getWarn, which resolves it again for the current model.
         */
        @Nullable private WARN warn;

        /**
         * Runs the lookup again by value with model filtering, so a code first taken as
         * work_overload_caution comes back as e_compass_sensor_error on a 9A unit. It returns null
         * even when a warning was parsed if that value exists only for the other model, e.g.
         * resetting_caution on 9A.
         */
        @Nullable public WARN getWarn(Context context) {
            WARN e;
            if (warn != null) {
                e = WARN.searchEx(warn.val, context);
                return e;
            }
            return null;
        }


        /**
         * Reads the head in big-endian order, ByteBuffer's default: byte 0 is the detail code,
         * bytes 1-2 the status bits, byte 3 the status-3 bits and bytes 4-7 the warning. A payload
         * under 8 bytes leaves every field at its initial value; bytes after the head are ignored.
         */
        public ResHead(byte[] bytes) {
            if(bytes.length >= 8) {
                ByteBuffer wrap = ByteBuffer.wrap(bytes);
                // & 0xFF makes the byte unsigned so ERR_PACKET (0xFF) can match; the signed value
                // -1 would not.
                dtl = DTL.search(wrap.get() & 0xFF);
                sts = STS.convertEnumSet(wrap.getShort());
                stot = STOT.convertEnumSet((short)wrap.get());
                // The mask drops byte 4 and keeps bytes 5-7, so both 0x0003A107 and 0x7F03A107
                // become 0x3A107.
                warn = WARN.search(wrap.getInt() & 0x00FFFFFF);
            }
        }
    } // class ResHead

    // -------------------------------------------------------------------------------------------
    // 0xC6: 進捗要求
    // 先頭8バイトの後に メイン/表示 の進捗(0-100, -1でエラー)とエラー値が続く
    public static class Res0xc6 implements ResBase {

        /**
         * Exact payload size accepted: 8 head bytes, 6 progress and error bytes and 2 bytes left
         * unread.
         */
        static final int LENGTH = 16;
        static final byte ERROR_REPROSOFT_SEND = 0x01;
        static final byte ERROR_REPROSOFT_CHECKSUM = 0x02;
        static final byte ERROR_COUNTER_MOVE = 0x03;
        static final byte ERROR_DELETE_SECTOR = 0x04;
        static final byte ERROR_CHANGESOFT_READY = 0x05;
        static final byte ERROR_CHANGESOFT_SEND = 0x06;
        static final byte ERROR_CHANGESOFT_CHECKSUM = 0x07;

        /**
         * Progress bytes are signed, so 0xFF is read as -1 and compared as such; the finish mark
         * is 100.
         */
        static final byte PROGRESS_ERROR = (byte) 0xFF;
        static final byte PROGRESS_FINISH = 0x64;               // 100
        static final byte FINE = 0x00;

        /**
         * The main and display units each report two stages, repro and change, and a unit counts
         * as finished only when both stages reach 100.
         */
        public byte progressMainRepro;       // (0-100)
        public byte progressMainChange;    // (0-100)
        public byte progressDispRepro;
        public byte progressDispChange;

        public byte errorMain;
        public byte errorDisp;

        byte rawData[] = new byte[0];

        /**
         * Returns null unless the payload is exactly 16 bytes; any other length, longer ones
         * included, is rejected rather than partly parsed.
         */
        public static Res0xc6 newInstance(byte[] bytes) {
            Res0xc6 res = null;
            if (bytes.length == LENGTH) {
                res = new Res0xc6();
                try {
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    byte[] buf = new byte[8];
                    wrap.get(buf);
                    res.progressMainRepro = wrap.get();
                    res.progressMainChange = wrap.get();
                    res.progressDispRepro = wrap.get();
                    res.progressDispChange = wrap.get();
                    // Error bytes are stored raw; the finish and error checks below look only at
                    // the progress bytes.
                    res.errorMain = wrap.get();
                    res.errorDisp = wrap.get();
                } catch (Exception e){
                    res = null;
                    e.printStackTrace();
                }
            }
            return res;
        }

        /**
         * Example: repro 100 and change 99 gives false; 100 and 100 gives true.
         */
        public boolean isFinishMain() {
            return progressMainRepro == PROGRESS_FINISH && progressMainChange == PROGRESS_FINISH;
        }


        public boolean isFinishDisp() {
            return progressDispRepro == PROGRESS_FINISH && progressDispChange == PROGRESS_FINISH;
        }

        public boolean isFinish(boolean isMain) {
            return isMain ? isFinishMain() : isFinishDisp();
        }

        /**
         * Either stage at -1 marks the unit as failed, even if the other stage is still
         * progressing.
         */
        public boolean isErrorMain() {
            return progressMainRepro == PROGRESS_ERROR || progressMainChange == PROGRESS_ERROR;
        }

        public boolean isErrorDisp() {
            return progressDispRepro == PROGRESS_ERROR || progressDispChange == PROGRESS_ERROR;
        }

        public boolean isError(boolean isMain) {
            return isMain ? isErrorMain() : isErrorDisp();
        }

        /**
         * Values are widened to int with their sign, so a failed stage appears as -1; repro comes
         * first, then change.
         */
        public int[] getProgressMain() {
            return new int[]{progressMainRepro, progressMainChange};
        }

        public int[] getProgressDisp() {
            return new int[]{progressDispRepro, progressDispChange};
        }

        public int[] getProgress(boolean isMain) {
            return isMain ? getProgressMain() : getProgressDisp();
        }
    } // class Res0xc6

    // -------------------------------------------------------------------------------------------
    public static class Res0xc7c8 implements ResBase {
        /**
         * Payload: 8-byte head, 4-byte CAN id, DLC, RTR flag and 8 data bytes, which uses 22 of
         * the 24 bytes.
         */
        static final int LENGTH = 24;
        public int canid;
        public byte command;

        public WipDataCanMessage can;
        public boolean isSuccess;
        @Nullable public MRBT mrbt;

        /**
         * Returns null for any length other than 24. For the display and main reprogramming ids, a
         * reply to the start command succeeds when data[1] is M, R, B or T and also yields the
         * chip type and version in mrbt; any other reply succeeds on "OK" in data[1..2]. For R_ECU
         * only commands 0x01 and 0x03 can succeed, using the same letter test. Other ids leave
         * isSuccess false and mrbt null.
         */
        public static Res0xc7c8 newInstance(byte[] bytes) {
            Res0xc7c8 res = null;
            if(bytes.length == LENGTH) {
                WipDataCanMessage can = new WipDataCanMessage();
                ByteBuffer wrap = ByteBuffer.wrap(bytes);
                byte[] buf = new byte[8];
                wrap.get(buf);
                int id = wrap.getInt();
                // buf serves only as scratch here; the parser uses the local dlc and rtr values.
                byte dlc = buf[0] = wrap.get();
                // RTR is true only for the value 1; any other byte counts as a data frame.
                boolean rtr = (buf[0] = wrap.get()) == 1;
                byte[] data = new byte[8];
                wrap.get(data);
                can.set(id, dlc, rtr, data);

                res = new Res0xc7c8();
                res.can = can;
                res.canid = id;
                // The first data byte is the reprogramming sub-command the unit is answering.
                res.command = data[0];
                if (res.canid == MiimoCanData.CANID.R_DISP || res.canid == MiimoCanData.CANID.R_MAIN) {
                    // Only a reply to the start command carries the type letter and version, so
                    // the command being answered decides which success test applies.
                    boolean isSend = res.command == MiimoReproCommand.REPRO_START_VP7Z.getComm();
                    if (isSend) {
                        // Any of the four letters counts as success, and MRBT keeps the letter
                        // itself as its val.
                        boolean isOk = (data[1] == 'M') | (data[1] == 'R') | (data[1] == 'B');
                        isOk |= data[1] == 'T' ? true : false;
                        res.isSuccess = isOk;

                        // ICチップの種類とバージョン
                        res.mrbt = new Res0xc7c8.MRBT(data);
                    } else {
                        // Example: data bytes 'O','K' give success; 'N','G' or any other pair give
                        // failure.
                        res.isSuccess = data[1] == 'O' && data[2] == 'K' ? true : false;
                    }

                } else if(res.canid == MiimoCanData.CANID.R_ECU) {
                    boolean isSuccess = false;
                    // For this id the sub-command also tells which unit answered, 0x01 or 0x03,
                    // the same values MRBT maps to MAIN and DISP.
                    if(res.command == 0x01 || res.command == 0x03) {
                        boolean isOk = (data[1] == 'M') | (data[1] == 'R') | (data[1] == 'B');
                        isOk |= data[1] == 'T' ? true : false;
                        isSuccess = isOk;
                        res.mrbt = new Res0xc7c8.MRBT(data);
                    }
                    res.isSuccess = isSuccess;
                }
            }
            return res;
        }

        /**
         * Chip type letter and version parsed from the CAN data of a start reply.
         */
        public static class MRBT {
            public MotAnalyzer.MotType motType;
            public String val;
            public String version;

            /**
             * motType stays null when data[0] is neither 0x01 nor 0x03. val is a one-character
             * string built from data[1] with the platform default charset.
             */
            public MRBT(byte[] data) {
                if (data[0] == 0x01) {
                    motType = MotAnalyzer.MotType.MAIN;
                } else if (data[0] == 0x03) {
                    motType = MotAnalyzer.MotType.DISP;
                }
                val = new String(new byte[]{data[1]});
                version = MRBT.getVersion(data);
            }

            // data[2..7] を2文字ずつ数値として "x.y.z" に変換
            private static String getVersion(byte[] data) {
                // Skips data[0..1], then reads three two-character ASCII decimal numbers from
                // data[2..7] and joins them with dots. Example: the bytes "010203" give "1.2.3",
                // since Integer.valueOf drops leading zeros. An array that is not 8 bytes long
                // gives an empty string.
                StringBuilder v = new StringBuilder();
                try {
                    if(data.length == 8) {
                        ByteBuffer wrap = ByteBuffer.wrap(data);
                        byte[] buf = new byte[2];
                        wrap.get(buf);
                        for(int i=0; i<3; i++) {
                            wrap.get(buf);
                            String str = new String(buf);
                            // A pair that is not a number throws NumberFormatException, and the
                            // catch below keeps what was built so far, e.g. "1." when the second
                            // pair fails.
                            int n = Integer.valueOf(str);
                            v.append("" + n);
                            if(i < 2)
                                v.append(".");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return v.toString();
            }
        } // class MRBT()
    } // class Res0xc7c8

    // -------------------------------------------------------------------------------------------
    public static class Res0xca implements ResBase {
        /**
         * Entry count from byte 8, read as a signed byte, so values above 127 become negative and
         * fail the length check below.
         */
        public int num;
        public ArrayList<OneLog> logList = new ArrayList<>();

        /**
         * Needs at least 12 bytes: the head, the count and 3 ignored bytes. Exactly 12 returns an
         * empty list whatever num says. Otherwise the length must be exactly 12 + 20 * num, e.g.
         * 72 bytes for 3 entries, or the whole response is dropped as null; inputs under 12 bytes
         * also give null.
         */
        public static Res0xca newInstance(byte[] bytes) {
            Res0xca res = null;
            int len = bytes.length;
            // 最低12バイト(固定長)は必要
            if (len >= 12) {
                res = new Res0xca();
                ByteBuffer wrap = ByteBuffer.wrap(bytes);
                byte[] head = new byte[8];
                wrap.get(head);
                res.num = wrap.get();
                byte[] remain = new byte[3];
                wrap.get(remain);
                // ログなしならここで終了
                if (len == 12) return res;
                // 中途半端な長さなら無視する
                if (len != 12 + 20 * res.num) return null;
                // Each 20-byte slice is parsed on its own, and an entry that parses to null is
                // skipped rather than added.
                for (int i = 0; i < res.num; i++) {
                    byte[] oneLog = new byte[OneLog.LENGTH];
                    wrap.get(oneLog);
                    OneLog one = OneLog.newInstance(oneLog);
                    if (one != null)
                        res.logList.add(one);
                }
            }
            return res;
        }

        /**
         * One 20-byte log record: marker, direction, sequence number, a timestamp in three parts,
         * then 8 payload bytes read according to the marker.
         */
        public static class OneLog {
            static final int LENGTH = 20;
            public final static byte MS_COMMAND_LOG = (byte) 'M';     // command Log
            public final static byte MS_CANCOMM_LOG = (byte) 'S';     // CAN通信ログ

            public final static byte SR_SEND        = (byte) 1;       // Send
            public final static byte SR_RECEIVE     = (byte) 2;       // Receive

            public byte     ms;             // [1]
            public byte     sr;             // [1] sr Send or Receive
            /**
             * Time in microseconds, combined from the seconds, milliseconds and microseconds
             * fields.
             */
            public long     microsecond;    // [4][2][2]
            public LogCommand logCmd;
            public WipDataCanMessage logCan;

            public byte[]   rawdata = new byte[8];

            /**
             * Returns null unless given exactly 20 bytes. The first 12 bytes give marker,
             * direction, sequence and time. The last 8 become a LogCommand for 'M' or a CAN
             * message for 'S'; for any other marker they are not read and both logCmd and logCan
             * stay null.
             */
            public static OneLog newInstance(byte[] bytes) {
                OneLog res = null;
                if(bytes.length == LENGTH) {
                    res = new OneLog();
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    res.ms = wrap.get();
                    res.sr = wrap.get();
                    short seqNo = wrap.getShort();
                    int sec = wrap.getInt();
                    // Example: seconds 2, milliseconds 3 and microseconds 4 give 2*1,000,000 +
                    // 3*1,000 + 4 = 2,003,004. The 1000L factors keep the arithmetic in long, so
                    // large second counts do not overflow int.
                    long msec = wrap.getShort() * 1000L;
                    msec += wrap.getShort();
                    msec += 1000L * 1000L * sec;
                    res.microsecond = msec;
                    if(res.ms == 'M') {
                        LogCommand one = new LogCommand();
                        one.seqNo = seqNo;
                        one.command = wrap.get();
                        one.type = wrap.get();
                        wrap.get(one.data);
                        res.logCmd = one;
                    } else if (res.ms == 'S') {
                        byte[] data = new byte[8];
                        wrap.get(data);
                        // The sequence number takes the place of the CAN id, with DLC 0 and RTR
                        // false, since the record holds only the data bytes.
                        res.logCan = new WipDataCanMessage(seqNo, (byte)0, false, data);
                    }
                }
                return res;
            }
        } // class OneLog

        /**
         * Fields are package-private, so only code in this package can read a parsed command
         * record.
         */
        public static class LogCommand {
            short seqNo;
            byte command;
            byte type;
            byte[] data = new byte[6];
        } // class LogCommand
    } // class Res0xca



    // -------------------------------------------------------------------------------------------
    // D1
    public static class ResCanData implements ResBase {
        /**
         * Same 24-byte CAN frame layout as Res0xc7c8, but the frame is kept as it is, without
         * success checks.
         */
        static final int LENGTH = 24;
        @Nullable public WipDataCanMessage can;
        /**
         * Returns null for any length other than 24, or when reading throws.
         */
        public static ResCanData newInstance(byte[] bytes) {
            ResCanData res = null;
            if (bytes.length == LENGTH) {
                res = new ResCanData();
                try {
                    res.can = new WipDataCanMessage();
                    byte[] buf = new byte[8];
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    wrap.get(buf);

                    int id = wrap.getInt();
                    byte dlc = buf[0] = wrap.get();
                    boolean rtr = (buf[0] = wrap.get()) == 1;
                    byte[] data = new byte[8];
                    wrap.get(data);
                    res.can.set(id, dlc, rtr, data);
                } catch (Exception e) {
                    res = null;
                    e.printStackTrace();
                }
            }
            return res;
        }
    } // class ResCanData

    // -------------------------------------------------------------------------------------------
    // D2
    public static class Res0xd2 implements ResBase {
        /**
         * Answer to a sent CAN message; parsing is the same as in ResCanData.
         */
        static final int LENGTH = 24;
        @Nullable public WipDataCanMessage can;
        public static Res0xd2 newInstance(byte[] bytes) {
            Res0xd2 res = null;
            if (bytes.length == LENGTH) {
                res = new Res0xd2();
                try {
                    res.can = new WipDataCanMessage();
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    byte[] buf = new byte[8];
                    wrap.get(buf);

                    int id = wrap.getInt();
                    byte dlc = buf[0] = wrap.get();
                    boolean rtr = (buf[0] = wrap.get()) == 1;
                    byte[] data = new byte[8];
                    wrap.get(data);

                    res.can.set(id, dlc, rtr, data);
                } catch (Exception e) {
                    // On any read failure the partly built object is discarded and null is
                    // returned.
                    res = null;
                    e.printStackTrace();
                }
            }

            return res;
        }
    } // class Res0xd2

    // -------------------------------------------------------------------------------------------
    // D3
    public static class Res0xd3 implements ResBase {
        /**
         * 8-byte head, a battery byte and two 3-byte timers: 15 of the 18 bytes are read.
         */
        static final int LENGTH = 18;
        public byte soc_BatteryPercent; // State of Charge バッテリ残量
        public long ope2_WorkingMotorTime;     // 作業タイマー
        public long ope3_RunningMotorTime;    // 走行タイマー

        public static Res0xd3 newInstance(byte[] bytes) {
            Res0xd3 res = null;
            if (bytes.length == LENGTH) {
                res = new Res0xd3();
                try {
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    byte[] buf = new byte[8];
                    wrap.get(buf);
                    // Stored as a signed byte, so readings above 127 would appear negative.
                    res.soc_BatteryPercent = wrap.get();
                    // Java evaluates operands left to right, so the three bytes are read in order
                    // and weighted 600, 60 and 1. Example: 1, 2, 30 gives 600 + 120 + 30 = 750.
                    res.ope2_WorkingMotorTime = wrap.get() * 60 * 10 + wrap.get() * 60 + wrap.get();
                    res.ope3_RunningMotorTime = wrap.get() * 60 * 10 + wrap.get() * 60 + wrap.get();
                } catch (Exception e) {
                    res = null;
                    e.printStackTrace();
                }
            }
            return res;
        }
    } // class Res0xd3

    // -------------------------------------------------------------------------------------------
    // D5
    public static class Res0xd5 implements ResBase {
        /**
         * Four response bytes follow the head; the last 4 bytes of the 16 are not read.
         */
        static final int LENGTH = 16;
        private static final String FORMAT_TO_STRING = "ACT:%d WAIT:%d WORK:%d ZONE:%d";

        byte act_Response;
        byte stop_Response;             // 待機
        byte work_Response;             // 作業
        byte zone_Response;             // サブゾーン

        public static Res0xd5 newInstance(byte[] bytes) {
            Res0xd5 res = null;
            if (bytes.length == LENGTH) {
                res = new Res0xd5();
                try {
                    byte[] buf = new byte[8];
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    wrap.get(buf);
                    res.act_Response = wrap.get();
                    res.stop_Response = wrap.get();
                    res.work_Response = wrap.get();
                    res.zone_Response = wrap.get();
                } catch (Exception e) {
                    res = null;
                    e.printStackTrace();
                }
            }
            return res;
        }

        /**
         * Prints the four bytes as signed decimals, e.g. "ACT:1 WAIT:0 WORK:2 ZONE:0".
         */
        @Override
        public String toString() {
            return String.format(FORMAT_TO_STRING, act_Response, stop_Response, work_Response, zone_Response);
        }
    } // class Res0xd5

    // --------------------------------------------------
    // D6
    public static class Res0xd6 implements ResBase {
        /**
         * 8-byte head plus three one-byte fields: 11 of the 12 bytes are read.
         */
        static final int LENGTH = 12;

        public REM rem_AcceptRemocon;  // 0:NG 1:ACCEPT 2:PREPARE	uint8	0,1,2
        public byte prm_StatusRemocon;  // PermitStatus	uint8	None:未決定, Approval:許可, Deny:否定
        public byte lmr_LimitLock;      // ロック状態	uint8	On:施錠, Off:解除
        public static Res0xd6 newInstance(byte[] bytes) {
            Res0xd6 res = null;
            if (bytes.length == LENGTH) {
                res = new Res0xd6();
                try {
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    byte[] buf = new byte[8];
                    wrap.get(buf);
                    // The signed byte is widened to int before the lookup, so any value other than
                    // 0, 1 or 2 leaves rem_AcceptRemocon null.
                    res.rem_AcceptRemocon = REM.search(wrap.get());
                    res.prm_StatusRemocon = wrap.get();
                    res.lmr_LimitLock = wrap.get();
                } catch (Exception e) {
                    res = null;
                    e.printStackTrace();
                }
            }
            return res;
        }

        /**
         * Answer to a remote control request; each constant's number is the raw value of the
         * accept byte.
         */
        public static enum REM {
            // NEGATE:否定 | ACCEPT:許可 | PREPARE:準備中
            NEGATE(0x00), ACCEPT(0x01), PREPARE(0x02),
            ;   // enum END

            int val;
            REM(int v) { val = v; }

            @Nullable
            public static REM search(int n) {
                for(REM a : REM.values()) {
                    if(a.val == n)
                        return a;
                }
                return null;
            }
        } // enum REM



    } // class Res0xd6

    // --------------------------------------------------
    // D7
    public static class Res0xd7 implements ResBase {
        /**
         * 8-byte head, blade and mode bytes, 2 ignored bytes, then two 16-bit motor rates, which
         * fills exactly 16 bytes.
         */
        static final int LENGTH = 16;

        public byte bld_blade;      // BladeStatus	uint8	On:作動, Off:停止
        public byte rem_RemoconMode;    // RemoconMode	uint8	Work:作業, Trip:走行
        public int lmtr_LeftMotor;    // LeftMotorRate
        public int rmtr_RightMotor;    // RightMotorRate

        public static Res0xd7 newInstance(byte[] bytes) {
            Res0xd7 res = null;
            if (bytes.length == LENGTH) {
                res = new Res0xd7();
                try {
                    ByteBuffer wrap = ByteBuffer.wrap(bytes);
                    byte[] buf = new byte[8];
                    wrap.get(buf);
                    res.bld_blade = wrap.get();
                    res.rem_RemoconMode = wrap.get();
                    // These two bytes lie between the mode byte and the motor rates; skipping them
                    // puts the shorts at offsets 12 and 14.
                    byte[] buf2 = new byte[2];
                    wrap.get(buf2);
                    // Big-endian signed shorts widened to int, so rates from -32768 to 32767 keep
                    // their sign.
                    res.lmtr_LeftMotor = wrap.getShort();
                    res.rmtr_RightMotor = wrap.getShort();
                } catch (Exception e) {
                    res = null;
                    e.printStackTrace();
                }
            }
            return res;
        }
    } // class Res0xd7

} // class MiimoResponse

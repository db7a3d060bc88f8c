/*
 * Holds the app's copy of every mower value as static enum state. Each constant pairs a SignalData
 * position with a mutable int, so screens read and write values directly while replies are decoded
 * into them and writes are built from them. Lookups work out a page and byte from a day, timer,
 * zone, point or month, then scan a table for that position. They return null when nothing fits;
 * Schedule instead throws on a bad day or timer. Synthesis packs bit-flag members into whole bytes
 * for writing, and DataCluster and ReadOnlySettings hold values outside the page scheme. init
 * resets them all, walking tables(), the one list of CAN tables that getReloadSigsList also uses.
 */
package com.ralvivia.miimonitor.miimo.data;

import android.app.Activity;
import android.content.Context;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.map.MapUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Table of the mower's CAN signals: where each value sits in the 8-byte pages the mower answers,
 * and the value the app holds for it.
 * <p>
 * A page is read with {@code 04 00 PP 00 idL idH|0x20 00 00} and answered on CAN id {@code id} with
 * {@code [PP, b1..b7]}; a signal is written with {@code 80 00 PP mask idL idH|0x20 V1 V2}
 * (see {@link MiimoCanManager}). In {@link SignalData}, byteIdx is the index of the first data byte
 * (1..7, byte 0 is the page), multi-byte fields are big-endian, and msbBit is the offset of the
 * least significant bit of a field shorter than 8 bits. Such fields are written only as whole
 * bytes, through their {@link Synthesis} group.
 * <p>
 * Reply ids and pages (the grouping {@link MiimoCanManagerForRequest#saveCanValue()} decodes):
 * <pre>
 * 0x600 (pages 1 and 3 carry the ECU versions and are not used here)
 *   0x10 Miimo mode, demo flags       0x11 Miimo frame number     0x12 ManualMode pattern, overlap
 *   0x13 CuttingHeight                0x14 Garden                 0x15-0x16 MapSetting2
 *   0x17-0x19 SystemSetting           0x1A SetupWizard
 * 0x601
 *   0x01-0x03 MonthlySchedule, month 1..3: byte = week 1..6, bit 0 Monday .. bit 6 Sunday
 *   0x10 Homing   0x11-0x12 AutoMode   0x13 ManualMode edge, spiral   0x14-0x16 DealerSetting
 *   0x17 QuietTimer   0x18-0x19 Seasonal
 * 0x602
 *   0x10-0x1D Schedule, page 0x10 + (day - 1) * 2 + (timer - 1), day = Calendar.DAY_OF_WEEK
 *   0x20-0x2C StartPoint (0x20-0x24 points, 0x25-0x26 angles, 0x28-0x2C narrow passages)
 *   0x30-0x34 and 0x40-0x58 MapSetting (24-bit points x12|y12, two per page)
 * 0x604
 *   0x10-0x64 OperationHistory, 0x68-0x7F AutoCuttingHeightHistory (one page per entry)
 * 0x7B1
 *   0x01-0x08 DtcHistory
 * </pre>
 * Weekday flags (AutoMode and DealerSetting weekdays, MonthlySchedule) use bit 0 for Monday up to
 * bit 6 for Sunday. Hours are 16 bits and minutes 8 bits wherever a total time is kept.
 * <p>
 * Model code ({@link DataCluster#set(byte[])}): the 8 data bytes of the 0x7B0 reply to
 * {@link MiimoFunctionCommand#GET_MODEL_CODE}.
 * <pre>
 * bytes 0-3  model family in ASCII: "VP9A" or "VP9K"
 * bytes 4-5  market in ASCII, e.g. "EU" or "US"
 * bytes 6-7  type code, unsigned 16-bit big-endian (DataCluster.miimo_type_code, the file's "Model")
 * </pre>
 * is9A() is true for family "VP9A"; isEU9K() for family "VP9K" with market "EU". Before a model
 * code is held both are false and the type code is 0. For example {@code 56 50 39 4B 45 55 0B B8}
 * is an EU9K with type code 3000.
 */
public class MiimoCanPageTable {

    /**
     * Common view of every table constant: getSig says where the value sits, and getVal and setVal
     * give the value the app holds. Tables travel as arrays and lists of this interface (tables(),
     * getSettingable, the history managers), so a new table only has to implement these three
     * methods to be walked by them. A Synthesis byte also fits here, even though its value is
     * computed from its members.
     */
    public interface SignalEnumInterface {
        SignalData getSig();
        int getVal();
        void setVal(int v);
    }

    /**
     * Position of one signal: reply CAN id, page, first data byte, bit offset (fields below 8 bits
     * only) and width in bits.
     */
    public static class SignalData {
        /**
         * Fixed at construction. For example automode_edge_cut_wed is (0x601, 0x12, 3, 2, 1): bit
         * 2 of data byte 3 in page 0x12 of reply 0x601, one bit wide. Two constants with the same
         * page, byte and bit would look alike to find, which returns the first in declaration
         * order.
         */
        public final int id, page, byteIdx, msbBit, bitLength;

        public SignalData(int id, int page, int byteIdx, int msbBit, int bitLength) {
            this.id = id;
            this.page = page;
            this.byteIdx = byteIdx;
            this.msbBit = msbBit;
            this.bitLength = bitLength;
        }
    }

    /** Resets every value, as before the first read. Called once at app start. */
    public static void init() {
        // Zeroes every table constant through setVal. Synthesis constants are not in tables() and
        // need no reset, because their value is always rebuilt from their members.
        for (SignalEnumInterface[] table : tables()) {
            for (SignalEnumInterface sig : table) {
                sig.setVal(0);
            }
        }
        // ReadOnlySettings do not implement SignalEnumInterface, so they are reset here on their
        // own.
        for (ReadOnlySettings r : ReadOnlySettings.values()) {
            r.val = 0L;
        }
        // Forgets the model code, so isEU9K and is9A stay false until a new model-code reply is
        // kept.
        DataCluster.clear();
    }

    /** Every signal the app reads; one page read is sent per distinct (id, page). */
    public static List<SignalEnumInterface> getReloadSigsList() {
        // Builds a fresh list in tables() order, so callers may change it freely. It holds every
        // signal, many to a page.
        List<SignalEnumInterface> list = new ArrayList<>();
        for (SignalEnumInterface[] table : tables()) {
            Collections.addAll(list, table);
        }
        return list;
    }

    /** The signals a settings file sets (MySettingXml loadData), written back after loading one. */
    public static List<SignalEnumInterface> getSettingable() {
        // Leaves out the mower clock, the summer time and accessory power flags,
        // flg_change_setting, miimo_mode, demo_mode_auto, the frame number halves,
        // setup_wizard_passage_width, and the whole map, map area, setup wizard and history
        // tables.
        List<SignalEnumInterface> list = new ArrayList<>();
        Collections.addAll(list, Schedule.values());
        Collections.addAll(list, MonthlySchedule.values());
        Collections.addAll(list, Seasonal.values());
        Collections.addAll(list, QuietTimer.values());
        Collections.addAll(list, AutoMode.values());
        Collections.addAll(list, StartPoint.values());
        Collections.addAll(list, ManualMode.values());
        Collections.addAll(list, Homing.values());
        Collections.addAll(list, CuttingHeight.values());
        Collections.addAll(list, Garden.station_direction, Garden.area_length, Garden.work_area);
        Collections.addAll(list, Miimo.demo_mode_showroom, Miimo.demo_mode_without_bound);
        // Every DealerSetting except flg_change_setting, so that flag is never among the values
        // written back.
        for (DealerSetting d : DealerSetting.values()) {
            if (d != DealerSetting.flg_change_setting) list.add(d);
        }
        Collections.addAll(list, SystemSetting.system_language, SystemSetting.system_alarm, SystemSetting.system_gps,
                SystemSetting.system_pincode_1, SystemSetting.system_pincode_2, SystemSetting.system_pincode_3,
                SystemSetting.system_pincode_4, SystemSetting.system_display_contrast,
                SystemSetting.system_display_bgcolor, SystemSetting.system_is_sound_keypad);
        return list;
    }

    /**
     * Each call builds a new outer array, and each values() call returns a fresh copy of its
     * enum's constants, so callers cannot disturb an enum's order. A new CAN table must be added
     * here to be reset by init and listed by getReloadSigsList; Synthesis, DataCluster and
     * ReadOnlySettings are deliberately not here.
     */
    private static SignalEnumInterface[][] tables() {
        return new SignalEnumInterface[][]{
                Miimo.values(), ManualMode.values(), CuttingHeight.values(), Garden.values(), MapSetting2.values(),
                SystemSetting.values(), SetupWizard.values(), Homing.values(), MonthlySchedule.values(),
                AutoMode.values(), DealerSetting.values(), QuietTimer.values(), Seasonal.values(),
                Schedule.values(), MapSetting.values(), StartPoint.values(), OperationHistory.values(),
                AutoCuttingHeightHistory.values(), DtcHistory.values()};
    }

    /** The constant of a table at (page, byteIdx, msbBit), or null. */
    private static <E extends SignalEnumInterface> E find(E[] table, int page, int byteIdx, int msbBit) {
        // Linear scan in declaration order; the first constant at the position wins. An msbBit of
        // -1, which weekBit gives for a bad day, matches nothing, so the result is null.
        for (E e : table) {
            SignalData s = e.getSig();
            if (s.page == page && s.byteIdx == byteIdx && s.msbBit == msbBit) return e;
        }
        return null;
    }

    private static <E extends SignalEnumInterface> E find(E[] table, int page, int byteIdx) {
        // msbBit 0 is where every whole-byte and multi-byte field sits. On a byte of weekday flags
        // it would pick the Monday bit, which is why weekday lookups use the four-argument form.
        return find(table, page, byteIdx, 0);
    }

    /** Bit of a Calendar.DAY_OF_WEEK in a weekday byte (Monday 0 .. Sunday 6), or -1. */
    private static int weekBit(int dayOfWeek) {
        // Calendar.SUNDAY is 1 and SATURDAY is 7, so (d + 5) % 7 maps Monday (2) to bit 0,
        // Saturday (7) to 12 % 7 = 5 and Sunday (1) to 6. Any value outside 1..7 gives -1, which
        // find never matches.
        return (dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY) ? (dayOfWeek + 5) % 7 : -1;
    }

    /** Flag per Calendar.DAY_OF_WEEK (SUNDAY..SATURDAY), true when the day's value is 1. */
    private static HashMap<Integer, Boolean> weeklyChecks(SignalEnumInterface[] table, int page, int byteIdx) {
        // Keys are Calendar constants 1..7, and a day whose flag is missing from the table gets no
        // key. For example, AutoMode byte 3 of page 0x12 with only the Monday flag at 1 maps key 2
        // to true and the other six keys to false.
        HashMap<Integer, Boolean> map = new HashMap<>();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            SignalEnumInterface s = find(table, page, byteIdx, weekBit(d));
            if (s != null) map.put(d, s.getVal() == 1);
        }
        return map;
    }

    /**
     * A byte written as one value made of sub-byte members of one table: each member's stored value
     * shifted by its msbBit. Members must hold their new values (Builder.save()) before the write.
     */
    public enum Synthesis implements SignalEnumInterface {
        /**
         * EnumSet.range takes every member declared between the two constants. Each group
         * therefore relies on its seven weekday flags being declared together, Monday to Sunday;
         * reordering those enums would change the group.
         */
        auto_edge_cut_week(new SignalData(0x601, 0x12, 3, 0, 8), EnumSet.range(AutoMode.automode_edge_cut_mon, AutoMode.automode_edge_cut_sun)),
        /**
         * Byte 1 of page 0x15 gathers the seven demo_week flags of DealerSetting.
         */
        demo_week(new SignalData(0x601, 0x15, 1, 0, 8), EnumSet.range(DealerSetting.demo_week_mon, DealerSetting.demo_week_sun)),
        /**
         * Each MonthlySchedule byte (month page 1..3, week byte 1..6) is its own group. m2 and m3
         * repeat the layout on pages 2 and 3.
         */
        m1_w1(new SignalData(0x601, 0x01, 1, 0, 8), EnumSet.range(MonthlySchedule.m1_w1_mon, MonthlySchedule.m1_w1_sun)),
        m1_w2(new SignalData(0x601, 0x01, 2, 0, 8), EnumSet.range(MonthlySchedule.m1_w2_mon, MonthlySchedule.m1_w2_sun)),
        m1_w3(new SignalData(0x601, 0x01, 3, 0, 8), EnumSet.range(MonthlySchedule.m1_w3_mon, MonthlySchedule.m1_w3_sun)),
        m1_w4(new SignalData(0x601, 0x01, 4, 0, 8), EnumSet.range(MonthlySchedule.m1_w4_mon, MonthlySchedule.m1_w4_sun)),
        m1_w5(new SignalData(0x601, 0x01, 5, 0, 8), EnumSet.range(MonthlySchedule.m1_w5_mon, MonthlySchedule.m1_w5_sun)),
        m1_w6(new SignalData(0x601, 0x01, 6, 0, 8), EnumSet.range(MonthlySchedule.m1_w6_mon, MonthlySchedule.m1_w6_sun)),
        m2_w1(new SignalData(0x601, 0x02, 1, 0, 8), EnumSet.range(MonthlySchedule.m2_w1_mon, MonthlySchedule.m2_w1_sun)),
        m2_w2(new SignalData(0x601, 0x02, 2, 0, 8), EnumSet.range(MonthlySchedule.m2_w2_mon, MonthlySchedule.m2_w2_sun)),
        m2_w3(new SignalData(0x601, 0x02, 3, 0, 8), EnumSet.range(MonthlySchedule.m2_w3_mon, MonthlySchedule.m2_w3_sun)),
        m2_w4(new SignalData(0x601, 0x02, 4, 0, 8), EnumSet.range(MonthlySchedule.m2_w4_mon, MonthlySchedule.m2_w4_sun)),
        m2_w5(new SignalData(0x601, 0x02, 5, 0, 8), EnumSet.range(MonthlySchedule.m2_w5_mon, MonthlySchedule.m2_w5_sun)),
        m2_w6(new SignalData(0x601, 0x02, 6, 0, 8), EnumSet.range(MonthlySchedule.m2_w6_mon, MonthlySchedule.m2_w6_sun)),
        m3_w1(new SignalData(0x601, 0x03, 1, 0, 8), EnumSet.range(MonthlySchedule.m3_w1_mon, MonthlySchedule.m3_w1_sun)),
        m3_w2(new SignalData(0x601, 0x03, 2, 0, 8), EnumSet.range(MonthlySchedule.m3_w2_mon, MonthlySchedule.m3_w2_sun)),
        m3_w3(new SignalData(0x601, 0x03, 3, 0, 8), EnumSet.range(MonthlySchedule.m3_w3_mon, MonthlySchedule.m3_w3_sun)),
        m3_w4(new SignalData(0x601, 0x03, 4, 0, 8), EnumSet.range(MonthlySchedule.m3_w4_mon, MonthlySchedule.m3_w4_sun)),
        m3_w5(new SignalData(0x601, 0x03, 5, 0, 8), EnumSet.range(MonthlySchedule.m3_w5_mon, MonthlySchedule.m3_w5_sun)),
        m3_w6(new SignalData(0x601, 0x03, 6, 0, 8), EnumSet.range(MonthlySchedule.m3_w6_mon, MonthlySchedule.m3_w6_sun));

        private final SignalData sig;
        /**
         * Held as EnumSet<?> because groups come from different tables. Members are read only
         * through SignalEnumInterface.
         */
        private final EnumSet<?> set;

        Synthesis(SignalData sig, EnumSet<?> set) {
            this.sig = sig;
            this.set = set;
        }

        /**
         * Returns the held set itself, not a copy, so changing it changes the group.
         */
        public EnumSet getEnumSet() { return set; }
        @Override public SignalData getSig() { return sig; }

        /**
         * ORs each member's value, cut to its width, into its bit. With Monday and Wednesday at 1
         * and the rest at 0, auto_edge_cut_week gives 1 | 4 = 0x05. A member holding 2 adds
         * nothing, because the mask of a one-bit field is 1.
         */
        @Override public int getVal() {
            int v = 0;
            for (Object o : set) {
                SignalEnumInterface m = (SignalEnumInterface) o;
                v |= (m.getVal() & ((1 << m.getSig().bitLength) - 1)) << m.getSig().msbBit;
            }
            return v;
        }

        /**
         * Splits a byte back into the members. setVal(0x41) sets Monday (bit 0) and Sunday (bit 6)
         * to 1 and the other five to 0. Bits no member covers, such as bit 7, are dropped, so
         * getVal after setVal(0xC1) gives 0x41.
         */
        @Override public void setVal(int v) {
            for (Object o : set) {
                SignalEnumInterface m = (SignalEnumInterface) o;
                m.setVal((v >> m.getSig().msbBit) & ((1 << m.getSig().bitLength) - 1));
            }
        }
    }

    /** Mower state and demo switches (0x600). */
    public enum Miimo implements SignalEnumInterface {
        miimo_mode(new SignalData(0x600, 0x10, 1, 0, 8)),
        demo_mode_auto(new SignalData(0x600, 0x10, 2, 0, 8)),
        demo_mode_showroom(new SignalData(0x600, 0x10, 3, 0, 8)),
        demo_mode_without_bound(new SignalData(0x600, 0x10, 4, 0, 8)),
        /**
         * The frame number is split over two 16-bit fields of page 0x11: the upper half in bytes
         * 1-2 and the lower half in bytes 3-4. getMiimoSerialNum joins them.
         */
        flame_number_upper(new SignalData(0x600, 0x11, 1, 0, 16)),
        flame_number_lower(new SignalData(0x600, 0x11, 3, 0, 16));

        /**
         * Public, so screens read and write it directly; getVal and setVal touch the same field
         * for generic code. The other tables follow the same pattern.
         */
        public int val;
        private final SignalData sig;
        Miimo(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /**
         * Four letters, a hyphen and seven digits. find() also matches inside a longer name, and
         * group 2 is the digits.
         */
        private static final Pattern BT_NAME = Pattern.compile("([a-zA-Z]{4})-([0-9]{7})");

        /** The 7-digit frame number, from the mower's frame number or else from the Bluetooth name. */
        public static String getMiimoSerialNum(Context context) {
            // Masks each half to 16 bits before joining. Upper 0x0012 and lower 0xD687 give
            // 0x12D687, which is 1234567.
            int num = ((flame_number_upper.val & 0xFFFF) << 16) | (flame_number_lower.val & 0xFFFF);
            // 0 means no frame number has been read, or init has reset it. The digits then come
            // from the Bluetooth name; if the name does not match, the result is "0000000".
            if (num == 0) {
                Matcher m = BT_NAME.matcher(getBtName(context));
                if (m.find()) return m.group(2);
            }
            // %07d pads to seven digits, so 42 becomes "0000042".
            return String.format(Locale.US, "%07d", num);
        }

        /** "ABCD-1234567": the letters of the mower's Bluetooth name and the frame number. */
        public static String getMiimoSerialFull(Context context) {
            String name = getBtName(context);
            // Keeps the letters of the name but takes the digits from getMiimoSerialNum, so a
            // frame number read from the mower wins over the digits in the name. A name that does
            // not match is returned as it is, possibly empty.
            Matcher m = BT_NAME.matcher(name);
            if (m.find()) return m.group(1) + "-" + getMiimoSerialNum(context);
            return name;
        }

        private static String getBtName(Context context) {
            // A null context, or an application object that is not a GlobalContainer, gives "", so
            // the matchers never see null.
            Context app = context == null ? null : context.getApplicationContext();
            String name = app instanceof GlobalContainer ? ((GlobalContainer) app).serial_number : null;
            return name == null ? "" : name;
        }

        /** Values of miimo_mode. */
        public enum ModeEnum {
            /**
             * The values 0 and 1 of miimo_mode. getString needs a constant here for each value it
             * should label; any other value gives "".
             */
            AUTO(0, R.string.label_auto_mode),
            MANUAL(1, R.string.label_manual_mode);

            public final int val;
            private final int stringId;
            ModeEnum(int val, int stringId) { this.val = val; this.stringId = stringId; }

            /** Label of the current miimo_mode, or "" for an unknown value. */
            public static String getString(Activity activity) {
                // Finds the constant whose val equals miimo_mode.val: 0 gives the auto label and 1
                // the manual one.
                for (ModeEnum e : values()) {
                    if (e.val == miimo_mode.val) return activity.getString(e.stringId);
                }
                return "";
            }
        }
    }

    /**
     * Model code of the connected mower (not a CAN page; see the class comment for the bytes).
     */
    public enum DataCluster {
        /**
         * The only constant. Its val is derived in set and reset in clear, never decoded from a
         * page.
         */
        miimo_type_code;

        public int val;
        /**
         * Always eight bytes, because set pads or cuts to that length, so is() can read bytes 0..5
         * without a length check.
         */
        private static byte[] code = new byte[8];

        /** Keeps the 8 data bytes of the model-code reply. */
        public static void set(byte[] data) {
            // copyOf pads a shorter reply with zeros and drops bytes past the eighth, and null is
            // treated as empty. A six-byte reply therefore leaves bytes 6-7 at zero and the type
            // code at 0.
            code = Arrays.copyOf(data == null ? new byte[0] : data, 8);
            miimo_type_code.val = ((code[6] & 0xFF) << 8) | (code[7] & 0xFF);
        }

        /**
         * Called from init, so a reset also forgets the previous mower's model.
         */
        static void clear() {
            code = new byte[8];
            miimo_type_code.val = 0;
        }

        /**
         * Compares bytes 0-3 with the family and, when market is not null, bytes 4-5 with the
         * market. A null market accepts any market, which is how is9A ignores the region.
         */
        private static boolean is(String family, String market) {
            return new String(code, 0, 4, StandardCharsets.US_ASCII).equals(family)
                    && (market == null || new String(code, 4, 2, StandardCharsets.US_ASCII).equals(market));
        }

        /**
         * OperationHistoryManager reads AutoCuttingHeightHistory only when this is true.
         */
        public static boolean isEU9K() { return is("VP9K", "EU"); }
        public static boolean is9A() { return is("VP9A", null); }
    }

    /** Height list index 0..8: 20 + 5 * index mm (0.8 + 0.2 * index in). */
    public enum CuttingHeight implements SignalEnumInterface {
        target_height_position(new SignalData(0x600, 0x13, 1, 0, 8)),
        current_height_position(new SignalData(0x600, 0x13, 2, 0, 8)),
        height_control(new SignalData(0x600, 0x13, 3, 0, 8));

        public int val;
        private final SignalData sig;
        CuttingHeight(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** Height in mm of a position signal. */
        public double getPhysx() { return 20 + 5 * val; }

        /**
         * Uses the target position, not the current one: target 4 gives 20 + 20 = 40.0 mm even
         * while current_height_position still differs.
         */
        public static double getCuttingHeight() { return target_height_position.getPhysx(); }
        /**
         * True only for 1; every other value counts as manual here.
         */
        public static boolean isAutoMode() { return height_control.val == Mode.AUTO.val; }

        /** Values of height_control. */
        public enum Mode {
            /**
             * AUTO is 1 and MANUAL is 0, the opposite of ModeEnum's numbers for miimo_mode.
             */
            AUTO(1), MANUAL(0);

            public int val;
            Mode(int val) { this.val = val; }
        }
    }

    /** area_length in m, work_area in m², station_direction 1/2/4/8, passage width in 10 cm. */
    public enum Garden implements SignalEnumInterface {
        /**
         * Sixteen-bit fields take two bytes each, big-endian: area_length sits in bytes 1-2 and
         * work_area in bytes 3-4, so station_direction starts at byte 5.
         */
        area_length(new SignalData(0x600, 0x14, 1, 0, 16)),
        work_area(new SignalData(0x600, 0x14, 3, 0, 16)),
        station_direction(new SignalData(0x600, 0x14, 5, 0, 8)),
        setup_wizard_passage_width(new SignalData(0x600, 0x14, 6, 0, 8));

        public int val;
        private final SignalData sig;
        Garden(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }
    }

    /** capacity_return_setup 0 auto / 1 manual, capacity_return_val in %, passage widths as list indexes. */
    public enum Homing implements SignalEnumInterface {
        capacity_return_setup(new SignalData(0x601, 0x10, 1, 0, 8)),
        capacity_return_val(new SignalData(0x601, 0x10, 2, 0, 8)),
        passage_width_min(new SignalData(0x601, 0x10, 3, 0, 8)),
        passage_width_max(new SignalData(0x601, 0x10, 4, 0, 8));

        public int val;
        private final SignalData sig;
        Homing(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }
    }

    /** Manual mode: pattern and overlap on 0x600, edge cut and spiral on 0x601. */
    public enum ManualMode implements SignalEnumInterface {
        /**
         * One table spans two reply ids, so a full ManualMode read needs replies from both 0x600
         * and 0x601.
         */
        manual_mowing_pattern(new SignalData(0x600, 0x12, 1, 0, 8)),
        manual_wire_overlap(new SignalData(0x600, 0x12, 2, 0, 8)),
        manual_edge_cut_setup(new SignalData(0x601, 0x13, 1, 0, 8)),
        manual_edge_cut_direction(new SignalData(0x601, 0x13, 2, 0, 8)),
        manual_spiral_setup(new SignalData(0x601, 0x13, 3, 0, 8)),
        manual_mode_spiral_parameter_select(new SignalData(0x601, 0x13, 4, 0, 8));

        public int val;
        private final SignalData sig;
        ManualMode(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }
    }

    /** Auto mode (0x601): mowing pattern per start point 1..5, overlap, edge cut with weekday bits, spiral. */
    public enum AutoMode implements SignalEnumInterface {
        /**
         * The pattern of start point n is byte n of page 0x11; getArraysMowing finds the patterns
         * by that byte.
         */
        Auto_mowing_pattern1_point1(new SignalData(0x601, 0x11, 1, 0, 8)),
        Auto_mowing_pattern1_point2(new SignalData(0x601, 0x11, 2, 0, 8)),
        Auto_mowing_pattern1_point3(new SignalData(0x601, 0x11, 3, 0, 8)),
        Auto_mowing_pattern1_point4(new SignalData(0x601, 0x11, 4, 0, 8)),
        Auto_mowing_pattern1_point5(new SignalData(0x601, 0x11, 5, 0, 8)),
        automode_wire_overlap(new SignalData(0x601, 0x11, 6, 0, 8)),
        automode_wire_edge_cut_setup(new SignalData(0x601, 0x12, 1, 0, 8)),
        automode_wire_edge_cut_direction(new SignalData(0x601, 0x12, 2, 0, 8)),
        /**
         * The seven edge-cut flags share byte 3 of page 0x12, bit 0 Monday to bit 6 Sunday. They
         * are written as one byte through Synthesis.auto_edge_cut_week, so they must stay declared
         * together for its EnumSet.range.
         */
        automode_edge_cut_mon(new SignalData(0x601, 0x12, 3, 0, 1)),
        automode_edge_cut_tue(new SignalData(0x601, 0x12, 3, 1, 1)),
        automode_edge_cut_wed(new SignalData(0x601, 0x12, 3, 2, 1)),
        automode_edge_cut_thu(new SignalData(0x601, 0x12, 3, 3, 1)),
        automode_edge_cut_fri(new SignalData(0x601, 0x12, 3, 4, 1)),
        automode_edge_cut_sat(new SignalData(0x601, 0x12, 3, 5, 1)),
        automode_edge_cut_sun(new SignalData(0x601, 0x12, 3, 6, 1)),
        auto_spiral_setup(new SignalData(0x601, 0x12, 4, 0, 8)),
        automode_mode_spiral_parameter_select(new SignalData(0x601, 0x12, 5, 0, 8));

        public int val;
        private final SignalData sig;
        AutoMode(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** Pattern of start points 1..5; element 0 is point 1. */
        public static ArrayList<AutoMode> getArraysMowing() {
            ArrayList<AutoMode> list = new ArrayList<>();
            // Looks the bytes up instead of using declaration order. Byte 6, the overlap, is not
            // included.
            for (int b = 1; b <= 5; b++) list.add(find(values(), 0x11, b));
            return list;
        }

        /** Edge-cut flag of a Calendar.DAY_OF_WEEK, or null. */
        public static AutoMode getWireEdgeCut(int dayOfWeek) { return find(values(), 0x12, 3, weekBit(dayOfWeek)); }
        /**
         * Calendar day keys 1..7 mapped to the edge-cut flags; for example key Calendar.MONDAY (2)
         * reads bit 0.
         */
        public static HashMap<Integer, Boolean> getWeeklyChecks() { return weeklyChecks(values(), 0x12, 3); }
    }

    /** Dealer demo settings (0x601); flg_change_setting is 1 when the settings changed on the mower. */
    public enum DealerSetting implements SignalEnumInterface {
        demo_start_hour(new SignalData(0x601, 0x14, 1, 0, 8)),
        demo_start_min(new SignalData(0x601, 0x14, 2, 0, 8)),
        demo_end_hour(new SignalData(0x601, 0x14, 3, 0, 8)),
        demo_end_min(new SignalData(0x601, 0x14, 4, 0, 8)),
        demo_blade(new SignalData(0x601, 0x14, 5, 0, 8)),
        demo_speed(new SignalData(0x601, 0x14, 6, 0, 8)),
        demo_timer_set(new SignalData(0x601, 0x14, 7, 0, 8)),
        /**
         * Demo weekday flags in byte 1 of page 0x15, written as one byte through
         * Synthesis.demo_week, so they stay declared together, Monday to Sunday.
         */
        demo_week_mon(new SignalData(0x601, 0x15, 1, 0, 1)),
        demo_week_tue(new SignalData(0x601, 0x15, 1, 1, 1)),
        demo_week_wed(new SignalData(0x601, 0x15, 1, 2, 1)),
        demo_week_thu(new SignalData(0x601, 0x15, 1, 3, 1)),
        demo_week_fri(new SignalData(0x601, 0x15, 1, 4, 1)),
        demo_week_sat(new SignalData(0x601, 0x15, 1, 5, 1)),
        demo_week_sun(new SignalData(0x601, 0x15, 1, 6, 1)),
        flg_change_setting(new SignalData(0x601, 0x16, 1, 0, 8));

        public int val;
        private final SignalData sig;
        DealerSetting(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** Demo flag of a Calendar.DAY_OF_WEEK, or null. */
        public static DealerSetting getDemoWeekDay(int dayOfWeek) { return find(values(), 0x15, 1, weekBit(dayOfWeek)); }
        /**
         * Same key scheme as AutoMode.getWeeklyChecks, read from byte 1 of page 0x15.
         */
        public static HashMap<Integer, Boolean> getWeeklyChecks() { return weeklyChecks(values(), 0x15, 1); }

        /**
         * Turns Calendar day keys into flag constants, with 1 for true and 0 for false or a null
         * value. A null key, or a key outside 1..7, is skipped because getDemoWeekDay finds no
         * flag for weekBit -1. For example, {2: true, 1: false} gives demo_week_mon 1 and
         * demo_week_sun 0.
         */
        public static HashMap<DealerSetting, Integer> convertWeeklyChecks(HashMap<Integer, Boolean> checks) {
            HashMap<DealerSetting, Integer> map = new HashMap<>();
            for (Integer day : checks.keySet()) {
                DealerSetting d = day == null ? null : getDemoWeekDay(day);
                if (d != null) map.put(d, Boolean.TRUE.equals(checks.get(day)) ? 1 : 0);
            }
            return map;
        }
    }

    /** Quiet timer (0x601): blade 0 normal / 1 low, speed 0..4. */
    public enum QuietTimer implements SignalEnumInterface {
        quiet_enable(new SignalData(0x601, 0x17, 1, 0, 8)),
        quiet_blade(new SignalData(0x601, 0x17, 2, 0, 8)),
        quiet_speed(new SignalData(0x601, 0x17, 3, 0, 8)),
        quiet_sta_h(new SignalData(0x601, 0x17, 4, 0, 8)),
        quiet_sta_m(new SignalData(0x601, 0x17, 5, 0, 8)),
        quiet_end_h(new SignalData(0x601, 0x17, 6, 0, 8)),
        quiet_end_m(new SignalData(0x601, 0x17, 7, 0, 8));

        public int val;
        private final SignalData sig;
        QuietTimer(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /**
         * Only 1 counts as enabled; any other value is off.
         */
        public static boolean getEnable() { return quiet_enable.val == 1; }
        /**
         * Both parts are padded to two digits: 7 and 5 give "07:05".
         */
        public static String getStartTimeHhmm() { return hhmm(quiet_sta_h.val, quiet_sta_m.val); }
        public static String getEndTimeHhmm() { return hhmm(quiet_end_h.val, quiet_end_m.val); }
    }

    /**
     * Shared by QuietTimer, Schedule and SystemSetting. Locale.US keeps ASCII digits whatever the
     * device locale.
     */
    private static String hhmm(int h, int m) {
        return String.format(Locale.US, "%02d:%02d", h, m);
    }

    /** Seasonal timer (0x601): mode, then the percent (0..100) of each month. */
    public enum Seasonal implements SignalEnumInterface {
        /**
         * seasonal_timer_set takes byte 1 of page 0x18. January to June follow in bytes 2-7, and
         * July to December use bytes 1-6 of page 0x19.
         */
        seasonal_timer_set(new SignalData(0x601, 0x18, 1, 0, 8)),
        seasonal_jan(new SignalData(0x601, 0x18, 2, 0, 8)),
        seasonal_feb(new SignalData(0x601, 0x18, 3, 0, 8)),
        seasonal_mar(new SignalData(0x601, 0x18, 4, 0, 8)),
        seasonal_apr(new SignalData(0x601, 0x18, 5, 0, 8)),
        seasonal_may(new SignalData(0x601, 0x18, 6, 0, 8)),
        seasonal_jun(new SignalData(0x601, 0x18, 7, 0, 8)),
        seasonal_jul(new SignalData(0x601, 0x19, 1, 0, 8)),
        seasonal_aug(new SignalData(0x601, 0x19, 2, 0, 8)),
        seasonal_sep(new SignalData(0x601, 0x19, 3, 0, 8)),
        seasonal_oct(new SignalData(0x601, 0x19, 4, 0, 8)),
        seasonal_nov(new SignalData(0x601, 0x19, 5, 0, 8)),
        seasonal_dec(new SignalData(0x601, 0x19, 6, 0, 8));

        public int val;
        private final SignalData sig;
        Seasonal(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** Values of seasonal_timer_set. */
        public enum SeasonMode {
            /**
             * Declared out of numeric order, so compare val, never ordinal().
             */
            AUTO(1), MANUAL(2), DEACTIVE(0);

            public int val;
            SeasonMode(int val) { this.val = val; }
        }

        /** Month presets (percent, January first); NOT_USE is 100 all year, CUSTOM the stored months. */
        public enum SeasonalArea {
            NORTH(0, 0, 0, 30, 80, 100, 100, 100, 70, 30, 0, 0),
            NORTH_CENT(0, 0, 20, 60, 100, 100, 100, 100, 80, 50, 10, 0),
            SOUTH_CENT(0, 10, 40, 80, 100, 100, 100, 100, 90, 60, 20, 0),
            SOUTH(20, 30, 60, 90, 100, 100, 100, 100, 100, 80, 40, 20),
            NOT_USE(100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100),
            CUSTOM();

            /**
             * Empty for CUSTOM, which has no fixed months. getMonthSetting and getCurrentArea
             * never read it for CUSTOM.
             */
            private final int[] months;
            SeasonalArea(int... months) { this.months = months; }

            public int[] getMonthSetting() {
                // A preset gives a copy, so a caller that edits the array cannot change the
                // constant. CUSTOM gives the months stored now.
                return this == CUSTOM ? getMonthValues() : months.clone();
            }
        }

        /** The month signal of month 1..12, or null. */
        public static Seasonal getFromMonth(int month) {
            // Month 3 gives page 0x18 byte 4 (seasonal_mar), and month 7 gives page 0x19 byte 1
            // (seasonal_jul).
            if (month < 1 || month > 12) return null;
            return month <= 6 ? find(values(), 0x18, month + 1) : find(values(), 0x19, month - 6);
        }

        public static int[] getMonthValues() {
            int[] months = new int[12];
            // getFromMonth is only called with 1..12 here, so the lookup never gives null.
            for (int m = 1; m <= 12; m++) months[m - 1] = getFromMonth(m).val;
            return months;
        }

        /** The preset the stored months equal, else CUSTOM. */
        public static SeasonalArea getCurrentArea() {
            // All twelve months must equal a preset exactly; one month off gives CUSTOM. The five
            // presets all differ, so at most one can match.
            int[] months = getMonthValues();
            for (SeasonalArea area : SeasonalArea.values()) {
                if (area != SeasonalArea.CUSTOM && Arrays.equals(area.months, months)) return area;
            }
            return SeasonalArea.CUSTOM;
        }

        /** The mode of seasonal_timer_set, or null for an unknown value. */
        public static SeasonMode getSeasonalMode() {
            for (SeasonMode mode : SeasonMode.values()) {
                if (mode.val == seasonal_timer_set.val) return mode;
            }
            return null;
        }
    }

    /**
     * Monthly timer flags (0x601) of the current month and the next two (page 1..3), in a grid of six
     * Monday-first weeks (byte 1..6) of seven days (bit 0 Monday .. bit 6 Sunday); 1 = mow that day.
     */
    public enum MonthlySchedule implements SignalEnumInterface {
        /**
         * 126 flags (3 month pages x 6 weeks x 7 days), declared by page, then week, then day.
         * Synthesis groups each week byte with EnumSet.range, so this order must be kept.
         */
        m1_w1_mon(new SignalData(0x601, 0x01, 1, 0, 1)),
        m1_w1_tue(new SignalData(0x601, 0x01, 1, 1, 1)),
        m1_w1_wed(new SignalData(0x601, 0x01, 1, 2, 1)),
        m1_w1_thu(new SignalData(0x601, 0x01, 1, 3, 1)),
        m1_w1_fri(new SignalData(0x601, 0x01, 1, 4, 1)),
        m1_w1_sat(new SignalData(0x601, 0x01, 1, 5, 1)),
        m1_w1_sun(new SignalData(0x601, 0x01, 1, 6, 1)),
        m1_w2_mon(new SignalData(0x601, 0x01, 2, 0, 1)),
        m1_w2_tue(new SignalData(0x601, 0x01, 2, 1, 1)),
        m1_w2_wed(new SignalData(0x601, 0x01, 2, 2, 1)),
        m1_w2_thu(new SignalData(0x601, 0x01, 2, 3, 1)),
        m1_w2_fri(new SignalData(0x601, 0x01, 2, 4, 1)),
        m1_w2_sat(new SignalData(0x601, 0x01, 2, 5, 1)),
        m1_w2_sun(new SignalData(0x601, 0x01, 2, 6, 1)),
        m1_w3_mon(new SignalData(0x601, 0x01, 3, 0, 1)),
        m1_w3_tue(new SignalData(0x601, 0x01, 3, 1, 1)),
        m1_w3_wed(new SignalData(0x601, 0x01, 3, 2, 1)),
        m1_w3_thu(new SignalData(0x601, 0x01, 3, 3, 1)),
        m1_w3_fri(new SignalData(0x601, 0x01, 3, 4, 1)),
        m1_w3_sat(new SignalData(0x601, 0x01, 3, 5, 1)),
        m1_w3_sun(new SignalData(0x601, 0x01, 3, 6, 1)),
        m1_w4_mon(new SignalData(0x601, 0x01, 4, 0, 1)),
        m1_w4_tue(new SignalData(0x601, 0x01, 4, 1, 1)),
        m1_w4_wed(new SignalData(0x601, 0x01, 4, 2, 1)),
        m1_w4_thu(new SignalData(0x601, 0x01, 4, 3, 1)),
        m1_w4_fri(new SignalData(0x601, 0x01, 4, 4, 1)),
        m1_w4_sat(new SignalData(0x601, 0x01, 4, 5, 1)),
        m1_w4_sun(new SignalData(0x601, 0x01, 4, 6, 1)),
        m1_w5_mon(new SignalData(0x601, 0x01, 5, 0, 1)),
        m1_w5_tue(new SignalData(0x601, 0x01, 5, 1, 1)),
        m1_w5_wed(new SignalData(0x601, 0x01, 5, 2, 1)),
        m1_w5_thu(new SignalData(0x601, 0x01, 5, 3, 1)),
        m1_w5_fri(new SignalData(0x601, 0x01, 5, 4, 1)),
        m1_w5_sat(new SignalData(0x601, 0x01, 5, 5, 1)),
        m1_w5_sun(new SignalData(0x601, 0x01, 5, 6, 1)),
        m1_w6_mon(new SignalData(0x601, 0x01, 6, 0, 1)),
        m1_w6_tue(new SignalData(0x601, 0x01, 6, 1, 1)),
        m1_w6_wed(new SignalData(0x601, 0x01, 6, 2, 1)),
        m1_w6_thu(new SignalData(0x601, 0x01, 6, 3, 1)),
        m1_w6_fri(new SignalData(0x601, 0x01, 6, 4, 1)),
        m1_w6_sat(new SignalData(0x601, 0x01, 6, 5, 1)),
        m1_w6_sun(new SignalData(0x601, 0x01, 6, 6, 1)),
        m2_w1_mon(new SignalData(0x601, 0x02, 1, 0, 1)),
        m2_w1_tue(new SignalData(0x601, 0x02, 1, 1, 1)),
        m2_w1_wed(new SignalData(0x601, 0x02, 1, 2, 1)),
        m2_w1_thu(new SignalData(0x601, 0x02, 1, 3, 1)),
        m2_w1_fri(new SignalData(0x601, 0x02, 1, 4, 1)),
        m2_w1_sat(new SignalData(0x601, 0x02, 1, 5, 1)),
        m2_w1_sun(new SignalData(0x601, 0x02, 1, 6, 1)),
        m2_w2_mon(new SignalData(0x601, 0x02, 2, 0, 1)),
        m2_w2_tue(new SignalData(0x601, 0x02, 2, 1, 1)),
        m2_w2_wed(new SignalData(0x601, 0x02, 2, 2, 1)),
        m2_w2_thu(new SignalData(0x601, 0x02, 2, 3, 1)),
        m2_w2_fri(new SignalData(0x601, 0x02, 2, 4, 1)),
        m2_w2_sat(new SignalData(0x601, 0x02, 2, 5, 1)),
        m2_w2_sun(new SignalData(0x601, 0x02, 2, 6, 1)),
        m2_w3_mon(new SignalData(0x601, 0x02, 3, 0, 1)),
        m2_w3_tue(new SignalData(0x601, 0x02, 3, 1, 1)),
        m2_w3_wed(new SignalData(0x601, 0x02, 3, 2, 1)),
        m2_w3_thu(new SignalData(0x601, 0x02, 3, 3, 1)),
        m2_w3_fri(new SignalData(0x601, 0x02, 3, 4, 1)),
        m2_w3_sat(new SignalData(0x601, 0x02, 3, 5, 1)),
        m2_w3_sun(new SignalData(0x601, 0x02, 3, 6, 1)),
        m2_w4_mon(new SignalData(0x601, 0x02, 4, 0, 1)),
        m2_w4_tue(new SignalData(0x601, 0x02, 4, 1, 1)),
        m2_w4_wed(new SignalData(0x601, 0x02, 4, 2, 1)),
        m2_w4_thu(new SignalData(0x601, 0x02, 4, 3, 1)),
        m2_w4_fri(new SignalData(0x601, 0x02, 4, 4, 1)),
        m2_w4_sat(new SignalData(0x601, 0x02, 4, 5, 1)),
        m2_w4_sun(new SignalData(0x601, 0x02, 4, 6, 1)),
        m2_w5_mon(new SignalData(0x601, 0x02, 5, 0, 1)),
        m2_w5_tue(new SignalData(0x601, 0x02, 5, 1, 1)),
        m2_w5_wed(new SignalData(0x601, 0x02, 5, 2, 1)),
        m2_w5_thu(new SignalData(0x601, 0x02, 5, 3, 1)),
        m2_w5_fri(new SignalData(0x601, 0x02, 5, 4, 1)),
        m2_w5_sat(new SignalData(0x601, 0x02, 5, 5, 1)),
        m2_w5_sun(new SignalData(0x601, 0x02, 5, 6, 1)),
        m2_w6_mon(new SignalData(0x601, 0x02, 6, 0, 1)),
        m2_w6_tue(new SignalData(0x601, 0x02, 6, 1, 1)),
        m2_w6_wed(new SignalData(0x601, 0x02, 6, 2, 1)),
        m2_w6_thu(new SignalData(0x601, 0x02, 6, 3, 1)),
        m2_w6_fri(new SignalData(0x601, 0x02, 6, 4, 1)),
        m2_w6_sat(new SignalData(0x601, 0x02, 6, 5, 1)),
        m2_w6_sun(new SignalData(0x601, 0x02, 6, 6, 1)),
        m3_w1_mon(new SignalData(0x601, 0x03, 1, 0, 1)),
        m3_w1_tue(new SignalData(0x601, 0x03, 1, 1, 1)),
        m3_w1_wed(new SignalData(0x601, 0x03, 1, 2, 1)),
        m3_w1_thu(new SignalData(0x601, 0x03, 1, 3, 1)),
        m3_w1_fri(new SignalData(0x601, 0x03, 1, 4, 1)),
        m3_w1_sat(new SignalData(0x601, 0x03, 1, 5, 1)),
        m3_w1_sun(new SignalData(0x601, 0x03, 1, 6, 1)),
        m3_w2_mon(new SignalData(0x601, 0x03, 2, 0, 1)),
        m3_w2_tue(new SignalData(0x601, 0x03, 2, 1, 1)),
        m3_w2_wed(new SignalData(0x601, 0x03, 2, 2, 1)),
        m3_w2_thu(new SignalData(0x601, 0x03, 2, 3, 1)),
        m3_w2_fri(new SignalData(0x601, 0x03, 2, 4, 1)),
        m3_w2_sat(new SignalData(0x601, 0x03, 2, 5, 1)),
        m3_w2_sun(new SignalData(0x601, 0x03, 2, 6, 1)),
        m3_w3_mon(new SignalData(0x601, 0x03, 3, 0, 1)),
        m3_w3_tue(new SignalData(0x601, 0x03, 3, 1, 1)),
        m3_w3_wed(new SignalData(0x601, 0x03, 3, 2, 1)),
        m3_w3_thu(new SignalData(0x601, 0x03, 3, 3, 1)),
        m3_w3_fri(new SignalData(0x601, 0x03, 3, 4, 1)),
        m3_w3_sat(new SignalData(0x601, 0x03, 3, 5, 1)),
        m3_w3_sun(new SignalData(0x601, 0x03, 3, 6, 1)),
        m3_w4_mon(new SignalData(0x601, 0x03, 4, 0, 1)),
        m3_w4_tue(new SignalData(0x601, 0x03, 4, 1, 1)),
        m3_w4_wed(new SignalData(0x601, 0x03, 4, 2, 1)),
        m3_w4_thu(new SignalData(0x601, 0x03, 4, 3, 1)),
        m3_w4_fri(new SignalData(0x601, 0x03, 4, 4, 1)),
        m3_w4_sat(new SignalData(0x601, 0x03, 4, 5, 1)),
        m3_w4_sun(new SignalData(0x601, 0x03, 4, 6, 1)),
        m3_w5_mon(new SignalData(0x601, 0x03, 5, 0, 1)),
        m3_w5_tue(new SignalData(0x601, 0x03, 5, 1, 1)),
        m3_w5_wed(new SignalData(0x601, 0x03, 5, 2, 1)),
        m3_w5_thu(new SignalData(0x601, 0x03, 5, 3, 1)),
        m3_w5_fri(new SignalData(0x601, 0x03, 5, 4, 1)),
        m3_w5_sat(new SignalData(0x601, 0x03, 5, 5, 1)),
        m3_w5_sun(new SignalData(0x601, 0x03, 5, 6, 1)),
        m3_w6_mon(new SignalData(0x601, 0x03, 6, 0, 1)),
        m3_w6_tue(new SignalData(0x601, 0x03, 6, 1, 1)),
        m3_w6_wed(new SignalData(0x601, 0x03, 6, 2, 1)),
        m3_w6_thu(new SignalData(0x601, 0x03, 6, 3, 1)),
        m3_w6_fri(new SignalData(0x601, 0x03, 6, 4, 1)),
        m3_w6_sat(new SignalData(0x601, 0x03, 6, 5, 1)),
        m3_w6_sun(new SignalData(0x601, 0x03, 6, 6, 1));

        public int val;
        private final SignalData sig;
        MonthlySchedule(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** Flag of month 1..3, Monday-first week 1..6 and Calendar.DAY_OF_WEEK, or null. */
        public static MonthlySchedule get(int month, int weekOfMonth, int dayOfWeek) {
            // Month here is the page 1..3, not a calendar month. A bad day gives weekBit -1 and so
            // null. For example, month 2, week 3 and Calendar.FRIDAY (6) give page 2, byte 3, bit
            // 4, which is m2_w3_fri.
            if (month < 1 || month > 3 || weekOfMonth < 1 || weekOfMonth > 6) return null;
            return find(values(), month, weekOfMonth, weekBit(dayOfWeek));
        }

        /** The 42 flags of month 1..3, week by week, each week from Monday to Sunday. */
        public static List<Boolean> getMonth(int month) {
            // Index (week - 1) * 7 + bit, so index 9 is week 2, bit 2, a Wednesday. A month
            // outside 1..3 finds nothing and gives 42 false values, not null.
            List<Boolean> list = new ArrayList<>();
            for (int w = 1; w <= 6; w++) {
                for (int bit = 0; bit < 7; bit++) {
                    MonthlySchedule s = find(values(), month, w, bit);
                    list.add(s != null && s.val == 1);
                }
            }
            return list;
        }
    }

    /**
     * Weekly timers (0x602), two per day. Page 0x10 + (day - 1) * 2 + (timer - 1), day =
     * Calendar.DAY_OF_WEEK: byte 1 mode (1 = on), 2 start points (bit mask, see MapUtil.Zone), 3/4
     * start hour/minute, 5/6 stop hour/minute.
     */
    public enum Schedule implements SignalEnumInterface {
        /**
         * Declared in page order, Sunday timer 1 first, six fields per page; day() and timer()
         * depend only on the page.
         */
        sun1_mode(new SignalData(0x602, 0x10, 1, 0, 8)),
        sun1_zone(new SignalData(0x602, 0x10, 2, 0, 8)),
        sun1_sta_h(new SignalData(0x602, 0x10, 3, 0, 8)),
        sun1_sta_m(new SignalData(0x602, 0x10, 4, 0, 8)),
        sun1_end_h(new SignalData(0x602, 0x10, 5, 0, 8)),
        sun1_end_m(new SignalData(0x602, 0x10, 6, 0, 8)),
        sun2_mode(new SignalData(0x602, 0x11, 1, 0, 8)),
        sun2_zone(new SignalData(0x602, 0x11, 2, 0, 8)),
        sun2_sta_h(new SignalData(0x602, 0x11, 3, 0, 8)),
        sun2_sta_m(new SignalData(0x602, 0x11, 4, 0, 8)),
        sun2_end_h(new SignalData(0x602, 0x11, 5, 0, 8)),
        sun2_end_m(new SignalData(0x602, 0x11, 6, 0, 8)),
        mon1_mode(new SignalData(0x602, 0x12, 1, 0, 8)),
        mon1_zone(new SignalData(0x602, 0x12, 2, 0, 8)),
        mon1_sta_h(new SignalData(0x602, 0x12, 3, 0, 8)),
        mon1_sta_m(new SignalData(0x602, 0x12, 4, 0, 8)),
        mon1_end_h(new SignalData(0x602, 0x12, 5, 0, 8)),
        mon1_end_m(new SignalData(0x602, 0x12, 6, 0, 8)),
        mon2_mode(new SignalData(0x602, 0x13, 1, 0, 8)),
        mon2_zone(new SignalData(0x602, 0x13, 2, 0, 8)),
        mon2_sta_h(new SignalData(0x602, 0x13, 3, 0, 8)),
        mon2_sta_m(new SignalData(0x602, 0x13, 4, 0, 8)),
        mon2_end_h(new SignalData(0x602, 0x13, 5, 0, 8)),
        mon2_end_m(new SignalData(0x602, 0x13, 6, 0, 8)),
        tue1_mode(new SignalData(0x602, 0x14, 1, 0, 8)),
        tue1_zone(new SignalData(0x602, 0x14, 2, 0, 8)),
        tue1_sta_h(new SignalData(0x602, 0x14, 3, 0, 8)),
        tue1_sta_m(new SignalData(0x602, 0x14, 4, 0, 8)),
        tue1_end_h(new SignalData(0x602, 0x14, 5, 0, 8)),
        tue1_end_m(new SignalData(0x602, 0x14, 6, 0, 8)),
        tue2_mode(new SignalData(0x602, 0x15, 1, 0, 8)),
        tue2_zone(new SignalData(0x602, 0x15, 2, 0, 8)),
        tue2_sta_h(new SignalData(0x602, 0x15, 3, 0, 8)),
        tue2_sta_m(new SignalData(0x602, 0x15, 4, 0, 8)),
        tue2_end_h(new SignalData(0x602, 0x15, 5, 0, 8)),
        tue2_end_m(new SignalData(0x602, 0x15, 6, 0, 8)),
        wed1_mode(new SignalData(0x602, 0x16, 1, 0, 8)),
        wed1_zone(new SignalData(0x602, 0x16, 2, 0, 8)),
        wed1_sta_h(new SignalData(0x602, 0x16, 3, 0, 8)),
        wed1_sta_m(new SignalData(0x602, 0x16, 4, 0, 8)),
        wed1_end_h(new SignalData(0x602, 0x16, 5, 0, 8)),
        wed1_end_m(new SignalData(0x602, 0x16, 6, 0, 8)),
        wed2_mode(new SignalData(0x602, 0x17, 1, 0, 8)),
        wed2_zone(new SignalData(0x602, 0x17, 2, 0, 8)),
        wed2_sta_h(new SignalData(0x602, 0x17, 3, 0, 8)),
        wed2_sta_m(new SignalData(0x602, 0x17, 4, 0, 8)),
        wed2_end_h(new SignalData(0x602, 0x17, 5, 0, 8)),
        wed2_end_m(new SignalData(0x602, 0x17, 6, 0, 8)),
        thu1_mode(new SignalData(0x602, 0x18, 1, 0, 8)),
        thu1_zone(new SignalData(0x602, 0x18, 2, 0, 8)),
        thu1_sta_h(new SignalData(0x602, 0x18, 3, 0, 8)),
        thu1_sta_m(new SignalData(0x602, 0x18, 4, 0, 8)),
        thu1_end_h(new SignalData(0x602, 0x18, 5, 0, 8)),
        thu1_end_m(new SignalData(0x602, 0x18, 6, 0, 8)),
        thu2_mode(new SignalData(0x602, 0x19, 1, 0, 8)),
        thu2_zone(new SignalData(0x602, 0x19, 2, 0, 8)),
        thu2_sta_h(new SignalData(0x602, 0x19, 3, 0, 8)),
        thu2_sta_m(new SignalData(0x602, 0x19, 4, 0, 8)),
        thu2_end_h(new SignalData(0x602, 0x19, 5, 0, 8)),
        thu2_end_m(new SignalData(0x602, 0x19, 6, 0, 8)),
        fri1_mode(new SignalData(0x602, 0x1A, 1, 0, 8)),
        fri1_zone(new SignalData(0x602, 0x1A, 2, 0, 8)),
        fri1_sta_h(new SignalData(0x602, 0x1A, 3, 0, 8)),
        fri1_sta_m(new SignalData(0x602, 0x1A, 4, 0, 8)),
        fri1_end_h(new SignalData(0x602, 0x1A, 5, 0, 8)),
        fri1_end_m(new SignalData(0x602, 0x1A, 6, 0, 8)),
        fri2_mode(new SignalData(0x602, 0x1B, 1, 0, 8)),
        fri2_zone(new SignalData(0x602, 0x1B, 2, 0, 8)),
        fri2_sta_h(new SignalData(0x602, 0x1B, 3, 0, 8)),
        fri2_sta_m(new SignalData(0x602, 0x1B, 4, 0, 8)),
        fri2_end_h(new SignalData(0x602, 0x1B, 5, 0, 8)),
        fri2_end_m(new SignalData(0x602, 0x1B, 6, 0, 8)),
        sat1_mode(new SignalData(0x602, 0x1C, 1, 0, 8)),
        sat1_zone(new SignalData(0x602, 0x1C, 2, 0, 8)),
        sat1_sta_h(new SignalData(0x602, 0x1C, 3, 0, 8)),
        sat1_sta_m(new SignalData(0x602, 0x1C, 4, 0, 8)),
        sat1_end_h(new SignalData(0x602, 0x1C, 5, 0, 8)),
        sat1_end_m(new SignalData(0x602, 0x1C, 6, 0, 8)),
        sat2_mode(new SignalData(0x602, 0x1D, 1, 0, 8)),
        sat2_zone(new SignalData(0x602, 0x1D, 2, 0, 8)),
        sat2_sta_h(new SignalData(0x602, 0x1D, 3, 0, 8)),
        sat2_sta_m(new SignalData(0x602, 0x1D, 4, 0, 8)),
        sat2_end_h(new SignalData(0x602, 0x1D, 5, 0, 8)),
        sat2_end_m(new SignalData(0x602, 0x1D, 6, 0, 8));

        public int val;
        private final SignalData sig;
        Schedule(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        public enum TimerSelect {
            /**
             * val() is ordinal() + 1, so the order TIMER1, TIMER2 must stay.
             */
            TIMER1, TIMER2;

            /** Timer number 1 or 2. */
            public int val() { return ordinal() + 1; }
        }

        public enum HourOrMin { HOUR, MIN }

        public enum StartOrStop { START, STOP }

        /**
         * Byte indexes of the mode and start-point fields. Bytes 3..6 hold the start hour, start
         * minute, stop hour and stop minute.
         */
        private static final int MODE = 1, ZONE = 2;

        /**
         * Unlike the other lookups, a bad day or timer throws IllegalArgumentException; a valid
         * day and timer with a field outside 1..6 still gives null. For example,
         * Calendar.WEDNESDAY (4) with timer 2 gives page 0x10 + 6 + 1 = 0x17, the wed2 page.
         */
        private static Schedule get(int day, int timer, int field) {
            if (day < Calendar.SUNDAY || day > Calendar.SATURDAY || timer < 1 || timer > 2) {
                throw new IllegalArgumentException("day " + day + " timer " + timer);
            }
            return find(values(), 0x10 + (day - 1) * 2 + timer - 1, field);
        }

        /**
         * Inverse of the page formula: for page 0x17, day() gives 7 / 2 + 1 = 4 (Wednesday) and
         * timer() gives 7 % 2 + 1 = 2.
         */
        private int day() { return (sig.page - 0x10) / 2 + 1; }
        private int timer() { return (sig.page - 0x10) % 2 + 1; }

        public static Schedule getTimerSet(int day, HourOrMin hourOrMin, StartOrStop startOrStop, int timer) {
            // The field is 3 for a start and 5 for a stop, plus 1 for minutes, so STOP with MIN
            // gives byte 6, the _end_m signal.
            return get(day, timer, (startOrStop == StartOrStop.START ? 3 : 5) + (hourOrMin == HourOrMin.HOUR ? 0 : 1));
        }

        public static Schedule getTimerMode(int day, int timer) { return get(day, timer, MODE); }
        public static Schedule getTimerZone(int day, int timer) { return get(day, timer, ZONE); }

        /** Start hour, start minute, stop hour, stop minute. */
        public static ArrayList<Schedule> getTimerSets(int day, int timer) {
            ArrayList<Schedule> list = new ArrayList<>();
            for (int field = 3; field <= 6; field++) list.add(get(day, timer, field));
            return list;
        }

        /**
         * Catches the exception for a bad day or timer, so callers get false instead.
         */
        public static boolean isTimerMode(int day, int timer) {
            try {
                return getTimerMode(day, timer).val == 1;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        /** True for the on/off signal of a timer. */
        public boolean isTimerMode() { return sig.byteIdx == MODE; }

        /** "HH:MM" of a timer's start or stop. */
        public static String getStrTimer(int day, int timer, StartOrStop startOrStop) {
            // Throws for a bad day or timer, as get does.
            return hhmm(getTimerSet(day, HourOrMin.HOUR, startOrStop, timer).val, getTimerSet(day, HourOrMin.MIN, startOrStop, timer).val);
        }

        /** All signals of both timers of a day, each with 0 (off, no start point, 00:00). */
        public static HashMap<Schedule, Integer> getTimerClearHash(int day) {
            // Twelve entries: six signals for each of the two timers.
            HashMap<Schedule, Integer> map = new HashMap<>();
            for (TimerSelect t : TimerSelect.values()) map.putAll(getTimerClearHash(day, t));
            return map;
        }

        public static HashMap<Schedule, Integer> getTimerClearHash(int day, TimerSelect timer) {
            HashMap<Schedule, Integer> map = new HashMap<>();
            // The zeros are only put in the map; the signals' own values are not changed.
            for (Schedule s : getTimerDataRaw(timer, day)) map.put(s, 0);
            return map;
        }

        /** The six signals of one timer. */
        public static ArrayList<Schedule> getTimerDataRaw(TimerSelect timer, int day) {
            ArrayList<Schedule> list = new ArrayList<>();
            // Order is mode, zone, start hour, start minute, stop hour, stop minute (bytes 1..6).
            for (int field = MODE; field <= 6; field++) list.add(get(day, timer.val(), field));
            return list;
        }

        /** The same timer and field on another day. */
        public static Schedule convertAnotherDay(Schedule schedule, int day) {
            // Keeps the timer and the byte and swaps only the day: sun2_sta_h moved to
            // Calendar.MONDAY gives mon2_sta_h (page 0x13, byte 3).
            return get(day, schedule.timer(), schedule.sig.byteIdx);
        }

        /** Modes and times of every timer: what the wizard's weekly calculation sets. */
        public static Schedule[] getArraysOnlySetAuto() {
            ArrayList<Schedule> list = new ArrayList<>();
            // Drops only the zone byte, leaving 70 of the 84 signals: the mode and four time
            // fields of each of the 14 timers.
            for (Schedule s : values()) {
                if (s.sig.byteIdx != ZONE) list.add(s);
            }
            return list.toArray(new Schedule[0]);
        }

        /** Hours per week of the timers that are on; a stop before the start runs past midnight. */
        public static double getTotalWorkingHours() {
            int minutes = 0;
            // Only the 14 mode signals pass isTimerMode(), and each timer that is on adds its
            // length. For example, 22:00 to 02:00 gives 120 - 1320 = -1200, plus 1440 = 240
            // minutes. Equal start and stop times add 0.
            for (Schedule s : values()) {
                if (s.isTimerMode() && s.val == 1) {
                    ArrayList<Schedule> t = getTimerSets(s.day(), s.timer());
                    int length = (t.get(2).val * 60 + t.get(3).val) - (t.get(0).val * 60 + t.get(1).val);
                    minutes += length < 0 ? length + 24 * 60 : length;
                }
            }
            // Dividing by 60.0 keeps fractions, so 90 minutes give 1.5.
            return minutes / 60.0;
        }

        /**
         * Collects each MapUtil.Zone whose getVal bits overlap zoneVal. 0 gives an empty set, and
         * bits no zone uses are ignored.
         */
        public static EnumSet<MapUtil.Zone> getZoneSetting(int zoneVal) {
            EnumSet<MapUtil.Zone> zones = EnumSet.noneOf(MapUtil.Zone.class);
            for (MapUtil.Zone zone : MapUtil.Zone.values()) {
                if ((zoneVal & zone.getVal()) != 0) zones.add(zone);
            }
            return zones;
        }
    }

    /**
     * Map points (0x602), 24 bits each (x12|y12, 0x7FF7FF = no point): virtual boundaries 1..4 with
     * two ends (pages 0x31..0x34), the start point and pass points of zones 1..5 (pages 0x40..0x58),
     * and the boundary mask of each zone (page 0x30, 8 bits).
     */
    public enum MapSetting implements SignalEnumInterface {
        zone1_virtual_boundary(new SignalData(0x602, 0x30, 1, 0, 8)),
        zone2_virtual_boundary(new SignalData(0x602, 0x30, 2, 0, 8)),
        zone3_virtual_boundary(new SignalData(0x602, 0x30, 3, 0, 8)),
        zone4_virtual_boundary(new SignalData(0x602, 0x30, 4, 0, 8)),
        zone5_virtual_boundary(new SignalData(0x602, 0x30, 5, 0, 8)),
        /**
         * Each page holds two 24-bit points, in bytes 1-3 and 4-6; no signal uses byte 7.
         */
        virtual_boundary_1_1(new SignalData(0x602, 0x31, 1, 0, 24)),
        virtual_boundary_1_2(new SignalData(0x602, 0x31, 4, 0, 24)),
        virtual_boundary_2_1(new SignalData(0x602, 0x32, 1, 0, 24)),
        virtual_boundary_2_2(new SignalData(0x602, 0x32, 4, 0, 24)),
        virtual_boundary_3_1(new SignalData(0x602, 0x33, 1, 0, 24)),
        virtual_boundary_3_2(new SignalData(0x602, 0x33, 4, 0, 24)),
        virtual_boundary_4_1(new SignalData(0x602, 0x34, 1, 0, 24)),
        virtual_boundary_4_2(new SignalData(0x602, 0x34, 4, 0, 24)),
        /**
         * Zone z owns the five pages from 0x40 + (z - 1) * 5, ten points in order, so zone 2
         * starts at page 0x45.
         */
        zone1_pass1(new SignalData(0x602, 0x40, 1, 0, 24)),
        zone1_pass2(new SignalData(0x602, 0x40, 4, 0, 24)),
        zone1_pass3(new SignalData(0x602, 0x41, 1, 0, 24)),
        zone1_pass4(new SignalData(0x602, 0x41, 4, 0, 24)),
        zone1_pass5(new SignalData(0x602, 0x42, 1, 0, 24)),
        zone1_pass6(new SignalData(0x602, 0x42, 4, 0, 24)),
        zone1_pass7(new SignalData(0x602, 0x43, 1, 0, 24)),
        zone1_pass8(new SignalData(0x602, 0x43, 4, 0, 24)),
        zone1_pass9(new SignalData(0x602, 0x44, 1, 0, 24)),
        zone1_pass10(new SignalData(0x602, 0x44, 4, 0, 24)),
        zone2_pass1(new SignalData(0x602, 0x45, 1, 0, 24)),
        zone2_pass2(new SignalData(0x602, 0x45, 4, 0, 24)),
        zone2_pass3(new SignalData(0x602, 0x46, 1, 0, 24)),
        zone2_pass4(new SignalData(0x602, 0x46, 4, 0, 24)),
        zone2_pass5(new SignalData(0x602, 0x47, 1, 0, 24)),
        zone2_pass6(new SignalData(0x602, 0x47, 4, 0, 24)),
        zone2_pass7(new SignalData(0x602, 0x48, 1, 0, 24)),
        zone2_pass8(new SignalData(0x602, 0x48, 4, 0, 24)),
        zone2_pass9(new SignalData(0x602, 0x49, 1, 0, 24)),
        zone2_pass10(new SignalData(0x602, 0x49, 4, 0, 24)),
        zone3_pass1(new SignalData(0x602, 0x4A, 1, 0, 24)),
        zone3_pass2(new SignalData(0x602, 0x4A, 4, 0, 24)),
        zone3_pass3(new SignalData(0x602, 0x4B, 1, 0, 24)),
        zone3_pass4(new SignalData(0x602, 0x4B, 4, 0, 24)),
        zone3_pass5(new SignalData(0x602, 0x4C, 1, 0, 24)),
        zone3_pass6(new SignalData(0x602, 0x4C, 4, 0, 24)),
        zone3_pass7(new SignalData(0x602, 0x4D, 1, 0, 24)),
        zone3_pass8(new SignalData(0x602, 0x4D, 4, 0, 24)),
        zone3_pass9(new SignalData(0x602, 0x4E, 1, 0, 24)),
        zone3_pass10(new SignalData(0x602, 0x4E, 4, 0, 24)),
        zone4_pass1(new SignalData(0x602, 0x4F, 1, 0, 24)),
        zone4_pass2(new SignalData(0x602, 0x4F, 4, 0, 24)),
        zone4_pass3(new SignalData(0x602, 0x50, 1, 0, 24)),
        zone4_pass4(new SignalData(0x602, 0x50, 4, 0, 24)),
        zone4_pass5(new SignalData(0x602, 0x51, 1, 0, 24)),
        zone4_pass6(new SignalData(0x602, 0x51, 4, 0, 24)),
        zone4_pass7(new SignalData(0x602, 0x52, 1, 0, 24)),
        zone4_pass8(new SignalData(0x602, 0x52, 4, 0, 24)),
        zone4_pass9(new SignalData(0x602, 0x53, 1, 0, 24)),
        zone4_pass10(new SignalData(0x602, 0x53, 4, 0, 24)),
        zone5_pass1(new SignalData(0x602, 0x54, 1, 0, 24)),
        zone5_pass2(new SignalData(0x602, 0x54, 4, 0, 24)),
        zone5_pass3(new SignalData(0x602, 0x55, 1, 0, 24)),
        zone5_pass4(new SignalData(0x602, 0x55, 4, 0, 24)),
        zone5_pass5(new SignalData(0x602, 0x56, 1, 0, 24)),
        zone5_pass6(new SignalData(0x602, 0x56, 4, 0, 24)),
        zone5_pass7(new SignalData(0x602, 0x57, 1, 0, 24)),
        zone5_pass8(new SignalData(0x602, 0x57, 4, 0, 24)),
        zone5_pass9(new SignalData(0x602, 0x58, 1, 0, 24)),
        zone5_pass10(new SignalData(0x602, 0x58, 4, 0, 24));

        public int val;
        private final SignalData sig;
        MapSetting(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** End 1..2 of virtual boundary 1..4, or null. */
        public static MapSetting getVirtualBoundary(int boundary, int point) {
            // Boundary b is page 0x30 + b, with end 1 at byte 1 and end 2 at byte 4. Boundary 2,
            // end 2 gives page 0x32 byte 4, which is virtual_boundary_2_2.
            if (boundary < 1 || boundary > 4 || point < 1 || point > 2) return null;
            return find(values(), 0x30 + boundary, point == 1 ? 1 : 4);
        }

        public static MapSetting getZoneVirtualBoundary(int zone) {
            // Zone z is byte z of page 0x30, so zone 3 gives zone3_virtual_boundary.
            return zone < 1 || zone > 5 ? null : find(values(), 0x30, zone);
        }

        /** Point 1..10 of zone 1..5 (point 1 is the start point), or null. */
        public static MapSetting getStartPointPass(int zone, int i) {
            if (zone < 1 || zone > 5 || i < 1 || i > 10) return null;
            // Two points per page: page 0x40 + (zone - 1) * 5 + (i - 1) / 2, at byte 1 for odd i
            // and byte 4 for even i. Zone 2, point 3 gives 0x40 + 5 + 1 = 0x46, byte 1
            // (zone2_pass3); zone 5, point 10 gives page 0x58, byte 4.
            return find(values(), 0x40 + (zone - 1) * 5 + (i - 1) / 2, (i - 1) % 2 * 3 + 1);
        }

        /** The 10 points of zone 1..5, element 0 the start point; empty for another zone. */
        public static ArrayList<MapSetting> getStartPointPassBlock(int zone) {
            ArrayList<MapSetting> list = new ArrayList<>();
            // A bad zone gives an empty list, not null, so a loop over it does nothing.
            if (zone < 1 || zone > 5) return list;
            for (int i = 1; i <= 10; i++) list.add(getStartPointPass(zone, i));
            return list;
        }

        public static ArrayList<MapSetting> getArraysVirtualBoundary() {
            ArrayList<MapSetting> list = new ArrayList<>();
            // Eight signals, boundary by boundary, end 1 before end 2.
            for (int b = 1; b <= 4; b++) {
                for (int p = 1; p <= 2; p++) list.add(getVirtualBoundary(b, p));
            }
            return list;
        }

        public static ArrayList<MapSetting> getArraysStartPointPass() {
            ArrayList<MapSetting> list = new ArrayList<>();
            // 50 signals, ten per zone, zone 1 first.
            for (int z = 1; z <= 5; z++) list.addAll(getStartPointPassBlock(z));
            return list;
        }

        public static ArrayList<MapSetting> getArraysZoneVirtualBoundary() {
            ArrayList<MapSetting> list = new ArrayList<>();
            // Five signals, at index z - 1 for zone z.
            for (int z = 1; z <= 5; z++) list.add(getZoneVirtualBoundary(z));
            return list;
        }
    }

    /** Area of each map zone (0x600), the value MapUtil.calcZoneSquareMeter gives. */
    public enum MapSetting2 implements SignalEnumInterface {
        /**
         * Three 16-bit areas fill bytes 1-6 of page 0x15, and the other two fill bytes 1-4 of page
         * 0x16.
         */
        zone1_area(new SignalData(0x600, 0x15, 1, 0, 16)),
        zone2_area(new SignalData(0x600, 0x15, 3, 0, 16)),
        zone3_area(new SignalData(0x600, 0x15, 5, 0, 16)),
        zone4_area(new SignalData(0x600, 0x16, 1, 0, 16)),
        zone5_area(new SignalData(0x600, 0x16, 3, 0, 16));

        public int val;
        private final SignalData sig;
        MapSetting2(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        public static HashMap<MapUtil.Zone, MapSetting2> getZoneAreas() {
            HashMap<MapUtil.Zone, MapSetting2> map = new HashMap<>();
            // Pairs Zone constants with zoneN_area by ordinal. The two enums' orders must
            // therefore match, and Zone can have at most five constants before the index runs out
            // of range.
            for (MapUtil.Zone zone : MapUtil.Zone.values()) map.put(zone, values()[zone.ordinal()]);
            return map;
        }
    }

    /**
     * Start points 1..5 (0x602, page 0x1F + point): direction (list index), distance in m, share in
     * %, passage width min/max; angle min/max in degrees / 10 (pages 0x25..0x26, two bytes per
     * point). Narrow passages 1..5 (page 0x27 + n): direction, start and end in m.
     */
    public enum StartPoint implements SignalEnumInterface {
        /**
         * Page 0x1F + point puts points 1..5 on pages 0x20..0x24. Each page holds the direction, a
         * 16-bit distance in bytes 2-3, the share and the two widths.
         */
        sp1_cw_acw(new SignalData(0x602, 0x20, 1, 0, 8)),
        sp1_meter(new SignalData(0x602, 0x20, 2, 0, 16)),
        sp1_ratio(new SignalData(0x602, 0x20, 4, 0, 8)),
        sp1_width_min(new SignalData(0x602, 0x20, 5, 0, 8)),
        sp1_width_max(new SignalData(0x602, 0x20, 6, 0, 8)),
        sp2_cw_acw(new SignalData(0x602, 0x21, 1, 0, 8)),
        sp2_meter(new SignalData(0x602, 0x21, 2, 0, 16)),
        sp2_ratio(new SignalData(0x602, 0x21, 4, 0, 8)),
        sp2_width_min(new SignalData(0x602, 0x21, 5, 0, 8)),
        sp2_width_max(new SignalData(0x602, 0x21, 6, 0, 8)),
        sp3_cw_acw(new SignalData(0x602, 0x22, 1, 0, 8)),
        sp3_meter(new SignalData(0x602, 0x22, 2, 0, 16)),
        sp3_ratio(new SignalData(0x602, 0x22, 4, 0, 8)),
        sp3_width_min(new SignalData(0x602, 0x22, 5, 0, 8)),
        sp3_width_max(new SignalData(0x602, 0x22, 6, 0, 8)),
        sp4_cw_acw(new SignalData(0x602, 0x23, 1, 0, 8)),
        sp4_meter(new SignalData(0x602, 0x23, 2, 0, 16)),
        sp4_ratio(new SignalData(0x602, 0x23, 4, 0, 8)),
        sp4_width_min(new SignalData(0x602, 0x23, 5, 0, 8)),
        sp4_width_max(new SignalData(0x602, 0x23, 6, 0, 8)),
        sp5_cw_acw(new SignalData(0x602, 0x24, 1, 0, 8)),
        sp5_meter(new SignalData(0x602, 0x24, 2, 0, 16)),
        sp5_ratio(new SignalData(0x602, 0x24, 4, 0, 8)),
        sp5_width_min(new SignalData(0x602, 0x24, 5, 0, 8)),
        sp5_width_max(new SignalData(0x602, 0x24, 6, 0, 8)),
        /**
         * Angles are packed three points to a page, two bytes each: points 1-3 on page 0x25 and
         * points 4-5 on page 0x26.
         */
        sp1_angle_min(new SignalData(0x602, 0x25, 1, 0, 8)),
        sp1_angle_max(new SignalData(0x602, 0x25, 2, 0, 8)),
        sp2_angle_min(new SignalData(0x602, 0x25, 3, 0, 8)),
        sp2_angle_max(new SignalData(0x602, 0x25, 4, 0, 8)),
        sp3_angle_min(new SignalData(0x602, 0x25, 5, 0, 8)),
        sp3_angle_max(new SignalData(0x602, 0x25, 6, 0, 8)),
        sp4_angle_min(new SignalData(0x602, 0x26, 1, 0, 8)),
        sp4_angle_max(new SignalData(0x602, 0x26, 2, 0, 8)),
        sp5_angle_min(new SignalData(0x602, 0x26, 3, 0, 8)),
        sp5_angle_max(new SignalData(0x602, 0x26, 4, 0, 8)),
        /**
         * Passage n is on page 0x27 + n, that is 0x28..0x2C; no constant uses page 0x27.
         */
        narrow1_direction(new SignalData(0x602, 0x28, 1, 0, 8)),
        narrow1_start(new SignalData(0x602, 0x28, 2, 0, 16)),
        narrow1_end(new SignalData(0x602, 0x28, 4, 0, 16)),
        narrow2_direction(new SignalData(0x602, 0x29, 1, 0, 8)),
        narrow2_start(new SignalData(0x602, 0x29, 2, 0, 16)),
        narrow2_end(new SignalData(0x602, 0x29, 4, 0, 16)),
        narrow3_direction(new SignalData(0x602, 0x2A, 1, 0, 8)),
        narrow3_start(new SignalData(0x602, 0x2A, 2, 0, 16)),
        narrow3_end(new SignalData(0x602, 0x2A, 4, 0, 16)),
        narrow4_direction(new SignalData(0x602, 0x2B, 1, 0, 8)),
        narrow4_start(new SignalData(0x602, 0x2B, 2, 0, 16)),
        narrow4_end(new SignalData(0x602, 0x2B, 4, 0, 16)),
        narrow5_direction(new SignalData(0x602, 0x2C, 1, 0, 8)),
        narrow5_start(new SignalData(0x602, 0x2C, 2, 0, 16)),
        narrow5_end(new SignalData(0x602, 0x2C, 4, 0, 16));

        public int val;
        private final SignalData sig;
        StartPoint(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /**
         * The first five kinds index SP_BYTE by ordinal, so their order must match it; the two
         * angle kinds come last and take the other branch.
         */
        public enum SP_KIND { CW_ACW, METER, RATIO, WIDTH_MIN, WIDTH_MAX, ANGLE_MIN, ANGLE_MAX }

        /** Byte of CW_ACW..WIDTH_MAX in a start point's page. */
        private static final int[] SP_BYTE = {1, 2, 4, 5, 6};

        /** The signal of a kind for start point 1..5, or null. */
        public static StartPoint getSpStatus(SP_KIND kind, int point) {
            // A null kind, or a point outside 1..5, gives null.
            if (kind == null || point < 1 || point > 5) return null;
            if (kind == SP_KIND.ANGLE_MIN || kind == SP_KIND.ANGLE_MAX) {
                // Point 4 with ANGLE_MAX gives page 0x25 + 1 = 0x26, byte 0 * 2 + 2 = 2
                // (sp4_angle_max). Point 3 with ANGLE_MIN gives page 0x25, byte 5.
                return find(values(), 0x25 + (point - 1) / 3, (point - 1) % 3 * 2 + (kind == SP_KIND.ANGLE_MIN ? 1 : 2));
            }
            // Point 2 with METER gives page 0x21 and SP_BYTE[1] = 2, which is sp2_meter.
            return find(values(), 0x1F + point, SP_BYTE[kind.ordinal()]);
        }

        /** The signals of a kind for start points 1..5, in point order. */
        public static ArrayList<StartPoint> getSpStatusArray(SP_KIND kind) {
            ArrayList<StartPoint> list = new ArrayList<>();
            // Five entries, at index p - 1 for point p, none null when kind is not null.
            for (int p = 1; p <= 5; p++) list.add(getSpStatus(kind, p));
            return list;
        }

        public static StartPoint getNarrowDirection(int n) { return narrow(n, 1); }
        public static StartPoint getNarrowStart(int n) { return narrow(n, 2); }
        public static StartPoint getNarrowEnd(int n) { return narrow(n, 4); }

        private static StartPoint narrow(int n, int byteIdx) {
            // n outside 1..5 gives null. The direction is at byte 1, the start at byte 2 and the
            // end at byte 4, both 16 bits.
            return n < 1 || n > 5 ? null : find(values(), 0x27 + n, byteIdx);
        }

        /**
         * Decided by page, so every signal on pages 0x25 and 0x26 scales by 10 and no other signal
         * does.
         */
        private boolean isAngle() { return sig.page == 0x25 || sig.page == 0x26; }

        /** The value in its unit: degrees for the angles, val otherwise. */
        public int getPhysx() { return isAngle() ? val * 10 : val; }
        /**
         * Integer division drops the ones digit: setPhysx(125) stores 12, so getPhysx then gives
         * 120.
         */
        public void setPhysx(int physx) { val = isAngle() ? physx / 10 : physx; }
    }

    /**
     * Setup wizard values (0x600): page reached (2, 4, 6), recommended hours per week, weekday mask
     * (bit 0 Monday .. bit 6 Sunday), days needed, 0 day / 1 night.
     */
    public enum SetupWizard implements SignalEnumInterface {
        setup_wizard_page_num(new SignalData(0x600, 0x1A, 1, 0, 8)),
        /**
         * 16 bits in bytes 2-3, which puts recommend_days at byte 4.
         */
        recommend_work_hour(new SignalData(0x600, 0x1A, 2, 0, 16)),
        recommend_days(new SignalData(0x600, 0x1A, 4, 0, 8)),
        require_day(new SignalData(0x600, 0x1A, 5, 0, 8)),
        day_or_night(new SignalData(0x600, 0x1A, 6, 0, 8));

        public int val;
        private final SignalData sig;
        SetupWizard(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }
    }

    /**
     * Clock and system settings (0x600): year - 2000, month 1..12, day, hour, minute; PIN digits
     * (pincode_1 units .. pincode_4 thousands); flags are 0/1.
     */
    public enum SystemSetting implements SignalEnumInterface {
        system_year(new SignalData(0x600, 0x17, 1, 0, 8)),
        system_month(new SignalData(0x600, 0x17, 2, 0, 8)),
        system_day(new SignalData(0x600, 0x17, 3, 0, 8)),
        system_hour(new SignalData(0x600, 0x17, 4, 0, 8)),
        system_minute(new SignalData(0x600, 0x17, 5, 0, 8)),
        system_is_summer_time(new SignalData(0x600, 0x17, 6, 0, 8)),
        system_is_accessory_power_supply(new SignalData(0x600, 0x17, 7, 0, 8)),
        system_pincode_1(new SignalData(0x600, 0x18, 1, 0, 8)),
        system_pincode_2(new SignalData(0x600, 0x18, 2, 0, 8)),
        system_pincode_3(new SignalData(0x600, 0x18, 3, 0, 8)),
        system_pincode_4(new SignalData(0x600, 0x18, 4, 0, 8)),
        system_language(new SignalData(0x600, 0x18, 5, 0, 8)),
        system_alarm(new SignalData(0x600, 0x18, 6, 0, 8)),
        system_gps(new SignalData(0x600, 0x18, 7, 0, 8)),
        system_display_contrast(new SignalData(0x600, 0x19, 1, 0, 8)),
        system_display_bgcolor(new SignalData(0x600, 0x19, 2, 0, 8)),
        system_is_sound_keypad(new SignalData(0x600, 0x19, 3, 0, 8));

        public int val;
        private final SignalData sig;
        SystemSetting(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** A flag's value: true for 1, false for 0, null otherwise. */
        public Boolean is() { return val == 1 ? Boolean.TRUE : val == 0 ? Boolean.FALSE : null; }

        /** The four PIN digits, thousands first. */
        public static String getPin() {
            // Prints pincode_4 first, so digits 1, 2, 3 and 4 in pincode_1..4 give "4321". Values
            // are printed without padding.
            return String.format(Locale.US, "%d%d%d%d", system_pincode_4.val, system_pincode_3.val, system_pincode_2.val, system_pincode_1.val);
        }

        /** The mower's clock as "yyyy/MM/dd HH:mm". */
        public static String getTime() {
            // Adds 2000 to system_year and pads month and day to two digits; hour and minute go
            // through hhmm.
            return String.format(Locale.US, "%04d/%02d/%02d %s", system_year.val + 2000, system_month.val, system_day.val, hhmm(system_hour.val, system_minute.val));
        }
    }

    /** Values the app keeps that are not CAN pages: D3 motor times in minutes, map offsets. */
    public enum ReadOnlySettings {
        /**
         * long values, unlike the signal tables. init resets them with the rest, but they are not
         * in tables(), so they are never read or written as a page.
         */
        motor_cutting_time, motor_running_time, map_x_offset, map_y_offset;

        public long val;
    }

    /**
     * Operation history (0x604), read only. Times are hours (16 bits) and minutes; counts 16 bits;
     * the last 10 works (cutting_numN, return_numN, charge_numN in minutes), their average current
     * and start time (month, day, weekday 1..7, hour, minute), the return time per zone, the average
     * current per month, trips 1..2 and the 5 start point tests (year - 2000).
     */
    public enum OperationHistory implements SignalEnumInterface {
        /**
         * Totals are _h/_m pairs within one page: hours in bytes 1-2 or 4-5 and minutes in the
         * following byte, two totals per page.
         */
        operation_h(new SignalData(0x604, 0x10, 1, 0, 16)),
        operation_m(new SignalData(0x604, 0x10, 3, 0, 8)),
        cut_h(new SignalData(0x604, 0x10, 4, 0, 16)),
        cut_m(new SignalData(0x604, 0x10, 6, 0, 8)),
        cw_h(new SignalData(0x604, 0x11, 1, 0, 16)),
        cw_m(new SignalData(0x604, 0x11, 3, 0, 8)),
        acw_h(new SignalData(0x604, 0x11, 4, 0, 16)),
        acw_m(new SignalData(0x604, 0x11, 6, 0, 8)),
        auto_h(new SignalData(0x604, 0x12, 1, 0, 16)),
        auto_m(new SignalData(0x604, 0x12, 3, 0, 8)),
        manual_h(new SignalData(0x604, 0x12, 4, 0, 16)),
        manual_m(new SignalData(0x604, 0x12, 6, 0, 8)),
        manual_rand_h(new SignalData(0x604, 0x13, 1, 0, 16)),
        manual_rand_m(new SignalData(0x604, 0x13, 3, 0, 8)),
        manual_direction_h(new SignalData(0x604, 0x13, 4, 0, 16)),
        manual_direction_m(new SignalData(0x604, 0x13, 6, 0, 8)),
        manual_mix_h(new SignalData(0x604, 0x14, 1, 0, 16)),
        manual_mix_m(new SignalData(0x604, 0x14, 3, 0, 8)),
        spiral_h(new SignalData(0x604, 0x14, 4, 0, 16)),
        spiral_m(new SignalData(0x604, 0x14, 6, 0, 8)),
        run_h(new SignalData(0x604, 0x15, 1, 0, 16)),
        run_m(new SignalData(0x604, 0x15, 3, 0, 8)),
        return_h(new SignalData(0x604, 0x15, 4, 0, 16)),
        return_m(new SignalData(0x604, 0x15, 6, 0, 8)),
        charge_h(new SignalData(0x604, 0x16, 1, 0, 16)),
        charge_m(new SignalData(0x604, 0x16, 3, 0, 8)),
        count_lift(new SignalData(0x604, 0x17, 1, 0, 16)),
        count_collision(new SignalData(0x604, 0x17, 3, 0, 16)),
        count_tilt(new SignalData(0x604, 0x17, 5, 0, 16)),
        count_rollover(new SignalData(0x604, 0x18, 1, 0, 16)),
        count_manual_stop(new SignalData(0x604, 0x18, 3, 0, 16)),
        count_battery_cycle(new SignalData(0x604, 0x18, 5, 0, 16)),
        zone1_cut_h(new SignalData(0x604, 0x19, 1, 0, 16)),
        zone1_cut_m(new SignalData(0x604, 0x19, 3, 0, 8)),
        zone2_cut_h(new SignalData(0x604, 0x19, 4, 0, 16)),
        zone2_cut_m(new SignalData(0x604, 0x19, 6, 0, 8)),
        zone3_cut_h(new SignalData(0x604, 0x1A, 1, 0, 16)),
        zone3_cut_m(new SignalData(0x604, 0x1A, 3, 0, 8)),
        zone4_cut_h(new SignalData(0x604, 0x1A, 4, 0, 16)),
        zone4_cut_m(new SignalData(0x604, 0x1A, 6, 0, 8)),
        zone5_cut_h(new SignalData(0x604, 0x1B, 1, 0, 16)),
        zone5_cut_m(new SignalData(0x604, 0x1B, 3, 0, 8)),
        zone_mow_cnt_1(new SignalData(0x604, 0x1C, 1, 0, 16)),
        zone_mow_cnt_2(new SignalData(0x604, 0x1C, 3, 0, 16)),
        zone_mow_cnt_3(new SignalData(0x604, 0x1C, 5, 0, 16)),
        zone_mow_cnt_4(new SignalData(0x604, 0x1D, 1, 0, 16)),
        zone_mow_cnt_5(new SignalData(0x604, 0x1D, 3, 0, 16)),
        zone_mow_cnt_total(new SignalData(0x604, 0x1D, 5, 0, 16)),
        zone_work1(new SignalData(0x604, 0x1E, 1, 0, 8)),
        zone_work2(new SignalData(0x604, 0x1E, 2, 0, 8)),
        zone_work3(new SignalData(0x604, 0x1E, 3, 0, 8)),
        zone_work4(new SignalData(0x604, 0x1E, 4, 0, 8)),
        zone_work5(new SignalData(0x604, 0x1E, 5, 0, 8)),
        zone_work6(new SignalData(0x604, 0x1E, 6, 0, 8)),
        zone_work7(new SignalData(0x604, 0x1E, 7, 0, 8)),
        zone_work8(new SignalData(0x604, 0x1F, 1, 0, 8)),
        zone_work9(new SignalData(0x604, 0x1F, 2, 0, 8)),
        zone_work10(new SignalData(0x604, 0x1F, 3, 0, 8)),
        trip1_year(new SignalData(0x604, 0x20, 1, 0, 8)),
        trip1_month(new SignalData(0x604, 0x20, 2, 0, 8)),
        trip1_day(new SignalData(0x604, 0x20, 3, 0, 8)),
        trip1_hour(new SignalData(0x604, 0x20, 4, 0, 8)),
        trip1_minute(new SignalData(0x604, 0x20, 5, 0, 8)),
        trip1_battery_cycle(new SignalData(0x604, 0x20, 6, 0, 16)),
        trip1_cut_h(new SignalData(0x604, 0x21, 1, 0, 16)),
        trip1_cut_m(new SignalData(0x604, 0x21, 3, 0, 8)),
        trip1_run_h(new SignalData(0x604, 0x21, 4, 0, 16)),
        trip1_run_m(new SignalData(0x604, 0x21, 6, 0, 8)),
        trip1_return_h(new SignalData(0x604, 0x22, 1, 0, 16)),
        trip1_return_m(new SignalData(0x604, 0x22, 3, 0, 8)),
        trip1_charge_h(new SignalData(0x604, 0x22, 4, 0, 16)),
        trip1_charge_m(new SignalData(0x604, 0x22, 6, 0, 8)),
        trip2_year(new SignalData(0x604, 0x23, 1, 0, 8)),
        trip2_month(new SignalData(0x604, 0x23, 2, 0, 8)),
        trip2_day(new SignalData(0x604, 0x23, 3, 0, 8)),
        trip2_hour(new SignalData(0x604, 0x23, 4, 0, 8)),
        trip2_minute(new SignalData(0x604, 0x23, 5, 0, 8)),
        trip2_battery_cycle(new SignalData(0x604, 0x23, 6, 0, 16)),
        trip2_cut_h(new SignalData(0x604, 0x24, 1, 0, 16)),
        trip2_cut_m(new SignalData(0x604, 0x24, 3, 0, 8)),
        trip2_run_h(new SignalData(0x604, 0x24, 4, 0, 16)),
        trip2_run_m(new SignalData(0x604, 0x24, 6, 0, 8)),
        trip2_return_h(new SignalData(0x604, 0x25, 1, 0, 16)),
        trip2_return_m(new SignalData(0x604, 0x25, 3, 0, 8)),
        trip2_charge_h(new SignalData(0x604, 0x25, 4, 0, 16)),
        trip2_charge_m(new SignalData(0x604, 0x25, 6, 0, 8)),
        /**
         * Work n is on page 0x30 + n - 1, with three 16-bit values at bytes 1, 3 and 5.
         */
        cutting_num1(new SignalData(0x604, 0x30, 1, 0, 16)),
        return_num1(new SignalData(0x604, 0x30, 3, 0, 16)),
        charge_num1(new SignalData(0x604, 0x30, 5, 0, 16)),
        cutting_num2(new SignalData(0x604, 0x31, 1, 0, 16)),
        return_num2(new SignalData(0x604, 0x31, 3, 0, 16)),
        charge_num2(new SignalData(0x604, 0x31, 5, 0, 16)),
        cutting_num3(new SignalData(0x604, 0x32, 1, 0, 16)),
        return_num3(new SignalData(0x604, 0x32, 3, 0, 16)),
        charge_num3(new SignalData(0x604, 0x32, 5, 0, 16)),
        cutting_num4(new SignalData(0x604, 0x33, 1, 0, 16)),
        return_num4(new SignalData(0x604, 0x33, 3, 0, 16)),
        charge_num4(new SignalData(0x604, 0x33, 5, 0, 16)),
        cutting_num5(new SignalData(0x604, 0x34, 1, 0, 16)),
        return_num5(new SignalData(0x604, 0x34, 3, 0, 16)),
        charge_num5(new SignalData(0x604, 0x34, 5, 0, 16)),
        cutting_num6(new SignalData(0x604, 0x35, 1, 0, 16)),
        return_num6(new SignalData(0x604, 0x35, 3, 0, 16)),
        charge_num6(new SignalData(0x604, 0x35, 5, 0, 16)),
        cutting_num7(new SignalData(0x604, 0x36, 1, 0, 16)),
        return_num7(new SignalData(0x604, 0x36, 3, 0, 16)),
        charge_num7(new SignalData(0x604, 0x36, 5, 0, 16)),
        cutting_num8(new SignalData(0x604, 0x37, 1, 0, 16)),
        return_num8(new SignalData(0x604, 0x37, 3, 0, 16)),
        charge_num8(new SignalData(0x604, 0x37, 5, 0, 16)),
        cutting_num9(new SignalData(0x604, 0x38, 1, 0, 16)),
        return_num9(new SignalData(0x604, 0x38, 3, 0, 16)),
        charge_num9(new SignalData(0x604, 0x38, 5, 0, 16)),
        cutting_num10(new SignalData(0x604, 0x39, 1, 0, 16)),
        return_num10(new SignalData(0x604, 0x39, 3, 0, 16)),
        charge_num10(new SignalData(0x604, 0x39, 5, 0, 16)),
        /**
         * Three currents per page on pages 0x3A..0x3D; the tenth is alone on page 0x3D.
         */
        cut_current1_num1(new SignalData(0x604, 0x3A, 1, 0, 16)),
        cut_current1_num2(new SignalData(0x604, 0x3A, 3, 0, 16)),
        cut_current1_num3(new SignalData(0x604, 0x3A, 5, 0, 16)),
        cut_current1_num4(new SignalData(0x604, 0x3B, 1, 0, 16)),
        cut_current1_num5(new SignalData(0x604, 0x3B, 3, 0, 16)),
        cut_current1_num6(new SignalData(0x604, 0x3B, 5, 0, 16)),
        cut_current1_num7(new SignalData(0x604, 0x3C, 1, 0, 16)),
        cut_current1_num8(new SignalData(0x604, 0x3C, 3, 0, 16)),
        cut_current1_num9(new SignalData(0x604, 0x3C, 5, 0, 16)),
        cut_current1_num10(new SignalData(0x604, 0x3D, 1, 0, 16)),
        /**
         * The start of work n is on page 0x40 + n - 1: month, day, weekday, hour and minute in
         * bytes 1-5.
         */
        start1_month(new SignalData(0x604, 0x40, 1, 0, 8)),
        start1_day(new SignalData(0x604, 0x40, 2, 0, 8)),
        start1_week(new SignalData(0x604, 0x40, 3, 0, 8)),
        start1_hour(new SignalData(0x604, 0x40, 4, 0, 8)),
        start1_minute(new SignalData(0x604, 0x40, 5, 0, 8)),
        start2_month(new SignalData(0x604, 0x41, 1, 0, 8)),
        start2_day(new SignalData(0x604, 0x41, 2, 0, 8)),
        start2_week(new SignalData(0x604, 0x41, 3, 0, 8)),
        start2_hour(new SignalData(0x604, 0x41, 4, 0, 8)),
        start2_minute(new SignalData(0x604, 0x41, 5, 0, 8)),
        start3_month(new SignalData(0x604, 0x42, 1, 0, 8)),
        start3_day(new SignalData(0x604, 0x42, 2, 0, 8)),
        start3_week(new SignalData(0x604, 0x42, 3, 0, 8)),
        start3_hour(new SignalData(0x604, 0x42, 4, 0, 8)),
        start3_minute(new SignalData(0x604, 0x42, 5, 0, 8)),
        start4_month(new SignalData(0x604, 0x43, 1, 0, 8)),
        start4_day(new SignalData(0x604, 0x43, 2, 0, 8)),
        start4_week(new SignalData(0x604, 0x43, 3, 0, 8)),
        start4_hour(new SignalData(0x604, 0x43, 4, 0, 8)),
        start4_minute(new SignalData(0x604, 0x43, 5, 0, 8)),
        start5_month(new SignalData(0x604, 0x44, 1, 0, 8)),
        start5_day(new SignalData(0x604, 0x44, 2, 0, 8)),
        start5_week(new SignalData(0x604, 0x44, 3, 0, 8)),
        start5_hour(new SignalData(0x604, 0x44, 4, 0, 8)),
        start5_minute(new SignalData(0x604, 0x44, 5, 0, 8)),
        start6_month(new SignalData(0x604, 0x45, 1, 0, 8)),
        start6_day(new SignalData(0x604, 0x45, 2, 0, 8)),
        start6_week(new SignalData(0x604, 0x45, 3, 0, 8)),
        start6_hour(new SignalData(0x604, 0x45, 4, 0, 8)),
        start6_minute(new SignalData(0x604, 0x45, 5, 0, 8)),
        start7_month(new SignalData(0x604, 0x46, 1, 0, 8)),
        start7_day(new SignalData(0x604, 0x46, 2, 0, 8)),
        start7_week(new SignalData(0x604, 0x46, 3, 0, 8)),
        start7_hour(new SignalData(0x604, 0x46, 4, 0, 8)),
        start7_minute(new SignalData(0x604, 0x46, 5, 0, 8)),
        start8_month(new SignalData(0x604, 0x47, 1, 0, 8)),
        start8_day(new SignalData(0x604, 0x47, 2, 0, 8)),
        start8_week(new SignalData(0x604, 0x47, 3, 0, 8)),
        start8_hour(new SignalData(0x604, 0x47, 4, 0, 8)),
        start8_minute(new SignalData(0x604, 0x47, 5, 0, 8)),
        start9_month(new SignalData(0x604, 0x48, 1, 0, 8)),
        start9_day(new SignalData(0x604, 0x48, 2, 0, 8)),
        start9_week(new SignalData(0x604, 0x48, 3, 0, 8)),
        start9_hour(new SignalData(0x604, 0x48, 4, 0, 8)),
        start9_minute(new SignalData(0x604, 0x48, 5, 0, 8)),
        start10_month(new SignalData(0x604, 0x49, 1, 0, 8)),
        start10_day(new SignalData(0x604, 0x49, 2, 0, 8)),
        start10_week(new SignalData(0x604, 0x49, 3, 0, 8)),
        start10_hour(new SignalData(0x604, 0x49, 4, 0, 8)),
        start10_minute(new SignalData(0x604, 0x49, 5, 0, 8)),
        /**
         * Page 0x50 + n - 1 holds entry n's return time for zones 1..5, one byte each.
         */
        zone1_return_time1(new SignalData(0x604, 0x50, 1, 0, 8)),
        zone2_return_time1(new SignalData(0x604, 0x50, 2, 0, 8)),
        zone3_return_time1(new SignalData(0x604, 0x50, 3, 0, 8)),
        zone4_return_time1(new SignalData(0x604, 0x50, 4, 0, 8)),
        zone5_return_time1(new SignalData(0x604, 0x50, 5, 0, 8)),
        zone1_return_time2(new SignalData(0x604, 0x51, 1, 0, 8)),
        zone2_return_time2(new SignalData(0x604, 0x51, 2, 0, 8)),
        zone3_return_time2(new SignalData(0x604, 0x51, 3, 0, 8)),
        zone4_return_time2(new SignalData(0x604, 0x51, 4, 0, 8)),
        zone5_return_time2(new SignalData(0x604, 0x51, 5, 0, 8)),
        zone1_return_time3(new SignalData(0x604, 0x52, 1, 0, 8)),
        zone2_return_time3(new SignalData(0x604, 0x52, 2, 0, 8)),
        zone3_return_time3(new SignalData(0x604, 0x52, 3, 0, 8)),
        zone4_return_time3(new SignalData(0x604, 0x52, 4, 0, 8)),
        zone5_return_time3(new SignalData(0x604, 0x52, 5, 0, 8)),
        zone1_return_time4(new SignalData(0x604, 0x53, 1, 0, 8)),
        zone2_return_time4(new SignalData(0x604, 0x53, 2, 0, 8)),
        zone3_return_time4(new SignalData(0x604, 0x53, 3, 0, 8)),
        zone4_return_time4(new SignalData(0x604, 0x53, 4, 0, 8)),
        zone5_return_time4(new SignalData(0x604, 0x53, 5, 0, 8)),
        zone1_return_time5(new SignalData(0x604, 0x54, 1, 0, 8)),
        zone2_return_time5(new SignalData(0x604, 0x54, 2, 0, 8)),
        zone3_return_time5(new SignalData(0x604, 0x54, 3, 0, 8)),
        zone4_return_time5(new SignalData(0x604, 0x54, 4, 0, 8)),
        zone5_return_time5(new SignalData(0x604, 0x54, 5, 0, 8)),
        zone1_return_time6(new SignalData(0x604, 0x55, 1, 0, 8)),
        zone2_return_time6(new SignalData(0x604, 0x55, 2, 0, 8)),
        zone3_return_time6(new SignalData(0x604, 0x55, 3, 0, 8)),
        zone4_return_time6(new SignalData(0x604, 0x55, 4, 0, 8)),
        zone5_return_time6(new SignalData(0x604, 0x55, 5, 0, 8)),
        zone1_return_time7(new SignalData(0x604, 0x56, 1, 0, 8)),
        zone2_return_time7(new SignalData(0x604, 0x56, 2, 0, 8)),
        zone3_return_time7(new SignalData(0x604, 0x56, 3, 0, 8)),
        zone4_return_time7(new SignalData(0x604, 0x56, 4, 0, 8)),
        zone5_return_time7(new SignalData(0x604, 0x56, 5, 0, 8)),
        zone1_return_time8(new SignalData(0x604, 0x57, 1, 0, 8)),
        zone2_return_time8(new SignalData(0x604, 0x57, 2, 0, 8)),
        zone3_return_time8(new SignalData(0x604, 0x57, 3, 0, 8)),
        zone4_return_time8(new SignalData(0x604, 0x57, 4, 0, 8)),
        zone5_return_time8(new SignalData(0x604, 0x57, 5, 0, 8)),
        zone1_return_time9(new SignalData(0x604, 0x58, 1, 0, 8)),
        zone2_return_time9(new SignalData(0x604, 0x58, 2, 0, 8)),
        zone3_return_time9(new SignalData(0x604, 0x58, 3, 0, 8)),
        zone4_return_time9(new SignalData(0x604, 0x58, 4, 0, 8)),
        zone5_return_time9(new SignalData(0x604, 0x58, 5, 0, 8)),
        zone1_return_time10(new SignalData(0x604, 0x59, 1, 0, 8)),
        zone2_return_time10(new SignalData(0x604, 0x59, 2, 0, 8)),
        zone3_return_time10(new SignalData(0x604, 0x59, 3, 0, 8)),
        zone4_return_time10(new SignalData(0x604, 0x59, 4, 0, 8)),
        zone5_return_time10(new SignalData(0x604, 0x59, 5, 0, 8)),
        /**
         * Month m is on page 0x5A + (m - 1) / 3, at byte (m - 1) % 3 * 2 + 1.
         */
        ave_current1(new SignalData(0x604, 0x5A, 1, 0, 16)),
        ave_current2(new SignalData(0x604, 0x5A, 3, 0, 16)),
        ave_current3(new SignalData(0x604, 0x5A, 5, 0, 16)),
        ave_current4(new SignalData(0x604, 0x5B, 1, 0, 16)),
        ave_current5(new SignalData(0x604, 0x5B, 3, 0, 16)),
        ave_current6(new SignalData(0x604, 0x5B, 5, 0, 16)),
        ave_current7(new SignalData(0x604, 0x5C, 1, 0, 16)),
        ave_current8(new SignalData(0x604, 0x5C, 3, 0, 16)),
        ave_current9(new SignalData(0x604, 0x5C, 5, 0, 16)),
        ave_current10(new SignalData(0x604, 0x5D, 1, 0, 16)),
        ave_current11(new SignalData(0x604, 0x5D, 3, 0, 16)),
        ave_current12(new SignalData(0x604, 0x5D, 5, 0, 16)),
        /**
         * Test n is on page 0x60 + n - 1. The year comes first, so month, day, hour and minute sit
         * one byte later than on the work start pages.
         */
        sp_test1_year(new SignalData(0x604, 0x60, 1, 0, 8)),
        sp_test1_month(new SignalData(0x604, 0x60, 2, 0, 8)),
        sp_test1_day(new SignalData(0x604, 0x60, 3, 0, 8)),
        sp_test1_hour(new SignalData(0x604, 0x60, 4, 0, 8)),
        sp_test1_minute(new SignalData(0x604, 0x60, 5, 0, 8)),
        sp_test2_year(new SignalData(0x604, 0x61, 1, 0, 8)),
        sp_test2_month(new SignalData(0x604, 0x61, 2, 0, 8)),
        sp_test2_day(new SignalData(0x604, 0x61, 3, 0, 8)),
        sp_test2_hour(new SignalData(0x604, 0x61, 4, 0, 8)),
        sp_test2_minute(new SignalData(0x604, 0x61, 5, 0, 8)),
        sp_test3_year(new SignalData(0x604, 0x62, 1, 0, 8)),
        sp_test3_month(new SignalData(0x604, 0x62, 2, 0, 8)),
        sp_test3_day(new SignalData(0x604, 0x62, 3, 0, 8)),
        sp_test3_hour(new SignalData(0x604, 0x62, 4, 0, 8)),
        sp_test3_minute(new SignalData(0x604, 0x62, 5, 0, 8)),
        sp_test4_year(new SignalData(0x604, 0x63, 1, 0, 8)),
        sp_test4_month(new SignalData(0x604, 0x63, 2, 0, 8)),
        sp_test4_day(new SignalData(0x604, 0x63, 3, 0, 8)),
        sp_test4_hour(new SignalData(0x604, 0x63, 4, 0, 8)),
        sp_test4_minute(new SignalData(0x604, 0x63, 5, 0, 8)),
        sp_test5_year(new SignalData(0x604, 0x64, 1, 0, 8)),
        sp_test5_month(new SignalData(0x604, 0x64, 2, 0, 8)),
        sp_test5_day(new SignalData(0x604, 0x64, 3, 0, 8)),
        sp_test5_hour(new SignalData(0x604, 0x64, 4, 0, 8)),
        sp_test5_minute(new SignalData(0x604, 0x64, 5, 0, 8));

        public int val;
        private final SignalData sig;
        OperationHistory(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** A field (Calendar.MONTH, DAY_OF_MONTH, DAY_OF_WEEK, HOUR or MINUTE) of work start 1..10, or null. */
        public static OperationHistory getStarTimeHistory(int id, int field) {
            // Start 3 with Calendar.MINUTE gives page 0x42, byte 5 (start3_minute). The Calendar
            // constant only picks the byte; the value stays the mower's number and is not
            // converted to Calendar's 0-based month.
            return id < 1 || id > 10 ? null : dateField(0x40 + id - 1, field);
        }

        /** Average current of month 1..12, or null. */
        public static OperationHistory getMonthlyAveCurrent(int month) {
            // Month 5 gives page 0x5A + 1 = 0x5B and byte 1 * 2 + 1 = 3, which is ave_current5.
            return month < 1 || month > 12 ? null : find(values(), 0x5A + (month - 1) / 3, (month - 1) % 3 * 2 + 1);
        }

        /** A field (Calendar.YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY or MINUTE) of start point test 1..5, or null. */
        public static OperationHistory getStartPointTest(int i, int field) {
            if (i < 1 || i > 5) return null;
            // YEAR is handled here because dateField has no year case; test 2 with YEAR gives page
            // 0x61, byte 1.
            return field == Calendar.YEAR ? find(values(), 0x60 + i - 1, 1) : dateField(0x60 + i - 1, field);
        }

        /** Work start pages hold month, day, weekday, hour, minute; test pages year, month, day, hour, minute. */
        private static OperationHistory dateField(int page, int field) {
            // Pages from 0x60 are test pages. Their year at byte 1 moves month and day one byte
            // on, and they have no weekday, so DAY_OF_WEEK gives null there. HOUR and HOUR_OF_DAY
            // both give byte 4, and any other field gives null.
            boolean test = page >= 0x60;
            switch (field) {
                case Calendar.MONTH: return find(values(), page, test ? 2 : 1);
                case Calendar.DAY_OF_MONTH: return find(values(), page, test ? 3 : 2);
                case Calendar.DAY_OF_WEEK: return test ? null : find(values(), page, 3);
                case Calendar.HOUR:
                case Calendar.HOUR_OF_DAY: return find(values(), page, 4);
                case Calendar.MINUTE: return find(values(), page, 5);
                default: return null;
            }
        }
    }

    /**
     * Auto cutting height history (0x604, EU9K), entries 1..24, one page each: month, day, hour
     * (x 0.5), overload count (x 0.1), time (x 0.5 h), rate (bits 4-7, x 10 %) and height (bits 0-3,
     * 20 + 5 x mm).
     */
    public enum AutoCuttingHeightHistory implements SignalEnumInterface {
        /**
         * Entry n is on page 0x68 + n - 1, so entries 1..24 fill 0x68..0x7F with the same six
         * fields each; overload is 16 bits in bytes 4-5.
         */
        month_1(new SignalData(0x604, 0x68, 1, 0, 8)),
        days_1(new SignalData(0x604, 0x68, 2, 0, 8)),
        hour_1(new SignalData(0x604, 0x68, 3, 0, 8)),
        overload_1(new SignalData(0x604, 0x68, 4, 0, 16)),
        time_1(new SignalData(0x604, 0x68, 6, 0, 8)),
        /**
         * Kept as one whole 8-bit signal; this table does not split it. In 0x35, 3 is the rate
         * nibble and 5 the height nibble.
         */
        rateAndHeight_1(new SignalData(0x604, 0x68, 7, 0, 8)),
        month_2(new SignalData(0x604, 0x69, 1, 0, 8)),
        days_2(new SignalData(0x604, 0x69, 2, 0, 8)),
        hour_2(new SignalData(0x604, 0x69, 3, 0, 8)),
        overload_2(new SignalData(0x604, 0x69, 4, 0, 16)),
        time_2(new SignalData(0x604, 0x69, 6, 0, 8)),
        rateAndHeight_2(new SignalData(0x604, 0x69, 7, 0, 8)),
        month_3(new SignalData(0x604, 0x6A, 1, 0, 8)),
        days_3(new SignalData(0x604, 0x6A, 2, 0, 8)),
        hour_3(new SignalData(0x604, 0x6A, 3, 0, 8)),
        overload_3(new SignalData(0x604, 0x6A, 4, 0, 16)),
        time_3(new SignalData(0x604, 0x6A, 6, 0, 8)),
        rateAndHeight_3(new SignalData(0x604, 0x6A, 7, 0, 8)),
        month_4(new SignalData(0x604, 0x6B, 1, 0, 8)),
        days_4(new SignalData(0x604, 0x6B, 2, 0, 8)),
        hour_4(new SignalData(0x604, 0x6B, 3, 0, 8)),
        overload_4(new SignalData(0x604, 0x6B, 4, 0, 16)),
        time_4(new SignalData(0x604, 0x6B, 6, 0, 8)),
        rateAndHeight_4(new SignalData(0x604, 0x6B, 7, 0, 8)),
        month_5(new SignalData(0x604, 0x6C, 1, 0, 8)),
        days_5(new SignalData(0x604, 0x6C, 2, 0, 8)),
        hour_5(new SignalData(0x604, 0x6C, 3, 0, 8)),
        overload_5(new SignalData(0x604, 0x6C, 4, 0, 16)),
        time_5(new SignalData(0x604, 0x6C, 6, 0, 8)),
        rateAndHeight_5(new SignalData(0x604, 0x6C, 7, 0, 8)),
        month_6(new SignalData(0x604, 0x6D, 1, 0, 8)),
        days_6(new SignalData(0x604, 0x6D, 2, 0, 8)),
        hour_6(new SignalData(0x604, 0x6D, 3, 0, 8)),
        overload_6(new SignalData(0x604, 0x6D, 4, 0, 16)),
        time_6(new SignalData(0x604, 0x6D, 6, 0, 8)),
        rateAndHeight_6(new SignalData(0x604, 0x6D, 7, 0, 8)),
        month_7(new SignalData(0x604, 0x6E, 1, 0, 8)),
        days_7(new SignalData(0x604, 0x6E, 2, 0, 8)),
        hour_7(new SignalData(0x604, 0x6E, 3, 0, 8)),
        overload_7(new SignalData(0x604, 0x6E, 4, 0, 16)),
        time_7(new SignalData(0x604, 0x6E, 6, 0, 8)),
        rateAndHeight_7(new SignalData(0x604, 0x6E, 7, 0, 8)),
        month_8(new SignalData(0x604, 0x6F, 1, 0, 8)),
        days_8(new SignalData(0x604, 0x6F, 2, 0, 8)),
        hour_8(new SignalData(0x604, 0x6F, 3, 0, 8)),
        overload_8(new SignalData(0x604, 0x6F, 4, 0, 16)),
        time_8(new SignalData(0x604, 0x6F, 6, 0, 8)),
        rateAndHeight_8(new SignalData(0x604, 0x6F, 7, 0, 8)),
        month_9(new SignalData(0x604, 0x70, 1, 0, 8)),
        days_9(new SignalData(0x604, 0x70, 2, 0, 8)),
        hour_9(new SignalData(0x604, 0x70, 3, 0, 8)),
        overload_9(new SignalData(0x604, 0x70, 4, 0, 16)),
        time_9(new SignalData(0x604, 0x70, 6, 0, 8)),
        rateAndHeight_9(new SignalData(0x604, 0x70, 7, 0, 8)),
        month_10(new SignalData(0x604, 0x71, 1, 0, 8)),
        days_10(new SignalData(0x604, 0x71, 2, 0, 8)),
        hour_10(new SignalData(0x604, 0x71, 3, 0, 8)),
        overload_10(new SignalData(0x604, 0x71, 4, 0, 16)),
        time_10(new SignalData(0x604, 0x71, 6, 0, 8)),
        rateAndHeight_10(new SignalData(0x604, 0x71, 7, 0, 8)),
        month_11(new SignalData(0x604, 0x72, 1, 0, 8)),
        days_11(new SignalData(0x604, 0x72, 2, 0, 8)),
        hour_11(new SignalData(0x604, 0x72, 3, 0, 8)),
        overload_11(new SignalData(0x604, 0x72, 4, 0, 16)),
        time_11(new SignalData(0x604, 0x72, 6, 0, 8)),
        rateAndHeight_11(new SignalData(0x604, 0x72, 7, 0, 8)),
        month_12(new SignalData(0x604, 0x73, 1, 0, 8)),
        days_12(new SignalData(0x604, 0x73, 2, 0, 8)),
        hour_12(new SignalData(0x604, 0x73, 3, 0, 8)),
        overload_12(new SignalData(0x604, 0x73, 4, 0, 16)),
        time_12(new SignalData(0x604, 0x73, 6, 0, 8)),
        rateAndHeight_12(new SignalData(0x604, 0x73, 7, 0, 8)),
        month_13(new SignalData(0x604, 0x74, 1, 0, 8)),
        days_13(new SignalData(0x604, 0x74, 2, 0, 8)),
        hour_13(new SignalData(0x604, 0x74, 3, 0, 8)),
        overload_13(new SignalData(0x604, 0x74, 4, 0, 16)),
        time_13(new SignalData(0x604, 0x74, 6, 0, 8)),
        rateAndHeight_13(new SignalData(0x604, 0x74, 7, 0, 8)),
        month_14(new SignalData(0x604, 0x75, 1, 0, 8)),
        days_14(new SignalData(0x604, 0x75, 2, 0, 8)),
        hour_14(new SignalData(0x604, 0x75, 3, 0, 8)),
        overload_14(new SignalData(0x604, 0x75, 4, 0, 16)),
        time_14(new SignalData(0x604, 0x75, 6, 0, 8)),
        rateAndHeight_14(new SignalData(0x604, 0x75, 7, 0, 8)),
        month_15(new SignalData(0x604, 0x76, 1, 0, 8)),
        days_15(new SignalData(0x604, 0x76, 2, 0, 8)),
        hour_15(new SignalData(0x604, 0x76, 3, 0, 8)),
        overload_15(new SignalData(0x604, 0x76, 4, 0, 16)),
        time_15(new SignalData(0x604, 0x76, 6, 0, 8)),
        rateAndHeight_15(new SignalData(0x604, 0x76, 7, 0, 8)),
        month_16(new SignalData(0x604, 0x77, 1, 0, 8)),
        days_16(new SignalData(0x604, 0x77, 2, 0, 8)),
        hour_16(new SignalData(0x604, 0x77, 3, 0, 8)),
        overload_16(new SignalData(0x604, 0x77, 4, 0, 16)),
        time_16(new SignalData(0x604, 0x77, 6, 0, 8)),
        rateAndHeight_16(new SignalData(0x604, 0x77, 7, 0, 8)),
        month_17(new SignalData(0x604, 0x78, 1, 0, 8)),
        days_17(new SignalData(0x604, 0x78, 2, 0, 8)),
        hour_17(new SignalData(0x604, 0x78, 3, 0, 8)),
        overload_17(new SignalData(0x604, 0x78, 4, 0, 16)),
        time_17(new SignalData(0x604, 0x78, 6, 0, 8)),
        rateAndHeight_17(new SignalData(0x604, 0x78, 7, 0, 8)),
        month_18(new SignalData(0x604, 0x79, 1, 0, 8)),
        days_18(new SignalData(0x604, 0x79, 2, 0, 8)),
        hour_18(new SignalData(0x604, 0x79, 3, 0, 8)),
        overload_18(new SignalData(0x604, 0x79, 4, 0, 16)),
        time_18(new SignalData(0x604, 0x79, 6, 0, 8)),
        rateAndHeight_18(new SignalData(0x604, 0x79, 7, 0, 8)),
        month_19(new SignalData(0x604, 0x7A, 1, 0, 8)),
        days_19(new SignalData(0x604, 0x7A, 2, 0, 8)),
        hour_19(new SignalData(0x604, 0x7A, 3, 0, 8)),
        overload_19(new SignalData(0x604, 0x7A, 4, 0, 16)),
        time_19(new SignalData(0x604, 0x7A, 6, 0, 8)),
        rateAndHeight_19(new SignalData(0x604, 0x7A, 7, 0, 8)),
        month_20(new SignalData(0x604, 0x7B, 1, 0, 8)),
        days_20(new SignalData(0x604, 0x7B, 2, 0, 8)),
        hour_20(new SignalData(0x604, 0x7B, 3, 0, 8)),
        overload_20(new SignalData(0x604, 0x7B, 4, 0, 16)),
        time_20(new SignalData(0x604, 0x7B, 6, 0, 8)),
        rateAndHeight_20(new SignalData(0x604, 0x7B, 7, 0, 8)),
        month_21(new SignalData(0x604, 0x7C, 1, 0, 8)),
        days_21(new SignalData(0x604, 0x7C, 2, 0, 8)),
        hour_21(new SignalData(0x604, 0x7C, 3, 0, 8)),
        overload_21(new SignalData(0x604, 0x7C, 4, 0, 16)),
        time_21(new SignalData(0x604, 0x7C, 6, 0, 8)),
        rateAndHeight_21(new SignalData(0x604, 0x7C, 7, 0, 8)),
        month_22(new SignalData(0x604, 0x7D, 1, 0, 8)),
        days_22(new SignalData(0x604, 0x7D, 2, 0, 8)),
        hour_22(new SignalData(0x604, 0x7D, 3, 0, 8)),
        overload_22(new SignalData(0x604, 0x7D, 4, 0, 16)),
        time_22(new SignalData(0x604, 0x7D, 6, 0, 8)),
        rateAndHeight_22(new SignalData(0x604, 0x7D, 7, 0, 8)),
        month_23(new SignalData(0x604, 0x7E, 1, 0, 8)),
        days_23(new SignalData(0x604, 0x7E, 2, 0, 8)),
        hour_23(new SignalData(0x604, 0x7E, 3, 0, 8)),
        overload_23(new SignalData(0x604, 0x7E, 4, 0, 16)),
        time_23(new SignalData(0x604, 0x7E, 6, 0, 8)),
        rateAndHeight_23(new SignalData(0x604, 0x7E, 7, 0, 8)),
        month_24(new SignalData(0x604, 0x7F, 1, 0, 8)),
        days_24(new SignalData(0x604, 0x7F, 2, 0, 8)),
        hour_24(new SignalData(0x604, 0x7F, 3, 0, 8)),
        overload_24(new SignalData(0x604, 0x7F, 4, 0, 16)),
        time_24(new SignalData(0x604, 0x7F, 6, 0, 8)),
        rateAndHeight_24(new SignalData(0x604, 0x7F, 7, 0, 8));

        public int val;
        private final SignalData sig;
        AutoCuttingHeightHistory(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }

        /** The constant of that name, or null. */
        public static AutoCuttingHeightHistory search(String name) {
            // Matches on name() one by one. A null or unknown name gives null, where valueOf would
            // throw.
            for (AutoCuttingHeightHistory h : values()) {
                if (h.name().equals(name)) return h;
            }
            return null;
        }
    }

    /**
     * State stored with a fault (0x7B1), read only. battery_vol and battery_amp in 0.01 (amp signed
     * 16-bit), battery_tem signed 8-bit, ecu_state 8 bits; the is_* flags are single bits (never
     * written, so they need no Synthesis group).
     */
    public enum DtcHistory implements SignalEnumInterface {
        /**
         * Declared out of page order: station_state and the bits of page 0x03 are interleaved.
         * This does not matter, because lookups go by position. DtcHistoryManager takes
         * values()[0].getSig().id as the reply id, so every constant must keep 0x7B1.
         */
        work_mode(new SignalData(0x7B1, 0x01, 1, 0, 8)),
        mowing_pattern(new SignalData(0x7B1, 0x01, 2, 0, 8)),
        /**
         * Bits 0 and 1 of byte 3 in page 0x01; no other signal uses that byte.
         */
        is_spiral(new SignalData(0x7B1, 0x01, 3, 0, 1)),
        is_edge(new SignalData(0x7B1, 0x01, 3, 1, 1)),
        ecu_state(new SignalData(0x7B1, 0x01, 4, 0, 8)),
        ecu_state_remocon(new SignalData(0x7B1, 0x01, 5, 0, 8)),
        battery_vol(new SignalData(0x7B1, 0x01, 6, 0, 16)),
        battery_amp(new SignalData(0x7B1, 0x02, 1, 0, 16)),
        battery_cap(new SignalData(0x7B1, 0x02, 3, 0, 8)),
        battery_tem(new SignalData(0x7B1, 0x02, 4, 0, 8)),
        battery_cyc(new SignalData(0x7B1, 0x02, 5, 0, 16)),
        /**
         * Byte 1 of page 0x03 holds the relay, charging, Bluetooth and rollover bits 0..5. Byte 2
         * holds the stop switch, touch, lift and station-signal bits 0..7.
         */
        is_relay_latch(new SignalData(0x7B1, 0x03, 1, 0, 1)),
        is_relay_work(new SignalData(0x7B1, 0x03, 1, 1, 1)),
        is_relay_run(new SignalData(0x7B1, 0x03, 1, 2, 1)),
        station_state(new SignalData(0x7B1, 0x02, 7, 0, 8)),
        is_charging(new SignalData(0x7B1, 0x03, 1, 3, 1)),
        is_bluetooth(new SignalData(0x7B1, 0x03, 1, 4, 1)),
        is_stop_sw_L(new SignalData(0x7B1, 0x03, 2, 0, 1)),
        is_stop_sw_R(new SignalData(0x7B1, 0x03, 2, 1, 1)),
        is_touch_sw_F(new SignalData(0x7B1, 0x03, 2, 2, 1)),
        is_touch_sw_B(new SignalData(0x7B1, 0x03, 2, 3, 1)),
        is_rollover(new SignalData(0x7B1, 0x03, 1, 5, 1)),
        is_lift_L(new SignalData(0x7B1, 0x03, 2, 4, 1)),
        is_lift_R(new SignalData(0x7B1, 0x03, 2, 5, 1)),
        tilt_horizontal(new SignalData(0x7B1, 0x03, 3, 0, 8)),
        tilt_vertical(new SignalData(0x7B1, 0x03, 4, 0, 8)),
        area_sensor_L(new SignalData(0x7B1, 0x03, 5, 0, 8)),
        area_sensor_R(new SignalData(0x7B1, 0x03, 6, 0, 8)),
        area_sensor_B(new SignalData(0x7B1, 0x03, 7, 0, 8)),
        is_station_signal_L(new SignalData(0x7B1, 0x03, 2, 6, 1)),
        is_station_signal_R(new SignalData(0x7B1, 0x03, 2, 7, 1)),
        area_strength_L(new SignalData(0x7B1, 0x04, 1, 0, 16)),
        area_strength_R(new SignalData(0x7B1, 0x04, 3, 0, 16)),
        area_strength_R2(new SignalData(0x7B1, 0x04, 5, 0, 16)),
        motor_direction_L(new SignalData(0x7B1, 0x05, 1, 0, 8)),
        motor_direction_R(new SignalData(0x7B1, 0x05, 2, 0, 8)),
        motor_direction(new SignalData(0x7B1, 0x04, 7, 0, 8)),
        motor_speed_L(new SignalData(0x7B1, 0x05, 3, 0, 16)),
        motor_speed_R(new SignalData(0x7B1, 0x05, 5, 0, 16)),
        motor_speed(new SignalData(0x7B1, 0x06, 1, 0, 16)),
        /**
         * Totals at fault time use the same hours/minutes layout as OperationHistory, on pages
         * 0x06..0x08.
         */
        operation_h(new SignalData(0x7B1, 0x06, 3, 0, 16)),
        operation_m(new SignalData(0x7B1, 0x06, 5, 0, 8)),
        charge_h(new SignalData(0x7B1, 0x07, 1, 0, 16)),
        charge_m(new SignalData(0x7B1, 0x07, 3, 0, 8)),
        return_h(new SignalData(0x7B1, 0x07, 4, 0, 16)),
        return_m(new SignalData(0x7B1, 0x07, 6, 0, 8)),
        run_h(new SignalData(0x7B1, 0x08, 1, 0, 16)),
        run_m(new SignalData(0x7B1, 0x08, 3, 0, 8)),
        cut_h(new SignalData(0x7B1, 0x08, 4, 0, 16)),
        cut_m(new SignalData(0x7B1, 0x08, 6, 0, 8));

        public int val;
        private final SignalData sig;
        DtcHistory(SignalData sig) { this.sig = sig; }
        @Override public SignalData getSig() { return sig; }
        @Override public int getVal() { return val; }
        @Override public void setVal(int v) { val = v; }
    }
}

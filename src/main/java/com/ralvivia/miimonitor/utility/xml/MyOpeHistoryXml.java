/*
 * Builds an object tree that mirrors the OperatingHistoryVP9A XML document, which the Simple XML
 * annotations map to elements and attributes. Calling setData on the root creates each section in
 * turn. Each section's setData fills its fields by reading the val of constants in
 * MiimoCanPageTable.OperationHistory, or MiimoCanPageTable.AutoCuttingHeightHistory for the
 * auto-function section, and turning it into text. Numbered series, such as the ten work records,
 * find their constants by building a name from a base name plus the entry number. Nothing is
 * cached: the tree is a snapshot of whatever the table constants hold at the moment of the call.
 */
package com.ralvivia.miimonitor.utility.xml;

import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.OperationHistory;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.ralvivia.miimonitor.utility.xml.MySettingXml.HourAndMin;
import com.ralvivia.miimonitor.utility.xml.MySettingXml.IdAndText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import static com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.OperationHistory.*;

/**
 * Outer holder for the XML model; its own code is toText, which every OperationHistory-based
 * section shares to turn a table constant's val into text.
 */
public class MyOpeHistoryXml extends MySimpleXml {

    /**
     * Every section is marked required=false, so a document that lacks a section still maps onto
     * this class, and that field is left null.
     */
    @Root(name = "OperatingHistoryVP9A")
    public static class OperatingHistoryVP9A {
        @Element(required = false)
        public OperatingHistory OperatingHistory;
        @Element(required = false)
        public ActivationCount ActivationCount;
        @Element(required = false)
        public WorkHistory WorkHistory;
        @Element(required = false)
        public DuringWorkingHistory DuringWorkingHistory;
        @Element(required = false)
        public StartTimeofWork StartTimeofWork;
        @Element(required = false)
        public ReturnTime ReturnTime;
        @Element(required = false)
        public MonthlyAverage MonthlyAverage;
        @Element(required = false)
        public ZoneHistory ZoneHistory;

        /**
         * Written under the element name AutoFunctionHistory rather than the field name; setData
         * only fills it when the isEU9K check passes.
         */
        @Element(name = "AutoFunctionHistory", required = false)
        public AutoCuttingHeightHistory autoCuttingHeightHistory;

        public static class OperatingHistory {
            //累計作業時間
            @Element(required = false)
            public HourAndMin TotalOperationTime;
            //累計刈込時間
            @Element(required = false)
            public HourAndMin TotalCuttingTime;
            //累計時計方向定時間
            @Element(required = false)
            public HourAndMin CWDirection;
            //累計反時計方向定時間
            @Element(required = false)
            public HourAndMin ACWDirection;
            //累計オートモード刈り込み時間
            @Element(required = false)
            public HourAndMin TotalAutoModeCuttingTime;
            //累計マニュアルモード刈り込み時間
            @Element(required = false)
            public HourAndMin TotalManualModeCuttingTime;
            //累計ランダムモード刈り込み時間
            @Element(required = false)
            public HourAndMin TotalRandomCuttingTime;
            //累計方向指定モード刈り込み時間
            @Element(required = false)
            public HourAndMin TotalDirectionalCuttingTime;
            //累計混合モード刈り込み時間
            @Element(required = false)
            public HourAndMin TotalMixedCuttingTime;
            //累計スパイラルモード刈り込み時間
            @Element(required = false)
            public HourAndMin TotalSpiralCuttingTime;
            //累計走行時間
            @Element(required = false)
            public HourAndMin TotalMovingTime;
            //累計戻り時間
            @Element(required = false)
            public HourAndMin TotalHomingTime;
            //累計充電操作時間
            @Element(required = false)
            public HourAndMin TotalChargingTime;

            /**
             * Each total combines two separate table constants, one for hours and one for minutes.
             * The first HourAndMin argument is null here, while ZoneByCuttingTime puts a zone
             * number in that slot. A constant whose val can't be read gives null text instead of
             * throwing.
             */
            public OperatingHistory setData() {
                TotalOperationTime = new HourAndMin(null, toText(operation_h), toText(operation_m));
                TotalCuttingTime = new HourAndMin(null, toText(cut_h), toText(cut_m));
                CWDirection = new HourAndMin(null, toText(cw_h), toText(cw_m));
                ACWDirection = new HourAndMin(null, toText(acw_h), toText(acw_m));
                TotalAutoModeCuttingTime = new HourAndMin(null, toText(auto_h), toText(auto_m));
                TotalManualModeCuttingTime = new HourAndMin(null, toText(manual_h), toText(manual_m));
                // The random, directional and mixed totals read the manual_rand, manual_direction
                // and manual_mix constants, so they come from the manual-mode group of the table.
                TotalRandomCuttingTime = new HourAndMin(null, toText(manual_rand_h), toText(manual_rand_m));
                TotalDirectionalCuttingTime = new HourAndMin(null, toText(manual_direction_h), toText(manual_direction_m));
                TotalMixedCuttingTime = new HourAndMin(null, toText(manual_mix_h), toText(manual_mix_m));
                TotalSpiralCuttingTime = new HourAndMin(null, toText(spiral_h), toText(spiral_m));
                TotalMovingTime = new HourAndMin(null, toText(run_h), toText(run_m));
                TotalHomingTime = new HourAndMin(null, toText(return_h), toText(return_m));
                TotalChargingTime = new HourAndMin(null, toText(charge_h), toText(charge_m));
                return this;
            }
        }

        public static class ActivationCount {
            //リフトセンサ作動回数
            @Element(required = false)
            public String LiftSensor;
            //障害物センサ作動回数
            @Element(required = false)
            public String ObstructionSensor;
            //傾きセンサ作動回数
            @Element(required = false)
            public String TiltSensor;
            //転倒センサ作動回数
            @Element(required = false)
            public String RolloverSensor;
            //手動非常停止回数
            @Element(required = false)
            public String ManualStopSensor;
            //充電サイクル回数
            @Element(required = false)
            public String ChargingCycle;

            /**
             * Each count is just the decimal text of one constant's val, with no scaling.
             */
            public ActivationCount setData() {
                LiftSensor = toText(count_lift);
                ObstructionSensor = toText(count_collision);
                TiltSensor = toText(count_tilt);
                RolloverSensor = toText(count_rollover);
                ManualStopSensor = toText(count_manual_stop);
                ChargingCycle = toText(count_battery_cycle);
                return this;
            }
        }

        //作業履歴
        public static class WorkHistory {
            /**
             * With inline=true, each record is written as a TimeInfo element directly inside
             * WorkHistory, with no wrapping list element.
             */
            @ElementList(entry = "TimeInfo", inline = true, required = false)
            public ArrayList<MoxWorkTimeInfo> timeInfo;

            public static class MoxWorkTimeInfo {
                @Attribute(required = false)
                public int ID;
                //刈込時間
                @Element(required = false)
                public String Cutting;
                //復帰時間
                @Element(required = false)
                public String Return;
                //充電時間
                @Element(required = false)
                public String Charge;

                //刈込時間、復帰時間、充電時間
                public MoxWorkTimeInfo setData(int ID) {
                    this.ID = ID;
                    // Removes every digit from cutting_num1's name to get cutting_num, then
                    // appends ID, so ID 3 resolves cutting_num3 and ID 10 resolves cutting_num10
                    // through the name lookup valueOf. An ID with no matching constant makes
                    // valueOf throw, and nothing here catches that.
                    Cutting = toText(cutting_num1.valueOf(cutting_num1.name().replaceAll("[0-9]", "") + ID));
                    Return = toText(return_num1.valueOf(return_num1.name().replaceAll("[0-9]", "") + ID));
                    Charge = toText(charge_num1.valueOf(charge_num1.name().replaceAll("[0-9]", "") + ID));
                    return this;
                }

            }

            /**
             * Builds ten records with IDs 1 to 10. Each record resolves its own three constants by
             * number, so the list order matches the table numbering.
             */
            public WorkHistory setData() {
                timeInfo = new ArrayList<>();
                //データは10回分
                for (int i = 1; i <= 10; i++) {
                    timeInfo.add(new MoxWorkTimeInfo().setData(i));
                }
                return this;
            }

        }


        //運転平均履歴
        public static class DuringWorkingHistory {
            /**
             * The entry name AvarageInfo is kept exactly as spelled, because it is the element
             * name written to XML.
             */
            @ElementList(entry = "AvarageInfo", inline = true, required = false)
            public ArrayList<MoxAvarageInfo> AvarageInfo;

            public static class MoxAvarageInfo {
                @Attribute(required = false)
                public int ID;
                //平均電流
                @Element(required = false)
                public String Current;

                public MoxAvarageInfo setData(int ID) {
                    this.ID = ID;
                    // Only num and the digits after it are replaced, so the 1 inside current1
                    // stays: cut_current1_num1 becomes cut_current1_num, and ID 7 resolves
                    // cut_current1_num7. Stripping every digit here, as the work-time records do,
                    // would lose that 1.
                    Current = toText(cut_current1_num1.valueOf(cut_current1_num1.name().replaceAll("num[0-9]*", NUM) + ID));
                    return this;
                }
            }

            private static final String NUM = "num";
            private static final String NUM_0_9 = "num[0-9]*";

            /**
             * Ten average-current records, IDs 1 to 10, each resolved by its own number.
             */
            public DuringWorkingHistory setData() {
                AvarageInfo = new ArrayList<>();
                //データは10回分
                for (int i = 1; i <= 10; i++) {
                    AvarageInfo.add(new MoxAvarageInfo().setData(i));
                }

                return this;
            }
        }

        //作業開始時間履歴
        public static class StartTimeofWork {
            @ElementList(entry = "Date", inline = true, required = false)
            public ArrayList<MoxStartTimeofWork> info;

            public static class MoxStartTimeofWork {
                //始動日時
                @Attribute(required = false)
                public int ID;
                @Element(required = false)
                public String Month;
                @Element(required = false)
                public String Day;
                @Element(required = false)
                public String Weekday;
                @Element(required = false)
                public String Hour;
                @Element(required = false)
                public String Minute;

                public MoxStartTimeofWork setData(int ID) {
                    this.ID = ID;
                    // getStarTimeHistory takes the record number and a Calendar field constant
                    // that picks which part of the start time to return. Its result goes through
                    // toText, so a null result gives a null field rather than an exception.
                    Month = toText(getStarTimeHistory(ID, Calendar.MONTH));
                    Day = toText(getStarTimeHistory(ID, Calendar.DAY_OF_MONTH));
                    Weekday = toText(getStarTimeHistory(ID, Calendar.DAY_OF_WEEK));
                    Hour = toText(getStarTimeHistory(ID, Calendar.HOUR));
                    Minute = toText(getStarTimeHistory(ID, Calendar.MINUTE));
                    return this;
                }
            }

            public StartTimeofWork setData() {
                info = new ArrayList<>();
                //データは10回分
                for (int i = 1; i <= 10; i++) {
                    // Ten start-time records, IDs 1 to 10.
                    info.add(new MoxStartTimeofWork().setData(i));
                }
                return this;
            }

        }


        //復帰時間履歴
        public static class ReturnTime {
            @ElementList(entry = "ZoneInfo", inline = true, required = false)
            public ArrayList<MoxReturnTime> info;

            public static class MoxReturnTime {
                private static final String REGEX_TIME_0_9 = "time[0-9]*";
                private static final String TIME = "time";
                @Attribute(required = false)
                public int ID;
                @Element(required = false)
                public String Zone1;
                @Element(required = false)
                public String Zone2;
                @Element(required = false)
                public String Zone3;
                @Element(required = false)
                public String Zone4;
                @Element(required = false)
                public String Zone5;

                public MoxReturnTime setData(int ID) {
                    this.ID = ID;
                    // Replacing time and its trailing digits keeps the zone number in the prefix:
                    // zone1_return_time1 becomes zone1_return_time, and ID 4 resolves
                    // zone1_return_time4. The same pattern runs for zones two to five.
                    Zone1 = toText(zone1_return_time1.valueOf(zone1_return_time1.name().replaceAll(REGEX_TIME_0_9, TIME) + ID));
                    Zone2 = toText(zone2_return_time1.valueOf(zone2_return_time1.name().replaceAll(REGEX_TIME_0_9, TIME) + ID));
                    Zone3 = toText(zone3_return_time1.valueOf(zone3_return_time1.name().replaceAll(REGEX_TIME_0_9, TIME) + ID));
                    Zone4 = toText(zone4_return_time1.valueOf(zone4_return_time1.name().replaceAll(REGEX_TIME_0_9, TIME) + ID));
                    Zone5 = toText(zone5_return_time1.valueOf(zone5_return_time1.name().replaceAll(REGEX_TIME_0_9, TIME) + ID));
                    return this;
                }
            }

            /**
             * Ten records of five zone values each, so fifty constants are resolved in total.
             */
            public ReturnTime setData() {
                info = new ArrayList<>();
                //データは10回分
                for (int i = 1; i <= 10; i++) {
                    info.add(new MoxReturnTime().setData(i));
                }

                return this;
            }

        }

        //月平均履歴
        public static class MonthlyAverage {
            //1月
            @Element(required = false)
            public String January;
            //2月
            @Element(required = false)
            public String February;
            //3月
            @Element(required = false)
            public String March;
            //4月
            @Element(required = false)
            public String April;
            //5月
            @Element(required = false)
            public String May;
            //6月
            @Element(required = false)
            public String June;
            //7月
            @Element(required = false)
            public String July;
            //8月
            @Element(required = false)
            public String August;
            //9月
            @Element(required = false)
            public String September;
            //10月
            @Element(required = false)
            public String October;
            //11月
            @Element(required = false)
            public String November;
            //12月
            @Element(required = false)
            public String December;

            public MonthlyAverage setData() {
                // The argument is the month number, 1 for January through 12 for December, and
                // each result is converted by toText.
                January = toText(getMonthlyAveCurrent(1));
                February = toText(getMonthlyAveCurrent(2));
                March = toText(getMonthlyAveCurrent(3));
                April = toText(getMonthlyAveCurrent(4));
                May = toText(getMonthlyAveCurrent(5));
                June = toText(getMonthlyAveCurrent(6));
                July = toText(getMonthlyAveCurrent(7));
                August = toText(getMonthlyAveCurrent(8));
                September = toText(getMonthlyAveCurrent(9));
                October = toText(getMonthlyAveCurrent(10));
                November = toText(getMonthlyAveCurrent(11));
                December = toText(getMonthlyAveCurrent(12));
                return this;
            }
        }

        //ゾーン履歴
        public static class ZoneHistory {
            //ゾーン別刈込時間
            @Element(required = false)
            public ZoneByCuttingTime ZoneByCuttingTime;
            //ゾーン別刈込回数
            @Element(required = false)
            public ZoneByMowingCount ZoneByMowingCount;
            //作業ゾーン
            @Element(required = false)
            public WorkingZone WorkingZone;
            //スタートポイントテスト日時
            @Element(required = false)
            public StartPointTestingTime StartPointTestingTime;

            /**
             * Builds the four subsections one after another. None of them uses another's result,
             * so their order only affects the XML element order.
             */
            public ZoneHistory setData() {
                ZoneByCuttingTime = new ZoneByCuttingTime().setData();
                ZoneByMowingCount = new ZoneByMowingCount().setData();
                WorkingZone = new WorkingZone().setData();
                StartPointTestingTime = new StartPointTestingTime().setData();
                return this;
            }

            public static class ZoneByCuttingTime {
                @ElementList(entry = "Zone", inline = true, required = false)
                public ArrayList<HourAndMin> info;

                public ZoneByCuttingTime setData() {
                    info = new ArrayList<>();

                    // The hour and minute lists are index-aligned, so the i-th hour constant is
                    // paired with the i-th minute constant for the same zone.
                    List<OperationHistory> temp_Hour = new ArrayList<>();
                    List<OperationHistory> temp_Min = new ArrayList<>();

                    temp_Hour.addAll(Arrays.asList(zone1_cut_h, zone2_cut_h, zone3_cut_h, zone4_cut_h, zone5_cut_h));
                    temp_Min.addAll(Arrays.asList(zone1_cut_m, zone2_cut_m, zone3_cut_m, zone4_cut_m, zone5_cut_m));

                    // The loop is bounded by the hour list, and both lists hold five entries. The
                    // ID is i+1 as text, so zone1 gets "1" and zone5 gets "5".
                    for (int i = 0; i < temp_Hour.size(); i++) {
                        info.add(new HourAndMin("" + (i + 1), toText(temp_Hour.get(i)), toText(temp_Min.get(i))));
                    }

                    return this;
                }
            }

            public static class ZoneByMowingCount {
                @ElementList(entry = "Zone", inline = true, required = false)
                public ArrayList<IdAndText> info;
                @Element(required = false)
                public String Total;

                public ZoneByMowingCount setData() {
                    // Total is read from its own constant, not summed from the five zone counts
                    // below.
                    Total = toText(zone_mow_cnt_total);

                    info = new ArrayList<>();

                    List<OperationHistory> temp = new ArrayList<>();

                    temp.addAll(Arrays.asList(zone_mow_cnt_1, zone_mow_cnt_2, zone_mow_cnt_3, zone_mow_cnt_4, zone_mow_cnt_5));

                    for (int i = 0; i < temp.size(); i++) {
                        // IDs are "1" to "5", matching zone_mow_cnt_1 to zone_mow_cnt_5 in list
                        // order.
                        info.add(new IdAndText().setData("" + (i + 1), toText(temp.get(i))));
                    }

                    return this;
                }
            }

            public static class WorkingZone {
                @ElementList(entry = "Zone", inline = true, required = false)
                public ArrayList<IdAndText> info;

                public WorkingZone setData() {
                    info = new ArrayList<>();
                    List<OperationHistory> temp = new ArrayList<>();
                    // Ten working-zone constants, read in order, so zone_work10 gets ID "10".
                    temp.addAll(Arrays.asList(
                            zone_work1, zone_work2, zone_work3, zone_work4, zone_work5,
                            zone_work6, zone_work7, zone_work8, zone_work9, zone_work10));


                    for (int i = 0; i < temp.size(); i++) {
                        info.add(new IdAndText().setData("" + (i + 1), toText(temp.get(i))));
                    }

                    return this;
                }
            }

            public static class StartPointTestingTime {
                @ElementList(entry = "Time", inline = true, required = false)
                public ArrayList<IdAndText> info;

                /**
                 * Four-digit year, then month, day, hour and minute zero-padded to two digits,
                 * with slashes between the date parts, a space, and a colon between hour and
                 * minute.
                 */
                private static final String DATE_FORMAT = "%04d/%02d/%02d %02d:%02d";

                public StartPointTestingTime setData() {
                    info = new ArrayList<>();

                    for (int i = 1; i <= 5; i++) {
                        // Each entry has its own try, so a failure such as a null lookup result
                        // makes .val throw, logs a warning and skips only that entry. The list can
                        // then hold fewer than five items, and the remaining items keep their loop
                        // number as ID.
                        try {
                            // The table holds the year as an offset from 2000, so a stored value v
                            // becomes year 2000 + v before it is padded to four digits.
                            int year = getStartPointTest(i, Calendar.YEAR).val + 2000;
                            int month = getStartPointTest(i, Calendar.MONTH).val;
                            int day = getStartPointTest(i, Calendar.DAY_OF_MONTH).val;
                            int hour = getStartPointTest(i, Calendar.HOUR_OF_DAY).val;
                            int minute = getStartPointTest(i, Calendar.MINUTE).val;

                            String date = String.format(DATE_FORMAT, year, month, day, hour, minute);
                            info.add(new IdAndText().setData(String.valueOf(i), date));
                        } catch (Exception e) {
                            UtilLogy.w(MyOpeHistoryXml.class.getSimpleName(), e.getMessage());
                        }
                    }
                    return this;
                }
            }
        }

        public static class AutoCuttingHeightHistory {

            /**
             * Each of the 24 records is written inline as an AutoFunction element.
             */
            @ElementList(entry = "AutoFunction", inline = true, required = false)
            public ArrayList<MoxAch> info;

            public static class MoxAch {
                @Attribute(required = false)
                public int ID;
                //月
                @Element(required = false)
                public Integer month;
                @Element(required = false)
                public Integer day;
                @Element(required = false)
                public String hour;
                //高負荷回数
                @Element(required = false)
                public String overload;
                //作業時間
                @Element(required = false)
                public String time;
                //作業率
                @Element(required = false)
                public Integer rate;
                //刈込高さ
                @Element(required = false)
                public Integer height;

                public MoxAch setData(int id) {
                    this.ID = id;

                    // Month and day are stored as raw integers with no scaling. The constant names
                    // use an underscore, so month_1 with id 5 resolves month_5.
                    month = getInt(MiimoCanPageTable.AutoCuttingHeightHistory.month_1, id);
                    day = getInt(MiimoCanPageTable.AutoCuttingHeightHistory.days_1, id);

                    // The raw value counts half units: h = 7 gives 3.5, written "3.5". Locale.US
                    // forces a dot as the decimal separator whatever the device locale is.
                    Integer h = getInt(MiimoCanPageTable.AutoCuttingHeightHistory.hour_1, id);
                    if (h != null) {
                        hour = String.format(Locale.US, "%.1f", h * 0.5);
                    }

                    Integer o = getInt(MiimoCanPageTable.AutoCuttingHeightHistory.overload_1, id);
                    if (o != null) {
                        // The overload count is stored in tenths: o = 25 gives "2.5".
                        overload = String.format(Locale.US, "%.1f", o * 0.1);
                    }

                    Integer t = getInt(MiimoCanPageTable.AutoCuttingHeightHistory.time_1, id);
                    if (t != null) {
                        // Work time uses the same half-unit scaling as hour: t = 9 gives "4.5".
                        time = String.format(Locale.US, "%.1f", t * 0.5);
                    }

                    // One value packs two fields. The upper four bits of the low byte hold the
                    // rate, and the lower four bits hold the height step. Example: 0x53 gives
                    // (0x53 >>> 4) & 0x0F = 5, so rate 50, and the range is 0 to 150.
                    Integer ach = getInt(MiimoCanPageTable.AutoCuttingHeightHistory.rateAndHeight_1, id);
                    if (ach != null) {
                        rate = ((ach >>> 4) & 0x0F) * 10;
                    }
                    if (ach != null) {
                        // The low four bits count 5-unit steps above 20: 0x53 gives 3, so 20 + 15
                        // = 35, and the range is 20 to 95. If the lookup returned null, both rate
                        // and height stay null.
                        height = 20 + ((ach & 0x0f) * 5);
                    }

                    return this;
                }

                @Nullable
                public Integer getInt(MiimoCanPageTable.AutoCuttingHeightHistory h, int index) {
                    MiimoCanPageTable.AutoCuttingHeightHistory result = replace(h, index);
                    return result != null ? result.val & 0x0000FFFF : null;
                }

                @Nullable
                private MiimoCanPageTable.AutoCuttingHeightHistory replace(MiimoCanPageTable.AutoCuttingHeightHistory h, int id) {
                    // Every digit in the name is stripped, so this only works for base names whose
                    // only digits are the trailing index: days_1 with id 12 becomes days_12. The
                    // null from search is passed on unchanged.
                    String name = h.name().replaceAll("[0-9]", "") + id;
                    return MiimoCanPageTable.AutoCuttingHeightHistory.search(name);
                }
            }

            public AutoCuttingHeightHistory setData() {
                this.info = new ArrayList<>();
                // Twenty-four auto-function records, IDs 1 to 24.
                final int AutoFunctionNo = 24;
                //データは24回分
                for (int i = 1; i <= AutoFunctionNo; i++) {
                    this.info.add(new MoxAch().setData(i));
                }
                return this;
            }
        }

        /**
         * Each call replaces every section with a freshly built one, so calling it again takes a
         * new snapshot of the table. If isEU9K is false, autoCuttingHeightHistory is not reset and
         * keeps any value from an earlier call.
         */
        public OperatingHistoryVP9A setData() {
            this.OperatingHistory = new OperatingHistory().setData();
            this.ActivationCount = new ActivationCount().setData();
            this.WorkHistory = new WorkHistory().setData();
            this.DuringWorkingHistory = new DuringWorkingHistory().setData();
            this.StartTimeofWork = new StartTimeofWork().setData();
            this.ReturnTime = new ReturnTime().setData();
            this.MonthlyAverage = new MonthlyAverage().setData();
            this.ZoneHistory = new ZoneHistory().setData();
            if (MiimoCanPageTable.DataCluster.isEU9K()) {
                this.autoCuttingHeightHistory = new AutoCuttingHeightHistory().setData();
            }
            return this;
        }


    }


    // ==================================================================
    // private static method
    // ==================================================================

    private static String toText(OperationHistory history) {
        // Converts val to decimal text. Any exception, including the one raised when history is
        // null, turns into a null return, so one unreadable constant empties a single field
        // without stopping the build.
        try {
            return String.valueOf(history.val);
        } catch (Exception e) {
            return null;
        }
    }
}

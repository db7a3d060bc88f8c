/*
 * Converts the mower settings held in the static MiimoCanPageTable fields to and from a Simple XML
 * document whose root element is RobotMowerInformation. To write, serialize calls
 * RobotMowerInformation.setData. That call goes down through each nested class's setData, which
 * copies the current table values into string fields, and a Persister then renders the tree as
 * text. To read, deserialize rebuilds the tree from a file, and the caller then runs loadData,
 * which walks Setup and writes the parsed strings back into the same table fields, mostly through
 * UtilLoad. Both directions use MiimoCanPageTable.DataCluster.isEU9K() to choose between the VP9A
 * and VP9K element sets, and the EU9K read path also accepts a file written in the VP9A layout.
 */
package com.ralvivia.miimonitor.utility.xml;

import android.content.Context;

import com.ralvivia.miimonitor.common.data.MgVersion;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilFragmentLogging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Persister;

public class MySettingXml extends MySimpleXml {

    private static final String TEST_XML = "test.xml";

    /**
     * Writes an empty HistoryFileName. Otherwise it behaves like the three-argument form.
     */
    public static String serialize(String settingName, Context context) throws Exception {
        return serialize(settingName, "", context);
    }

    /**
     * Takes a snapshot of the current table values into a new RobotMowerInformation and serializes
     * it into memory with a default Persister. The bytes are decoded with new String(byte[]),
     * which uses the platform default charset. Any exception that a setData step does not catch
     * itself, or that Persister.write throws, reaches the caller as the declared Exception.
     */
    public static String serialize(String settingName, String historyFileName, Context context) throws Exception {
        RobotMowerInformation target = new RobotMowerInformation();
        target.setData(settingName, historyFileName, context);
        Persister serializer = new Persister();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.write(target, out);
        return new String(out.toByteArray());
    }


    /**
     * Parses a file into the object tree without touching the table; the caller must call loadData
     * on the result to apply it. The false argument turns off Simple XML's strict mode, so
     * elements and attributes with no matching field are ignored instead of failing the read.
     */
    public static RobotMowerInformation deserialize(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        Persister serializer = new Persister();
        try {
            return serializer.read(RobotMowerInformation.class, in, false);
        } finally {
            in.close();
        }
    }


    /**
     * Top-level node of the document. All three children are optional in the XML, so a file may
     * omit any of them, and the matching field is then null after a read.
     */
    @Root(name = "RobotMowerInformation")
    public static class RobotMowerInformation
    {
        @Element(required = false) public Header Header;
        @Element(required = false) public Setup Setup;
        @Element(required = false) public Maintenance Maintenance;

        /**
         * Builds all three sections from the current table state. Only Header receives the setting
         * name and the history file name.
         */
        public RobotMowerInformation setData(String settingName, String historyFileName, Context context) {
            this.Header = new Header().setData(settingName, historyFileName, context);
            this.Setup = new Setup().setData();
            this.Maintenance = new Maintenance().setData();
            return this;
        }

        /**
         * Only Setup is applied to the table; Header and Maintenance are written by serialize but
         * are not read back here. A file without a Setup element changes nothing.
         */
        public void loadData() {
            if (Setup != null) {
                Setup.loadData();
            }
        }
    }


    /**
     * Metadata written ahead of the settings. FileDate, SerialNo, Model and the two names carry
     * data, while the other four fields are always empty strings.
     */
    public static class Header
    {
        @Element(required = false) public String FileDate;
        @Element(required = false) public String LoginUserID;
        @Element(required = false) public String DealerCode;
        @Element(required = false) public String CountryCode;
        @Element(required = false) public String SerialNo;
        @Element(required = false) public String Model;
        @Element(required = false) public String PetName;
        @Element(required = false) public String SettingName;
        @Element(required = false) public String HistoryFileName;



        /**
         * FileDate is the time of this call, formatted by UtilFragmentLogging.getTimeString with
         * the pattern in DATE_FORMAT. None of these values depends on the settings below, so the
         * header can be built in any order relative to Setup.
         */
        public Header setData(String settingName, String historyFileName, Context context) {
            final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
            this.FileDate = UtilFragmentLogging.getTimeString( DATE_FORMAT, System.currentTimeMillis());
            this.LoginUserID = "";
            this.DealerCode = "";
            this.CountryCode = "";
            // The serial is first rendered as text, and the next line keeps only the ASCII digits
            // 0 to 9; for example, a rendering "AB-0123" would end up as "0123".
            this.SerialNo = String.valueOf(MiimoCanPageTable.Miimo.getMiimoSerialFull(context));
            this.SerialNo = this.SerialNo.replaceAll("[^0-9]", ""); //数字以外の文字を削除
            // Model is the numeric type code from the data cluster, written as text.
            this.Model = String.valueOf(MiimoCanPageTable.DataCluster.miimo_type_code.val);
            this.PetName = "";
            this.SettingName = settingName;
            this.HistoryFileName = historyFileName;
            return this;
        }
    }

    public static class Setup
    {
        @Element(required = false) public GardenMap GardenMap;
        @Element(required = false) public MsxScheduleVP9A ScheduleVP9A;
        /**
         * Each of Schedule, ModeSetup and SystemSetup appears under a VP9A element name and a VP9K
         * element name that share one Java type, so one class serves both layouts.
         */
        @Element(required = false) public MsxScheduleVP9A ScheduleVP9K;
        @Element(required = false) public ModeSetupVP9A ModeSetupVP9A;
        @Element(required = false) public ModeSetupVP9A ModeSetupVP9K;
        @Element(required = false) public SystemSetupVP9A SystemSetupVP9A_2;
        @Element(required = false) public SystemSetupVP9A SystemSetupVP9K;

        /**
         * Picks the element names by model. An EU9K device fills the three VP9K fields; any other
         * model fills ScheduleVP9A, ModeSetupVP9A and SystemSetupVP9A_2. The other three stay null
         * and are therefore left out of the written XML.
         */
        public Setup setData() {
            if (MiimoCanPageTable.DataCluster.isEU9K()) {
                ScheduleVP9K = new MsxScheduleVP9A().setData();
                ModeSetupVP9K = new ModeSetupVP9A().setData();
                SystemSetupVP9K = new SystemSetupVP9A().setData();
            } else {
                ScheduleVP9A = new MsxScheduleVP9A().setData();
                ModeSetupVP9A = new ModeSetupVP9A().setData();
                SystemSetupVP9A_2 = new SystemSetupVP9A().setData();
            }
            return this;
        }


        /**
         * Mirrors the model switch in setData. On an EU9K device a file with the VP9K sections is
         * loaded as it is. A file with only VP9A sections is still loaded and then adjusted below.
         * Which layout is used depends on the schedule element alone: the mode and system sections
         * of the same family are loaded only alongside it. On other models only the VP9A sections
         * are read, and any VP9K sections are ignored.
         */
        public void loadData() {
            if (MiimoCanPageTable.DataCluster.isEU9K()) {
                if (ScheduleVP9K != null) {
                    ScheduleVP9K.loadData();
                    if (ModeSetupVP9K != null) ModeSetupVP9K.loadData();
                    if (SystemSetupVP9K != null) SystemSetupVP9K.loadData();
                } else if (ScheduleVP9A != null) {
                    ScheduleVP9A.loadData();
                    if (ModeSetupVP9A != null) ModeSetupVP9A.loadData();
                    if (SystemSetupVP9A_2 != null) SystemSetupVP9A_2.loadData();

                    // These overrides run after the three loads, so they replace whatever those
                    // loads put into height_control and seasonal_timer_set. A VP9A-layout file has
                    // no HeightControl value, because CuttingHeight.setData writes only the target
                    // height off EU9K, so the mode is fixed to MANUAL here.
                    MiimoCanPageTable.CuttingHeight.height_control.val = MiimoCanPageTable.CuttingHeight.Mode.MANUAL.val;
                    // The seasonal mode becomes DEACTIVE when getCurrentArea reports NOT_USE and
                    // MANUAL otherwise. Any SeasonalTimerSet value that SeasonalTimer.loadData
                    // took from the file just before is overwritten.
                    boolean isSeasonalAreaNotUse = MiimoCanPageTable.Seasonal.getCurrentArea() == MiimoCanPageTable.Seasonal.SeasonalArea.NOT_USE;
                    MiimoCanPageTable.Seasonal.seasonal_timer_set.val = isSeasonalAreaNotUse ? MiimoCanPageTable.Seasonal.SeasonMode.DEACTIVE.val : MiimoCanPageTable.Seasonal.SeasonMode.MANUAL.val;
                }
            } else {
                if (ScheduleVP9A != null) ScheduleVP9A.loadData();
                if (ModeSetupVP9A != null) ModeSetupVP9A.loadData();
                if (SystemSetupVP9A_2 != null) SystemSetupVP9A_2.loadData();
            }
        }

        /**
         * Schedule section used under both schedule element names. It bundles the working,
         * monthly, seasonal and quiet timers, and loadData skips any timer the file left out.
         */
        public static class MsxScheduleVP9A
        {
            @Element(required = false) public MsxWorkingTimer WorkingTimer;
            @Element(required = false) public MsxMonthlyTimer MonthlyTimer;
            @Element(required = false) public SeasonalTimer SeasonalTimer;
            @Element(required = false) public QuietTimer QuietTimer_2;


            public MsxScheduleVP9A setData() {
                this.WorkingTimer = new MsxWorkingTimer().setData();
                this.MonthlyTimer = new MsxMonthlyTimer().setData();
                this.SeasonalTimer = new SeasonalTimer().setData();
                this.QuietTimer_2 = new QuietTimer().setData();
                return this;
            }

            public void loadData() {
                if (WorkingTimer != null) WorkingTimer.loadData();
                if (MonthlyTimer != null) MonthlyTimer.loadData();
                if (SeasonalTimer != null) SeasonalTimer.loadData();
                if (QuietTimer_2 != null) QuietTimer_2.loadData();
            }



            /**
             * Weekly timer table. It has one list per weekday, and each list holds one Timer entry
             * per TimerSelect value, identified by its ID attribute.
             */
            public static class MsxWorkingTimer
            {
                /**
                 * Without inline, each day becomes its own element (Mon, Tue and so on) that wraps
                 * its Timer entries.
                 */
                @ElementList(required = false, entry = "Timer") public ArrayList<MsxTimer> Mon;
                @ElementList(required = false, entry = "Timer") public ArrayList<MsxTimer> Tue;
                @ElementList(required = false, entry = "Timer") public ArrayList<MsxTimer> Wed;
                @ElementList(required = false, entry = "Timer") public ArrayList<MsxTimer> Thu;
                @ElementList(required = false, entry = "Timer") public ArrayList<MsxTimer> Fri;
                @ElementList(required = false, entry = "Timer") public ArrayList<MsxTimer> Sat;
                @ElementList(required = false, entry = "Timer") public ArrayList<MsxTimer> Sun;


                /**
                 * The seven lists are created first because getHash captures these references; the
                 * timers added through the map therefore land in the fields themselves. Each day
                 * then gets one MsxTimer per TimerSelect constant, and the weekday is passed as
                 * its Calendar constant.
                 */
                public MsxWorkingTimer setData() {
                    this.Mon = new ArrayList<>();
                    this.Tue = new ArrayList<>();
                    this.Wed = new ArrayList<>();
                    this.Thu = new ArrayList<>();
                    this.Fri = new ArrayList<>();
                    this.Sat = new ArrayList<>();
                    this.Sun = new ArrayList<>();

                    HashMap<Integer, ArrayList<MsxTimer>> weekDayXml = getHash();

                    for (int i : weekDayXml.keySet()) {
                        ArrayList<MsxTimer> arr = weekDayXml.get(i);
                        for (MiimoCanPageTable.Schedule.TimerSelect t : MiimoCanPageTable.Schedule.TimerSelect.values()) {
                            arr.add(new MsxTimer().setData(i, t));
                        }
                    }
                    return this;
                }

                /**
                 * Applies each timer found in the file, using the weekday key from getHash and the
                 * slot number from the timer's ID attribute, so entries may be in any order and
                 * missing ones are skipped. All seven day lists must be present, because getHash
                 * yields null for a day missing from the file and the inner loop iterates it
                 * without a check.
                 */
                public void loadData() {
                    HashMap<Integer, ArrayList<MsxTimer>> weekDayXml = getHash();
                    for (int i : weekDayXml.keySet()) {
                        ArrayList<MsxTimer> arr = weekDayXml.get(i);
                        for (MsxTimer timer : arr) {
                            // The ID is parsed outside the try. A missing or non-numeric ID
                            // therefore ends the whole load with an exception, instead of skipping
                            // only this timer.
                            int t = Integer.valueOf(timer.ID);
                            try {
                                UtilLoad.setValBoolean(MiimoCanPageTable.Schedule.getTimerMode(i, t), timer.Switch);
                                UtilLoad.setValInt(MiimoCanPageTable.Schedule.getTimerZone(i, t), timer.Zone);
                                // Slots 0 and 1 receive the hour and minute parts of StartTime,
                                // and slots 2 and 3 those of FinishTime. For example, StartTime
                                // "08:30" sets slot 0 to 8 and slot 1 to 30. A value without a
                                // colon throws at index 1. The catch absorbs that, but any writes
                                // already made for this timer stay in place.
                                ArrayList<MiimoCanPageTable.Schedule> valList = MiimoCanPageTable.Schedule.getTimerSets(i, t);

                                String[] sl = timer.StartTime.split(":");
                                valList.get(0).val = Integer.valueOf(sl[0]);
                                valList.get(1).val = Integer.valueOf(sl[1]);

                                String[] el = timer.FinishTime.split(":");
                                valList.get(2).val = Integer.valueOf(el[0]);
                                valList.get(3).val = Integer.valueOf(el[1]);
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                }

                /**
                 * Pairs each day list with its Calendar weekday constant, from SUNDAY = 1 to
                 * SATURDAY = 7 (MONDAY = 2). The map holds the field references rather than
                 * copies, which setData relies on to fill the lists.
                 */
                private HashMap<Integer, ArrayList<MsxTimer>> getHash() {
                    HashMap<Integer, ArrayList<MsxTimer>> weekDayXml = new HashMap<>();
                    weekDayXml.put(Calendar.MONDAY, Mon);
                    weekDayXml.put(Calendar.TUESDAY, Tue);
                    weekDayXml.put(Calendar.WEDNESDAY, Wed);
                    weekDayXml.put(Calendar.THURSDAY, Thu);
                    weekDayXml.put(Calendar.FRIDAY, Fri);
                    weekDayXml.put(Calendar.SATURDAY, Sat);
                    weekDayXml.put(Calendar.SUNDAY, Sun);
                    return weekDayXml;
                }


                /**
                 * One timer slot, serialized as a Timer element with its slot number in the ID
                 * attribute. The times are stored as whatever text getStrTimer returns, and
                 * loadData expects that text to be an hour and a minute joined by a colon.
                 */
                public static class MsxTimer
                {
                    @Attribute(required = false) public String ID;
                    @Element(required = false) public String Switch;
                    @Element(required = false) public String StartTime;
                    @Element(required = false) public String FinishTime;
                    @Element(required = false) public String Zone;


                    /**
                     * Switch is "true" only when the mode value is exactly 1. Any exception while
                     * reading the table is printed and swallowed. The timer is still added, with
                     * the fields set before the failure filled in and the rest left null.
                     */
                    public MsxTimer setData(int weekday, MiimoCanPageTable.Schedule.TimerSelect t) {
                        try {
                            this.ID = String.valueOf(t.val());
                            this.Switch = String.valueOf(MiimoCanPageTable.Schedule.getTimerMode(weekday, t.val()).val == 1);
                            this.StartTime = String.valueOf(MiimoCanPageTable.Schedule.getStrTimer(weekday, t.val(), MiimoCanPageTable.Schedule.StartOrStop.START));
                            this.FinishTime = String.valueOf(MiimoCanPageTable.Schedule.getStrTimer(weekday, t.val(), MiimoCanPageTable.Schedule.StartOrStop.STOP));
                            this.Zone = String.valueOf(MiimoCanPageTable.Schedule.getTimerZone(weekday, t.val()).val);
                        } catch(Exception e){ e.printStackTrace(); }
                        return this;
                    }
                }
            }


            /**
             * Monthly on/off grid, serialized as 18 WeekDay elements that each hold one switch per
             * weekday.
             */
            public static class MsxMonthlyTimer
            {
                /**
                 * With inline=true the WeekDay entries sit directly under MonthlyTimer, without a
                 * wrapping list element.
                 */
                @ElementList(required = false, entry = "WeekDay", inline=true) public ArrayList<MsxWeekDay> WeekDay;

                /**
                 * Entry i stands for month number i / 6 + 1 and week-of-month i % 6 + 1, which
                 * gives 3 months of 6 weeks each. For example, i = 7 is month 2, week 2, and it is
                 * written with ID "8".
                 */
                public MsxMonthlyTimer setData() {
                    this.WeekDay = new ArrayList<>();

                    for(int i = 0; i < 18; i++){
                        WeekDay.add(new MsxWeekDay().setData(i));
                    }
                    return this;
                }


                /**
                 * Recovers each entry's month and week from its position in the list rather than
                 * from its ID, using the same arithmetic as setData. If the WeekDay list is
                 * missing, the table is left untouched. An exception inside one entry is printed,
                 * and the loop continues with the next entry.
                 */
                public void loadData() {
                    if (WeekDay == null) return;

                    for (MsxWeekDay i : WeekDay) {
                        try {
                            // indexOf matches by identity here because MsxWeekDay does not
                            // override equals, so each call returns the entry's own position. For
                            // the thirteenth entry (index 12) the result is week 1 of month 3.
                            int weekOfMonth = WeekDay.indexOf(i) % 6 + 1;
                            int monthNum = WeekDay.indexOf(i) / 6 + 1;

                            HashMap<Integer, MsxWeekDay.MsxSwitchMemo> hash = i.getHash();
                            for( int hNum : hash.keySet() ){
                                MsxWeekDay.MsxSwitchMemo m = hash.get(hNum);
                                MiimoCanPageTable.MonthlySchedule target = MiimoCanPageTable.MonthlySchedule.get(monthNum, weekOfMonth, hNum);
                                UtilLoad.setValBoolean(target, m.Switch);
                            }
                        } catch(Exception e) { e.printStackTrace(); }
                    }
                }


                /**
                 * One row of the monthly grid: an ID attribute counting from 1, plus a
                 * switch-and-memo element per weekday.
                 */
                public static class MsxWeekDay
                {
                    @Attribute(required = false) public String ID;
                    @Element(required = false) public MsxSwitchMemo Mon;
                    @Element(required = false) public MsxSwitchMemo Tue;
                    @Element(required = false) public MsxSwitchMemo Wed;
                    @Element(required = false) public MsxSwitchMemo Thu;
                    @Element(required = false) public MsxSwitchMemo Fri;
                    @Element(required = false) public MsxSwitchMemo Sat;
                    @Element(required = false) public MsxSwitchMemo Sun;

                    /**
                     * i is the 0-based position in the monthly list. Each day's MsxSwitchMemo is
                     * filled through getHash, using its Calendar weekday constant and that same
                     * position.
                     */
                    public MsxWeekDay setData(int i) {
                        this.ID = String.valueOf(i + 1);
                        this.Mon = new MsxSwitchMemo();
                        this.Tue = new MsxSwitchMemo();
                        this.Wed = new MsxSwitchMemo();
                        this.Thu = new MsxSwitchMemo();
                        this.Fri = new MsxSwitchMemo();
                        this.Sat = new MsxSwitchMemo();
                        this.Sun = new MsxSwitchMemo();
                        HashMap<Integer, MsxSwitchMemo> h = getHash();
                        for (int hNum : h.keySet()) {
                            h.get(hNum).setData(hNum, i);
                        }
                        return this;
                    }


                    /**
                     * Calendar-keyed view of the seven day objects, built the same way as the
                     * working timer's getHash. It returns the live field objects, so setData fills
                     * them in place and loadData reads them, and a day missing from the file maps
                     * to null.
                     */
                    public HashMap<Integer, MsxSwitchMemo> getHash() {
                        HashMap<Integer, MsxSwitchMemo> weekDayXml = new HashMap<>();
                        weekDayXml.put(Calendar.MONDAY, Mon);
                        weekDayXml.put(Calendar.TUESDAY, Tue);
                        weekDayXml.put(Calendar.WEDNESDAY, Wed);
                        weekDayXml.put(Calendar.THURSDAY, Thu);
                        weekDayXml.put(Calendar.FRIDAY, Fri);
                        weekDayXml.put(Calendar.SATURDAY, Sat);
                        weekDayXml.put(Calendar.SUNDAY, Sun);

                        return weekDayXml;
                    }


                    public static class MsxSwitchMemo
                    {
                        @Element(required = false) public String Switch;
                        @Element(required = false) public String Memo;

                        /**
                         * Looks up the monthly schedule entry for month monthIndex / 6 + 1, week
                         * monthIndex % 6 + 1 and the given weekday. Switch is "true" only when the
                         * value is 1. If there is no such entry, Switch stays null and the element
                         * is left out of the XML.
                         */
                        public void setData(int weekday, int monthIndex) {
                            int weekOfMonth = monthIndex % 6;
                            MiimoCanPageTable.MonthlySchedule s = MiimoCanPageTable.MonthlySchedule.get(monthIndex / 6 + 1, weekOfMonth + 1, weekday);
                            if (s != null) this.Switch = Boolean.toString(s.val == 1);
                        }
                    }
                }
            }


            /**
             * Seasonal plan: a mode written under the element name SeasonalTimerSet, plus one
             * value per calendar month.
             */
            public static class SeasonalTimer
            {
                @Element(required = false, name = "SeasonalTimerSet") public String seasonalTimerMode;
                @Element(required = false) public String January;
                @Element(required = false) public String February;
                @Element(required = false) public String March;
                @Element(required = false) public String April;
                @Element(required = false) public String May;
                @Element(required = false) public String June;
                @Element(required = false) public String July;
                @Element(required = false) public String August;
                @Element(required = false) public String September;
                @Element(required = false) public String October;
                @Element(required = false) public String November;
                @Element(required = false) public String December;


                /**
                 * Month numbers 1 to 12 are passed to getFromMonth. A month without an entry gives
                 * null, and Simple XML does not write a null optional element, so that month is
                 * absent from the file.
                 */
                public SeasonalTimer setData() {
                    HashMap<Integer, String> months = new HashMap<>();
                    for (int i = 1; i <= 12; i++) {
                        MiimoCanPageTable.Seasonal s = MiimoCanPageTable.Seasonal.getFromMonth(i);
                        months.put(i, s != null ? String.valueOf(s.val) : null);
                    }
                    this.January = months.get(1);
                    this.February = months.get(2);
                    this.March = months.get(3);
                    this.April = months.get(4);
                    this.May = months.get(5);
                    this.June = months.get(6);
                    this.July = months.get(7);
                    this.August = months.get(8);
                    this.September = months.get(9);
                    this.October = months.get(10);
                    this.November = months.get(11);
                    this.December = months.get(12);

                    // The mode is written for every model, but loadData reads it back only on EU9K
                    // devices.
                    this.seasonalTimerMode = String.valueOf(MiimoCanPageTable.Seasonal.seasonal_timer_set.val);
                    return this;
                }

                /**
                 * Off EU9K, seasonal_timer_set keeps its current value. The months are applied
                 * from January to December, each as month number index + 1. Months missing from
                 * the file are skipped, and a failure on one month is printed without stopping the
                 * others.
                 */
                public void loadData() {
                    if (MiimoCanPageTable.DataCluster.isEU9K()) {
                        UtilLoad.setValInt(MiimoCanPageTable.Seasonal.seasonal_timer_set, seasonalTimerMode);
                    }

                    ArrayList<String> months = new ArrayList<>();
                    Collections.addAll(months, January, February, March, April, May, June, July, August, September, October, November, December);
                    for (int i = 0; i < months.size(); i++) {
                        try {
                            if (months.get(i) != null) {
                                UtilLoad.setValInt(MiimoCanPageTable.Seasonal.getFromMonth(i + 1), months.get(i));
                            }
                        } catch(Exception e) { e.printStackTrace(); }
                    }
                }
            }


            /**
             * Quiet period settings. Start and Finish hold the hh:mm text from getStartTimeHhmm
             * and getEndTimeHhmm, which loadData splits at the colon.
             */
            public static class QuietTimer
            {
                @Element(required = false) public String Switch;
                @Element(required = false) public String Start;
                @Element(required = false) public String Finish;
                @Element(required = false) public String BladeSpeed;
                @Element(required = false) public String WheelSpeed;


                /**
                 * WheelSpeed is taken from quiet_speed and BladeSpeed from quiet_blade, and
                 * loadData writes each back to the same field. Switch is Boolean.toString of
                 * getEnable.
                 */
                public QuietTimer setData() {
                    this.Switch = Boolean.toString(MiimoCanPageTable.QuietTimer.getEnable());
                    this.Start = MiimoCanPageTable.QuietTimer.getStartTimeHhmm();
                    this.Finish = MiimoCanPageTable.QuietTimer.getEndTimeHhmm();
                    this.WheelSpeed = "" + MiimoCanPageTable.QuietTimer.quiet_speed.val;
                    this.BladeSpeed = "" + MiimoCanPageTable.QuietTimer.quiet_blade.val;
                    return this;
                }

                /**
                 * Unlike the working timer, this method has no try. A Start or Finish value
                 * without a colon throws ArrayIndexOutOfBoundsException out of loadData, and the
                 * speed writes after it do not run.
                 */
                public void loadData() {
                    UtilLoad.setValBoolean(MiimoCanPageTable.QuietTimer.quiet_enable, Switch);
                    if (Start != null) {
                        String[] sl = Start.split(":");
                        UtilLoad.setValInt(MiimoCanPageTable.QuietTimer.quiet_sta_h, sl[0]);
                        UtilLoad.setValInt(MiimoCanPageTable.QuietTimer.quiet_sta_m, sl[1]);
                    }
                    if (Finish != null) {
                        String[] el = Finish.split(":");
                        UtilLoad.setValInt(MiimoCanPageTable.QuietTimer.quiet_end_h, el[0]);
                        UtilLoad.setValInt(MiimoCanPageTable.QuietTimer.quiet_end_m, el[1]);
                    }

                    UtilLoad.setValInt(MiimoCanPageTable.QuietTimer.quiet_speed, WheelSpeed);
                    UtilLoad.setValInt(MiimoCanPageTable.QuietTimer.quiet_blade, BladeSpeed);
                }
            }
        }


        /**
         * Mode section used under both ModeSetup element names. It fans out to seven subsections,
         * and loadData skips any that the file omits.
         */
        public static class ModeSetupVP9A
        {
            @Element(required = false) public AutoMode AutoMode_2;
            @Element(required = false) public ManualMode ManualMode_2;
            @Element(required = false) public GardenLayout GardenLayout;
            @Element(required = false) public HomingLayout HomingLayout;
            @Element(required = false) public CuttingHeight CuttingHeight_2;
            @Element(required = false) public DemoMode DemoMode;
            @Element(required = false) public StationLayout StationLayout;


            public ModeSetupVP9A setData() {
                this.AutoMode_2 = new AutoMode().setData();
                this.ManualMode_2 = new ManualMode().setData();
                this.GardenLayout = new GardenLayout().setData();
                this.HomingLayout = new HomingLayout().setData();
                this.CuttingHeight_2 = new CuttingHeight().setData();
                this.DemoMode = new DemoMode().setData();
                this.StationLayout = new StationLayout().setData();
                return this;
            }


            public void loadData() {
                if (AutoMode_2 != null) AutoMode_2.loadData();
                if (ManualMode_2 != null) ManualMode_2.loadData();
                if (GardenLayout != null) GardenLayout.loadData();
                if (HomingLayout != null) HomingLayout.loadData();
                if (CuttingHeight_2 != null) CuttingHeight_2.loadData();
                if (DemoMode != null) DemoMode.loadData();
                if (StationLayout != null) StationLayout.loadData();
            }


            /**
             * Automatic-mode settings. The element name WireOverrap is used exactly as spelled and
             * carries automode_wire_overlap.
             */
            public static class AutoMode
            {
                @Element(required = false) public String WireOverrap;
                @Element(required = false) public SpiralCutting SpiralCutting;
                @Element(required = false) public EdgeCutting EdgeCutting;
                @Element(required = false) public StartPointSetting StartPointSetting;
                @Element(required = false) public NarrowPassage NarrowLoad;


                public AutoMode setData() {
                    this.WireOverrap = String.valueOf(MiimoCanPageTable.AutoMode.automode_wire_overlap.val);
                    this.SpiralCutting = new SpiralCutting().setData();
                    this.EdgeCutting = new EdgeCutting().setData();
                    this.StartPointSetting = new StartPointSetting().setData();
                    this.NarrowLoad = new NarrowPassage().setData();
                    return this;
                }


                /**
                 * The four child sections are called without null checks, so the file must contain
                 * SpiralCutting, EdgeCutting, StartPointSetting and NarrowLoad inside AutoMode_2.
                 * If one is missing this throws NullPointerException, after the overlap value has
                 * already been written.
                 */
                public void loadData() {
                    UtilLoad.setValInt(MiimoCanPageTable.AutoMode.automode_wire_overlap, WireOverrap);
                    SpiralCutting.loadData();
                    EdgeCutting.loadData();
                    StartPointSetting.loadData();
                    NarrowLoad.loadData();
                }



                /**
                 * Spiral cutting flag and sensitivity for auto mode. The flag is written as "true"
                 * only when auto_spiral_setup is 1, and loadData applies both values through
                 * UtilLoad.
                 */
                public static class SpiralCutting
                {
                    @Element(required = false) public String Switch;
                    @Element(required = false) public String Sensitivity;


                    public SpiralCutting setData() {
                        this.Switch = String.valueOf(MiimoCanPageTable.AutoMode.auto_spiral_setup.val == 1);
                        this.Sensitivity = String.valueOf(MiimoCanPageTable.AutoMode.automode_mode_spiral_parameter_select.val);
                        return this;
                    }

                    public void loadData() {
                        UtilLoad.setValBoolean(MiimoCanPageTable.AutoMode.auto_spiral_setup, Switch);
                        UtilLoad.setValInt(MiimoCanPageTable.AutoMode.automode_mode_spiral_parameter_select, Sensitivity);
                    }
                }


                /**
                 * Edge cutting flag, direction and per-day flags for auto mode. The days are
                 * stored in a MsxWeekDayOnlyText element.
                 */
                public static class EdgeCutting
                {
                    @Element(required = false) public String Switch;
                    @Element(required = false) public String Direction;
                    @Element(required = false) public MsxWeekDayOnlyText WeekDay;


                    /**
                     * The weekday flags use the keys 1 to 7. They go to getWireEdgeCut and then to
                     * MsxWeekDayOnlyText.setData, which reads them as Calendar constants (1 is
                     * Sunday, 7 is Saturday). A day for which getWireEdgeCut returns null gets no
                     * entry and stays null.
                     */
                    public EdgeCutting setData() {
                        this.Switch = String.valueOf(MiimoCanPageTable.AutoMode.automode_wire_edge_cut_setup.val == 1);
                        this.Direction = String.valueOf(MiimoCanPageTable.AutoMode.automode_wire_edge_cut_direction.val);

                        HashMap<Integer, String> weekDayJa = new HashMap<>();
                        for (int i = 1; i <= 7; i++) {
                            MiimoCanPageTable.AutoMode s = MiimoCanPageTable.AutoMode.getWireEdgeCut(i);
                            if (s != null) weekDayJa.put(i, Boolean.toString(s.val == 1));
                        }
                        this.WeekDay = new MsxWeekDayOnlyText().setData(weekDayJa);
                        return this;
                    }


                    /**
                     * Switch is parsed with Boolean.valueOf, so any value other than "true" (in
                     * any letter case), including null, gives 0. Direction goes through
                     * Integer.valueOf, which throws on a missing or non-numeric value before the
                     * weekday loop runs. The WeekDay element must be present, and each day is
                     * applied inside its own try.
                     */
                    public void loadData() {
                        MiimoCanPageTable.AutoMode.automode_wire_edge_cut_setup.val = Boolean.valueOf(Switch) ? 1 : 0;
                        MiimoCanPageTable.AutoMode.automode_wire_edge_cut_direction.val = Integer.valueOf(Direction);

                        HashMap<Integer, String> hash = WeekDay.getHash();
                        for (int i : hash.keySet()) {
                            try {
                                MiimoCanPageTable.AutoMode target = MiimoCanPageTable.AutoMode.getWireEdgeCut(i);
                                UtilLoad.setValBoolean(target, hash.get(i));
                            } catch(Exception e) { e.printStackTrace(); }
                        }
                    }
                }


                /**
                 * Start point parameters for five zones, written as Zone elements directly under
                 * this element.
                 */
                public static class StartPointSetting
                {
                    @Element(required = false) public String StartSetting;
                    @ElementList(required = false, entry = "Zone", inline=true) public ArrayList<MsxZone> Zone;


                    /**
                     * The zones are numbered 1 to 5, and each MsxZone reads its table values with
                     * that number.
                     */
                    public StartPointSetting setData() {
                        this.Zone = new ArrayList<>();
                        for (int i = 1; i <= 5; i++) {
                            Zone.add(new MsxZone().setData(i));
                        }
                        return this;
                    }


                    /**
                     * Each zone's number is its 1-based position in the list (found again by
                     * identity with indexOf), not its ID attribute, and the Zone list must be
                     * present. The StartPoint lookups take the number directly, while the list
                     * from getArraysMowing is 0-based, hence index - 1. The angles are applied
                     * through setPhysx, the counterpart of the getPhysx used when writing. Each is
                     * set only when UtilLoad.getInt yields a value and the status entry exists. An
                     * exception skips only the rest of that zone's fields.
                     */
                    public void loadData() {
                        ArrayList<MiimoCanPageTable.AutoMode> mm = MiimoCanPageTable.AutoMode.getArraysMowing();
                        for (MsxZone i : Zone) {
                            int index = Zone.indexOf(i) + 1;
                            try {
                                UtilLoad.setValInt(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.CW_ACW, index), i.Direction);
                                UtilLoad.setValInt(mm.get(index - 1), i.Pattern);
                                UtilLoad.setValInt(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.METER, index), i.Distance);
                                UtilLoad.setValInt(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.RATIO, index), i.Proportion);
                                UtilLoad.setValInt(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MIN, index), i.PassageMin);
                                UtilLoad.setValInt(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MAX, index), i.PassageMax);

                                Integer aStart = UtilLoad.getInt(i.AngleStart);
                                if (aStart != null) {
                                    MiimoCanPageTable.StartPoint t = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MIN, index);
                                    if (t != null) t.setPhysx(aStart);
                                }
                                Integer aEnd = UtilLoad.getInt(i.AngleEnd);
                                if (aEnd != null) {
                                    MiimoCanPageTable.StartPoint t = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MAX, index);
                                    if (t != null) t.setPhysx(aEnd);
                                }
                            } catch(Exception e) { e.printStackTrace(); }
                        }
                    }


                    /**
                     * Snapshot of one zone's start point. Each field is left null when its
                     * StartPoint entry is missing. Pattern is the exception: it is read by
                     * position from getArraysMowing.
                     */
                    public static class MsxZone
                    {
                        @Attribute(required = false) public String ID;
                        @Element(required = false) public String Direction;
                        @Element(required = false) public String Pattern;
                        @Element(required = false) public String Distance;
                        @Element(required = false) public String Proportion;
                        @Element(required = false) public String PassageMin;
                        @Element(required = false) public String PassageMax;
                        @Element(required = false) public String AngleStart;
                        @Element(required = false) public String AngleEnd;


                        public MsxZone setData(int index) {
                            this.ID = String.valueOf(index);
                            MiimoCanPageTable.StartPoint directionStatus = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.CW_ACW, index);
                            if (directionStatus != null) this.Direction = "" + directionStatus.val;
                            // getArraysMowing is 0-based, so zone 1 reads element 0. get throws if
                            // the list has fewer elements than the zone number, and nothing in
                            // this method catches that.
                            MiimoCanPageTable.AutoMode patternStatus = MiimoCanPageTable.AutoMode.getArraysMowing().get(index - 1);
                            this.Pattern = patternStatus != null ? String.valueOf(patternStatus.val) : null;

                            MiimoCanPageTable.StartPoint distanceStatus = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.METER, index);
                            if (distanceStatus != null) this.Distance = "" + distanceStatus.val;
                            MiimoCanPageTable.StartPoint proportionStatus = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.RATIO, index);
                            if(proportionStatus != null) this.Proportion = "" + proportionStatus.val;
                            MiimoCanPageTable.StartPoint passageMinStatus = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MIN, index);
                            if(passageMinStatus != null) this.PassageMin = "" + passageMinStatus.val;
                            MiimoCanPageTable.StartPoint passageMaxStatus = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MAX, index);
                            if(passageMaxStatus != null) this.PassageMax = "" + passageMaxStatus.val;

                            MiimoCanPageTable.StartPoint rangeMinStatus = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MIN, index);
                            // Both angles are written in the form returned by getPhysx, not as the
                            // raw val used by the other fields.
                            if(rangeMinStatus != null) this.AngleStart = "" + rangeMinStatus.getPhysx();
                            MiimoCanPageTable.StartPoint rangeMaxStatus = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MAX, index);
                            if(rangeMaxStatus != null) this.AngleEnd = "" + rangeMaxStatus.getPhysx();

                            return this;
                        }
                    }
                }


                /**
                 * Four narrow passage routes, written as Root elements with IDs 1 to 4 directly
                 * under this element.
                 */
                public static class NarrowPassage
                {
                    @ElementList(required = false, entry = "Root", inline=true) public ArrayList<MsxNarrowPassage> narrows;


                    public NarrowPassage setData() {
                        this.narrows = new ArrayList<>();
                        for (int i = 1; i <= 4; i++) {
                            narrows.add(new MsxNarrowPassage().setData(i));
                        }
                        return this;
                    }


                    /**
                     * The route number passed on is the entry's 1-based position in the list, so
                     * the file's routes are applied in the order they appear. The narrows list
                     * must be present.
                     */
                    public void loadData() {
                        for (MsxNarrowPassage i : narrows) {
                            int index = narrows.indexOf(i) + 1;
                            i.loadData(index);
                        }
                    }


                    /**
                     * One route: a direction plus start and end values, each left null when the
                     * StartPoint table has no entry for that route.
                     */
                    public static class MsxNarrowPassage
                    {
                        @Attribute(required = false) public String ID;
                        @Element(required = false) public String Direction;
                        @Element(required = false) public String From;
                        @Element(required = false) public String To;


                        public MsxNarrowPassage setData(int index) {
                            this.ID = "" + index;
                            MiimoCanPageTable.StartPoint directionStatus = MiimoCanPageTable.StartPoint.getNarrowDirection(index);
                            if (directionStatus != null) this.Direction = "" + directionStatus.val;

                            MiimoCanPageTable.StartPoint fromStatus = MiimoCanPageTable.StartPoint.getNarrowStart(index);
                            if (fromStatus != null) this.From = "" + fromStatus.val;

                            MiimoCanPageTable.StartPoint toStatus = MiimoCanPageTable.StartPoint.getNarrowEnd(index);
                            if (toStatus != null) this.To = "" + toStatus.val;

                            return this;
                        }


                        /**
                         * A failure in any of the three writes is printed, and the remaining
                         * writes for this route are skipped.
                         */
                        public void loadData(int index) {
                            try {
                                UtilLoad.setValInt(MiimoCanPageTable.StartPoint.getNarrowDirection(index), Direction);
                                UtilLoad.setValInt(MiimoCanPageTable.StartPoint.getNarrowStart(index), From);
                                UtilLoad.setValInt(MiimoCanPageTable.StartPoint.getNarrowEnd(index), To);
                            } catch(Exception e) { e.printStackTrace(); }
                        }
                    }
                }
            }


            /**
             * Manual-mode settings. ManualSetup is always written as an empty string and is not
             * read back.
             */
            public static class ManualMode
            {
                @Element(required = false) public String ManualSetup;
                @Element(required = false) public MowingPattern MowingPattern;
                @Element(required = false) public String WireOverrap;
                @Element(required = false) public SpiralCutting SpiralCutting;
                @Element(required = false) public EdgeCutting EdgeCutting;


                public ManualMode setData() {
                    this.ManualSetup = "";
                    this.MowingPattern = new MowingPattern().setData();
                    this.WireOverrap = String.valueOf(MiimoCanPageTable.ManualMode.manual_wire_overlap.val);
                    this.SpiralCutting = new SpiralCutting().setData();
                    this.EdgeCutting = new EdgeCutting().setData();
                    return this;
                }


                /**
                 * All three child sections must be present in the file, because they are called
                 * without null checks. The mowing pattern is applied before the overlap value.
                 */
                public void loadData() {
                    MowingPattern.loadData();
                    UtilLoad.setValInt(MiimoCanPageTable.ManualMode.manual_wire_overlap, WireOverrap);
                    SpiralCutting.loadData();
                    EdgeCutting.loadData();
                }



                /**
                 * Same layout as the auto mode spiral element, but bound to the manual_* table
                 * fields.
                 */
                public static class SpiralCutting
                {
                    @Element(required = false) public String Switch;
                    @Element(required = false) public String Sensitivity;


                    public SpiralCutting setData() {
                        this.Switch = String.valueOf(MiimoCanPageTable.ManualMode.manual_spiral_setup.val == 1);
                        this.Sensitivity = String.valueOf(MiimoCanPageTable.ManualMode.manual_mode_spiral_parameter_select.val);
                        return this;
                    }

                    public void loadData() {
                        UtilLoad.setValBoolean(MiimoCanPageTable.ManualMode.manual_spiral_setup, Switch);
                        UtilLoad.setValInt(MiimoCanPageTable.ManualMode.manual_mode_spiral_parameter_select, Sensitivity);
                    }
                }


                /**
                 * Only Pattern carries a table value. Zone and RandomProportion are always written
                 * as empty strings and are ignored on load.
                 */
                public static class MowingPattern
                {
                    @Element(required = false) public String Zone;
                    @Element(required = false) public String Pattern;
                    @Element(required = false) public String RandomProportion;


                    public MowingPattern setData() {
                        this.Pattern = String.valueOf(MiimoCanPageTable.ManualMode.manual_mowing_pattern.val);
                        this.RandomProportion = "";
                        this.Zone = "";
                        return this;
                    }


                    public void loadData() {
                        UtilLoad.setValInt(MiimoCanPageTable.ManualMode.manual_mowing_pattern, Pattern);
                    }
                }


                /**
                 * Unlike the auto mode version, WeekDay is written as an object with every day
                 * null, and loadData does not read it. Only the switch and the direction are
                 * exchanged.
                 */
                public static class EdgeCutting
                {
                    @Element(required = false) public String Switch;
                    @Element(required = false) public String Direction;
                    @Element(required = false) public MsxWeekDayOnlyText WeekDay;


                    public EdgeCutting setData() {
                        this.Switch = String.valueOf(MiimoCanPageTable.ManualMode.manual_edge_cut_setup.val == 1);
                        this.Direction = String.valueOf(MiimoCanPageTable.ManualMode.manual_edge_cut_direction.val);
                        this.WeekDay = new MsxWeekDayOnlyText();
                        return this;
                    }

                    public void loadData() {
                        UtilLoad.setValBoolean(MiimoCanPageTable.ManualMode.manual_edge_cut_setup, Switch);
                        UtilLoad.setValInt(MiimoCanPageTable.ManualMode.manual_edge_cut_direction, Direction);
                    }
                }
            }


            /**
             * Station direction, wire length and garden size. They map one to one onto
             * Garden.station_direction, area_length and work_area in both directions.
             */
            public static class GardenLayout
            {
                @Element(required = false) public String StationDirection;
                @Element(required = false) public String WireLength;
                @Element(required = false) public String GardenSize;


                public GardenLayout setData() {
                    this.StationDirection = String.valueOf(MiimoCanPageTable.Garden.station_direction.val);
                    this.WireLength = String.valueOf(MiimoCanPageTable.Garden.area_length.val);
                    this.GardenSize = String.valueOf(MiimoCanPageTable.Garden.work_area.val);
                    return this;
                }


                public void loadData() {
                    UtilLoad.setValInt(MiimoCanPageTable.Garden.station_direction, StationDirection);
                    UtilLoad.setValInt(MiimoCanPageTable.Garden.area_length, WireLength);
                    UtilLoad.setValInt(MiimoCanPageTable.Garden.work_area, GardenSize);
                }
            }


            /**
             * Homing parameters. capacity_return_val is carried under the lower-case element name
             * capacity_return set in the annotation.
             */
            public static class HomingLayout
            {
                @Element(required = false) public String PassageWidthMin;
                @Element(required = false) public String PassageWidthMax;
                @Element(required = false) public String CapacityforHoming;
                @Element(required = false, name = "capacity_return") public String capacityReturn;


                public HomingLayout setData() {
                    this.PassageWidthMin = String.valueOf(MiimoCanPageTable.Homing.passage_width_min.val);
                    this.PassageWidthMax = String.valueOf(MiimoCanPageTable.Homing.passage_width_max.val);
                    this.CapacityforHoming = String.valueOf(MiimoCanPageTable.Homing.capacity_return_setup.val);
                    this.capacityReturn = String.valueOf(MiimoCanPageTable.Homing.capacity_return_val.val);
                    return this;
                }


                public void loadData() {
                    UtilLoad.setValInt(MiimoCanPageTable.Homing.passage_width_min, PassageWidthMin);
                    UtilLoad.setValInt(MiimoCanPageTable.Homing.passage_width_max, PassageWidthMax);
                    UtilLoad.setValInt(MiimoCanPageTable.Homing.capacity_return_setup, CapacityforHoming);
                    UtilLoad.setValInt(MiimoCanPageTable.Homing.capacity_return_val, capacityReturn);
                }
            }


            /**
             * Cutting height values. The XML element names come from the annotations and differ
             * from the Java field names.
             */
            public static class CuttingHeight
            {
                @Element(required = false, name = "HeightControl") public String cuttingHeightMode;
                @Element(required = false, name = "CurrentLawnHeight") public String startCuttingHeight;
                @Element(required = false, name = "TargetHeightPosition") public String targetCuttingHeight;
                @Element(required = false, name = "CurrentHeightPosition") public String manualCuttingHeight;


                /**
                 * On EU9K all four values are written, and CurrentLawnHeight and
                 * CurrentHeightPosition both come from current_height_position. Other models write
                 * only TargetHeightPosition.
                 */
                public CuttingHeight setData() {
                    if (MiimoCanPageTable.DataCluster.isEU9K()) {
                        this.cuttingHeightMode = String.valueOf(MiimoCanPageTable.CuttingHeight.height_control.val);
                        this.startCuttingHeight = String.valueOf(MiimoCanPageTable.CuttingHeight.current_height_position.val);
                        this.targetCuttingHeight = String.valueOf(MiimoCanPageTable.CuttingHeight.target_height_position.val);
                        this.manualCuttingHeight = String.valueOf(MiimoCanPageTable.CuttingHeight.current_height_position.val);
                    } else {
                        this.targetCuttingHeight = String.valueOf(MiimoCanPageTable.CuttingHeight.target_height_position.val);
                    }
                    return this;
                }


                /**
                 * On EU9K, current_height_position is written twice, and the CurrentHeightPosition
                 * value is kept because it is applied last. On other models the target height from
                 * the file is written to both the target and the current position.
                 */
                public void loadData() {
                    if (MiimoCanPageTable.DataCluster.isEU9K()) {
                        UtilLoad.setValInt(MiimoCanPageTable.CuttingHeight.height_control, cuttingHeightMode);
                        UtilLoad.setValInt(MiimoCanPageTable.CuttingHeight.current_height_position, startCuttingHeight);
                        UtilLoad.setValInt(MiimoCanPageTable.CuttingHeight.target_height_position, targetCuttingHeight);
                        UtilLoad.setValInt(MiimoCanPageTable.CuttingHeight.current_height_position, manualCuttingHeight);
                    } else {
                        UtilLoad.setValInt(MiimoCanPageTable.CuttingHeight.target_height_position, targetCuttingHeight);
                        UtilLoad.setValInt(MiimoCanPageTable.CuttingHeight.current_height_position, targetCuttingHeight);
                    }
                }
            }


            /**
             * Demo mode settings. The timer fields join the hour and minute with a colon and no
             * zero padding, so 9 and 5 become "9:5".
             */
            public static class DemoMode
            {
                @Element(required = false) public String Switch;
                @Element(required = false) public String IsShowRoom;
                @Element(required = false) public String IsNoArea;
                @Element(required = false) public String TimerStart;
                @Element(required = false) public String TimerStop;
                @Element(required = false) public String BladeSet;
                @Element(required = false) public String SpeedSet;
                @Element(required = false) public MsxWeekDayOnlyText WeekDay;


                public DemoMode setData() {
                    this.Switch = String.valueOf(MiimoCanPageTable.DealerSetting.demo_timer_set.val == 1);
                    this.IsShowRoom = String.valueOf(MiimoCanPageTable.Miimo.demo_mode_showroom.val == 1);
                    this.IsNoArea = String.valueOf(MiimoCanPageTable.Miimo.demo_mode_without_bound.val == 1);
                    this.TimerStart = MiimoCanPageTable.DealerSetting.demo_start_hour.val + ":" + MiimoCanPageTable.DealerSetting.demo_start_min.val;
                    this.TimerStop = MiimoCanPageTable.DealerSetting.demo_end_hour.val + ":" + MiimoCanPageTable.DealerSetting.demo_end_min.val;
                    this.BladeSet = String.valueOf(MiimoCanPageTable.DealerSetting.demo_blade.val == 1);
                    this.SpeedSet = String.valueOf(MiimoCanPageTable.DealerSetting.demo_speed.val);

                    HashMap<Integer, String> weekDayJa = new HashMap<>();
                    for (int i = 1; i <= 7; i++) {
                        MiimoCanPageTable.DealerSetting s = MiimoCanPageTable.DealerSetting.getDemoWeekDay(i);
                        if (s != null) weekDayJa.put(i, String.valueOf(s.val == 1));
                    }
                    this.WeekDay = new MsxWeekDayOnlyText().setData(weekDayJa);
                    return this;
                }


                /**
                 * The flags and the speed are applied first, then each timer half when it is
                 * present. A timer value without a colon throws at index 1. The weekday keys are
                 * read back as 1 to 7 and passed to getDemoWeekDay, the same numbering that
                 * setData used.
                 */
                public void loadData() {
                    UtilLoad.setValBoolean(MiimoCanPageTable.DealerSetting.demo_timer_set, Switch);
                    UtilLoad.setValBoolean(MiimoCanPageTable.Miimo.demo_mode_showroom, IsShowRoom);
                    UtilLoad.setValBoolean(MiimoCanPageTable.Miimo.demo_mode_without_bound, IsNoArea);
                    UtilLoad.setValBoolean(MiimoCanPageTable.DealerSetting.demo_blade, BladeSet);
                    UtilLoad.setValInt(MiimoCanPageTable.DealerSetting.demo_speed, SpeedSet);

                    if (TimerStart != null) {
                        String[] sl = TimerStart.split(":");
                        UtilLoad.setValInt(MiimoCanPageTable.DealerSetting.demo_start_hour, sl[0]);
                        UtilLoad.setValInt(MiimoCanPageTable.DealerSetting.demo_start_min, sl[1]);
                    }
                    if (TimerStop != null) {
                        String[] el = TimerStop.split(":");
                        UtilLoad.setValInt(MiimoCanPageTable.DealerSetting.demo_end_hour, el[0]);
                        UtilLoad.setValInt(MiimoCanPageTable.DealerSetting.demo_end_min, el[1]);
                    }

                    if (WeekDay != null) {
                        HashMap<Integer, String> hash = WeekDay.getHash();
                        for (int i : hash.keySet()) {
                            MiimoCanPageTable.DealerSetting target = MiimoCanPageTable.DealerSetting.getDemoWeekDay(i);
                            UtilLoad.setValBoolean(target, hash.get(i));
                        }
                    }
                }
            }


            public static class StationLayout
            {
                @Element(required = false) public String Stationdockingdirection;
                @Element(required = false) public String BackDistance;
                @Element(required = false) public String RoofAvoidance;
                @Element(required = false) public String StationpoweronMode;
                @Element(required = false) public String StationSetting;


                public StationLayout setData() {
                    return this;
                }


                public void loadData() {
                }
            }
        }


        /**
         * System section used under both SystemSetupVP9A_2 and SystemSetupVP9K. setData fills
         * Language, DisplaySound_2 and Security.
         */
        public static class SystemSetupVP9A
        {
            @Element(required = false) public String Language;
            @Element(required = false) public DisplaySound DisplaySound_2;
            @Element(required = false) public Security Security;
            @Element(required = false) public SetDateAndTime SetDateAndTime;


            public SystemSetupVP9A setData() {
                this.Language = String.valueOf(MiimoCanPageTable.SystemSetting.system_language.val);
                this.DisplaySound_2 = new DisplaySound().setData();
                this.Security = new Security().setData();
                return this;
            }


            /**
             * Language is written back before the display block. DisplaySound_2 is skipped when
             * the file has none.
             */
            public void loadData() {
                UtilLoad.setValInt(MiimoCanPageTable.SystemSetting.system_language, Language);
                if (DisplaySound_2 != null) DisplaySound_2.loadData();
            }


            public static class SetDateAndTime
            {
                @Element(required = false) public String MiimoToDateSet;


                public SetDateAndTime setData() {
                    this.MiimoToDateSet = MiimoCanPageTable.SystemSetting.getTime();
                    return this;
                }


                /**
                 * Parses the text as "yyyy/MM/dd HH:mm" in the default locale and splits it into
                 * the system date fields. The year is stored relative to 2000, and Calendar's
                 * 0-based MONTH is shifted to the range 1 to 12, so January (0) becomes 1. A parse
                 * failure is printed, and all five fields keep their values because the
                 * assignments come after the parse.
                 */
                public void loadData() {
                    if (MiimoToDateSet != null) {
                        final String DATE_FORMAT = "yyyy/MM/dd HH:mm";
                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
                        try {
                            Date date = sdf.parse(MiimoToDateSet);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            MiimoCanPageTable.SystemSetting.system_year.val = (cal.get(Calendar.YEAR) - 2000);
                            MiimoCanPageTable.SystemSetting.system_month.val = (cal.get(Calendar.MONTH) + 1);
                            MiimoCanPageTable.SystemSetting.system_day.val = (cal.get(Calendar.DAY_OF_MONTH));
                            MiimoCanPageTable.SystemSetting.system_hour.val = (cal.get(Calendar.HOUR_OF_DAY));
                            MiimoCanPageTable.SystemSetting.system_minute.val = (cal.get(Calendar.MINUTE));
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                }
            }


            /**
             * Security settings. When writing, only Alarm is filled, and it is "true" when
             * system_alarm is 1.
             */
            public static class Security
            {
                @Element(required = false) public String Alarm;
                @Element(required = false) public String GPSSecurity;
                @Element(required = false) public String CreatePIN;
                @Element(required = false) public String RemoteControl;
                @Element(required = false) public String GPSSecurityDistance;


                public Security setData() {
                    this.Alarm = String.valueOf(MiimoCanPageTable.SystemSetting.system_alarm.val == 1);
                    return this;
                }


                /**
                 * Applies the alarm and GPS flags, then the PIN. CreatePIN is split with an empty
                 * pattern, and the pins are written only when the split yields exactly four
                 * pieces. The first piece goes to system_pincode_4 and the last to
                 * system_pincode_1.
                 */
                public void loadData() {
                    UtilLoad.setValBoolean(MiimoCanPageTable.SystemSetting.system_alarm, Alarm);
                    UtilLoad.setValBoolean(MiimoCanPageTable.SystemSetting.system_gps, GPSSecurity);
                    if (CreatePIN != null) {
                        String[] pin = CreatePIN.split("");
                        if (pin.length == 4) {
                            UtilLoad.setValInt(MiimoCanPageTable.SystemSetting.system_pincode_4, pin[0]);
                            UtilLoad.setValInt(MiimoCanPageTable.SystemSetting.system_pincode_3, pin[1]);
                            UtilLoad.setValInt(MiimoCanPageTable.SystemSetting.system_pincode_2, pin[2]);
                            UtilLoad.setValInt(MiimoCanPageTable.SystemSetting.system_pincode_1, pin[3]);
                        }
                    }
                }
            }


            /**
             * Contrast, background colour and keypad sound. The colour is carried as the enum
             * constant name White or Black, not as its number.
             */
            public static class DisplaySound
            {
                @Element(required = false) public String DisplayContrast;
                @Element(required = false) public String BackBoardColor;
                @Element(required = false) public String SoundKeypad;


                public DisplaySound setData() {
                    this.DisplayContrast = String.valueOf(MiimoCanPageTable.SystemSetting.system_display_contrast.val);
                    // BgColor.get maps any stored value other than 0 or 1 to White, so writing
                    // always produces a valid name.
                    this.BackBoardColor = BgColor.get(MiimoCanPageTable.SystemSetting.system_display_bgcolor.val).name();
                    this.SoundKeypad = Boolean.toString(MiimoCanPageTable.SystemSetting.system_is_sound_keypad.val == 1);
                    return this;
                }


                public void loadData() {
                    UtilLoad.setValInt(MiimoCanPageTable.SystemSetting.system_display_contrast, DisplayContrast);
                    // BgColor.valueOf needs the exact constant name. A missing or different value
                    // throws, and the keypad sound after it is then not applied.
                    MiimoCanPageTable.SystemSetting.system_display_bgcolor.val = BgColor.valueOf(BackBoardColor).value;
                    UtilLoad.setValBoolean(MiimoCanPageTable.SystemSetting.system_is_sound_keypad, SoundKeypad);
                }


                /**
                 * Maps between the stored background value (White 0, Black 1) and the name written
                 * to the XML.
                 */
                private enum BgColor
                {
                    White(0), Black(1);

                    private int value;
                    BgColor(int v) { this.value = v; }
                    public static BgColor get(int v) {
                        for (BgColor i : BgColor.values()) {
                            if (i.value == v) return i;
                        }
                        return White;
                    }
                }
            }
        }


        /**
         * Garden map data: four virtual boundaries of two points each, plus a list of zone
         * elements written directly under this element.
         */
        public static class GardenMap
        {
            @Element(required = false) public String VirtualBoundary1_1;
            @Element(required = false) public String VirtualBoundary1_2;
            @Element(required = false) public String VirtualBoundary2_1;
            @Element(required = false) public String VirtualBoundary2_2;
            @Element(required = false) public String VirtualBoundary3_1;
            @Element(required = false) public String VirtualBoundary3_2;
            @Element(required = false) public String VirtualBoundary4_1;
            @Element(required = false) public String VirtualBoundary4_2;
            @ElementList(required = false, entry = "Zone", inline=true) public ArrayList<MsxGardenMapZone> gardenMapZones;


            /**
             * Collects the boundary values in the order boundary 1 point 1, boundary 1 point 2,
             * boundary 2 point 1, and so on, so list position 3 lands in VirtualBoundary2_2. Null
             * entries are skipped rather than kept, so all eight must exist or the fixed get calls
             * below throw IndexOutOfBoundsException.
             */
            public GardenMap setData() {
                ArrayList<String> boundaries = new ArrayList<>();
                for (int boundaryNum = 1; boundaryNum <= 4; boundaryNum++) {
                    for (int pointNum = 1; pointNum <= 2; pointNum++) {
                        MiimoCanPageTable.MapSetting boundary = MiimoCanPageTable.MapSetting.getVirtualBoundary(boundaryNum, pointNum);
                        if (boundary != null) boundaries.add(String.valueOf(boundary.val));
                    }
                }
                this.VirtualBoundary1_1 = boundaries.get(0);
                this.VirtualBoundary1_2 = boundaries.get(1);
                this.VirtualBoundary2_1 = boundaries.get(2);
                this.VirtualBoundary2_2 = boundaries.get(3);
                this.VirtualBoundary3_1 = boundaries.get(4);
                this.VirtualBoundary3_2 = boundaries.get(5);
                this.VirtualBoundary4_1 = boundaries.get(6);
                this.VirtualBoundary4_2 = boundaries.get(7);

                this.gardenMapZones = new ArrayList<>();
                for (int i = 1; i <= 5; i++) {
                    gardenMapZones.add(new MsxGardenMapZone().setData(i));
                }
                return this;
            }


            public static class MsxGardenMapZone
            {
                @Attribute(required = false) public String ID;
                @Element(required = false) public String Name;
                @Element(required = false) public String VirtualBoundary;
                @Element(required = false) public String Pass1;
                @Element(required = false) public String Pass2;
                @Element(required = false) public String Pass3;
                @Element(required = false) public String Pass4;
                @Element(required = false) public String Pass5;
                @Element(required = false) public String Pass6;
                @Element(required = false) public String Pass7;
                @Element(required = false) public String Pass8;
                @Element(required = false) public String Pass9;
                @Element(required = false) public String Pass10;


                /**
                 * Expects getStartPointPassBlock to return at least ten entries, which are copied
                 * in order to Pass1 through Pass10. VirtualBoundary stays null when the zone has
                 * no boundary entry.
                 */
                public MsxGardenMapZone setData(int index) {
                    this.ID = String.valueOf(index);
                    MiimoCanPageTable.MapSetting boundaryStatus = MiimoCanPageTable.MapSetting.getZoneVirtualBoundary(index);
                    if (boundaryStatus != null) this.VirtualBoundary = String.valueOf(boundaryStatus.val);

                    ArrayList<MiimoCanPageTable.MapSetting> passBlock = MiimoCanPageTable.MapSetting.getStartPointPassBlock(index);
                    this.Pass1 = String.valueOf(passBlock.get(0).val);
                    this.Pass2 = String.valueOf(passBlock.get(1).val);
                    this.Pass3 = String.valueOf(passBlock.get(2).val);
                    this.Pass4 = String.valueOf(passBlock.get(3).val);
                    this.Pass5 = String.valueOf(passBlock.get(4).val);
                    this.Pass6 = String.valueOf(passBlock.get(5).val);
                    this.Pass7 = String.valueOf(passBlock.get(6).val);
                    this.Pass8 = String.valueOf(passBlock.get(7).val);
                    this.Pass9 = String.valueOf(passBlock.get(8).val);
                    this.Pass10 = String.valueOf(passBlock.get(9).val);
                    return this;
                }
            }
        }
    }


    /**
     * Maintenance block. Information wraps a single MowerInformation, and the block is written
     * alongside the settings.
     */
    public static class Maintenance
    {
        @Element(required = false) public Information Information;

        public Maintenance setData() {
            this.Information = new Information().setData();
            return this;
        }

        public void loadData() {
        }

        public static class Information
        {
            @Element(required = false) public MowerInformation MowerInformation;

            public Information setData() {
                this.MowerInformation = new MowerInformation().setData();
                return this;
            }

            public static class MowerInformation
            {
                @Element(required = false) public String FrameNumber;
                @Element(required = false) public String Model;
                @Element(required = false) public String GardenSize;
                @Element(required = false) public String BoundaryWireLength;
                @Element(required = false) public String UpdateDate;
                @Element(required = false) public String Warranty;
                @Element(required = false) public String Stolen;
                @Element(required = false) public String Recall;
                @Element(required = false) public String PINCode;
                @Element(required = false) public BatteryInformation BatteryInformation;
                @Element(required = false) public SoftwareVersion SoftwareVersion;

                /**
                 * Only PINCode and SoftwareVersion are filled. The other fields stay null and,
                 * being optional, are left out of the written XML.
                 */
                public MowerInformation setData() {
                    this.PINCode = MiimoCanPageTable.SystemSetting.getPin();
                    this.SoftwareVersion = new SoftwareVersion().setData();
                    return this;
                }

                public static class BatteryInformation
                {
                    @Element(required = false) public String size;
                    @Element(required = false) public String chargeCycle;
                }

                public static class SoftwareVersion
                {
                    @Element(required = false, name = "Main") public String main;
                    @Element(required = false, name = "Display") public String display;

                    /**
                     * The Main and Display element texts come from the two version getters of
                     * MgVersion.
                     */
                    public SoftwareVersion setData() {
                        this.main = MgVersion.getMainVersionAlter();
                        this.display = MgVersion.getDispVersionAlter();
                        return this;
                    }
                }
            }
        }
    }



    /**
     * Seven optional day elements holding text flags, used by the edge cutting and demo mode
     * sections. In both directions the keys are Calendar weekday constants, from 1 for Sunday to 7
     * for Saturday.
     */
    public static class MsxWeekDayOnlyText
    {
        ///////////////////////////// Xml構成 ///////////////////////////////
        @Element(required = false) public String Sun;
        @Element(required = false) public String Mon;
        @Element(required = false) public String Tue;
        @Element(required = false) public String Wed;
        @Element(required = false) public String Thu;
        @Element(required = false) public String Fri;
        @Element(required = false) public String Sat;


        /**
         * Keys other than the seven Calendar weekday constants are ignored. Days missing from the
         * map keep their current value, which is null on a new object.
         */
        public MsxWeekDayOnlyText setData(HashMap<Integer, String> in) {
            for (int key : in.keySet()) {
                String val = in.get(key);
                if (key == Calendar.MONDAY) this.Mon = val;
                else if(key == Calendar.TUESDAY) this.Tue = val;
                else if(key == Calendar.WEDNESDAY) this.Wed = val;
                else if(key == Calendar.THURSDAY) this.Thu = val;
                else if(key == Calendar.FRIDAY) this.Fri = val;
                else if(key == Calendar.SATURDAY) this.Sat = val;
                else if(key == Calendar.SUNDAY) this.Sun = val;
            }
            return this;
        }


        /**
         * The order of this list fixes the key numbering that getHash uses.
         */
        private ArrayList<String> getValuesSundayFirst() {
            ArrayList<String> l = new ArrayList<>();
            Collections.addAll(l, Sun, Mon, Tue, Wed, Thu, Fri, Sat);
            return l;
        }


        public HashMap<Integer, String> getHash() {
            HashMap<Integer, String> hash = new HashMap<>();
            ArrayList<String> arr = getValuesSundayFirst();
            // Keys 1..7 follow the Sun..Sat order of getValuesSundayFirst, which equals Calendar.SUNDAY (1)
            // through Calendar.SATURDAY (7). Lookups by Calendar constants in setData and by the
            // callers therefore round-trip. Days absent from the file map to null values.
            for (int i = 0; i < 7; i++) hash.put(i + 1, arr.get(i));
            return hash;
        }
    }


    /**
     * Zone history layout. Each list sits inside an element named after its field, with entries
     * named Zone or Time, and ZonebyMowingCount adds a total with its own zone entries.
     */
    public static class ZoneHistory
    {
        @ElementList(required = false, entry = "Zone") public ArrayList<IdAndText> WorkingZone;

        @ElementList(required = false, entry = "Time") public ArrayList<MsxDate> StartPointTestingTime;

        @ElementList(required = false, entry = "Zone") public ArrayList<HourAndMin> ZonebyCuttingTime;

        @Element(required = false) public ZonebyMowingCount ZonebyMowingCount;
    }



    /**
     * A total plus per-zone counts, with the Zone entries written directly under this element
     * rather than inside a wrapper.
     */
    public static class ZonebyMowingCount
    {
        @Element(required = false) public String Total;
        @ElementList(required = false, entry = "Zone", inline=true) public ArrayList<IdAndText> list;
    }


    /**
     * The ID attribute has no required=false, so Simple XML reports an error when it reads an
     * element of this type without an ID. The three measurements are optional.
     */
    public static class AvarageInfo
    {
        @Attribute public String ID;

        @Element(required = false) public String Current1;
        @Element(required = false) public String Current2;
        @Element(required = false) public String Power;

    }


    /**
     * Required ID attribute plus optional charge, cutting and return texts.
     */
    public static class TimeInfo
    {
        @Attribute public String ID;

        @Element(required = false) public String Charge;
        @Element(required = false) public String Cutting;
        @Element(required = false) public String Return;
    }



    /**
     * Optional counters, each one a text element.
     */
    public static class ActivationCount
    {
        @Element(required = false) public String LiftSensor;
        @Element(required = false) public String RolloverSensor;
        @Element(required = false) public String TiltSensor;
        @Element(required = false) public String ObstructionSensor;
        @Element(required = false) public String ManualStopSensor;
        @Element(required = false) public String ChargingCycle;
    }


    /**
     * The empty constructor lets Persister create instances while reading, and the three-argument
     * constructor fills all fields when a list is built in code.
     */
    public static class HourAndMin
    {
        @Attribute(required = false) public String ID;
        @Element(required = false) public String Hour;
        @Element(required = false) public String Min;


        public HourAndMin() {}
        public HourAndMin(String idIn, String hourIn, String minIn) {
            this.ID = idIn;
            this.Hour = hourIn;
            this.Min = minIn;
        }
    }



    /**
     * An element whose ID is a required attribute and whose value is the element's own text. Used
     * as a Zone entry with ID "3" and text "12", it is written as a Zone element with ID 3 that
     * contains 12.
     */
    public static class IdAndText
    {
        @Attribute public String ID;
        @Text public String text;

        public IdAndText setData(String i, String t) {
            this.ID = i;
            this.text = t;
            return this;
        }

        /**
         * The int overload stores the number as its decimal text.
         */
        public IdAndText setData(String i, int n) {
            this.ID = i;
            this.text = String.valueOf(n);
            return this;
        }
    }





    /**
     * Required ID attribute plus five optional zone values.
     */
    public static class ZoneInfo
    {
        @Attribute public String ID;
        @Element(required = false) public String Zone1;
        @Element(required = false) public String Zone2;
        @Element(required = false) public String Zone3;
        @Element(required = false) public String Zone4;
        @Element(required = false) public String Zone5;
    }


    /**
     * Required ID attribute, with the date carried as the element's text in the yyyymmdd field.
     */
    public static class MsxDate
    {
        @Attribute public String ID;
        @Text public String yyyymmdd;
    }
}

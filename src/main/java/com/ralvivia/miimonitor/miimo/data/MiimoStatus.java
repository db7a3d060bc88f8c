/*
 * Turns a status header from MiimoResponse into two display states. The first is an image category
 * set by setImage, where an active warning outranks the status bits. The second is a dialog state
 * set by setDialogStatus from the status bits alone. The header constructor derives both and
 * stores them in public nullable fields, which the no-argument constructor leaves null. The
 * getters then map these fields to a drawable id (by category, time of day and style) or to the
 * dialog text, returning 0 or null when the field is unset.
 */
package com.ralvivia.miimonitor.miimo.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.dialog.DialogAppSetFavorite;
import com.ralvivia.miimonitor.utility.UtilAppli;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;

/**
 * ミーモの状態
 */
public class MiimoStatus {

    /**
     * ダイアログ用動作状態
     */
    @SuppressWarnings("unused")
    public enum DialogStatus {
        /**
         * Each constant carries the English text that getDialogMessage returns for it.
         */
        DOCK("docking"),
        STOP("pause"),
        WORK("mowing"),
        RUN("running"),
        TRACE_WIRE("wire trace"),
        RETURN("return home"),
        CHARGE("on charge"),
        EDGE_CUT("edge cutting"),
        SPIRAL_CUT("spiral running"),
        ESCAPE("escape running"),
        CONNECT_BLUETOOTH("bluetooth connecting"),
        DEMO("demo mode"),
        REMOCON("remote control");

        public String msg;

        DialogStatus(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Image categories chosen by setImage; getImageResource maps each one to a day or night
     * drawable.
     */
    public enum Image {
        WORK,
        WAIT,
        CHARGE,
        FULL_CHARGE, //充電完了
        CAUTION, //アテンション
        WARN, //ワーニング
        FAULT, //フォールト
    }

    /**
     * Null only when built with the no-argument constructor, because setImage always assigns a
     * value.
     */
    @Nullable
    public Image mImage;

    /**
     * Null before any header is applied, when the header has no status bits, or when neither STOP
     * nor RUN is set.
     */
    @Nullable
    public DialogStatus mDialog;

    public MiimoStatus() { }

    /**
     * The header must be non-null, since both setters read head.sts directly.
     */
    public MiimoStatus(Context context, MiimoResponse.ResHead head) {
        setImage(context, head);
        setDialogStatus(head);
    }

    private void setImage(Context context, @NonNull MiimoResponse.ResHead head) {

        EnumSet<MiimoResponse.ResHead.STS> sts = head.sts;
        MiimoResponse.ResHead.WARN warn = head.getWarn(context);
        // WARN is the fallback kept when the warning has another kind or when no status rule below
        // matches.
        Image image = Image.WARN;

        // Any warning from the header outranks the status bits, so a FAULT warning shows FAULT
        // even while the status says docked and charging.
        if (warn != null) {
            if (warn.kind == MiimoResponse.ResHead.WARN.ErrorKind.WARNING) {
                image = Image.WARN;
            } else if (warn.kind == MiimoResponse.ResHead.WARN.ErrorKind.FAULT) {
                image = Image.FAULT;
            } else if (warn.kind == MiimoResponse.ResHead.WARN.ErrorKind.CAUTION) {
                image = Image.CAUTION;
            }
        } else if (sts != null) {

            // ビットマスクが同時に複数使用される
            boolean isDock = sts.contains(MiimoResponse.ResHead.STS.DOCK);
            boolean isStop = sts.contains(MiimoResponse.ResHead.STS.STOP);
            boolean isWork = sts.contains(MiimoResponse.ResHead.STS.WORK);
            boolean isRun = sts.contains(MiimoResponse.ResHead.STS.RUN);
            boolean isTraceWire = sts.contains(MiimoResponse.ResHead.STS.TRACE_WIRE);
            boolean isReturn = sts.contains(MiimoResponse.ResHead.STS.RETURN);
            boolean isCharge = sts.contains(MiimoResponse.ResHead.STS.CHARGE);
            boolean isSpiralCut = sts.contains(MiimoResponse.ResHead.STS.SPIRAL_CUT);
            boolean isEscape = sts.contains(MiimoResponse.ResHead.STS.ESCAPE);
            boolean isConnectBluetooth = sts.contains(MiimoResponse.ResHead.STS.CONNECT_BLUETOOTH);
            boolean isDemo = sts.contains(MiimoResponse.ResHead.STS.DEMO);
            boolean isRemocon = sts.contains(MiimoResponse.ResHead.STS.REMOCON);

            // Order matters because several bits are set at once. A stop off the dock is WAIT
            // whatever else is set, and among docked stops CHARGE must be tested first. For
            // example {DOCK, STOP, CHARGE} gives CHARGE, {DOCK, STOP} gives FULL_CHARGE, and
            // {STOP, CHARGE} gives WAIT.
            if (!isDock && isStop) {
                image = Image.WAIT;
            } else if (isDock && isStop && isCharge) {
                image = Image.CHARGE;
            } else if (isDock && isStop) {
                image = Image.FULL_CHARGE;
            } else if (isWork || isRun || isTraceWire || isReturn || isSpiralCut || isEscape ||
                                          isConnectBluetooth || isDemo || isRemocon) {
                // Reached only when STOP is clear; any one activity bit is enough to show WORK.
                image = Image.WORK;
            }
        }

        mImage = image;
    }

    /**
     * Public so a new header can refresh the dialog state alone; mImage is left as it was.
     */
    public void setDialogStatus(MiimoResponse.ResHead head) {

        EnumSet<MiimoResponse.ResHead.STS> sts = head.sts;
        DialogStatus dialog = null;

        if (sts != null) {

            boolean isDock = sts.contains(MiimoResponse.ResHead.STS.DOCK);
            boolean isStop = sts.contains(MiimoResponse.ResHead.STS.STOP);
            boolean isWork = sts.contains(MiimoResponse.ResHead.STS.WORK);
            boolean isRun = sts.contains(MiimoResponse.ResHead.STS.RUN);
            boolean isTraceWire = sts.contains(MiimoResponse.ResHead.STS.TRACE_WIRE);
            boolean isReturn = sts.contains(MiimoResponse.ResHead.STS.RETURN);
            boolean isCharge = sts.contains(MiimoResponse.ResHead.STS.CHARGE);
            boolean isSpiralCut = sts.contains(MiimoResponse.ResHead.STS.SPIRAL_CUT);
            boolean isEscape = sts.contains(MiimoResponse.ResHead.STS.ESCAPE);
            boolean isConnectBluetooth = sts.contains(MiimoResponse.ResHead.STS.CONNECT_BLUETOOTH);
            boolean isDemo = sts.contains(MiimoResponse.ResHead.STS.DEMO);
            boolean isRemocon = sts.contains(MiimoResponse.ResHead.STS.REMOCON);

            // STOP takes precedence over RUN, and within a stop CHARGE wins over DOCK, so {DOCK,
            // STOP, CHARGE} gives CHARGE and {DOCK, STOP} gives DOCK.
            if (isStop) {
                dialog = DialogStatus.STOP;
                if (isCharge) {
                    dialog = DialogStatus.CHARGE;
                } else if (isDock) {
                    dialog = DialogStatus.DOCK;
                }
            } else if (isRun) {
                // Without STOP, a state is shown only when RUN is set. The first matching
                // sub-state in this order replaces the generic RUN, so {RUN, WORK, RETURN} gives
                // WORK. With neither STOP nor RUN, mDialog ends up null.
                dialog = DialogStatus.RUN;
                if (isWork) {
                    dialog = DialogStatus.WORK;
                } else if (isReturn) {
                    dialog = DialogStatus.RETURN;
                } else if (isTraceWire) {
                    dialog = DialogStatus.TRACE_WIRE;
                } else if (isEscape) {
                    dialog = DialogStatus.ESCAPE;
                } else if (isSpiralCut) {
                    dialog = DialogStatus.SPIRAL_CUT;
                } else if (isDemo) {
                    dialog = DialogStatus.DEMO;
                } else if (isRemocon) {
                    dialog = DialogStatus.REMOCON;
                }
            }
        }
        mDialog = dialog;
    }

    /**
     * Returns 0 when mImage is null. Day is hours 6 through 17 of the default-locale calendar, so
     * 17:59 counts as day and 18:00 as night. isCute selects the cute drawable set over the normal
     * one.
     */
    public int getImageResource(boolean isCute) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int timeZoneHour = calendar.get(Calendar.HOUR_OF_DAY);
        boolean isDayTime = 6 <= timeZoneHour && timeZoneHour < 18;
        int res = 0;

        if (mImage != null) {
            switch (mImage) {
                // For WORK and CAUTION the normal image is the same by day and night; only the
                // cute style switches to a night drawable.
                case WORK:
                    res = R.drawable.mst_normal_work;
                    if (isDayTime) {
                        if (isCute) {
                            res = R.drawable.mst_cute_work;
                        }
                    } else {
                        if (isCute) {
                            res = R.drawable.mst_cute_work_night;
                        }
                    }
                    break;
                case CAUTION:
                    res = R.drawable.mst_normal_caution;
                    if (isDayTime) {
                        if (isCute) {
                            res = R.drawable.mst_cute_caution;
                        }
                    } else {
                        if (isCute) {
                            res = R.drawable.mst_cute_caution_night;
                        }
                    }
                    break;
                case WARN:
                    res = isDayTime ?
                            (isCute ? R.drawable.mst_cute_warn : R.drawable.mst_normal_warn) :
                            (isCute ? R.drawable.mst_cute_warn_night : R.drawable.mst_normal_warn_night);
                    break;
                case FAULT:
                    res = isDayTime ?
                            (isCute ? R.drawable.mst_cute_fault : R.drawable.mst_normal_fault) :
                            (isCute ? R.drawable.mst_cute_fault_night : R.drawable.mst_normal_fault_night);
                    break;
                case WAIT:
                    res = isDayTime ?
                            (isCute ? R.drawable.mst_cute_stop : R.drawable.mst_normal_stop) :
                            (isCute ? R.drawable.mst_cute_stop_night : R.drawable.mst_normal_stop_night);
                    break;
                case CHARGE:
                    res = isDayTime ?
                            (isCute ? R.drawable.mst_cute_charge : R.drawable.mst_normal_charge) :
                            (isCute ? R.drawable.mst_cute_charge_night : R.drawable.mst_normal_charge_night);
                    break;
                case FULL_CHARGE:
                    res = isDayTime ?
                            (isCute ? R.drawable.mst_cute_fullcharge : R.drawable.mst_normal_fullcharge) :
                            (isCute ? R.drawable.mst_cute_fullcharge_night : R.drawable.mst_normal_fullcharge_night);
                    break;
            }
        }
        return res;
    }

    /**
     * Hands the lookup to the character type, which picks an image for mImage. The day-or-night
     * flag comes from UtilAppli rather than the calendar check above. Returns 0 when mImage is
     * null, without consulting type.
     */
    public int getImageResource(Context context, DialogAppSetFavorite.CharaType type) {
        boolean isDayTime = UtilAppli.isDayTime();
        int res = 0;

        if (mImage != null) {
            res = type.getGifImage(context, isDayTime, mImage);
        }
        return res;
    }

    /**
     * Returns null when no dialog state was derived, so callers must handle a missing message.
     */
    public String getDialogMessage() {
        String message = null;
        if (mDialog != null) {
            message = mDialog.msg;
        }
        return message;
    }
}

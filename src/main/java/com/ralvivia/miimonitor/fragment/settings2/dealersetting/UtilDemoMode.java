package com.ralvivia.miimonitor.fragment.settings2.dealersetting;

import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.HashMap;

public class UtilDemoMode {
    /**
     * Builds the signal values for switching one demo mode (showroom or without-bound) on or off.
     * Turning one mode on turns the other off; the demo timer flag is cleared only when both are off.
     */
    public static HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> get(final boolean isShowRoom, final boolean isOn) {
        final HashMap<MiimoCanPageTable.SignalEnumInterface, Integer> map = new HashMap<>();
        final MiimoCanPageTable.Miimo demoMode = MiimoCanPageTable.Miimo.demo_mode_without_bound;
        final MiimoCanPageTable.Miimo demoModeShowRoom = MiimoCanPageTable.Miimo.demo_mode_showroom;

        final MiimoCanPageTable.Miimo infoMode = isShowRoom ? demoModeShowRoom : demoMode;
        final MiimoCanPageTable.Miimo notInfoMode = isShowRoom ? demoMode : demoModeShowRoom;
        map.put(infoMode, isOn ? 1 : 0);

        if (isOn) {
            map.put(notInfoMode, 0);
            map.put(MiimoCanPageTable.DealerSetting.demo_timer_set, 1);
            map.put(MiimoCanPageTable.Miimo.demo_mode_auto, 1);
        } else if (notInfoMode.val == 0) {
            map.put(MiimoCanPageTable.DealerSetting.demo_timer_set, 0);
        }
        return map;
    }
}

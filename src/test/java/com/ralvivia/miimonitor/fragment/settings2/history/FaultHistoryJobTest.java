/*
 * Tests the dealer's fault history on CAN id 0x605. The faults sit in 10-byte slots that run on
 * across consecutive pages, each page carrying 7 data bytes after its page number. openHistory
 * picks History and waitForHistory polls while "Loading data" is shown; row formats a list item as
 * number, date and code. Empty slots are left out of the list.
 */
package com.ralvivia.miimonitor.fragment.settings2.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.customviews.setting.history.CvHistoryListItem;

import org.junit.Test;

/** Settings → History (dealer): the faults the mower holds (CAN id 0x605, 10-byte slots). */
public class FaultHistoryJobTest extends AppTestBase {

    /**
     * Picks History from the settings list and waits for loading to end.
     */
    private void openHistory() {
        phone.pick("f_set_list", "History");
        waitForHistory();
    }

    private void waitForHistory() {
        // Polls at most 20 times at half a second, 10 seconds in all, while the loading text is
        // shown.
        for (int i = 0; i < 20 && phone.screen().contains("Loading data"); i++) {
            phone.waitSeconds(0.5); // 75 pages are read
        }
    }

    private String row(int index) {
        // Casts the list child at index to CvHistoryListItem and joins its number, date and code.
        CvHistoryListItem item = (CvHistoryListItem) ((LinearLayout) phone.find("f_s2h_ll_list")).getChildAt(index);
        return item.no + " | " + item.date + " | " + item.eCode;
    }

    @Test
    public void dealerSeesTheFaultsTheMowerHolds() {
        cloud.addDealer("DE", "D001", "dealer1", "dpass123");
        dealerLoginAndConnect("DE", "D001", "dealer1", "dpass123");
        phone.tap("radio_setting");
        openHistory();
        // With no faults seeded, only the empty-list text is shown.
        assertTrue(phone.find("f_s2h_txt_empty").isShown());
        phone.tap("f_s2h_btn_back");

        // slot 1: once 3A107 on 2025/06/21 14:05; slot 2 empty (0xFF); slot 3: twice 3A136 on 2026/01/02 03:04
        mower.putPage(0x605, 1, new byte[]{1, 1, 0x03, (byte) 0xA1, 0x07, 25, 6, 21});
        // After slot 1's last byte, 0 in the fourth data byte, the 0xFF starts slot 2 and marks it
        // as empty.
        mower.putPage(0x605, 2, new byte[]{2, 14, 5, 0, (byte) 0xFF, 0x03, (byte) 0xA1, 0x08});
        mower.putPage(0x605, 3, new byte[]{3, 25, 7, 1, 8, 0, 0, 2});
        mower.putPage(0x605, 4, new byte[]{4, 0x03, (byte) 0xA1, 0x36, 26, 1, 2, 3});
        mower.putPage(0x605, 5, new byte[]{5, 4, 0, 0, 0, 0, 0, 0});
        openHistory();
        LinearLayout list = (LinearLayout) phone.find("f_s2h_ll_list");
        // Only two rows appear, because the empty slot is skipped; the second row keeps its slot
        // number, 3.
        assertEquals(2, list.getChildCount());
        assertEquals("1 | 2025/06/21 14:05 | 3A107", row(0));
        assertEquals("3 | 2026/01/02 03:04 | 3A136", row(1));

        // the same list from Dealer settings → History
        phone.tap("f_s2h_btn_back");
        phone.pick("f_set_list", "Dealer settings");
        phone.tap("btn_history");
        waitForHistory();
        // Dealer settings → History reads the same slots and shows the same rows.
        assertEquals("3 | 2026/01/02 03:04 | 3A136", row(1));
    }
}

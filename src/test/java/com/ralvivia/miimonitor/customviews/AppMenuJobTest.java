/*
 * The first test picks a favourite character and sees home's status image switch from the formal
 * to the cute drawables. The choice survives a tab change and is preselected when the menu entry
 * is opened again; the test then follows a help link and returns home. The other tests click each
 * owner and dealer menu entry through choose. They compare the recorded Intent's target class, and
 * for some entries one extra, with the screen that entry should open.
 */
package com.ralvivia.miimonitor.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageHelp;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.activity.ActivityManageSchedule;
import com.ralvivia.miimonitor.activity.ActivityManageSetting;
import com.ralvivia.miimonitor.activity.ActivityManageSetting2;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.activity.ActivityRepro;
import com.ralvivia.miimonitor.activity.ActivitySerialCode;
import com.ralvivia.miimonitor.activity.menu.ActivityConnect2Miimo;
import com.ralvivia.miimonitor.activity.menu.ActivityReload;
import com.ralvivia.miimonitor.activity.menu.ActivitySimple;
import com.ralvivia.miimonitor.customviews.home.CvHomeTab;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentTermsWeb;
import com.ralvivia.miimonitor.fragment.menu.FragmentChangeUserInfo;
import com.ralvivia.miimonitor.fragment.menu.FragmentLegalOpenSourceLicenses;
import com.ralvivia.miimonitor.popup.MyExListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppMenuJobTest extends AppTestBase {

    /** The character home shows: the name of the drawable on the status image. */
    private String characterShown() {
        // The status image's tag holds the drawable resource id it shows, so the id's entry name
        // tells which character set is on screen.
        Integer res = (Integer) phone.find("view").getTag();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res);
    }

    @Test
    public void favouriteCharacterIsShownAndKeptAndMenuEntriesOpenTheirScreens() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");
        // The drawable name is the failure message, so a wrong prefix shows what was drawn.
        assertTrue(characterShown(), characterShown().startsWith("mst_formal_"));

        phone.tap("fftb_btn_menu");
        phone.tap("Favourite character");
        phone.pick("spin_favorite", "Cute");
        phone.tap("btn_ok");
        assertTrue(characterShown(), characterShown().startsWith("mst_cute_"));

        phone.tap("radio_schedule");
        phone.tap("radio_home");
        // Leaving home for the schedule tab and coming back keeps the chosen character.
        assertTrue(characterShown(), characterShown().startsWith("mst_cute_"));
        phone.tap("fftb_btn_menu");
        phone.tap("Favourite character");
        assertEquals("Cute", ((Spinner) phone.find("spin_favorite")).getSelectedItem());
        phone.tap("btn_ok");

        phone.tap("fftb_btn_menu");
        phone.tap("Help and links");
        phone.tap("Useful links");
        assertTrue(phone.top() instanceof ActivityManageHelp);
        phone.tap("fftb_btn_menu");
        phone.tap("Home");
        assertTrue(phone.top() instanceof ActivityManageHome);
    }

    // ------------------------------------------------------------------ where each entry leads

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the menu, then the entry (a child row opens its group first); returns the screen asked for. */
    private Intent choose(int group, int child) {
        // The started Intent is read from this activity's shadow, which records its startActivity
        // calls, so it must be the activity that owns the menu.
        Activity screen = phone.top();
        phone.find("fftb_btn_menu").performClick();
        // The menu opens as a popup window; the application's shadow keeps the latest one, whose
        // content holds the expandable list.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ExpandableListView list = content.findViewById(R.id.cv_pas_exlist);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (((MyExListItem) list.getExpandableListAdapter().getGroup(g)).strId != group) {
                continue;
            }
            // The group's own position is clicked unless a matching child replaces it; when child
            // is 0 the loop below never runs.
            long packed = ExpandableListView.getPackedPositionForGroup(g);
            for (int c = 0; child != 0 && c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (((MyExListItem) list.getExpandableListAdapter().getChild(g, c)).strId == child) {
                    // Expanding the group puts its child rows into the flat list that the click
                    // position is taken from.
                    list.expandGroup(g);
                    packed = ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
            int position = list.getFlatListPosition(packed);
            // performItemClick with a null view runs the list's click handling for that flat
            // position, as a tap on the row would.
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
            // getNextStartedActivity returns the oldest recorded start not yet read and removes
            // it, so each call sees only its own entry's Intent, or null if the click started
            // nothing.
            return shadowOf(screen).getNextStartedActivity();
        }
        // Reached only when no group carries the requested string id; the message names the entry
        // by its text.
        throw new AssertionError("no menu entry " + string(group));
    }

    private void assertOpens(Class<?> screen, int group, int child) {
        Intent intent = choose(group, child);
        // The failure message is the entry's label: the child's text when one is given, otherwise
        // the group's.
        assertNotNull(string(child == 0 ? group : child), intent);
        assertEquals(string(child == 0 ? group : child), screen.getName(), intent.getComponent().getClassName());
    }

    private void assertOpens(Class<?> screen, String key, Object value, int group, int child) {
        Intent intent = choose(group, child);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The extra is compared with equals, so boxed ints, the tab enum and class-name strings
        // are all checked the same way.
        assertEquals(string(child == 0 ? group : child), value, intent.getExtras().get(key));
    }

    @Test
    public void everyOwnerMenuEntryAsksForItsScreen() {
        cloud.addUser("owner1", "secret12", SERIAL, "20260101");
        loginAndConnect("owner1", "secret12");

        assertOpens(ActivityConnect2Miimo.class, R.string.label_connect_to_miimo, 0);
        assertOpens(ActivityReload.class, R.string.app_menu_file_reload, 0);
        assertOpens(ActivitySerialCode.class, R.string.app_menu_add_frame_number, 0);
        assertOpens(ActivityManageWizard.class, R.string.label_setup_wizerd, 0);
        // The three help children open the same screen and differ only by SCREEN_ID 0, 1 and 2.
        assertOpens(ActivityManageHelp.class, "SCREEN_ID", 0, R.string.label_help_link, R.string.label_help);
        assertOpens(ActivityManageHelp.class, "SCREEN_ID", 1, R.string.label_help_link, R.string.label_trouble_report);
        assertOpens(ActivityManageHelp.class, "SCREEN_ID", 2, R.string.label_help_link, R.string.label_useful_link);
        assertOpens(ActivityManageHome.class, ActivityManageHome.EXTRA_TARGET_TAB, CvHomeTab.TAB_KIND.TAB_ID_HOME,
                R.string.label_home, 0);
        // Schedule children are not numbered in menu order: weekly carries 4, monthly, seasonal
        // and quiet carry 1, 2 and 3.
        assertOpens(ActivityManageSchedule.class, "SCREEN_ID", 4, R.string.label_schedule, R.string.label_weekly_timer);
        assertOpens(ActivityManageSchedule.class, "SCREEN_ID", 1, R.string.label_schedule, R.string.label_monthly_timer);
        assertOpens(ActivityManageSchedule.class, "SCREEN_ID", 2, R.string.label_schedule, R.string.label_seasonal_timer);
        assertOpens(ActivityManageSchedule.class, "SCREEN_ID", 3, R.string.label_schedule, R.string.label_quiet_timer);
        // These settings entries pass their own string resource id as SCREEN_ID, so one value
        // serves as both the child to click and the expected extra.
        for (int item : new int[]{R.string.label_auto_mode, R.string.label_manual_mode, R.string.label_cutting_height,
                R.string.label_homing_setup, R.string.label_garden_layout, R.string.label_test,
                R.string.label_system_settings}) {
            assertOpens(ActivityManageSetting.class, "SCREEN_ID", item, R.string.label_setting, item);
        }
        assertOpens(ActivityManageWizard.class, R.string.label_setting, R.string.label_setup_wizerd);
        // Save and reset are keyed by their label string ids, unlike the small numbers used for
        // help and schedule.
        assertOpens(ActivityManageSetting2.class, "SCREEN_ID", R.string.label_save, R.string.app_menu_save, R.string.label_save);
        assertOpens(ActivityManageSetting2.class, "SCREEN_ID", R.string.label_reset_setting,
                R.string.app_menu_save, R.string.label_reset_setting);
        // Cutting height is also a top-level group and leads to the same screen and id as its
        // child under settings.
        assertOpens(ActivityManageSetting.class, "SCREEN_ID", R.string.label_cutting_height, R.string.label_cutting_height, 0);
        // ActivitySimple is given the class name of the fragment to show, so the extra is compared
        // with getName.
        assertOpens(ActivitySimple.class, "BUNDLE_KEY_FRAGMENT_PACKAGE_NAME", FragmentChangeUserInfo.class.getName(),
                R.string.app_menu_user_information, 0);
        assertOpens(ActivitySimple.class, "BUNDLE_KEY_FRAGMENT_PACKAGE_NAME", FragmentTermsWeb.class.getName(),
                R.string.app_menu_legal_information, R.string.label_terms_conditions);
        assertOpens(ActivitySimple.class, "BUNDLE_KEY_FRAGMENT_PACKAGE_NAME", FragmentLegalOpenSourceLicenses.class.getName(),
                R.string.app_menu_legal_information, R.string.label_open_software_license);
    }

    @Test
    public void dealerMenuEntriesAskForTheirScreens() {
        cloud.addDealer("DE", "D100", "dealer1", "pass1234");
        // The dealer path goes through the hideout and ends on home before any menu is opened.
        dealerLoginAndConnect("DE", "D100", "dealer1", "pass1234");

        // The firmware update screen is reached both from a top-level entry and from a child under
        // settings.
        assertOpens(ActivityRepro.class, R.string.label_hus, 0);
        assertOpens(ActivityManageSetting.class, "SCREEN_ID", R.string.label_history, R.string.label_setting, R.string.label_history);
        assertOpens(ActivityRepro.class, R.string.label_setting, R.string.label_hus);
        assertOpens(ActivityManageSetting2.class, "SCREEN_ID", R.string.label_dealer_settings,
                R.string.label_setting, R.string.label_dealer_settings);
    }
}

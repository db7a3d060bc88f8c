/*
 * Takes a dealer session to the support screens from two places: the troubleshooting button on the
 * support tab and the Installation item under Support in the home menu. Each time it checks the
 * section MiimoReactModule was given and that a back press returns to the support tab.
 */
package com.ralvivia.miimonitor.react.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.react.modules.MiimoReactModule;

import org.junit.Test;

public class InstallationSupportJobTest extends AppTestBase {

    /**
     * True only when the home activity is on top, the support radio is checked and the
     * troubleshooting button is visible.
     */
    private boolean supportTabShown() {
        return phone.top() instanceof ActivityManageHome
                && ((CompoundButton) phone.find("radio_cutting_or_support")).isChecked()
                && phone.find("btn_troubleshooting").isShown();
    }

    @Test
    public void supportSectionsOpenFromTheTabAndTheMenuAndBackAtTheRootReturnsToTheSupportTab() {
        cloud.addDealer("DE", "D100", "dealer1", "pass1234");
        dealerLoginAndConnect("DE", "D100", "dealer1", "pass1234");

        phone.tap("radio_cutting_or_support");
        phone.tap("btn_troubleshooting");
        assertTrue(phone.top() instanceof InstallationSupportActivity);
        assertEquals(MiimoReactModule.SECTION_TROUBLESHOOTING, MiimoReactModule.getTargetSection());
        // Stack index 0 marks the JS screen as being at its root before the back press.
        MiimoReactModule.setStackIndex(0);
        phone.back();
        assertTrue(supportTabShown());

        phone.tap("radio_home");
        phone.tap("fftb_btn_menu");
        phone.tap("Support");
        phone.tap("Installation");
        assertTrue(phone.top() instanceof InstallationSupportActivity);
        assertEquals(MiimoReactModule.SECTION_INSTALLATION, MiimoReactModule.getTargetSection());
        phone.back();
        assertTrue(supportTabShown());
    }
}

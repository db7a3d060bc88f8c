/*
 * Acts as the support screens' JS against MiimoReactModule during a dealer session. The static
 * getters answer through a Promise, while the instance calls resetMiimo and backToNative change
 * app state. One flow runs from the support tab through the sales and dealer-mode screens and
 * back.
 */
package com.ralvivia.miimonitor.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.facebook.react.bridge.Promise;
import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.react.activity.InstallationSupportActivity;

import org.junit.Test;

/** The support screens' JS calls these: what it gets back, and what its calls do to the app. */
public class MiimoReactModuleTest extends AppTestBase {

    /**
     * Holds the value from the last resolve. Each assertion reads it right after a call, so the
     * test relies on the promise being resolved before that call returns.
     */
    private Object resolved;
    private final Promise promise = new Promise() {
        @Override public void resolve(Object value) { resolved = value; }
        // A rejection fails the test at once instead of leaving an old value in resolved.
        @Override public void reject(String message) { throw new AssertionError(message); }
    };

    @Test
    public void jsGetsTheDealersCountryTheSectionAndTheResetFlagAndGoesBackToTheSupportTab() {
        cloud.addDealer("DE", "D100", "dealer1", "pass1234");
        dealerLoginAndConnect("DE", "D100", "dealer1", "pass1234");
        MiimoReactModule.getCountryCode(promise);
        assertEquals("DE", resolved);
        MiimoReactModule.getCountryId(promise);
        assertEquals("DE", resolved);

        phone.tap("radio_cutting_or_support");
        phone.tap("btn_sales");
        MiimoReactModule.getTargetSection(promise);
        assertEquals(MiimoReactModule.SECTION_SALES, resolved);
        MiimoReactModule.getHasToResetMiimo(promise);
        assertEquals(true, resolved);

        // JS, as the package creates it in the running React context
        MiimoReactModule js = new MiimoReactModule(
                MiimoReactModule.getReactInstanceManager().getCurrentReactContext());
        // Clears the reset flag that opening the sales section set.
        js.resetMiimo();
        MiimoReactModule.getHasToResetMiimo(promise);
        assertEquals(false, resolved);

        // deeper in JS, a back press JS leaves to the app closes the screen
        MiimoReactModule.setStackIndex(2);
        phone.back();
        assertTrue(phone.top() instanceof ActivityManageHome);

        phone.tap("btn_dealer_mode");
        assertTrue(phone.top() instanceof InstallationSupportActivity);
        MiimoReactModule.setPreviousSection(MiimoReactModule.SECTION_DEALER_MODE);
        // With the previous section set, backToNative must return to the home activity on the
        // support tab, clear the target section and leave the previous section blank.
        js.backToNative();
        phone.settle();
        assertTrue(phone.top() instanceof ActivityManageHome);
        assertTrue(((CompoundButton) phone.find("radio_cutting_or_support")).isChecked());
        MiimoReactModule.getTargetSection(promise);
        assertNull(resolved);
        MiimoReactModule.getPreviousSection(promise);
        assertEquals(MiimoReactModule.SECTION_BLANK, resolved);
    }
}

/*
 * Opens the legal texts from the menu in demo mode. The terms page is shown in a web view inside
 * ActivitySimple, with no agree button. The open source licence text includes the Apache licence.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralvivia.miimonitor.AppTestBase;
import com.ralvivia.miimonitor.activity.menu.ActivitySimple;

import org.junit.Test;

public class LegalTextsJobTest extends AppTestBase {

    @Test
    public void menuShowsTheTermsPageAndTheOpenSourceLicences() {
        launch();
        // Demo mode reaches the menu without any account or cloud user.
        phone.tap("btn_demo");

        phone.tap("fftb_btn_menu");
        phone.tap("Legal information");
        phone.tap("Terms and conditions");
        assertTrue(phone.top() instanceof ActivitySimple);
        // The web view is required to have loaded exactly the FragmentTermsWeb.URL_TERMS address.
        assertEquals(FragmentTermsWeb.URL_TERMS, shadowOf((WebView) phone.find("f_tw_webview")).getLastLoadedUrl());
        // Opened from the menu, the terms page offers nothing to agree to, unlike the registration
        // path.
        assertFalse(phone.screen().contains("f_tw_btn_agree"));
        phone.back();

        phone.tap("fftb_btn_menu");
        phone.tap("Legal information");
        phone.tap("Open source licences");
        assertTrue(text("f_loss_txt_licenses").contains("Apache License, Version 2.0"));
    }
}

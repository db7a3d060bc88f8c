/*
 * Bridge between the native app and the support script, keeping navigation state in static fields
 * shared by every module instance and by native callers. The script sets and reads the target and
 * previous section, country code and stack index; the getters answer through promises, while
 * native code reads the fields directly. The class also owns the single React instance manager and
 * root view. startReactInstanceManager must run before startReactRootView, because the root view
 * starts against the stored manager; both are then reused by every activity instance for the life
 * of the process.
 */
package com.ralvivia.miimonitor.react.modules;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.ralvivia.miimonitor.react.activity.InstallationSupportActivity;

import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;

public class MiimoReactModule extends ReactContextBaseJavaModule {

    public final static String SECTION_BLANK = "Blank";
    public final static String SECTION_SALES = "Sales";
    public final static String SECTION_INSTALLATION = "Installation";
    public final static String SECTION_TROUBLESHOOTING = "Troubleshooting";
    public final static String SECTION_DEALER_MODE = "DealerMode";
    public final static String SECTION_CONTACT = "Contact";

    /**
     * Section the script should open. It is SALES until changed and null after backToNative.
     */
    private static String TARGET_SECTION_ID = SECTION_SALES;
    private static int STACK_INDEX;
    private static String PREVIOUS_SECTION_ID;
    private static String countryCode;

    /**
     * Public so native code can set it; the script reads it with getHasToResetMiimo and clears it
     * with resetMiimo.
     */
    public static boolean HAS_TO_RESET_MIIMO;

    private static ReactInstanceManager mReactInstanceManager;
    private static ReactRootView mReactRootView;
    private final ReactApplicationContext mReactApplicationContext;

    public MiimoReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactApplicationContext = reactContext;
    }

    @ReactMethod
    public static void setTargetSection(String id) {
        TARGET_SECTION_ID = id;
    }

    @ReactMethod
    public static void getTargetSection(Promise promise) {
        try {
            // Resolves with the current value, which is null until setTargetSection is called with
            // a value.
            promise.resolve(TARGET_SECTION_ID);
        } catch (Exception e) {
            promise.reject(TARGET_SECTION_ID);
        }
    }

    public static String getTargetSection() {
        return TARGET_SECTION_ID;
    }

    @ReactMethod
    public static void setPreviousSection(String id) {
        PREVIOUS_SECTION_ID = id;
    }

    @ReactMethod
    public static void getPreviousSection(Promise promise) {
        try {
            // Resolves null until setPreviousSection is called; backToNative sets it to
            // SECTION_BLANK.
            promise.resolve(PREVIOUS_SECTION_ID);
        } catch (Exception e) {
            promise.reject(PREVIOUS_SECTION_ID);
        }
    }

    @ReactMethod
    public static void setCountryCode(String code) {
        countryCode = code;
    }

    @ReactMethod
    public static void getCountryCode(Promise promise) {
        try {
            promise.resolve(countryCode);
        } catch (Exception e) {
            promise.reject(countryCode);
        }
    }

    @ReactMethod
    public static void getCountryId(Promise promise) {
        // Alias of getCountryCode: both resolve the same stored code.
        getCountryCode(promise);
    }

    @ReactMethod
    public static void setStackIndex(int index) {
        // Read by InstallationSupportActivity when React leaves a back press unhandled; any value
        // above 0 makes it use ordinary back handling.
        STACK_INDEX = index;
    }

    public static int getStackIndex() {
        return STACK_INDEX;
    }

    @ReactMethod
    public void backToNative() {
        // Assumes the current activity is the InstallationSupportActivity hosting the script.
        InstallationSupportActivity activity = (InstallationSupportActivity)mReactApplicationContext.getCurrentActivity();
        // Resets navigation state before leaving, so the next time the script asks it gets a null
        // target and SECTION_BLANK as the previous section.
        MiimoReactModule.setTargetSection(null);
        MiimoReactModule.setPreviousSection(MiimoReactModule.SECTION_BLANK);
        activity.backToNative();
    }

    @ReactMethod
    public static void getHasToResetMiimo(Promise promise) {
        try {
            // Resolves with the boolean flag, which starts out false.
            promise.resolve(HAS_TO_RESET_MIIMO);
        } catch (Exception e) {
            promise.reject("HAS_TO_RESET_MIIMO error");
        }
    }

    @ReactMethod
    public void resetMiimo() {
        HAS_TO_RESET_MIIMO = false;
    }

    @Override
    public String getName() {
        return "MiimoReactModule";
    }

    public static ReactInstanceManager startReactInstanceManager(Application application) {
        // Built only once per process; later calls return the same manager even if they pass a
        // different Application.
        if (mReactInstanceManager == null) {
            mReactInstanceManager = ReactInstanceManager.builder()
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index")
                    .setApplication(application)
                    .addPackage(new MainReactPackage())
                    .addPackage(new RNI18nPackage())
                    .addPackage(new LinearGradientPackage())
                    .addPackage(new RNFirebasePackage())
                    .addPackage(new RNFirebaseAnalyticsPackage())
                    .addPackage(new MiimoReactPackage())
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                    .build();
            // Begins creating the React context in the background; a root view started afterward
            // attaches once that context is ready.
            mReactInstanceManager.createReactContextInBackground();
        }
        return mReactInstanceManager;
    }

    public static ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public static ReactRootView startReactRootView(Context context) {
        if (mReactRootView == null) {
            // Created with the first caller's context and reused afterward, so the view outlives
            // the activity that made it. Callers must remove it from its old parent before adding
            // it elsewhere.
            mReactRootView = new ReactRootView(context);
            // Uses the stored manager, so startReactInstanceManager must have run first. The
            // string is the name under which the script registers its root component.
            mReactRootView.startReactApplication(mReactInstanceManager, "HondaMiiMonitorSupportFeatures", null);
            mReactRootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mReactRootView.setBackgroundColor(Color.parseColor("#F3F3E4"));
        }
        return mReactRootView;
    }

    public static ReactRootView getReactRootView() {
        return mReactRootView;
    }
}

/*
 * Static helpers that build explicit intents and start activities from an Activity or Fragment.
 * The transActivity variants start a class with optional extras. The reloadActivity variants start
 * ActivityReload without animation, for a result under REQUEST_CODE_RELOAD_ACTIVITY, so the caller
 * can tell the reload apart in onActivityResult. startDemoActivity switches the global state to
 * demo mode before opening the main screen.
 */
package com.ralvivia.miimonitor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.ralvivia.miimonitor.activity.Main2Activity;
import com.ralvivia.miimonitor.activity.menu.ActivityReload;
import com.ralvivia.miimonitor.cloud.MyCloudService;
import com.ralvivia.miimonitor.common.GlobalContainer;

@SuppressWarnings({"CyclicClassDependency"})
public class UtilActivityTrans {

    // Request code shared by every reloadActivity overload. The two dealer codes below are not
    // used in this class.
    public static final int REQUEST_CODE_RELOAD_ACTIVITY = 25677;
    public static final int REQUEST_CODE_DEALER_HIDEOUT = 25300;
    public static final int REQUEST_CODE_DEALER_HIDEOUT_REPRO = 25301;

    public static void transActivity(Activity context, Class<?> clazz, String key, int value) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    public static void transActivity(Activity context, Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public static void transActivityForResult(Activity context, Class<?> clazz, Bundle extras, int requestCode) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivityForResult(intent, requestCode);
    }

    // The context is cast to Activity, so a non-Activity Context such as the application context
    // throws ClassCastException.
    public static void transActivity(Context context, Class<?> clazz) {
        transActivity((Activity) context, clazz, null);
    }

    public static void reloadActivity(Context context) {
        // A non-Activity context is ignored without error, unlike the transActivity overload
        // above.
        if (context instanceof Activity) {
            reloadActivity((Activity) context);
        }
    }

    public static void reloadActivity(Activity activity) {
        Intent intent = new Intent(activity, ActivityReload.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, REQUEST_CODE_RELOAD_ACTIVITY);
    }

    public static void reloadActivity(@NonNull Fragment fragment) {
        // A detached fragment has no activity to build the intent from, so the reload is dropped;
        // otherwise the result goes to the fragment's onActivityResult.
        if (fragment.getActivity() == null)
            return;

        Intent intent = new Intent(fragment.getActivity(), ActivityReload.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivityForResult(intent, REQUEST_CODE_RELOAD_ACTIVITY);
    }

    public static void reloadActivity(Activity activity, @NonNull Bundle bundle) {
        Intent intent = new Intent(activity, ActivityReload.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE_RELOAD_ACTIVITY);
    }

    // The result is delivered to the fragment rather than to its activity.
    public static void reloadActivity(Fragment fragment, @NonNull Bundle bundle) {
        Intent intent = new Intent(fragment.getActivity(), ActivityReload.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE_RELOAD_ACTIVITY);
    }

    // デモ起動
    public static void startDemoActivity(Context context) {
        // The state and dealer flag are set synchronously before the start call, so the globals
        // already read demo mode when Main2Activity is created.
        UtilAppli.setAppliState(GlobalContainer.AppliState.DEMO, context);
        UtilAppli.setIsDealer(context, false);
        MyCloudService.OnClearToken.post();
        context.startActivity(new Intent(context, Main2Activity.class));
    }
}

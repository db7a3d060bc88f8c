/* Stand-in for the React Native runtime (not served by any registry here, and a whole JS engine
 * with native UI that cannot run on the JVM): only the members the app calls, doing no more
 * than letting the app's own code run. */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        setCurrentActivity(reactApplicationContext.getCurrentActivity());
    }
}

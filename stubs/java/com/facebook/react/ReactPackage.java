/* Stand-in for the React Native runtime (not served by any registry here, and a whole JS engine
 * with native UI that cannot run on the JVM): only the members the app calls, doing no more
 * than letting the app's own code run. */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}

package com.ralvivia.miimonitor.react.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own React package: the native module and the two native views used by the support
 * screens. Added to the instance manager by MiimoReactModule.startReactInstanceManager.
 */
public class MiimoReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // JS reaches it as NativeModules.MiimoReactModule.
        modules.add(new MiimoReactModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        // JS names "HeaderView" and "FooterView".
        managers.add(new HeaderViewManager());
        managers.add(new FooterViewManager());
        return managers;
    }
}

/*
 * Exposes HeaderView to React under the name HeaderView and builds a new instance for each
 * element. Each build needs an InstallationSupportActivity to exist at that moment.
 */
package com.ralvivia.miimonitor.react.modules;

import android.annotation.SuppressLint;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.ralvivia.miimonitor.react.customviews.HeaderView;

public class HeaderViewManager extends SimpleViewManager<HeaderView> {

    public static final String REACT_CLASS = "HeaderView";

    @Override
    @SuppressLint("ResourceType")
    protected HeaderView createViewInstance(ThemedReactContext reactContext) {
        return new HeaderView(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}

/*
 * Registers FooterView as a native component for React and creates a new view for each use. The
 * script refers to it by the name getName returns, so changing that name breaks the reference.
 */
package com.ralvivia.miimonitor.react.modules;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.ralvivia.miimonitor.react.customviews.FooterView;

public class FooterViewManager extends SimpleViewManager<FooterView> {

    public static final String REACT_CLASS = "FooterView";

    @Override
    protected FooterView createViewInstance(ThemedReactContext reactContext) {
        return new FooterView(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}

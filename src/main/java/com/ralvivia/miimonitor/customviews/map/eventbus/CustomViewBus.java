/*
 * Keeps one static Otto Bus, returned by get(), that all callers share for posting and
 * subscribing.
 */
package com.ralvivia.miimonitor.customviews.map.eventbus;

import com.squareup.otto.Bus;

/**
 * カスタムビューのイベントバス
 */
public class CustomViewBus {

    private static final Bus BUS = new Bus();

    public static Bus get() { return BUS; }
}

/*
 * Checks that FactoryResetManager ends a run only on the reply it waits for. The manager listens
 * on MiimoBus after registerBus, and this test subscribes on CustomViewBus, where OnFactoryReset
 * arrives. A D3 reply flagged as failed is posted while the reset still waits for its first D2
 * reply, and no result may appear.
 */
package com.ralvivia.miimonitor.fragment.settings2.reset;

import static org.junit.Assert.assertEquals;

import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.FakeMower;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Which replies on the mower's bus end a factory reset run. */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetManagerTest {

    /**
     * Holds isSuccess of every OnFactoryReset received; an empty list means the run was never
     * ended, neither as success nor as failure.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Subscribe
    public void onFactoryReset(FactoryResetManager.OnFactoryReset event) {
        results.add(event.isSuccess);
    }

    @Test
    public void aFailedReplyToAnotherCommandDoesNotFailTheReset() {
        FactoryResetManager manager = new FactoryResetManager();
        // Both subscriptions are made before request, so any event caused by the posted reply is
        // caught.
        manager.registerBus();
        CustomViewBus.get().register(this);
        manager.request();

        // A D3 status reply whose head reports FAILED, while the reset waits for its first D2.
        MiimoBus.get().post(FakeMower.okEvent(MiimoRequest.request0xd3(false, false),
                new byte[]{0x02, 0, 13, (byte) 0xD3, 0x06, 0, 1, 2, 0, 0x43, 0, 0, 0, 0, 0, 0x03}));

        // Unsubscribing before the assert keeps these subscribers off the shared buses for other
        // tests.
        manager.unregisterBus();
        CustomViewBus.get().unregister(this);
        assertEquals(new ArrayList<Boolean>(), results);
    }
}

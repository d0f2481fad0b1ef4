/*
 * Checks that ExpandBCReceiver passes expand commands to its ExpandListener only when the intent
 * carries that listener's view id. Intents come from the receiver's create*Intent factories, are
 * tagged with AbstractBCReceiver.withViewId and go straight to onReceive in order. The listener
 * records what it hears in a list, and the single assertion at the end compares that list.
 */
package com.ixridor.sdk.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixridor.sdk.network.entities.ExpandType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandBCReceiverTest {

    @Test
    public void onlyCommandsForTheListenersViewReachIt() {
        // Filled in call order, so the final assertion checks both which callbacks fired and their
        // sequence.
        final List<String> heard = new ArrayList<>();
        ExpandBCReceiver receiver = new ExpandBCReceiver(new ExpandListener() {
            @Override
            public String getViewId() {
                // Only intents tagged with this id should reach the callbacks below.
                return "v1";
            }

            @Override
            public void onExpandStarted() {
                heard.add("start");
            }

            @Override
            public void onClick() {
                heard.add("click");
            }

            @Override
            public void onExpandFinished(ExpandType type) {
                heard.add("finish " + type);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        receiver.onReceive(context, AbstractBCReceiver.withViewId("v1", ExpandBCReceiver.createStartIntent(ExpandType.ONE_PART)));
        receiver.onReceive(context, AbstractBCReceiver.withViewId("v1", ExpandBCReceiver.createClickIntent()));
        // None of this listener's callbacks records a left command, so nothing is expected from
        // it.
        receiver.onReceive(context, AbstractBCReceiver.withViewId("v1", ExpandBCReceiver.createLeftIntent()));
        receiver.onReceive(context, AbstractBCReceiver.withViewId("v1", ExpandBCReceiver.createFinishIntent(ExpandType.TWO_PART)));
        // Tagged for another view, so this ONE_PART finish must not show up.
        receiver.onReceive(context, AbstractBCReceiver.withViewId("v2", ExpandBCReceiver.createFinishIntent(ExpandType.ONE_PART)));
        // With no view id at all, this click must also be dropped, which is why only one click is
        // expected.
        receiver.onReceive(context, ExpandBCReceiver.createClickIntent());
        // The finish from the v1 intent is recorded with the enum's name, TWO_PART.
        assertEquals(Arrays.asList("start", "click", "finish TWO_PART"), heard);
    }
}

package com.dralatix.conference.start;

import com.dralatix.host.AppHost;
import com.dralatix.snap.SnapMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesTheContainerScreen() {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        assertTrue(host.describe(), host.top() instanceof SnapMainFragmentActivity);
    }

    @Test
    public void stepsAreOrderedFoundByNameAndOnlyBacktracked() {
        AppStartupFlowActivity flow = Robolectric.buildActivity(AppStartupFlowActivity.class).create().get();
        int container = flow.getStartupEventPositionByName("goToContainer");
        int login = flow.getStartupEventPositionByName("showQuickEventLogin");
        // purge and the archived check run before the container, the event login after it
        assertTrue(container >= 2);
        assertTrue(login > container);
        assertEquals(-1, flow.getStartupEventPositionByName("noSuchStep"));
        try {
            flow.backtrackStartupEventToPosition(login);
            fail("a forward move must be refused");
        } catch (IllegalArgumentException expected) {
        }
        flow.backtrackStartupEventToPosition(0);
    }
}

package com.dralatix.webservice;

import com.dralatix.conference.surveys.service.SurveysNetworkHelperImpl;
import com.dralatix.core.networking.NetworkTrustedDomainManagerImpl;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineRequestCacheTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aSurveySubmittedWhileTheServerIsDownIsSentByTheNextUpdate() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        QMQuickEvent event = ((QMActionBarFragmentActivity) host.top()).getQMQuickEvent();
        WebServiceCacheManagerImpl cache = new WebServiceCacheManagerImpl(new NetworkTrustedDomainManagerImpl(event.getTrustedDomains()));
        server.get().stop();

        SurveysNetworkHelperImpl surveys = new SurveysNetworkHelperImpl(event, RuntimeEnvironment.getApplication());
        event.inject(surveys);
        AtomicReference<Exception> failure = new AtomicReference<>();
        ArrayList<ArrayList<String>> answers = new ArrayList<>();
        // Each answer is a pair of question id and answer id, here q-1 and a-1.
        answers.add(new ArrayList<>(Arrays.asList("q-1", "a-1")));
        // Only the callback's error is kept, and the wait below needs it to be non-null, so the
        // submit must fail.
        surveys.submitSurvey((sent, e) -> failure.set(e), "ss-1", answers, null);
        host.waitUntil("the failed submit", () -> failure.get() != null);
        assertEquals(1, cache.getCachedRequests().size());
        assertEquals("submitSurvey", cache.getCachedRequests().get(0).getMethod());

        server.get().restart();
        event.getDataUpdateManager().triggerUpdate();
        host.waitUntil("the resent survey", () -> server.get().getStore()
                .getRecords("surveys", 0, Collections.singletonMap("surveySessionId", "ss-1")).size() == 1);
        host.waitUntil("the emptied cache", () -> cache.getCachedRequests().isEmpty());
        // get(0) on the unfiltered list relies on the ss-1 survey being the only survey record
        // held by the store.
        assertTrue(server.get().getStore().getRecords("surveys", 0, Collections.emptyMap()).get(0).toString().contains("a-1"));
    }
}

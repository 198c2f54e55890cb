/*
 * Robolectric tests that drive the survey and quiz screens as the attendee signed in by
 * Journeys.openDevConfAsAlice, with the StandInServer rule as the backend. Each test taps and
 * types through AppHost. It then checks the screen text from describe(), the records the server
 * stored under "surveys", and the local CompletedSurveys row read by completed().
 * answerKeynoteSurvey answers every keynote question, so the submitting tests get past the
 * required-answer check.
 */
package com.dralatix.conference.surveys;

import android.database.Cursor;

import com.dralatix.conference13.R;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManagerImpl;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** The state ("sent" | "pending") and score of the session's CompletedSurveys row; "" when none. */
    private static String completed(String surveySessionId) {
        // Reads the app's local database for event1 in en_US and matches the session id with
        // qmActive "1", so only active rows count.
        Cursor cursor = new QMDatabaseQuery(QMDatabaseManagerImpl.getInstance(RuntimeEnvironment.getApplication()),
                new QMDBContext("event1", "en_US"), "UserInfoDB")
                .setSelect("state", "score").setFrom("CompletedSurveys")
                .setWhereClause("surveySessionId", surveySessionId).setWhereClause("qmActive", "1").execute();
        // Uses the first row only: the state, then a space and the score rounded to a whole number
        // when the score is not null, so a quiz reads "sent 33" and a plain survey reads "sent".
        String result = cursor.getCount() == 0 ? "" : cursor.getString(0) + (cursor.isNull(1) ? "" : " " + Math.round(cursor.getDouble(1)));
        cursor.close();
        return result;
    }

    /**
     * Answers one single choice, two options of the multi-select confirmed with OK, and a
     * free-text answer confirmed with OK.
     */
    private static void answerKeynoteSurvey(AppHost host) {
        host.tap("How was the keynote?");
        host.tap("Great");
        host.tap("Which topics interest you?");
        host.tap("Mobile");
        host.tap("Security");
        host.tap("OK");
        host.tap("Any comments?");
        host.type("Enter your answer", "More demos please");
        host.tap("OK");
    }

    @Test
    public void surveyIsTakenAndStoredByTheServer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Surveys");
        assertTrue(host.describe(), host.describe().contains("Keynote feedback, Thu, Jun 10, 2027 9:00 AM - 10:00 AM, Opening keynote"));
        host.tap("Keynote feedback");
        // Submitting with nothing answered must raise the required-questions alert, which OK
        // dismisses.
        host.tap("Submit");
        assertTrue(host.describe(), host.describe().contains("Attention, Please answer all required questions."));
        host.tap("OK");
        answerKeynoteSurvey(host);
        assertTrue(host.describe(), host.describe().contains("Great, Which topics interest you?, Mobile\nSecurity, Any comments?, More demos please"));
        host.tap("Submit");
        host.tap("Submit");
        // Everything from the "seq" field on is cut before comparing, so the server-assigned
        // sequence has no effect. Each chosen option is its own [question, answer] pair, so q-2
        // appears twice, and the free-text answer carries the typed text.
        assertEquals("[{\"appId\":\"event1\",\"attendeeId\":\"att-1\",\"surveySessionId\":\"ss-1\",\"answers\":[[\"q-1\",\"a-1\"],[\"q-2\",\"a-4\"],[\"q-2\",\"a-6\"],[\"q-3\",\"More demos please\"]]",
                server.get().getStore().getRecords("surveys", 0, Collections.<String, String>emptyMap()).toString().replaceAll(",\"seq.*", ""));
        assertEquals("sent", completed("ss-1"));
        assertTrue(host.describe(), host.top() instanceof com.dralatix.conference.surveys.view.SurveyQuizPagerActivity);
    }

    @Test
    public void answersAreKeptWhenLeftAndResumed() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Surveys");
        host.tap("Keynote feedback");
        host.tap("How was the keynote?");
        host.tap("Fine");
        // The note-event button opens the linked session; after back the earlier "Fine" answer
        // must still be shown, and no CompletedSurveys row exists because nothing was submitted.
        host.top().findViewById(R.id.noteEventImageView).performClick();
        host.settle();
        assertTrue(host.describe(), host.describe().contains("Opening keynote"));
        host.back();
        assertTrue(host.describe(), host.describe().contains("How was the keynote?, Fine, Which topics"));
        assertEquals("", completed("ss-1"));
    }

    @Test
    public void quizScoreMarksEachAnswerAlsoWithASkippedQuestion() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Surveys");
        host.tap("Quizzes");
        host.tap("Android basics quiz");
        // Only the first answer is correct, Servlet makes the second wrong, and the bonus is
        // skipped, so 1 of 3 gives 33%, stored as 33.
        host.tap("Which year did Android 1.0 ship?");
        host.tap("2008");
        host.tap("Which are Android components?");
        host.tap("Activity");
        host.tap("Servlet");
        host.tap("OK");
        host.tap("Submit");
        host.tap("Submit");
        assertTrue(host.describe(), host.describe().contains("Android basics quiz, You scored, 33%, Which year did Android 1.0 ship?, Correct, Android 1.0 shipped in 2008., "
                + "Which are Android components?, Incorrect, Activities and services are components; servlets are not., "
                + "Bonus: which language came first on Android?, Incorrect, Java came first."));
        assertEquals("sent 33", completed("ss-2"));
        host.back();
        assertTrue(host.describe(), host.describe().contains("Android basics quiz, Fri, Jun 11, 2027 1:30 PM - 4:00 PM, Offline-first workshop, 33%"));
    }

    @Test
    public void offlineSubmitIsSentWhenTheServerIsBack() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Surveys");
        host.tap("Keynote feedback");
        answerKeynoteSurvey(host);
        // With the server stopped the upload fails, so the answers are kept as "pending" and a
        // toast promises to send them later.
        server.get().stop();
        host.tap("Submit");
        host.tap("Submit");
        assertEquals("Your message could not be sent now; it will be sent when you are online.", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", completed("ss-1"));
        server.get().restart();
        // A data update after the restart sends the cached submit; exactly one server record shows
        // it was uploaded once.
        QMMultiEventManagerImpl.getInstance().getCurrentQuickEvent().getDataUpdateManager().triggerUpdate();
        host.waitUntil("the cached submit", () -> completed("ss-1").equals("sent"));
        assertEquals(1, server.get().getStore().getRecords("surveys", 0, Collections.<String, String>emptyMap()).size());
    }

    @Test
    public void eventAndExhibitorListTheirSurveys() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Agenda");
        host.tap("Opening keynote");
        assertTrue(host.describe(), host.describe().contains("Surveys"));
        host.tap("Surveys");
        host.tap("Keynote feedback");
        assertTrue(host.describe(), host.top() instanceof com.dralatix.conference.surveys.view.details.SurveyDetailsActivity);
        host.back();
        host.back();
        host.back();
        host.tap("Exhibitors");
        host.tap("DeviceLab");
        assertTrue(host.describe(), host.describe().contains("Surveys, DeviceLab booth survey"));
        host.tap("DeviceLab booth survey");
        assertTrue(host.describe(), host.describe().contains("DeviceLab booth survey, Would you visit us again?"));
    }
}

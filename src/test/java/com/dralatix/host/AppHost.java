package com.dralatix.host;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.webkit.WebView;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.webservice.WebServiceCacheManagerImpl;
import com.dralatix.webservice.WebserviceCacheDBManagerImpl;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: keeps the activity stack that Android's
 * activity manager would keep, starts the activities the app asks for, delivers results back, and
 * lets a caller tap views and read the visible screen, with the toasts, notifications and intents
 * to other apps that came with it. The device is a phone with a camera; pushes reach the app as
 * GCM delivers them.
 */
public final class AppHost {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** How far a step lets the clock run on for delayed work (a debounced search, a tap's confirmation). */
    private static final long MOMENT_MILLIS = 1000;
    /** Background work still running after this long fails the step. */
    private static final long BUSY_LIMIT_MILLIS = 60000;

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final List<Intent> outsideIntents = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private int broadcastsDelivered;
    /** The looper messages pending when the last settle ended. */
    private Map<Message, Long> scheduled = new IdentityHashMap<>();
    private long momentEnds;
    private int toastsReported;
    private int intentsReported;
    private final Map<String, String> notificationsReported = new HashMap<>();

    private static final List<AppHost> OPEN = new ArrayList<>();

    public AppHost() {
        OPEN.add(this);
        // a phone with a camera: screens offer "Scan QR code"
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // touched by a finger: windows are in touch mode, where keys do not move the focus
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    /**
     * Ends every activity and service the hosts of a test left running, as the end of the process
     * would, so that nothing of one test stays subscribed to the app's event bus in the next. The
     * process-wide bus (the events' components stay on it) and the request cache's database handle
     * (still on the ended test's file) go with the process: the next test starts them anew.
     */
    public static void closeAll() {
        for (AppHost host : OPEN) {
            boolean top = true;
            while (!host.stack.isEmpty()) {
                ActivityController<? extends Activity> controller = host.stack.pop().controller;
                try {
                    // only the top activity is still resumed; the ones below it are stopped
                    (top ? controller.pause().stop() : controller).destroy();
                } catch (RuntimeException e) {
                    // already destroyed
                }
                top = false;
            }
            for (ServiceController<? extends Service> service : host.services.values()) {
                try {
                    service.destroy();
                } catch (RuntimeException e) {
                    // already destroyed
                }
            }
        }
        OPEN.clear();
        ReflectionHelpers.setStaticField(QMEventBus.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WebServiceCacheManagerImpl.class, "cacheDatabase", null);
        ReflectionHelpers.setStaticField(WebserviceCacheDBManagerImpl.class, "cacheDatabase", null);
    }

    public Activity launch(Class<? extends Activity> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(
                RuntimeEnvironment.getApplication(), cls.getName());
        stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), -1));
        settle();
        return top();
    }

    /** The activity intents the app handed to other apps (hosts outside it, stand-ins too), oldest first. */
    public List<Intent> outsideIntents() {
        return outsideIntents;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /**
     * Runs the main looper, starts the activities and services the app asks for and follows
     * finishes, until the app's background work has ended: no thread of the app at work (pools,
     * AsyncTasks, loopers, timers, its own threads) and no delayed looper message, scheduled
     * since the last settle, due within a moment of the start (the clock is advanced to each, as
     * Robolectric's paused clock needs; work scheduled earlier, such as a rotation or a library's
     * heartbeat, waits for its time). Twice quiet in a row ends it: work handed from one thread to
     * another is seen.
     */
    public void settle() {
        long until = SystemClock.uptimeMillis() + MOMENT_MILLIS;
        momentEnds = System.currentTimeMillis() + MOMENT_MILLIS;
        long deadline = System.currentTimeMillis() + BUSY_LIMIT_MILLIS;
        int quiet = 0;
        while (quiet < 2) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Background work did not end: " + busyThreads() + " on " + describe());
            }
            if (step()) {
                quiet = 0;
            } else if (!busyThreads().isEmpty()) {
                quiet = 0;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            } else if (quiet == 1 && advanceClock(until)) {
                quiet = 0;
            } else {
                quiet++;
            }
        }
        scheduled = pendingMessages();
    }

    /** Advances the clock to the next delayed message scheduled since the last settle, if due by the given uptime. */
    private boolean advanceClock(long until) {
        long next = Long.MAX_VALUE;
        for (Map.Entry<Message, Long> pending : pendingMessages().entrySet()) {
            if (!pending.getValue().equals(scheduled.get(pending.getKey()))) {
                next = Math.min(next, pending.getValue());
            }
        }
        if (next > until) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
        return true;
    }

    /** The messages waiting in the loopers' queues, with their times (a recycled message comes back with another time). */
    private static Map<Message, Long> pendingMessages() {
        Map<Message, Long> pending = new IdentityHashMap<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            synchronized (looper.getQueue()) {
                for (Message m = ReflectionHelpers.getField(looper.getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                    pending.put(m, m.getWhen());
                }
            }
        }
        return pending;
    }

    /**
     * The names of the app's threads at work: pool workers running a task, loopers with a message
     * due or handling one, timers with a task scheduled, and its other (non-daemon) threads. Not
     * the host's, the stand-in servers' or OkHttp's keep-alive of idle connections. While the
     * stand-in server holds a transfer (EventServer.holdPackages), blocked threads are waited for
     * a moment only (a poll of the download's progress), then wait for it.
     */
    private List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        List<String> waiting = new ArrayList<>();
        boolean held = false;
        Thread current = Thread.currentThread();
        Map<Thread, Looper> loopers = new HashMap<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            loopers.put(looper.getThread(), looper);
        }
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            String stack = Arrays.toString(entry.getValue());
            held |= stack.contains("standin.server.EventServer.") && stack.contains("CountDownLatch.await");
            if (thread == current || thread.getThreadGroup() != current.getThreadGroup() || stack.contains("standin.")
                    || stack.contains("sun.net.httpserver.") || stack.contains("okhttp.ConnectionPool")) {
                continue;
            }
            Looper looper = loopers.get(thread);
            boolean working;
            if (stack.contains("ThreadPoolExecutor.runWorker")) {
                working = !stack.contains("ThreadPoolExecutor.getTask");
            } else if (looper != null) {
                working = !stack.contains("MessageQueue.nativePollOnce") || !looper.getQueue().isIdle();
            } else if (thread.getClass().getName().equals("java.util.TimerThread")) {
                working = !thread.isDaemon() && thread.getState() != Thread.State.WAITING;
            } else {
                working = !thread.isDaemon();
            }
            if (working) {
                boolean blocked = thread.getState() != Thread.State.RUNNABLE || stack.contains("SocketInputStream.read");
                (blocked ? waiting : busy).add(thread.getName());
            }
        }
        if (!held || System.currentTimeMillis() < momentEnds) {
            busy.addAll(waiting);
        }
        return busy;
    }

    /** Settles until the condition holds; fails after the timeout. */
    public void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        settle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what + " on " + describe());
            }
            Thread.sleep(20);
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private boolean step() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        if (deliverToManifestReceivers(app)) {
            return true;
        }
        Intent service = app.getNextStartedService();
        if (service != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                    controller = Robolectric.buildService(cls, service).create();
                    services.put(cls, controller);
                }
                controller.withIntent(service).startCommand(0, ++startId);
            } catch (ClassNotFoundException | NullPointerException e) {
                // a service of another app: the intent is the result
            }
            return true;
        }
        // Robolectric hands out the most recent start first: the ones started since the last
        // step are taken in the order the app started them
        Deque<Intent> started = new ArrayDeque<>();
        Deque<Integer> requestCodes = new ArrayDeque<>();
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            ShadowActivity.IntentForResult forResult = app.peekNextStartedActivityForResult();
            boolean isForResult = forResult != null && forResult.intent == intent;
            requestCodes.push(isForResult ? app.getNextStartedActivityForResult().requestCode : -1);
            started.push(intent);
        }
        boolean startedAny = !started.isEmpty();
        while (!started.isEmpty()) {
            startActivity(started.pop(), requestCodes.pop());
        }
        if (startedAny) {
            return true;
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            Entry done = stack.pop();
            reportTopActivity(stack.isEmpty() ? null : stack.peek().controller.get().getComponentName());
            ShadowActivity shadow = shadowOf(done.controller.get());
            int resultCode = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Entry caller = stack.peek();
                // as Android does: restarted (onRestart, onStart), then the result, then onResume
                caller.controller.restart();
                if (done.requestCode >= 0) {
                    shadowOf(caller.controller.get()).callOnActivityResult(done.requestCode, resultCode, data);
                }
                caller.controller.resume();
            }
            return true;
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent next, int requestCode) {
        Class<? extends Activity> cls;
        try {
            if (next.getComponent() == null) {
                // an implicit intent: the activity the package manager resolves it to (a registered stand-in)
                next.setComponent(next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
                if (next.getComponent().getClassName().startsWith(AppHost.class.getPackage().getName() + ".")) {
                    outsideIntents.add(next); // handed to another app all the same
                }
            }
            cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        } catch (Exception e) {
            outsideIntents.add(next);
            return; // another app's activity (a host outside this app): the intent is the result
        }
        if (!stack.isEmpty() && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            clearTo(cls);
        }
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        reportTopActivity(next.getComponent());
        stack.push(new Entry(Robolectric.buildActivity(cls, next).setup(), requestCode));
    }

    /**
     * Android delivers a broadcast to the receivers the manifest declares for it; Robolectric only
     * to registered ones: the host hands each new broadcast to the manifest's receivers.
     */
    private boolean deliverToManifestReceivers(ShadowApplication app) {
        List<Intent> sent = app.getBroadcastIntents();
        boolean delivered = false;
        while (broadcastsDelivered < sent.size()) {
            Intent intent = sent.get(broadcastsDelivered++);
            for (android.content.pm.ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0)) {
                try {
                    ((android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance())
                            .onReceive(RuntimeEnvironment.getApplication(), intent);
                    delivered = true;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return delivered;
    }

    /** The running task the activity manager reports: this app's, with the activity on top. */
    private static void reportTopActivity(android.content.ComponentName top) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(top == null ? new ArrayList<android.app.ActivityManager.RunningTaskInfo>() : java.util.Collections.singletonList(task));
    }

    private void clearTo(Class<? extends Activity> cls) {
        for (Entry e : stack) {
            if (e.controller.get().getClass() == cls) {
                while (stack.peek() != e) {
                    stack.pop().controller.pause().stop().destroy();
                }
                stack.pop().controller.pause().stop().destroy();
                return;
            }
        }
    }

    /** Presses the back key: the dialog on top gets it, else the activity (its key handling, then onBackPressed). */
    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /** Presses a hardware key (down, then up) on the window on top (a dialog, else the activity), as the device delivers it to its decor view. */
    public void key(int keyCode) {
        View window = root();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /** Taps the screen at the window's pixel (x, y): the view under it gets the touch, as a finger's. */
    public void tapAt(float x, float y) {
        View window = root();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Taps the first visible view whose text or content description is the given one (in the
     * dialog on top, if any).
     */
    public void tap(String text) {
        View view = find(root(), text, true);
        if (view == null) {
            view = find(root(), text);
        }
        if (view == null) {
            view = findInPopup(text);
        }
        if (view == null) {
            throw new AssertionError("No visible view with text \"" + text + "\" on " + describe());
        }
        View v = view;
        while (v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (v.isClickable()) {
                break;
            }
            v = parent;
        }
        v.performClick();
        settle();
    }

    /** The view with the text in a popup window (a popup menu or drop-down) over the screen. */
    private View findInPopup(String text) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(top().getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = views.get(i).getClass().getName().contains("Popup") ? find(views.get(i), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Long-presses the list row (or long-clickable view) that shows the given text: its own
     * listener, else the list's item long-click listener, else its context menu, as Android does.
     */
    public void longTap(String text) {
        View view = find(root(), text);
        while (view != null && !(view.getParent() instanceof AdapterView) && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("No list row showing \"" + text + "\" on " + describe());
        }
        view.performLongClick();
        settle();
    }

    /** Taps the view with the given text or description in the list row that shows rowText. */
    public void tapInRow(String rowText, String text) {
        View view = find(root(), rowText);
        while (view != null && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        View target = view == null ? null : find(view, text);
        if (target == null) {
            throw new AssertionError("No \"" + text + "\" in the row of \"" + rowText + "\" on " + describe());
        }
        target.performClick();
        settle();
    }

    /** Selects the visible item with the given title of the top activity's options menu (its fragments' too). */
    public void menu(String title) {
        Activity activity = top();
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.contentEquals(item.getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                settle();
                return;
            }
            titles.add(item.isVisible() ? String.valueOf(item.getTitle()) : "(" + item.getTitle() + ")");
        }
        throw new AssertionError("No visible menu item \"" + title + "\" in " + titles + " on " + describe());
    }

    /**
     * The visible web view's page answers with a redirect (e.g. a stand-in sign-in page): the
     * redirect goes to the page's WebViewClient, as a browser would hand it over.
     */
    public void followWebRedirect() throws Exception {
        waitUntil("a web page", () -> webView(root()) != null && shadowOf(webView(root())).getLastLoadedUrl() != null);
        WebView web = webView(root());
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        if (page.getResponseCode() / 100 != 3) {
            throw new AssertionError("No redirect from " + shadowOf(web).getLastLoadedUrl());
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        settle();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses the suggestion showing the text among those an auto-complete field offers for what was typed into it. */
    public void pick(String suggestion) {
        List<AutoCompleteTextView> fields = new ArrayList<>();
        autoCompleteFields(root(), fields);
        for (AutoCompleteTextView field : fields) {
            ListAdapter adapter = field.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (find(adapter.getView(i, null, (ViewGroup) field.getParent()), suggestion) != null) {
                    if (!field.isPopupShowing()) {
                        field.showDropDown(); // Robolectric's window has no focus, which the filter's own showing needs
                    }
                    field.onCommitCompletion(new CompletionInfo(adapter.getItemId(i), i, null));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("No suggestion \"" + suggestion + "\" on " + describe());
    }

    private static void autoCompleteFields(View view, List<AutoCompleteTextView> fields) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AutoCompleteTextView) {
            fields.add((AutoCompleteTextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            autoCompleteFields(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    /** One admin call on the stand-in server (path below its RPC base, see README), a POST of the JSON, else a GET: its JSON reply. */
    public static JsonObject admin(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("dralatix.rpcUrl") + path).openConnection();
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The stand-in server sends a push for the event open (the container when none) to its
     * registrations; GCM delivers it to this device when it is one of them.
     */
    public void push(String message) throws IOException {
        JsonObject body = new JsonObject();
        String current = QMMultiEventManagerImpl.getInstance().getCurrentQuickEventId();
        body.addProperty("appId", current == null || current.isEmpty()
                ? QMMultiEventManagerImpl.getInstance().getContainerQuickEvent().getAppId() : current);
        body.addProperty("message", message);
        JsonObject push = admin("/admin/push", body.toString());
        for (JsonElement id : push.getAsJsonArray("registrationIds")) {
            if (id.getAsString().equals(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()))) {
                deliverPush(push.get("appId").getAsString(), message);
            }
        }
    }

    /** Delivers a push as GCM does: its RECEIVE broadcast to the app's GCM receiver. */
    public void deliverPush(String appId, String message) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("appId", appId).putExtra("message", message));
        settle();
    }

    /**
     * What came with the screen since the last call: each toast shown, each notification posted
     * or changed (title: text) and each intent handed to another app, one line each.
     */
    public List<String> news() {
        List<String> lines = new ArrayList<>();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsReported < toasts.size(); toastsReported++) {
            Toast toast = toasts.get(toastsReported);
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            List<String> texts = new ArrayList<>();
            if (text == null && toast.getView() != null) {
                collect(toast.getView(), texts);
            }
            lines.add("TOAST: " + (text != null ? text : texts));
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            String shown = extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!shown.equals(notificationsReported.put(posted.getTag() + "/" + posted.getId(), shown))) {
                lines.add("NOTIFICATION: " + shown);
            }
        }
        for (; intentsReported < outsideIntents.size(); intentsReported++) {
            lines.add("INTENT: " + describe(outsideIntents.get(intentsReported)));
        }
        return lines;
    }

    /** An intent's action, type, data and extras. */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            text.append(' ').append(key.replace("android.intent.extra.", "")).append('=').append(value instanceof Intent
                    ? "(" + describe((Intent) value) + ")" : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }

    /** Types the text into the visible field whose hint is the given one ("" for a field without hint). */
    public void type(String hint, String text) {
        View field = findField(root(), hint);
        if (field == null) {
            throw new AssertionError("No visible field with hint \"" + hint + "\" on " + describe());
        }
        ((EditText) field).setText(text);
        ((EditText) field).setSelection(text.length()); // the cursor after the typed text
        settle();
    }

    private static View findField(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint() == null ? "" : ((EditText) view).getHint())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findField(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = visibleDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The dialog showing on top of the top activity (a dialog of an activity below it is hidden with it). */
    private Dialog visibleDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        return find(view, text, false);
    }

    /** The first visible view with the text; with tappable, only one a tap reaches a click through (e.g. a button, not a title). */
    private static View find(View view, String text, boolean tappable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) && (!tappable || tappable(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean tappable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.getParent() instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    /** The activity on top and the texts of its visible views, in layout order. */
    public String describe() {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        Dialog dialog = visibleDialog();
        return (top() == null ? "(no activity)" : top().getClass().getSimpleName())
                + (dialog != null ? " + dialog" : "") + " " + texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            texts.add("(" + ((EditText) view).getHint() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

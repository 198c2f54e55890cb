package com.dralatix.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.webkit.WebView;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: keeps the activity stack that Android's
 * activity manager would keep, starts the activities the app asks for, delivers results back, and
 * lets a caller tap views and read the visible screen.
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

    private static final long QUIET_MILLIS = 400;

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final List<Intent> outsideIntents = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private int broadcastsDelivered;

    private static final List<AppHost> OPEN = new ArrayList<>();

    public AppHost() {
        OPEN.add(this);
    }

    /**
     * Ends every activity and service the hosts of a test left running, as the end of the process
     * would, so that nothing of one test stays subscribed to the app's event bus in the next.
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
    }

    public Activity launch(Class<? extends Activity> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(
                RuntimeEnvironment.getApplication(), cls.getName());
        stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), -1));
        settle();
        return top();
    }

    /** The activity intents the app sent to other apps (hosts outside it), oldest first. */
    public List<Intent> outsideIntents() {
        return outsideIntents;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /**
     * Runs the main looper, starts the activities and services the app asks for and follows
     * finishes, until nothing has happened for a while (background work has ended).
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MILLIS) {
                return;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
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

    public void back() {
        Dialog dialog = visibleDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** Presses a hardware key (down, then up) on the top activity, as the device delivers it. */
    public void key(int keyCode) {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /**
     * Taps the first visible view whose text or content description is the given one (in the
     * dialog on top, if any).
     */
    public void tap(String text) {
        View view = find(root(), text);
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

    /** Long-presses the list row that shows the given text. */
    public void longTap(String rowText) {
        View view = find(root(), rowText);
        while (view != null && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("No list row showing \"" + rowText + "\" on " + describe());
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        if (list.getOnItemLongClickListener() == null) {
            view.performLongClick(); // the list's context menu, if registered
        } else {
            list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
        }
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

    /** Long-presses the list row that shows rowText: opens the row's context menu (a dialog). */
    public void longPress(String rowText) {
        View row = find(root(), rowText);
        while (row != null && !(row.getParent() instanceof AdapterView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row == null) {
            throw new AssertionError("No list row with \"" + rowText + "\" on " + describe());
        }
        ((AdapterView<?>) row.getParent()).showContextMenuForChild(row);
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

    /** Types the text into the auto-complete field with that hint and picks its first suggestion. */
    public void pickSuggestion(String hint, String text) {
        AutoCompleteTextView field = (AutoCompleteTextView) findField(root(), hint);
        if (field == null) {
            throw new AssertionError("No visible field with hint \"" + hint + "\" on " + describe());
        }
        field.requestFocus();
        field.setText(text);
        settle();
        if (!field.isPopupShowing() && field.getAdapter() != null && field.getAdapter().getCount() > 0) {
            field.showDropDown(); // Robolectric's window has no focus, which the filter's own showing needs
        }
        if (!field.isPopupShowing()) {
            throw new AssertionError("No suggestions for \"" + text + "\" on " + describe());
        }
        field.onCommitCompletion(new CompletionInfo(field.getAdapter().getItemId(0), 0, null));
        settle();
    }

    /** Types the text into the visible field whose hint is the given one. */
    public void type(String hint, String text) {
        View field = findField(root(), hint);
        if (field == null) {
            throw new AssertionError("No visible field with hint \"" + hint + "\" on " + describe());
        }
        ((EditText) field).setText(text);
        settle();
    }

    private static View findField(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && hint.contentEquals(String.valueOf(((EditText) view).getHint()))) {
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

    private static Dialog visibleDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

package com.dralatix.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public Activity launch(Class<? extends Activity> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(
                RuntimeEnvironment.getApplication(), cls.getName());
        stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), -1));
        settle();
        return top();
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
        Intent next = app.getNextStartedActivity();
        if (next != null) {
            int requestCode = -1;
            ShadowActivity.IntentForResult forResult = app.peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == next) {
                requestCode = app.getNextStartedActivityForResult().requestCode;
            }
            Class<? extends Activity> cls;
            try {
                cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            } catch (Exception e) {
                return true; // another app's activity (a host outside this app): the intent is the result
            }
            if (!stack.isEmpty() && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                clearTo(cls);
            }
            if (!stack.isEmpty()) {
                stack.peek().controller.pause().stop();
            }
            stack.push(new Entry(Robolectric.buildActivity(cls, next).setup(), requestCode));
            return true;
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            Entry done = stack.pop();
            ShadowActivity shadow = shadowOf(done.controller.get());
            int resultCode = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Entry caller = stack.peek();
                if (done.requestCode >= 0) {
                    shadowOf(caller.controller.get()).callOnActivityResult(done.requestCode, resultCode, data);
                }
                caller.controller.restart().resume();
            }
            return true;
        }
        return busy;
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

    /**
     * Taps the first visible view whose text or content description is the given one (in the
     * dialog on top, if any).
     */
    public void tap(String text) {
        View view = find(root(), text);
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

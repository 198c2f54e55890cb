package com.dralatix.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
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

    private final Deque<Entry> stack = new ArrayDeque<>();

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

    /** Runs the main looper and follows activity starts and finishes until the screen is still. */
    @SuppressWarnings("unchecked")
    public void settle() {
        ShadowApplication instrumentation = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = instrumentation.getNextStartedActivity();
            if (next != null) {
                int requestCode = -1;
                ShadowActivity.IntentForResult forResult = instrumentation.peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    requestCode = instrumentation.getNextStartedActivityForResult().requestCode;
                }
                Class<? extends Activity> cls;
                try {
                    cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                } catch (Exception e) {
                    continue; // another app's activity (a host outside this app): the intent is the result
                }
                if (!stack.isEmpty() && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    clearTo(cls);
                }
                if (!stack.isEmpty()) {
                    stack.peek().controller.pause().stop();
                }
                stack.push(new Entry(Robolectric.buildActivity(cls, next).setup(), requestCode));
                continue;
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
                continue;
            }
            return;
        }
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

    /** Taps the visible view whose text is the given one (in the dialog on top, if any). */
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
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

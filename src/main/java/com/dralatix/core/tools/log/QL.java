package com.dralatix.core.tools.log;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dralatix.core.QMContext;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Logging facade. QL.with(context, this).key(QL.LOG_KEY.SQL).e("message") writes to the Android
 * log under the tag of the calling class, with the context's app id and the key as prefix:
 * "[appId][SQL] message".
 */
public final class QL {

    /**
     * Topics a log line can be marked with.
     */
    public enum LOG_KEY {
        Banner,
        Lifecycle,
        Navigation,
        NetworkRequest,
        NetworkResponse,
        SQL
    }

    private static final String DEFAULT_TAG = "QL";

    private static final QMContextLogBuilder CONTEXT_LOG_BUILDER = new QMContextLogBuilder();

    private QL() {
    }

    /**
     * The tag is the simple class name of source (the text itself when source is a String).
     */
    public static Builder with(QMContext qmContext, Object source) {
        return new Builder(qmContext, tagOf(source));
    }

    public static Builder tag(QMContext qmContext, String tag) {
        return new Builder(qmContext, tag);
    }

    /**
     * Describes the start of a screen: the activity started by the intent, its extras and the
     * event it belongs to.
     */
    public static String logActivity(Intent intent, QMQuickEvent event) {
        StringBuilder text = new StringBuilder("Started ");
        ComponentName component = intent != null ? intent.getComponent() : null;
        if (component != null) {
            text.append(component.getShortClassName());
        } else if (intent != null && intent.getAction() != null) {
            text.append(intent.getAction());
        } else {
            text.append("screen");
        }
        if (event != null) {
            text.append(" of event ").append(event.getAppId());
        }
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null && !extras.isEmpty()) {
            text.append(" with extras {");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first) {
                    text.append(", ");
                }
                text.append(key).append('=').append(extras.get(key));
                first = false;
            }
            text.append('}');
        }
        return text.toString();
    }

    private static String tagOf(Object source) {
        if (source == null) {
            return DEFAULT_TAG;
        }
        if (source instanceof String) {
            return (String) source;
        }
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        String name = type.getSimpleName();
        // Anonymous classes have no simple name: use the binary name after the package, e.g.
        // "DocumentDetailsFragment$3".
        if (name.length() == 0) {
            name = type.getName();
            int lastDot = name.lastIndexOf('.');
            if (lastDot >= 0) {
                name = name.substring(lastDot + 1);
            }
        }
        return name;
    }

    /**
     * One log line in the making: the context and tag are fixed, a key may be added, and e/w/i/d
     * write the line.
     */
    public static class Builder {

        private final QMContext mQMContext;
        private final String mTag;
        private String mKey;

        Builder(QMContext qmContext, String tag) {
            mQMContext = qmContext;
            mTag = tag == null ? DEFAULT_TAG : tag;
        }

        public Builder key(LOG_KEY key) {
            mKey = key == null ? null : key.name();
            return this;
        }

        public Builder key(String key) {
            mKey = key;
            return this;
        }

        public void e(String message) {
            Log.e(mTag, format(message));
        }

        public void e(String message, Throwable throwable) {
            Log.e(mTag, format(message), throwable);
        }

        public void w(String message) {
            Log.w(mTag, format(message));
        }

        public void w(String message, Throwable throwable) {
            Log.w(mTag, format(message), throwable);
        }

        public void i(String message) {
            Log.i(mTag, format(message));
        }

        public void i(String message, Throwable throwable) {
            Log.i(mTag, format(message), throwable);
        }

        public void d(String message) {
            Log.d(mTag, format(message));
        }

        public void d(String message, Throwable throwable) {
            Log.d(mTag, format(message), throwable);
        }

        private String format(String message) {
            StringBuilder line = new StringBuilder(CONTEXT_LOG_BUILDER.buildContextPrefix(mQMContext));
            if (mKey != null && mKey.length() > 0) {
                // A key already written in brackets, e.g. "[Push]", is not wrapped again.
                if (mKey.startsWith("[")) {
                    line.append(mKey);
                } else {
                    line.append('[').append(mKey).append(']');
                }
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            // android.util.Log refuses a null message; exception texts are often null.
            line.append(message == null ? "null" : message);
            return line.toString();
        }
    }
}

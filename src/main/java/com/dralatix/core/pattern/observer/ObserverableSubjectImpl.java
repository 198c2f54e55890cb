package com.dralatix.core.pattern.observer;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the observers' handlers by tag; registering a tag again replaces its handler. Each
 * notification sends one Message to every handler, delivered on that handler's thread.
 */
public class ObserverableSubjectImpl implements ObservableSubject {

    /**
     * The what of a message sent by notifyObservers().
     */
    public static final int DEFAULT_MESSAGE = 0;

    private final Map<Object, Handler> mObservers = new LinkedHashMap<Object, Handler>();

    @Override
    public void registerObserver(Object tag, Handler handler) {
        synchronized (mObservers) {
            mObservers.put(tag, handler);
        }
    }

    @Override
    public void unRegisterObserver(Object tag) {
        synchronized (mObservers) {
            mObservers.remove(tag);
        }
    }

    @Override
    public void notifyObservers() {
        notifyObservers(DEFAULT_MESSAGE, null);
    }

    @Override
    public void notifyObservers(int what, Object args) {
        List<Handler> handlers;
        synchronized (mObservers) {
            handlers = new ArrayList<Handler>(mObservers.values());
        }
        for (Handler handler : handlers) {
            if (handler != null) {
                Message message = handler.obtainMessage(what, args);
                handler.sendMessage(message);
            }
        }
    }

    public void removeAllObservers() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }
}

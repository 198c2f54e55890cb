package com.dralatix.core.pattern.observer;

import android.os.Handler;

/**
 * A subject (an activity) that fragments register with, each with a tag and a Handler, to be sent
 * messages.
 */
public interface ObservableSubject {

    void registerObserver(Object tag, Handler handler);

    void unRegisterObserver(Object tag);

    /**
     * Sends every observer a message with what = ObserverableSubjectImpl.DEFAULT_MESSAGE.
     */
    void notifyObservers();

    /**
     * Sends every observer a message with the given what and obj.
     */
    void notifyObservers(int what, Object args);
}

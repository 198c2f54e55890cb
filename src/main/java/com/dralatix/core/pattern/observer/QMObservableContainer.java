package com.dralatix.core.pattern.observer;

/**
 * A view part (e.g. a photo page) that its host forwards observer messages to, with the id of the
 * object the message is about.
 */
public interface QMObservableContainer {
    void handleObserverMessage(int message, String id);
}

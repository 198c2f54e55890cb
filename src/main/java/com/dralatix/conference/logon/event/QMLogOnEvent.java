package com.dralatix.conference.logon.event;

/**
 * Bus event posted after every log-on attempt, telling whether it succeeded.
 */
public class QMLogOnEvent {

    public boolean logInSuccess;

    public QMLogOnEvent() {
    }
}

package com.dralatix.qmactivity.detailwidget.listener;

/**
 * Callback a text field widget hands on to the dialog it opens (the session Q&A dialog), for the
 * text entered there. It is only stored and passed on; it declares no member.
 */
public interface QMTextFieldWidgetListener {
}

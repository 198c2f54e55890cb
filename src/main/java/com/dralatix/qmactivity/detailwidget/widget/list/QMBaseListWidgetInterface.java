package com.dralatix.qmactivity.detailwidget.widget.list;

import com.dralatix.qmactivity.detailwidget.widget.QMWidgetInterface;

/**
 * A widget that lists rows of another component (speakers, documents, surveys, notes).
 */
public interface QMBaseListWidgetInterface extends QMWidgetInterface {
}

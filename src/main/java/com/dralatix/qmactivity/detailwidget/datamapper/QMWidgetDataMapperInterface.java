package com.dralatix.qmactivity.detailwidget.datamapper;

/**
 * Common root of the data a widget shows. It declares nothing; each widget family has its own
 * sub-interface.
 */
public interface QMWidgetDataMapperInterface {
}

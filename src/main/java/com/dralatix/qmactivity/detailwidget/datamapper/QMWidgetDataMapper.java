/*
 * The root of the mapper hierarchy, with no state and no behaviour of its own.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

public class QMWidgetDataMapper implements QMWidgetDataMapperInterface {

	public QMWidgetDataMapper(){}

}

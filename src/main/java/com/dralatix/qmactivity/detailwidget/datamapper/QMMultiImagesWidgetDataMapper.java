/*
 * An empty mapper type that joins the base mapper with the multi-image interface.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

public class QMMultiImagesWidgetDataMapper extends QMWidgetDataMapper implements QMMultiImagesWidgetDataMapperInterface {

}

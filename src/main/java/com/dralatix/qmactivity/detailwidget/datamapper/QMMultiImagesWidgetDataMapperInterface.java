/*
 * Marks multi-image mappers; it declares no methods beyond the base interface.
 */
package com.dralatix.qmactivity.detailwidget.datamapper;

public interface QMMultiImagesWidgetDataMapperInterface extends QMWidgetDataMapperInterface {

}

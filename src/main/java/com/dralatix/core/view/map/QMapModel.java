package com.dralatix.core.view.map;

/**
 * A map shown in a QMapView: where its image is downloaded from and kept.
 */
public interface QMapModel {

    /**
     * Local path the map image is kept at.
     */
    String getFilePath();

    String getMimeType();

    /**
     * Remote url of the map image.
     */
    String getUrl();

    /**
     * Tag of the map image download.
     */
    String getTagId();

    /**
     * Object id of the map (the landmarks refer to it).
     */
    String getMapId();
}

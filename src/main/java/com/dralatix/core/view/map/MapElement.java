package com.dralatix.core.view.map;

import android.graphics.RectF;

/**
 * A region loaded into a QMapView.
 */
public class MapElement {

    private final MapElementOptions options;

    MapElement(MapElementOptions options) {
        this.options = options;
    }

    public MapElementOptions getOptions() {
        return options;
    }

    /**
     * Bounds of the region in map units (see MapElementOptions).
     */
    RectF getBounds() {
        float halfWidth = options.getWidth() / 2f;
        float halfHeight = options.getHeight() / 2f;
        return new RectF(options.getX() - halfWidth, options.getY() - halfHeight,
                options.getX() + halfWidth, options.getY() + halfHeight);
    }

    boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    float distanceTo(float x, float y) {
        float dx = options.getX() - x;
        float dy = options.getY() - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}

package com.dralatix.core.view.map;

/**
 * Describes a region of a map: its key, texts and position. Positions and sizes are in
 * density-independent units of the map image (image pixels divided by the screen density); the
 * region is centred on the position.
 */
public class MapElementOptions {

    /**
     * Width and height of a region, in the same units as its position.
     */
    static final float DEFAULT_REGION_SIZE = 30f;

    private String key;
    private String title;
    private String description;
    private float x;
    private float y;
    private float width = DEFAULT_REGION_SIZE;
    private float height = DEFAULT_REGION_SIZE;

    public MapElementOptions() {
    }

    public MapElementOptions key(String key) {
        this.key = key;
        return this;
    }

    public MapElementOptions title(String title) {
        this.title = title;
        return this;
    }

    public MapElementOptions description(String description) {
        this.description = description;
        return this;
    }

    public MapElementOptions position(long x, long y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}

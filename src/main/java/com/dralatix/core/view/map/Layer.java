package com.dralatix.core.view.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The regions of a map, looked up by key or by a tapped point.
 */
public class Layer {

    /**
     * Told which regions a tap hit; nearestElement is the hit region whose centre is closest.
     */
    public interface OnElementsSelectedListener {
        void onElementsSelected(List<MapElement> elements, MapElement nearestElement);
    }

    private final Map<String, MapElement> elementsByKey = new LinkedHashMap<String, MapElement>();
    private final List<MapElement> elements = new ArrayList<MapElement>();

    MapElement add(MapElementOptions options) {
        MapElement element = new MapElement(options);
        elements.add(element);
        if (options.getKey() != null) {
            elementsByKey.put(options.getKey(), element);
        }
        return element;
    }

    MapElement get(String key) {
        return key == null ? null : elementsByKey.get(key);
    }

    List<MapElement> getElements() {
        return Collections.unmodifiableList(elements);
    }

    void clear() {
        elements.clear();
        elementsByKey.clear();
    }

    /**
     * Regions within tolerance (map units) of the point, nearest first.
     */
    List<MapElement> findElementsAt(final float x, final float y, float tolerance) {
        List<MapElement> hits = new ArrayList<MapElement>();
        for (MapElement element : elements) {
            android.graphics.RectF bounds = element.getBounds();
            bounds.inset(-tolerance, -tolerance);
            if (bounds.contains(x, y)) {
                hits.add(element);
            }
        }
        Collections.sort(hits, new java.util.Comparator<MapElement>() {
            @Override
            public int compare(MapElement lhs, MapElement rhs) {
                return Float.compare(lhs.distanceTo(x, y), rhs.distanceTo(x, y));
            }
        });
        return hits;
    }
}

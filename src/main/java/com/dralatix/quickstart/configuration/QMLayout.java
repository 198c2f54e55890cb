package com.dralatix.quickstart.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Layout section of an event's configuration: the main background and the icon of each
 * component, keyed by component id.
 */
public class QMLayout {

    private String background;
    private Map<String, QMIcon> componentIcons = new LinkedHashMap<String, QMIcon>();

    /**
     * Drawable name or artifacts file name of the main background; "" when none is configured.
     */
    public String getBackground() {
        return background == null ? "" : background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Map<String, QMIcon> getComponentIcons() {
        return componentIcons;
    }

    public void addComponentIcon(QMIcon icon) {
        componentIcons.put(icon.getComponentId(), icon);
    }
}

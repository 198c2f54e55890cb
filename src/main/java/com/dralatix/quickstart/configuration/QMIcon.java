package com.dralatix.quickstart.configuration;

/**
 * Icon configured for one component in the event's layout: a drawable name or the file name of
 * an image in the event's artifacts.
 */
public class QMIcon {

    private String componentId;
    private String icon;

    public QMIcon(String componentId, String icon) {
        this.componentId = componentId;
        this.icon = icon;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getIcon() {
        return icon;
    }
}

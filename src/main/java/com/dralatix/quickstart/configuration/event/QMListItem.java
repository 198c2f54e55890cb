package com.dralatix.quickstart.configuration.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One configured list entry of a component (for example an attendee field shown on the profile),
 * with its own free-form fields such as "isVisible" and "isEditable".
 */
public class QMListItem {

    private String name;
    private String title;
    private String titleStringKey;
    private Map<String, String> fields = new HashMap<String, String>();

    public QMListItem(String name, String title, String titleStringKey) {
        this.name = name;
        this.title = title;
        this.titleStringKey = titleStringKey;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleStringKey() {
        return titleStringKey;
    }

    public boolean containsField(String key) {
        return fields.containsKey(key);
    }

    /**
     * Null when the field is not configured.
     */
    public String getField(String key) {
        return fields.get(key);
    }

    public void putField(String key, String value) {
        fields.put(key, value);
    }
}

package com.dralatix.quickstart.model;

/**
 * Section header row placed between the items of a mixed list.
 */
public class Header {

    private String type;
    private String title;

    public Header() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

package com.galvatro.object;

/**
 * Holds an int id, a title and a subtitle; the class exposes setters only.
 */
public class SingItem {
    private int id;
    private String title;
    private String subtitle;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}

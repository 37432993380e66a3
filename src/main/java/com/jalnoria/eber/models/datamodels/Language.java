/*
 * Holds a language record that Gson fills from the server's "_id" and "name" keys. It also carries
 * a selection flag that exists only on the client.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * An app language; selected is local UI state.
 */
public class Language {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * Marked transient, so Gson neither reads nor writes it, and a freshly parsed Language starts
     * with selected set to false.
     */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

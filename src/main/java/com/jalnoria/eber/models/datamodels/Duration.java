package com.jalnoria.eber.models.datamodels;

import zc.JsonName;

/**
 * No setters, so values come only from JSON binding.
 */
public class Duration {
    @JsonName("value")
    private int value;
    @JsonName("text")
    private String text;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}

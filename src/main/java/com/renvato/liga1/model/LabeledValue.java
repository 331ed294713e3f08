/*
 * Plain holder for a string key and value, filled through setters after the no-argument
 * constructor.
 */
package com.renvato.liga1.model;

/**
 * note can be set but has no getter.
 */
public class LabeledValue {
    private String key;
    private String value;
    private String note;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public void setNote(String note) {
        this.note = note;
    }
}

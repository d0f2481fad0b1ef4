package com.ixridor.sdk.controllers;

import android.util.AttributeSet;

import java.util.HashMap;

/**
 * Reads the attributes a layout gives an ad view, by name.
 */
public final class AttributeParser {
    private AttributeParser() {
    }

    public static HashMap<String, String> parse(AttributeSet attrs) {
        HashMap<String, String> map = new HashMap<>();
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                map.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
            }
        }
        return map;
    }
}

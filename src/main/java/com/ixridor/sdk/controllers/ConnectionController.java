package com.ixridor.sdk.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The request parameters an ad view is given (layout attributes or a map, keywords, key-values)
 * and the layout size that follows from the served ad.
 */
public class ConnectionController {
    private final HashMap<String, String> params = new HashMap<>();
    private ArrayList<String> keywords;
    private HashMap<String, String> keyValues;
    private AdSize servedAdSize;
    private int parentWidth;

    public void setParams(HashMap<String, String> map) {
        if (map != null) {
            params.putAll(map);
        }
    }

    /**
     * The layout editor's preview: a grey box of the height the layout asks for.
     */
    public void bindView(View view) {
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinimumHeight(getInitialSize(view.getContext()).height);
    }

    /**
     * The size the layout gives the view, in px; 0 where it gives none in dp or px.
     */
    public Dimen getInitialSize(Context context) {
        return new Dimen(toPx(context, params.get("layout_width")), toPx(context, params.get("layout_height")));
    }

    private static int toPx(Context context, String value) {
        float density = context.getResources().getDisplayMetrics().density;
        if (value != null && value.endsWith("dip")) {
            return Math.round(Float.parseFloat(value.substring(0, value.length() - 3)) * density);
        }
        if (value != null && value.endsWith("dp")) {
            return Math.round(Float.parseFloat(value.substring(0, value.length() - 2)) * density);
        }
        if (value != null && value.endsWith("px")) {
            return Math.round(Float.parseFloat(value.substring(0, value.length() - 2)));
        }
        return 0;
    }

    public boolean isDebugMode() {
        return Boolean.parseBoolean(params.get("debugMode"));
    }

    /**
     * With wrap on and an ad served, a WRAP_CONTENT side takes the served size (in px; a served
     * width of 0 takes the parent width).
     */
    public ViewGroup.LayoutParams adjustLayoutParams(Context context, ViewGroup.LayoutParams layoutParams, boolean wrap) {
        if (layoutParams != null && wrap && servedAdSize != null) {
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.width = servedAdSize.getWidth() > 0
                        ? toPx(context, servedAdSize.getWidth() + "dp") : parentWidth;
            }
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.height = toPx(context, servedAdSize.getHeight() + "dp");
            }
        }
        return layoutParams;
    }

    /**
     * The width in px a dynamic size fills.
     */
    public void setParentWidth(Context context, int width) {
        parentWidth = width;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public HashMap<String, String> getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(HashMap<String, String> keyValues) {
        this.keyValues = keyValues;
    }

    public void setServedAdSize(AdSize size) {
        servedAdSize = size;
    }
}

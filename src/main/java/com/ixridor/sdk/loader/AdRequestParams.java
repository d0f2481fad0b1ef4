package com.ixridor.sdk.loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One ad request: the placement (master tag) and what the ad is selected by.
 */
public class AdRequestParams implements Serializable {
    public int masterTagId;
    public int fallbackMasterTagId;
    public String adTag;
    public boolean debugMode;
    public double price;
    /** Requested size in dp; width 0 means "the width of the parent". */
    public int width;
    public int height;
    public HashMap<String, String> customData;
    public ArrayList<String> keywords;
    public HashMap<String, String> keyValues;
    /** The device ids as a query string ("aid=..&hwid=.."). */
    public String deviceIds;
}

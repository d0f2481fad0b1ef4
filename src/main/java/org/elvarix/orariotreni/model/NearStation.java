package org.elvarix.orariotreni.model;

/**
 * A station near a position, with its distance from it in metres.
 */
public class NearStation {
    public String name;
    public double latitude;
    public double longitude;
    public float distance;
}

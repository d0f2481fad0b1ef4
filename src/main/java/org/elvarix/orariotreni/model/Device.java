package org.elvarix.orariotreni.model;

/**
 * The device as it registers for push notifications with the app's backend.
 */
public class Device {
    public String token;
    public String platform = "android";
    public String language;
}

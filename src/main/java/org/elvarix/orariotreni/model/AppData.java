package org.elvarix.orariotreni.model;

/**
 * What the update check learns about the app: the newest version and a message for the user.
 */
public class AppData {
    public String latestVersion;
    public String message;
    public String url;
}

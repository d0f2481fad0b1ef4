package org.elvarix.orariotreni.model;

import java.io.Serializable;

/**
 * A news item of an operator's feed or page: its title, date text and the page it links to.
 */
public class News implements Serializable {
    public String title;
    public String date;
    public String description;
    public String url;
}

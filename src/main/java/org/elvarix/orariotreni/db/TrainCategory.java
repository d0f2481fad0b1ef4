/*
 * Stored train category whose name is the primary key, so each name appears at most once.
 */
package org.elvarix.orariotreni.db;

import org.elvarix.orm.annotations.PrimaryKey;

public class TrainCategory {
    @PrimaryKey
    public String name;

    public TrainCategory() {}

    public TrainCategory(String category) {
        name = category;
    }
}

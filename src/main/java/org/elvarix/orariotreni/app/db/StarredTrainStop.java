/*
 * Stored stop row tied to a StarredTrain through trainId, with n giving its position in the route.
 */
package org.elvarix.orariotreni.app.db;

import org.elvarix.orm.annotations.ForeignKey;
import org.elvarix.orariotreni.model.Stop;

public class StarredTrainStop extends Stop {
    @ForeignKey(StarredTrain.class)
    public long trainId;
    public int n;
}

package org.elvarix.orariotreni.app.activities;

import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;

/** What the Trenitalia screen hands SubmitPurchaseTask: the passengers, the journey and the kind of trains searched. */
class PurchaseRequest {
    int adults;
    int boys;
    Timetable.SolutionsType solutionsType;
    Solution outwardSolution;
    /** Null for a one-way ticket. */
    Solution returnSolution;
    /** The stations the user searched from and to. */
    String departure;
    String arrival;
}

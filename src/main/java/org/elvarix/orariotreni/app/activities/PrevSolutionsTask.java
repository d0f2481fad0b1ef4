package org.elvarix.orariotreni.app.activities;

/**
 * Fetches the solutions leaving before the span the results cover.
 */
class PrevSolutionsTask extends SolutionsPageTask {
    PrevSolutionsTask(SearchResultsFragment fragment) {
        super(fragment, false);
    }
}

package org.elvarix.orariotreni.app.activities;

/**
 * Fetches the solutions leaving after the span the results cover.
 */
class NextSolutionsTask extends SolutionsPageTask {
    NextSolutionsTask(SearchResultsFragment fragment) {
        super(fragment, true);
    }
}

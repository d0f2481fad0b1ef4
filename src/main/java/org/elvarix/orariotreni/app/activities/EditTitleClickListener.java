package org.elvarix.orariotreni.app.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import org.elvarix.orariotreni.app.db.StarredTrain;

/**
 * OK of the title dialog of a starred train: the train takes the typed title (none when blank,
 * so category and number show again), is saved, and the list is loaded again.
 */
class EditTitleClickListener implements DialogInterface.OnClickListener {
    private final SearchTrainFragment fragment;
    private final StarredTrain train;
    private final EditText titleInput;

    EditTitleClickListener(SearchTrainFragment fragment, StarredTrain train, EditText titleInput) {
        this.fragment = fragment;
        this.train = train;
        this.titleInput = titleInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = titleInput.getText().toString().trim();
        train.title = title.isEmpty() ? null : title;
        StarredTrain.save(train);
        fragment.reload();
    }
}

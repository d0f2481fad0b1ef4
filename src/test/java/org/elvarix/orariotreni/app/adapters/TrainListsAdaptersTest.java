/*
 * Checks two list adapters by building their rows under Robolectric and reading the text views
 * through the text helper from RouteAdapterTest. For the starred-train adapter it checks what a
 * row shows when the train has no title, which train the star button carries, and how the selected
 * item is kept and then reset. For the comments adapter it checks the author fallback, how the
 * delay is worded, and when the place is shown.
 */
package org.elvarix.orariotreni.app.adapters;

import static org.elvarix.orariotreni.app.adapters.RouteAdapterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.Collections;

import org.elvarix.appbackend.client.model.BackendUser;
import org.elvarix.appbackend.client.model.CollectionObject;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.model.TrainComment;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The starred trains of the train search and the comments of a train. */
@RunWith(RobolectricTestRunner.class)
public class TrainListsAdaptersTest {
    /**
     * One set-up activity per test instance supplies the context and theme that inflating the rows
     * needs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void starredTrainRowShowsItsTitleOrNumberAndCarriesItsTrain() {
        StarredTrain titled = new StarredTrain("2345", "R", "Trenord");
        titled.title = "Home";
        titled.starred = true;
        StarredTrain recent = new StarredTrain("9513", "FR", "Trenitalia");
        // The other three constructor arguments are null, because these checks only use the rows
        // and the selection.
        StarredTrainsAdapter adapter = new StarredTrainsAdapter(activity, null, null, null);
        adapter.setItems(Arrays.asList(titled, recent));
        FrameLayout parent = new FrameLayout(activity);

        // Position 1 is the train with no title, so its title is built from category then number
        // ("FR" and "9513" give "FR 9513"), and its second line shows the third constructor
        // argument.
        View row = adapter.getView(1, null, parent);
        assertEquals("FR 9513", text(row, R.id.tvTitle));
        assertEquals("Trenitalia", text(row, R.id.tvText));
        // The star button's tag is checked by identity: it must hold the row's own train object,
        // so a click handler can act on it without a lookup.
        assertSame(recent, row.findViewById(R.id.btStarred).getTag());
        assertEquals("Home", text(adapter.getView(0, null, parent), R.id.tvTitle));

        // No item is selected until a position is set.
        assertNull(adapter.getSelectedItem());
        adapter.setSelectedPosition(1);
        assertSame(recent, adapter.getSelectedItem());
        // a new list drops the selection
        adapter.setItems(Collections.singletonList(titled));
        assertNull(adapter.getSelectedItem());
    }

    @Test
    public void commentShowsItsAuthorAndDelayAndOnlyTheFullListItsPlace() {
        TrainComment comment = new TrainComment();
        comment.delay = 5;
        comment.location = "Saronno";
        CollectionObject<TrainComment> posted = new CollectionObject<>();
        posted.object = comment;
        CollectionObject<TrainComment> signed = new CollectionObject<>();
        signed.object = new TrainComment();
        signed.user = new BackendUser();
        signed.user.name = "Mario";
        FrameLayout parent = new FrameLayout(activity);

        // Passing false builds the full list. The first comment has no user, so it should get a
        // generic author name, show a delay of 5 as "5 min late" and show its location. The helper
        // returns null for its empty notes.
        CommentsAdapter full = new CommentsAdapter(activity, Arrays.asList(posted, signed), false);
        View row = full.getView(0, null, parent);
        assertEquals("A traveller", text(row, R.id.tvName));
        assertEquals("5 min late", text(row, R.id.tvDelay));
        assertEquals("Saronno", text(row, R.id.tvLocation));
        assertNull(text(row, R.id.tvNotes));
        row = full.getView(1, null, parent);
        assertEquals("Mario", text(row, R.id.tvName));
        // The second comment keeps the delay a new TrainComment starts with, and "on time" is how
        // that value is expected to read.
        assertEquals("on time", text(row, R.id.tvDelay));

        // Passing true builds the compact list, which leaves out the location even though this
        // comment has one.
        CommentsAdapter compact = new CommentsAdapter(activity, Arrays.asList(posted), true);
        assertNull(text(compact.getView(0, null, parent), R.id.tvLocation));
    }
}

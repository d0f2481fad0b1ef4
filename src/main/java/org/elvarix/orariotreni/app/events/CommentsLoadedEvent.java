package org.elvarix.orariotreni.app.events;

/**
 * The comments of a train were loaded; it carries how many there are.
 */
public class CommentsLoadedEvent {
    private final int count;

    public CommentsLoadedEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}

package org.elvarix.orm;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The rows that objects of keyless classes were loaded from or saved to, so that saving such an
 * object again updates its row and deleting it deletes that row. Objects are told apart by
 * identity (entities may define equals) and held weakly.
 */
final class RowIds {

    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    private final HashMap<Ref, Long> rows = new HashMap<>();

    synchronized void put(Object item, long rowid) {
        purge();
        rows.put(new Ref(item, queue), rowid);
    }

    synchronized Long get(Object item) {
        purge();
        return rows.get(new Ref(item, null));
    }

    synchronized Long remove(Object item) {
        purge();
        return rows.remove(new Ref(item, null));
    }

    private void purge() {
        Reference<?> ref;
        while ((ref = queue.poll()) != null) {
            rows.remove(ref);
        }
    }

    private static final class Ref extends WeakReference<Object> {
        private final int hash;

        Ref(Object item, ReferenceQueue<Object> queue) {
            super(item, queue);
            hash = System.identityHashCode(item);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            Object item = get();
            return item != null && other instanceof Ref && ((Ref) other).get() == item;
        }
    }
}

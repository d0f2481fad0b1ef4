package com.common.tasks;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks on a view's thread and can drop the ones that have not run yet.
 */
public class TaskQueue {
    private final View view;
    private final List<Runnable> pending = new ArrayList<>();

    public TaskQueue(View view) {
        this.view = view;
    }

    public void post(Runnable task) {
        post(task, 0);
    }

    public void post(final Runnable task, int delayMs) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                task.run();
            }
        };
        pending.add(wrapper);
        view.postDelayed(wrapper, delayMs);
    }

    /**
     * Drops every task that has not run yet.
     */
    public void cancel() {
        for (Runnable task : pending) {
            view.removeCallbacks(task);
        }
        pending.clear();
    }
}

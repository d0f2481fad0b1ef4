package com.ixridor.sdk.pub.views;

/**
 * Applies the view's layout params again, after the measure pass that asked for it.
 */
final class LayoutUpdateTask implements Runnable {
    private final AdInline view;

    LayoutUpdateTask(AdInline view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.getLayoutParams() != null) {
            view.setLayoutParams(view.getLayoutParams());
        }
    }
}

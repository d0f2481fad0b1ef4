package org.elvarix.orariotreni.app.activities;

/**
 * Zooms the osmdroid train map to the route drawn last.
 */
class RouteBoundsTask implements Runnable {

    private final TrainMapOSMFragment fragment;

    RouteBoundsTask(TrainMapOSMFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.zoomToRouteBounds();
    }
}

package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
import android.view.View;

import org.elvarix.orariotreni.model.Station;

/**
 * A tap on the OSM main map's info window opens the board of its station (the view's tag).
 */
class InfoWindowClickListener implements View.OnClickListener {
    private final MainOSMMapFragment fragment;

    InfoWindowClickListener(MainOSMMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Station station = (Station) view.getTag();
        Intent intent = new Intent(fragment.getActivity(), StationDetails.class);
        intent.putExtra("station_name", station.name);
        fragment.startActivity(intent);
    }
}

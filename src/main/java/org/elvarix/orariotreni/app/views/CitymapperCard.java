package org.elvarix.orariotreni.app.views;

import android.view.View;
import android.widget.TextView;

import org.elvarix.orariotreni.model.Station;
import org.elvarix.treni_lite.R;

/**
 * The travel-time card at the top of the search results (layout item_card_citymapper): how long
 * the way to the departure station takes. Clicks: R.id.vCitymapper (the card) and R.id.btDismiss.
 */
public class CitymapperCard {
    private final View view;
    private final View card;
    private final TextView stationText;
    private final TextView timeText;
    private Station station;

    public CitymapperCard(View view) {
        this.view = view;
        card = view.findViewById(R.id.vCitymapper);
        stationText = (TextView) view.findViewById(R.id.tvStation);
        timeText = (TextView) view.findViewById(R.id.tvTravelTime);
    }

    /** The root to add to the list; the card inside it is what shows and hides. */
    public View getView() {
        return view;
    }

    public void setVisible(boolean visible) {
        card.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        card.setOnClickListener(listener);
        view.findViewById(R.id.btDismiss).setOnClickListener(listener);
    }

    /** The station the way leads to; the time shows as pending until setTravelTime. */
    public void setStation(Station station) {
        this.station = station;
        stationText.setText(view.getContext().getString(R.string.citymapper_station, station.name));
        timeText.setText(R.string.citymapper_loading);
    }

    public Station getStation() {
        return station;
    }

    public void setTravelTime(int minutes) {
        timeText.setText(view.getContext().getString(R.string.citymapper_minutes, minutes));
    }
}

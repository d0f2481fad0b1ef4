package org.elvarix.orariotreni.app.activities;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * The fare spinner of the Sipax fares step: a fare other than the page's (the spinner's tag)
 * goes into the page, which works out the new price.
 */
class FareSelectedListener implements AdapterView.OnItemSelectedListener {

    private final PurchaseSipax activity;

    FareSelectedListener(PurchaseSipax activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getTag().equals(position)) {
            return;
        }
        parent.setTag(position);
        FaresData.Option fare = (FaresData.Option) parent.getItemAtPosition(position);
        activity.runScript("setFare(" + JSONObject.quote(fare.value) + ");");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the page keeps its fare
    }
}

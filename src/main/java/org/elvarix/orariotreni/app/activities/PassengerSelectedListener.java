package org.elvarix.orariotreni.app.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.elvarix.treni_lite.R;
import org.json.JSONObject;

/**
 * The adults and boys spinners of the Sipax fares step: a number other than the page's (the
 * spinner's tag) puts both numbers into the page, which works out the new price.
 */
class PassengerSelectedListener implements AdapterView.OnItemSelectedListener {

    private final PurchaseSipax activity;

    PassengerSelectedListener(PurchaseSipax activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getTag().equals(position)) {
            return;
        }
        parent.setTag(position);
        FaresData.Option adults = (FaresData.Option) ((Spinner) activity.pageContainer.findViewById(R.id.spAdulti)).getSelectedItem();
        FaresData.Option boys = (FaresData.Option) ((Spinner) activity.pageContainer.findViewById(R.id.spRagazzi)).getSelectedItem();
        activity.runScript("setPassengers(" + JSONObject.quote(adults.value) + ", " + JSONObject.quote(boys.value) + ");");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the page keeps its passengers
    }
}

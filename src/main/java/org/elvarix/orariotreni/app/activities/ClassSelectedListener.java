package org.elvarix.orariotreni.app.activities;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * The class spinner of the Sipax fares step: a class other than the page's (the spinner's tag)
 * goes into the page, which works out the new price.
 */
class ClassSelectedListener implements AdapterView.OnItemSelectedListener {

    private final PurchaseSipax activity;

    ClassSelectedListener(PurchaseSipax activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getTag().equals(position)) {
            return;
        }
        parent.setTag(position);
        FaresData.Option serviceClass = (FaresData.Option) parent.getItemAtPosition(position);
        activity.runScript("setServiceClass(" + JSONObject.quote(serviceClass.value) + ");");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the page keeps its class
    }
}

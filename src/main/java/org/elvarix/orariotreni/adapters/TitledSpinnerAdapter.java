package org.elvarix.orariotreni.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.elvarix.treni_lite.R;

/**
 * Spinner adapter whose closed spinner shows a title above the selected item; the drop-down list
 * shows the items alone. Item texts come from toString.
 */
public class TitledSpinnerAdapter<T> extends ArrayAdapter<T> {

    private final int titleRes;

    public TitledSpinnerAdapter(Context context, int titleRes, T[] items) {
        this(context, titleRes, R.layout.item_spinner_title, items);
    }

    public TitledSpinnerAdapter(Context context, int titleRes, List<T> items) {
        super(context, R.layout.item_spinner_title, android.R.id.text1, items);
        this.titleRes = titleRes;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** itemLayoutRes holds a TextView spinnerTitle for the title and android.R.id.text1 for the item. */
    public TitledSpinnerAdapter(Context context, int titleRes, int itemLayoutRes, T[] items) {
        super(context, itemLayoutRes, android.R.id.text1, items);
        this.titleRes = titleRes;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.spinnerTitle)).setText(titleRes);
        return view;
    }
}

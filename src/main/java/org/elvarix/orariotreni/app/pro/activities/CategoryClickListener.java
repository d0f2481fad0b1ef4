package org.elvarix.orariotreni.app.pro.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.Set;

/**
 * On each tap of a category box of the board's filter dialog, records the ticked categories (the
 * boxes' tags) as the tag of their container, where FilterOkListener finds them.
 */
class CategoryClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        ViewGroup container = (ViewGroup) view.getParent();
        Set<String> ticked = new HashSet<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View box = container.getChildAt(i);
            if (box instanceof CompoundButton && ((CompoundButton) box).isChecked()) {
                ticked.add((String) box.getTag());
            }
        }
        container.setTag(ticked);
    }
}

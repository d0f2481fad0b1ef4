/*
 * Fragment page whose view is a plain View filled with red and holding no content, created anew on
 * each onCreateView call.
 */
package com.ixridor.sdk.pager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptySlideFragment extends Fragment
{
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = new View(this.getActivity());
        view.setBackgroundColor(Color.RED);
        return view;
    }
}

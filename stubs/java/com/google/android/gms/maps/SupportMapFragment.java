/*
 * Stand-in for the old Google Maps (Play services; not served by any registry): a support fragment whose view is a plain placeholder, with a GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(170, 211, 223));
        placeholder.setMinimumHeight(200);
        return placeholder;
    }

    public final GoogleMap getMap() {
        // Never null here, even before onCreateView, unlike the real fragment, which gives null
        // until its map exists.
        return map;
    }
}

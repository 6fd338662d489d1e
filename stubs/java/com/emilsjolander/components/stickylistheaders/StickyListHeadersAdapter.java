/*
 * Replacement for the old StickyListHeaders (com.emilsjolander.components.stickylistheaders; not served by any registry): an adapter whose items carry day headers.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}

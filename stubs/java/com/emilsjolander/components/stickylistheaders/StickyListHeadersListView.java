/*
 * Replacement for the old StickyListHeaders (com.emilsjolander.components.stickylistheaders; not served by any registry): a ListView that shows item p of a StickyListHeadersAdapter at list position 2p+1 and,
 * at 2p, the item's header when p starts a new header id, else an empty divider. Item clicks reach
 * the listener with the item's position and view. Pinning the top header is left out.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter instanceof StickyListHeadersAdapter
                ? new HeaderAdapter((StickyListHeadersAdapter) adapter) : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getAdapter() instanceof HeaderAdapter) {
                    position = position / 2;
                }
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    private static final class HeaderAdapter extends BaseAdapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_DIVIDER = 1;

        private final StickyListHeadersAdapter adapter;

        HeaderAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private boolean startsHeader(int item) {
            return item == 0 || adapter.getHeaderId(item) != adapter.getHeaderId(item - 1);
        }

        @Override
        public int getCount() {
            return adapter.getCount() * 2;
        }

        @Override
        public Object getItem(int position) {
            return position % 2 == 1 ? adapter.getItem(position / 2) : null;
        }

        @Override
        public long getItemId(int position) {
            return position % 2 == 1 ? adapter.getItemId(position / 2) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position % 2 == 1) {
                return adapter.getItemViewType(position / 2) + 2;
            }
            return startsHeader(position / 2) ? TYPE_HEADER : TYPE_DIVIDER;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position % 2 == 1 && adapter.isEnabled(position / 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = position / 2;
            if (position % 2 == 1) {
                return adapter.getView(item, convertView, parent);
            }
            if (startsHeader(item)) {
                return adapter.getHeaderView(item, convertView, parent);
            }
            return convertView != null ? convertView : new View(parent.getContext());
        }
    }
}

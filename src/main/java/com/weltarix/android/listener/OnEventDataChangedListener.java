package com.weltarix.android.listener;

/**
 * Callback fired when event data changes; refresh is true after a new API call.
 */
public interface OnEventDataChangedListener {
	public void eventDataChanged(final boolean refresh);
}

package com.weltarix.android.listener;

/**
 * Callback fired when event data changes, with the current loading state.
 */
public interface OnEventDataChangedListener {
	public void eventDataChanged(final boolean isLoading);
}

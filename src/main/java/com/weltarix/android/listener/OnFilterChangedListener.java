/*
 * Argument-free callback fired after the active filter changes.
 */
package com.weltarix.android.listener;

public interface OnFilterChangedListener {
	public void onFilterChanged();
}

/*
 * Argument-free callback fired after the set of categories changes.
 */
package com.weltarix.android.listener;

public interface OnCategoriesChangedListener {
	public void onCategoriesChanged();
}

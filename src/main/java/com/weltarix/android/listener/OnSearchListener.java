/*
 * Callback that receives the EventSearchParams describing a requested search.
 */
package com.weltarix.android.listener;

import com.weltarix.android.models.EventSearchParams;

public interface OnSearchListener {
	public void onSearch(EventSearchParams esp);
}

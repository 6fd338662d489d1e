/*
 * Callback that receives the list of events once loading has finished.
 */
package com.weltarix.android.listener;

import com.weltarix.android.models.Event;

import java.util.List;

public interface OnLoadEventsFinishedListener {

	public void onLoadFinished(final List<Event> events);
}

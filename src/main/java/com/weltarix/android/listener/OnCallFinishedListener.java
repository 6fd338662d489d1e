/*
 * Callback invoked when a call finishes, handed an Exception argument.
 */
package com.weltarix.android.listener;

public interface OnCallFinishedListener {
	public void onFinish(Exception exception);
}

/*
 * An unchecked exception, so callers need not declare or catch it; it carries no extra state.
 */
package com.weltarix.android.exceptions;

public class NoInternetException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}

/*
 * A checked exception that adds no state or behaviour of its own to Exception.
 */
package com.weltarix.android.exceptions;

public class EventProviderException extends Exception {


	private static final long serialVersionUID = 1L;

}

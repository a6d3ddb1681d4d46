/*
 * Base checked exception that NoBuffersException and NotFoundException extend, with the four usual
 * Exception constructors. clone builds a new instance from the message and cause, so the stack
 * trace is not copied.
 */
package com.quavetor.exception;

public class QuavetorException extends Exception {

	private static final long serialVersionUID = 1L;

	public QuavetorException() {
		super();
	}

	public QuavetorException(String message, Throwable cause) {
		super(message, cause);
	}

	public QuavetorException(String message) {
		super(message);
	}

	public QuavetorException(Throwable cause) {
		super(cause);
	}
	
	@Override
	public Object clone() {
		return new QuavetorException(getMessage(), getCause());
	}
}

/*
 * A message-only QuavetorException; clone makes a new instance that carries over just the message.
 */
package com.quavetor.exception;

public class NotFoundException extends QuavetorException {

	private static final long serialVersionUID = 1L;

	public NotFoundException(String msg) {
		super(msg);
	}
	
	@Override
	public Object clone() {
		return new NotFoundException(getMessage());
	}
}

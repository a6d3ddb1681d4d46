package com.quavetor;

/**
 * This is the basic Exception class that should be used it most circumstances
 */
public class QuavetorException extends Exception
{
	private static final long serialVersionUID = 1L;

	public QuavetorException()
	{
		super();
	}
	/**
	 * @param message
	 * @param cause
	 */
	public QuavetorException(String message, Throwable cause)
	{
		super(message, cause);
	}
	/**
	 * @param message
	 */
	public QuavetorException(String message)
	{
		super(message);
	}
	/**
	 * @param cause
	 */
	public QuavetorException(Throwable cause)
	{
		super(cause);
	}
	
	/**
	 * Builds a fresh exception with the same message and cause instead of calling Object.clone, so
	 * the copy's stack trace is where clone was called.
	 */
	public Object clone()
	{
		return new QuavetorException(getMessage(), getCause());
	}

}

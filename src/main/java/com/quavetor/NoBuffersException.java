/*
 * Checked exception that carries only a message; clone builds a new instance from that message
 * alone, without any cause.
 */
package com.quavetor;

public class NoBuffersException extends QuavetorException
{
    private static final long serialVersionUID = 1L;
    
	public NoBuffersException(String msg)
	{
		super(msg);
	}
	
	public Object clone()
	{
		return new NoBuffersException( getMessage() );
	}
}

package com.quavetor.cmm;

import com.quavetor.exception.QuavetorException;

/**
 * CMM client factory interface.
 */
public interface ICmmFactory {

	/**
	 * Create a CMM client.
	 */
	public ICmmClient createCmmClient(String host, int port)
			throws QuavetorException;

}

package com.quavetor.cmm;

import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.exception.QuavetorException;

/**
 * CMM client interface.
 */
public interface ICmmClient extends IAsyncClient {

	/**
	 * Get the factory that created this client.
	 */
	public ICmmFactory getCmmFactory();

	/**
	 * Add a CMM client listener.
	 */
	public void addCmmClientListener(ICmmClientListener listener);

	/**
	 * Remove a CMM client listener.
	 */
	public void removeCmmClientListener(ICmmClientListener listener);
	
	/**
	 * Get the CMM process info the client is connected with, or is trying to connect
	 * to.
	 */
	public CmmProcess getProcess();


	/**
	 * The system info for dasdeamon.
	 */
	public CmmInfo getSystemInfo();

	/**
	 * The global settings for dasdeamon.
	 */
	public CmmOptions getSystemOptions();

	/**
	 * The system state for dasdeamon.
	 */
	public CmmState getSystemState();

	/**
	 * Apply a new configuration.
	 * 
	 * @return IAsyncRequest a request for keeping track of the progress of the
	 *         new configuration being applied.
	 * @throws QuavetorException
	 */
	public IAsyncRequest setSystemConfig(CmmConfig config, boolean revert) throws QuavetorException;
}

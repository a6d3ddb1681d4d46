/*
 * A read-only view of a message: header fields (sequence number, message class, source instance
 * and vendor id) plus a body and its size.
 */
package com.quavetor.conmon;

import com.quavetor.util.Id64;

public interface IConmonMessage
{
	////////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final int MAX_SIZE = 1472;
	public static final int HEADER_SIZE = 24;
	/**
	 * Here 1472 - 24 leaves 1448 bytes for the body.
	 */
	public static final int MAX_BODY_SIZE = MAX_SIZE - HEADER_SIZE;

	////////////////////////////////////////////////////////////////////////////////
	// Accessors
	
	public int getSeqnum();
	
	public int getMessageClass();
	
	public InstanceId getSourceId();
	
	public Id64 getVendorId();

	public int getBodySize();
	
	public byte[] getBody();
}

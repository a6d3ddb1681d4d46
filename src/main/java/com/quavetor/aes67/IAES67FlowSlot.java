/*
 * A slot of an AES67 flow, exposed only through an integer id.
 */
package com.quavetor.aes67;

public interface IAES67FlowSlot {

	public int getId();
}

/*
 * Callback contract that receives, through pollFired, the IPoll that fired.
 */
package com.quavetor.timer;

public interface IPollHandler {

	public void pollFired(IPoll poll);
}

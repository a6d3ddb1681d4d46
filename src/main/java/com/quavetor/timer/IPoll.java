/*
 * Declares a poll that is identified only by the name its getName returns.
 */
package com.quavetor.timer;

public interface IPoll {

	public String getName();
}

package com.quavetor.router;

import com.quavetor.util.ImmutableStringList;

/**
 * Describes one status code; the context supplies extra detail, and either description may be null
 * when none exists.
 */
interface IStatusInfo<ContextType> {

	/**
	 * Gets name of status code.
	 * 
	 * @return status name
	 */
	String getName();

	/**
	 * Gets short description of media flow processing status code.
	 * 
	 * @param context
	 *            context to provide additional information
	 * @return status description, or {@code null} none
	 */
	String getBriefDesc(ContextType context);

	/**
	 * Gets optional long form description of status code.
	 * 
	 * @param context
	 *            context to provide additional information
	 * @return string list of description lines, or {@code null} if none
	 */
	ImmutableStringList getFullDesc(ContextType context);

}

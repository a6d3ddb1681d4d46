/*
 * Common contract for an issue: source, severity, timing and a list of arguments.
 */
package com.quavetor.health;

import java.util.List;

public interface IIssue {
	
	IIssueSource getSource();
	
	int getSeverity();
	
	long getCreationTime();
	
	long getWaitTime();
	
	List<Object> getArguments();
}

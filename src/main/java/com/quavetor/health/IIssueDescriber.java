/*
 * Turns an issue into localized text, with every method reading its strings from the resource
 * bundle passed in by the caller.
 */
package com.quavetor.health;

import java.util.ResourceBundle;

public interface IIssueDescriber {
	
	String getDescription(ResourceBundle rb, IIssue issue);
	
	String[] getCauses(ResourceBundle rb, IIssue issue);
	
	String[] getAdditionalInformation(ResourceBundle rb, IIssue issue);
	
	String getShortDescription(ResourceBundle rb, IIssue issue);

	public String getTitle(ResourceBundle bundle, IIssue issue);
	
}

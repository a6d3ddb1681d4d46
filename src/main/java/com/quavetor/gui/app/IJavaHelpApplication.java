package com.quavetor.gui.app;

import javax.help.HelpBroker;

//
//	interface IJavaHelpApplication
//
//	UI Application interface with JavaHelp support. 
//
public interface IJavaHelpApplication
	extends ISwingApplication
{	
	/**
	 * May return null; DefaultJavaHelpApplication does so when no help set was loaded.
	 */
	HelpBroker getHelpBroker();
}

package com.quavetor.gui.app;

import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.help.QuavetorHelp;
import com.quavetor.gui.help.QuavetorUI;

import java.net.URL;
import java.util.Arrays;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.SwingHelpUtilities;

//
//	class DefaultJavaHelpApplication
//
//	Generic QuavetorJavaHelp API UI Application class. 
//
public class DefaultJavaHelpApplication
	extends DefaultSwingApplication
	implements IJavaHelpApplication
{	

	//
	//	class JavaHelpConfig
	//
	public static class JavaHelpConfig
		extends SwingConfig
	{
		/**
		 * A null name means no help support: createHelpSet returns null, no broker is made and
		 * showHelp reports an error.
		 */
		public final String		mHelpsetName;
		/**
		 * Searched in array order and the first match wins; a null entry means the bare file name.
		 */
		public final String[]	mHelpsetLocations;

		// no help support
		public JavaHelpConfig(int maxSelectables)
		{
			super(maxSelectables);
			mHelpsetName = null;
			mHelpsetLocations = null;
		}
		
  		public JavaHelpConfig(String	appName,
  							int			defaultLogLevel,
  							boolean		useStdErr,
  							int			maxSelectables,
  							long		selectTimeoutMsecs,
  							String		helpsetName,
  							String[]	helpsetLocations)
  		{
  			super(appName,
  					defaultLogLevel,
  					useStdErr,
  					maxSelectables,
  					selectTimeoutMsecs);
  					
  			mHelpsetName = helpsetName;
  			mHelpsetLocations = helpsetLocations;
  		}
  	}
  	
	//	
  	//	constructors
  	//
  	public DefaultJavaHelpApplication(SwingConfig cfg)
  	{
  		// Only the first instance constructed becomes QuavetorUI.gApplication; later instances
  		// leave it unchanged.
  		super(cfg);
  		
  		// register as the QuavetorUI application if none is set yet
  		if (QuavetorUI.gApplication == null)
  			QuavetorUI.gApplication = this;
  	}
  	

  	/*-- Application Framework Methods -----------------------------------*/
  	  	
  	public void init() throws QuavetorException
  	{
  		super.init();

		// The help set must exist before the broker, which is created only from a non-null help
		// set.
		mHelpSet = createHelpSet();
		mHelpBroker = createHelpBroker();
	}
  
  	public void start()
  	{
  		super.start();
  	}
  	
  	public void stop()
  	{
  		super.stop();
  	} 

	/*-- URL Paths for Help  ---------------------------------------------*/

	//	
  	//	createHelpSet()
  	//
	protected HelpSet createHelpSet()
	throws QuavetorException
	{
		// The config must be a JavaHelpConfig even though the constructor accepts any SwingConfig,
		// or these casts throw ClassCastException.
		final String		helpFiles = ((JavaHelpConfig) mConfig).mHelpsetName;
		final String[]		helpLocations = ((JavaHelpConfig) mConfig).mHelpsetLocations;
		
		HelpSet 			helpSet;
		URL				 	url = null;
		
		// no help support built in
		if (helpFiles == null) 
			return (null);
			
		// NoClassDefFoundError is caught so that missing JavaHelp classes at run time fail init
		// with an QuavetorException instead of an Error.
		try
		{
			// search the locations for the help files
			// order in helpLocations array determines precedence
			for (int l = 0; l < helpLocations.length && url == null; l++)
			{
				// Example: locations {"help", null} try "help/<name>" first, then the bare name,
				// stopping at the first that resolves.
				String helpFile = helpFiles;
				
				// a null location means the help file name is used without a path
				if (helpLocations[l] != null)
					helpFile = helpLocations[l] + "/" + helpFiles;

				url = HelpSet.findHelpSet(null, helpFile);
			}

			if (url == null)
				throw new QuavetorException("No help available (couldn't find help fileset " + helpFiles 
												 + " in locations " + Arrays.toString(helpLocations) + ")");
		    	
			// try to create the help set
			try
			{
				helpSet = new HelpSet(null, url);
			} 
			catch (Exception e)
			{
				throw new QuavetorException(e);
			}
		}
		catch (NoClassDefFoundError ncdfe)
		{
			throw new QuavetorException(ncdfe);
		}
		
		return (helpSet);
	} // createHelpSet()
		  
	//
	//	createHelpBroker()
	//
	protected HelpBroker createHelpBroker()
	{
		HelpBroker helpBroker = null;

		if (mHelpSet != null)
			helpBroker = new QuavetorHelp(getDebugLog(), mHelpSet);

		return (helpBroker);
	}

	public HelpBroker getHelpBroker()
	{
		return (mHelpBroker);
	}

	public void showHelp(String target)
	{
		// A null target leaves the broker's current topic unchanged.
		if (mHelpBroker != null)
		{
			if (target != null)
				mHelpBroker.setCurrentID(target);
				
			mHelpBroker.setDisplayed(true);
		}
		else
			getDialogs().showError(getDefaultParentComponent(), "No help available at this time");
	}

	/*-- static initialisation ---------------------------------------------------*/

	static
	{
		// use the Quavetor content viewer UI for JavaHelp
        SwingHelpUtilities.setContentViewerUI("com.quavetor.gui.help.QuavetorUI");
    }
    
    /*-- instance variables ---------------------------------------------------*/

	private HelpSet				mHelpSet;
	private HelpBroker			mHelpBroker;
  	
}

package com.quavetor.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Log object
 */
public class Log   {


	/**
	 * No logging
	 */
	public static final int NONE = 0;
	/**
	 * System is unusable
	 */
	public static final int EMERGECY = 1;
	/**
	 * Should be corrected immediately
	 */
	public static final int ALERT = 2;
	/**
	 * Critical Conditions
	 */
	public static final int CRITICAL = 3;
	/**
	 * Error conditions
	 */
	public static final int ERROR = 4;
	/**
	 * Warning conditions
	 */
	public static final int WARNING = 5;
	/**
	 * Normal but significant condition
	 */
	public static final int NOTICE = 6;
	/**
	 * Informational messages
	 */
	public static final int INFO = 7;
	/**
	 * Debug messages
	 */
	public static final int DEBUG = 8;

	/**
	 * Levels rise with detail and double as indexes into LEVELS, so the two must stay in the same
	 * order.
	 */
	public static final int VERBOSE = 9;

	/**
	 * Names of above defined levels
	 */
	public static final String LEVELS[] = {
		"None",
		"Emergency",
		"Alert", 
		"Critical", 
		"Error",
		"Warning", 
		"Notice", 
		"Info", 
		"Debug", 
		"Verbose"
	};


	/**
	 * Parse Level
	 * @param level name
	 * @return level or Log.NONE if name was not recognized
	 */
	public static int parseLevel(String level) {
		// Matching ignores case. A null or unknown name returns NONE, the same result as the name
		// "None".
		for (int i = 0; i < Log.LEVELS.length; i++) {
			if (level != null && level.equalsIgnoreCase(Log.LEVELS[i])) {
				return i;
			}
		}
		return Log.NONE;
	}


	/**
	 * Loggable Interface
	 */
	public interface ISource {

		/**
		 * Get log source name
		 * @return name
		 */
		String getLogSourceName();

	}


	/**
	 * Log output interface
	 */
	public interface IOutput {		

		/**
		 * Log information
		 * @param level of logging
		 * @param source log source
		 * @param string message to log
		 */
		void log(int level, ISource source, String string);

		/**
		 * Log throwable information
		 * @param level of logging
		 * @param source log source
		 * @param string text message to log
		 * @param e throwable to log
		 */
		void logThrowable(int level, ISource source, String string, Throwable e);

	}


	/*
	 * Logger instance
	 */
	private int mLevel;
	/**
	 * The list is touched only inside synchronized methods.
	 */
	private ArrayList<IOutput> mOutputs;

	/**
	 * Construct the logger
	 * @param level of logging
	 */
	public Log(int level) {
		mLevel = level;
		mOutputs = new ArrayList<IOutput>();
	}

	/**
	 * Add an output
	 * @param output to add
	 */
	synchronized public void addOutput(IOutput output) {
		mOutputs.add(output);
	}

	/**
	 * Remove an output
	 * @param output to remove
	 */
	synchronized public void removeOutput(IOutput output) {
		mOutputs.remove(output);
	}

	/**
	 * Set level of logging
	 * @param level of logging
	 */
	public void setLevel(int level) {
		mLevel = level;
	}


	/**
	 * Get level of logging
	 * @return level
	 */
	public int getLevel() {
		return mLevel;
	}

	/**
	 * Log something if level is enough
	 * 
	 * @param level of event
	 * @param source of the event
	 * @param string describing event
	 */
	synchronized public void log(int level, ISource source, String string) {
		// A message passes when its level is at or below the configured one. With WARNING (5) set,
		// ERROR (4) passes and INFO (7) is dropped.
		if (level <= mLevel) {
			// propagate
			for (int i = 0; i < mOutputs.size(); i++) {
				// Outputs are called while the lock is held, so a slow output holds up every other
				// logging call.
				mOutputs.get(i).log(level, source, string);
			}
		}
	}


	/**
	 * Log something if level is enough
	 * 
	 * @param level of event
	 * @param source of the event
	 * @param string describing event
	 * @param throwable to log
	 */
	synchronized public void logThrowable(int level, ISource source, String string, Throwable throwable) {
		if (level <= mLevel) {
			// propagate
			for (int i = 0; i < mOutputs.size(); i++) {
				mOutputs.get(i).logThrowable(level, source, string, throwable);
			}
		}
	}

	/**
	 * Log information of system
	 * @param level to use for logging of information
	 */
	synchronized public void logSystemInformation(int level){
		if (level <= mLevel) {
			// iterate over system information
			Properties p = System.getProperties();
			// This re-enters the same lock, which Java monitors allow.
			log(level, null, "System Properties");
			Enumeration<?> e = p.propertyNames();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				// Each property goes out as its own line with a null source, so outputs must
				// accept a null source.
				log(level, null, "  " + name + "=" + p.getProperty(name));
			}
		}
	}


}

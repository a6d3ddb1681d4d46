package com.quavetor.cmm;

import java.util.ResourceBundle;

/**
 * CMM interface controller interface.
 * 
 * <p>Used to implement life-cycle of passing interface configuration to remote CMM servers.
 */
public interface ICmmController {
	/**
	 * Specify if the controller is operating in global or local scope.
	 * 
  	 * @param global true if CMM operation should be global scope; false for local scope
	 */
	public void setScope(boolean global);

	/**
	 * Apply interface configuration to existing CMM servers.
	 * 
  	 * @param interfaces
	 */
	public void setInterfaces(CmmConfig interfaces);

	/**
	 * Determine if interface configuration is valid
	 * 
  	 * @param interfaces
	 */
	public boolean isConfigValid(CmmConfig interfaces);
	
	
	/**
	 * Get the details of why interface configuration is not valid if invalid
	 * 
	 */
	public IConfigurationError getConfigurationError();

	/**
	 * Error types and sub types are separate numbering spaces, both starting at 0. A sub type
	 * value is only meaningful together with its type.
	 */
	public interface IConfigurationError {
		// Error types
		public static final int INVALID_OPTIONS = 0;
		public static final int INVALID_CONFIG = 1;

		// Sub error types
		public static final int PRIMARY_INTERFACE_INVALID_CONFIGURATION = 0;
		/**
		 * These share numbers with the error types, so a sub type of 1 has nothing to do with
		 * INVALID_CONFIG.
		 */
		public static final int SECONDARY_INTERFACE_INVALID_CONFIGURATION = 1;		
		public static final int DUPLICATE_ENTRIES_IN_CONFIG = 2;
		public static final int DANTE_SUBNET_CONFLICT_WITH_DANTE_INTERFACE = 3;
		public static final int DANTE_SUBNET_CONFLICT_WITH_NONDANTE_INTERFACE = 4;
		public static final int DANTE_NO_INTERFACES_CONFIGURED = 5;

		/**
		 * Gets the Error Type 
		 */
		public int getType();
		
		/**
		 * Gets the Error Sub-Type 
		 */
		public int getSubType();
		
		/**
		 *
		 * @return true if error is blocking and does not allow user to continue.
		 */
		public boolean isErrorBlocking();
		
		/**
		* 
		* @return A human readable String with details about the error.  
		*/
		public String getDetails(ResourceBundle bundle, boolean isIP);
	}

}

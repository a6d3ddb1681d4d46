package com.quavetor.net;

import com.quavetor.Util;
import com.quavetor.exception.QuavetorException;

public class NetworkInterfaces
	{
		/**
		 * Loads the native library on first use of this class, before nGetInterfaces can run.
		 */
		static
		{
			Util.loadLibrary();
		}
		
		/**
		 * Obtains network interface information. System error/exceptions may occur.
		 * @return An array of NetworkInterface instances corresponding to each physical interface.
		 * @throws QuavetorException
		 */
		static public NetworkInterface[] getInterfaces() throws QuavetorException
			{
				return nGetInterfaces();
			}
		
		/**
		 * Implemented in the native library loaded above.
		 */
		static private native NetworkInterface[] nGetInterfaces();
	}

/*
 * Launches an external updater program with an install path and optional filter arguments, keeps
 * the started process so callers can poll whether it is alive, and brings its window forward. The
 * executable path is chosen from the platform type: 0 uses a Windows path, 1 a fixed macOS bundle
 * path, and any other type shows an error instead.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dapi.JniUtil;
import com.quavetor.platform.IPlatform;

import java.io.IOException;

public class FirmwareUpdateManagerProcess
{
	/**
	 * Because WIN_PROCESS_PATH is static, each construction on Windows rewrites the path for all
	 * instances, rebuilding it from the ProgramFiles environment variable.
	 */
	FirmwareUpdateManagerProcess(ControllerApplication controllerApplication)
	{
		mApplication = controllerApplication;
		
		// platform type 0: Windows
		if (mApplication.getPlatform().getPlatformType() == 0)
			WIN_PROCESS_PATH = System.getenv("ProgramFiles") + "/Quavetor/Dante Updater/DanteUpdater.exe";
	}
	
	/**
	 * Returns false after showing an error if the platform is unsupported or the launch throws; on
	 * success the new process replaces any one held before.
	 */
	boolean start(String installPath)
	{
		IPlatform platform = mApplication.getPlatform();
		String processPath;
		
		if (platform.getPlatformType() == 0)
		{
			processPath = WIN_PROCESS_PATH;
		}
		else if (platform.getPlatformType() == 1)
		{
			processPath = OSX_PROCESS_PATH;
		}
		else
		{
			mApplication.showError("Platform not supported");
			return false;
		}
		
		// Each argument is a separate element, so an install path with spaces reaches the updater
		// as one argument.
		ProcessBuilder processBuilder = new ProcessBuilder(processPath, "-i", installPath);
		try
		{
			mProcess = processBuilder.start();
		}
		catch (IOException e)
		{
			mApplication.showError("Unable to start Dante Updater");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Each value follows its flag, for example "-a" then productAcronym.
	 */
	boolean start(String installPath, String productAcronym, String requiredProfile, String requiredAppType, String requiredUUIDString)
	{
	
		IPlatform platform = mApplication.getPlatform();
		String processPath;
		
		if (platform.getPlatformType() == 0)
		{
			processPath = WIN_PROCESS_PATH;
		}
		else if (platform.getPlatformType() == 1)
		{
			processPath = OSX_PROCESS_PATH;
		}
		else
		{
			mApplication.showError("Platform not supported");
			return false;
		}
		
		ProcessBuilder processBuilder = new ProcessBuilder(processPath, "-i",  installPath, "-a", productAcronym, "-p", requiredProfile, "-t", requiredAppType, "-u", requiredUUIDString);
		try
		{
			mProcess = processBuilder.start();
		}
		catch (IOException e)
		{
			mApplication.showError("Unable to start Dante Updater");
			return false;
		}
		
		return true;
		
		
	}
		
	
	boolean isProcessRunning()
	{
		// Stays null until a start call succeeds, so this is false before any launch.
		if (mProcess != null)
			return mProcess.isAlive();
		
		return false;
	}
	
	void showWindow()
	{
		IPlatform platform = mApplication.getPlatform();
		
		if (platform.getPlatformType() == 0)
		{
			JniUtil.ShowApplicationWindow (platform, APPLICATION_NAME, false);
		}
		else if (platform.getPlatformType() == 1)
		{
			// On macOS "open" on the app bundle brings it forward; a failure is only printed, and
			// other platform types do nothing.
			String[] cmd = new String[2];
			
		    cmd[0] = "open";
		    cmd[1] = OSX_APP_PATH;
		    
		    Runtime aRuntime  = Runtime.getRuntime();
			try
			{
				aRuntime.exec (cmd);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static final String OSX_PROCESS_PATH = "/Library/Application Support/Quavetor/DanteUpdater/Dante Updater.app/Contents/MacOS/nwjs";
	private static final String OSX_APP_PATH = "/Library/Application Support/Quavetor/DanteUpdater/Dante Updater.app";
	private static String WIN_PROCESS_PATH = "C:/Program Files/Quavetor/Dante Updater/DanteUpdater.exe";
	public static final String APPLICATION_NAME = "Dante Updater";

	private Process mProcess;
	private ControllerApplication mApplication;

	

}

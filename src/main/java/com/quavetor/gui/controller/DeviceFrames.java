/*
 * Keeps at most one window per device and reuses or creates DeviceFrame windows when a device is
 * opened by name. The constructor builds one shared plugin mapper, optionally from a mapping file
 * named in the controller config, and hands it and the other collaborators to every frame it
 * creates. Each frame gets this object as its window listener, so closing a window removes it from
 * the tracked list. The enabled flag and resource bundle are stored here so that frames created
 * later start with the same state as the existing ones.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.IControllerModel;
import com.quavetor.controller.logic.ControllerLogic;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.controller.plugins.IPluginMapper;
import com.quavetor.gui.controller.plugins.PluginMapperFactory;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.Log;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class DeviceFrames extends DefaultObservable implements WindowListener, ILocalisable
{
	private ControllerApplication mApplication;
	private IControllerModel mModel;
	private ControllerLogic mLogic;
	private ArrayList<DeviceFrame> mFrames;
	private ISwingDevicesController mDevicesController;
	private ControllerFrame mControllerFrame;
	private ThemedImage[] mSeverityIcons;
	private ResourceBundle mBundle;
	private IPluginMapper mPluginMapper;
	private IMillauLockClient mMillauLockClient;
	private boolean mEnabled = true;

	public DeviceFrames(ControllerApplication application, IControllerModel model,
	  ControllerLogic logic, ISwingDevicesController devicesController, IMillauLockClient millauLockClient,
	  ControllerFrame controllerFrame, ThemedImage[] severityIcons )
	{
		mMillauLockClient = millauLockClient;
		mSeverityIcons = severityIcons;
		mApplication = application;
		mModel = model;
		mLogic = logic;
		mDevicesController = devicesController;
		mControllerFrame = controllerFrame;

		// Tracked open frames in creation order; getFrame searches them front to back.
		mFrames = new ArrayList<DeviceFrame>();
		
		// Stays null when no override path is configured or the file cannot be opened, so the
		// factory is always called, possibly with a null stream.
		InputStream pluginMappingOverrideStream = null;
		String overridePath = mApplication.getControllerConfig().getPluginMapping();
		mBundle = application.getControllerConfig().getStringsBundle();
		if (overridePath != null)
		{
			try
			{
				pluginMappingOverrideStream = new FileInputStream(overridePath);
			}
			catch (FileNotFoundException e)
			{
				mApplication.getDebugLog().log(Log.ERROR, null, "Failed to find plugin mapping override file.");
			}
		}
		try
		{
			// If this throws, mPluginMapper stays null and that null is what each new DeviceFrame
			// receives.
			mPluginMapper = PluginMapperFactory.createPluginMapper(pluginMappingOverrideStream);
		}
		catch (QuavetorException e)
		{
			mApplication.getDebugLog().log(Log.ERROR, null, e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// The stream is only needed while the factory reads it, so it is closed here whether
			// or not mapping creation succeeded.
			if (pluginMappingOverrideStream != null)
			{
				try
				{
					pluginMappingOverrideStream.close();
				}
				catch (IOException e)
				{
					mApplication.getDebugLog().log(Log.ERROR, null, e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the frame showing the named device if one exists, raising and deiconifying it.
	 * Otherwise it reuses the first frame found with no device, or creates a new one, assigns the
	 * device looked up by name from the unfiltered device list, and shows it.
	 */
	public DeviceFrame getFrame(String name)
	{
		DeviceFrame frame = null;

		for (int i = 0; i < mFrames.size(); i++)
		{
			DeviceFrame curr = mFrames.get(i);

			if (curr == null)
			{
				assert (false);
				mApplication.getDebugLog().log(Log.ERROR, null, "RouterFrameSet: null frame at index " + i);
				continue;
			}

			IDevice currDevice = curr.getDevice();
			if (currDevice == null)
			{
				mApplication.getDebugLog().log(Log.DEBUG, null, "RouterFrameSet: frame at index " + i + " has a null router");
				
				// Only the first device-less frame is kept as the reuse candidate, but the scan
				// continues in case a later frame already shows the named device.
				if (frame == null)
				{
					frame = curr;
				}
			}
			else if (currDevice.getName().equals(name))
			{
				// restore the original state, if the window was minimized we'll unmnimize it,
				// if was zoomed (maximise) it will still be zoomed.
				curr.setExtendedState(curr.getExtendedState() & ~Frame.ICONIFIED);
				curr.toFront();
				return curr;
			}
		}
		IDevice device = mModel.getUnfilteredDevices().deviceWithName(name);
		if (frame == null)
		{
			frame = new DeviceFrame(mApplication, mModel, mLogic, mDevicesController, 
			  mMillauLockClient, mControllerFrame, mSeverityIcons, mPluginMapper);
			// Registering this listener is what lets windowClosing/windowClosed drop the frame
			// from mFrames later.
			frame.addWindowListener(this);
			frame.setEnabled(mEnabled);
			mFrames.add(frame);
			frame.setDevice(device);
			// Size and location are set only for newly created frames; a reused frame keeps its
			// current geometry.
			frame.updateSizeAndLocation();
		}
		else
			frame.setDevice(device);

		frame.setVisible(true);
		// restore the original state, if the window was minimized we'll unmnimize
		// it, if was zoomed it will still be zoomed.
		frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
		frame.toFront();
		return frame;
	}

	public void setEnabled(boolean b)
	{
		// Remembered so frames created later by getFrame get the same enabled state.
		mEnabled = b;
		mFrames.forEach((f) -> f.setEnabled(b));
	}

	public void closeAllFrames()
	{
		while (mFrames.size() > 0)
		{
			// Each frame is removed from the list before it is disposed, and the listener is
			// detached first so dispose does not call back into cleanup for a frame already
			// removed.
			MenuFrame frame = mFrames.remove(0);
			frame.removeWindowListener(this);
			frame.setVisible(false);
			frame.dispose();
		}
	}

	/**
	 * Both windowClosing and windowClosed call this for the same frame; the second call finds
	 * nothing to remove, since ArrayList.remove(Object) just returns false for an absent element.
	 */
	private void cleanup(MenuFrame frame)
	{
		if (frame != null)
		{
			frame.removeWindowListener(this);
			if (mFrames != null)
				mFrames.remove(frame);
		}
	}

	@Override
	public void windowOpened(WindowEvent e)
	{
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		cleanup((MenuFrame)e.getSource());
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
		cleanup((MenuFrame)e.getSource());
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}
	
	public List<DeviceFrame> getAllFrames()
	{
		// Returns the internal list itself, so callers see later additions and removals and any
		// change they make alters the tracking here.
		return mFrames;
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle keeps the previously stored one, so the frames are re-localised with the
		// last known strings.
		if (bundle != null)
		{
			mBundle = bundle;
		}
		
		for (DeviceFrame item : mFrames)
		{
			item.localise(mBundle);
		}

	}
}

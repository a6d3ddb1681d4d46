/*
 * Supplies Swing-side environment information by passing every Java and OS query to the shared
 * JavaEnvironment instance, and adds an anti-aliasing renderer picked once in the constructor from
 * the running Java version. The renderer is fixed after construction, so later calls to
 * getAARenderer all return the same object.
 */
package com.quavetor.gui.app;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.app.JavaEnvironment;
import com.quavetor.gui.platform.DefaultAaRenderer;
import com.quavetor.gui.platform.IAARenderer;
import com.quavetor.gui.platform.Jdk15AaRenderer;
import com.quavetor.gui.platform.Jdk16AaRenderer;
import com.quavetor.util.Version;

import java.nio.file.Path;

public class DefaultSwingEnvironment implements ISwingEnvironment
{
	/**
	 * Lower bounds for choosing a renderer, compared against getJavaVersion in the constructor.
	 */
	public static final Version JAVA_VERSION_1_5 = new Version( "1.5" );
	public static final Version JAVA_VERSION_1_6 = new Version( "1.6" );

	/**
	 * Set first in the constructor, because the version check that follows reads getJavaVersion
	 * through it.
	 */
	private IJavaEnvironment mJavaEnvironment;
	private IAARenderer mAaRenderer;

	public Version getJavaVersion()
	{
		return mJavaEnvironment.getJavaVersion();
	}
	
	public String getOsName()
	{
		return mJavaEnvironment.getOsName();
	}
	
	public String getOsArch()
	{
		return mJavaEnvironment.getOsArch();
	}
	
	public Version getOsVersion()
	{
		return mJavaEnvironment.getOsVersion();
	}
	
	public String getFileSeparator()
	{
		return mJavaEnvironment.getFileSeparator();
	}
	
	public String getPathSeparator()
	{
		return mJavaEnvironment.getPathSeparator();
	}
	
	public String getApplicationDir()
	{
		return mJavaEnvironment.getApplicationDir();
	}
	
	public String getTempDir()
	{
		return mJavaEnvironment.getTempDir();
	}
	
	public String getNewline()
	{
		return mJavaEnvironment.getNewline();
	}

	public boolean isWindows()
	{
		return mJavaEnvironment.isWindows();
	}

	public boolean isOsx()
	{
		return mJavaEnvironment.isOsx();
	}

	public boolean isLinux()
	{
		return mJavaEnvironment.isLinux();
	}
	
	public Path getCodeSource()
	{
		return mJavaEnvironment.getCodeSource();
	}
	
	public DefaultSwingEnvironment()
	{
		mJavaEnvironment = JavaEnvironment.getInstance();
		
		// A failure while comparing versions or building a version-specific renderer falls back to
		// DefaultAaRenderer instead of escaping the constructor.
		try
		{
			// Checked from newest to oldest: for example, version 1.7 is at least 1.6 and gets
			// Jdk16AaRenderer, 1.5 gets Jdk15AaRenderer, and anything below 1.5 gets
			// DefaultAaRenderer.
			if ( getJavaVersion().compareTo( JAVA_VERSION_1_6 ) >= 0 )
				mAaRenderer = new Jdk16AaRenderer();
			else
			if ( getJavaVersion().compareTo( JAVA_VERSION_1_5 ) >= 0 )
				mAaRenderer = new Jdk15AaRenderer();
			else
				mAaRenderer = new DefaultAaRenderer();
		}
		catch( Exception e )
		{
			mAaRenderer = new DefaultAaRenderer();
		}
	}

	/**
	 * Never null, since each branch of the constructor, including the catch, assigns a new
	 * renderer.
	 */
	public IAARenderer getAARenderer()
	{
		return mAaRenderer;
	}
	
}

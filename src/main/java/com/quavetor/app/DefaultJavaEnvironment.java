/*
 * Reads JVM system properties once, in the constructor, and caches them for the getters. It parses
 * the Java and OS version strings, and classifies the OS by the prefix of its name. The isWindows,
 * isOsx and isLinux checks compare against that single cached platform code. File and path
 * separators are not cached; their getters read them from java.io.File.
 */
package com.quavetor.app;

import com.quavetor.util.Version;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Default {@link IJavaEnvironment} implementation. */
public class DefaultJavaEnvironment implements IJavaEnvironment
{
	/**
	 * Platform codes are plain per-instance ints that only the three is* checks use. OTHER is the
	 * default whenever the OS name matches none of the prefixes.
	 */
	private int PLATFORM_TYPE__WINDOWS = 0;
	private int PLATFORM_TYPE__OSX = 1;
	private int PLATFORM_TYPE__LINUX = 2;
	private int PLATFORM_TYPE__OTHER = 3;
	
	private Version mJavaVersion;
	private String mOsName;
	private String mOsArch;
	private Version mOsVersion;
	private String mApplicationDir;
	private String mTempDir;
	private String mNewline;
	
	private int mPlatformType = PLATFORM_TYPE__OTHER;

	public DefaultJavaEnvironment()
	{
		try
		{
			// Strip anything from the first underscore off the Java version string.
			String javaVersion = System.getProperty("java.version");

			// Cuts at the first underscore, so "1.8.0_292" becomes "1.8.0" before parsing; strings
			// without an underscore pass through unchanged.
			int index = javaVersion.indexOf('_');
			if (index >= 0)
				javaVersion = javaVersion.substring(0, index);
			
			// Any exception here is swallowed, including one from Version parsing, and
			// mJavaVersion then stays null.
			mJavaVersion = new Version(javaVersion);
		}
		catch (Exception ex) {}

		mOsName = System.getProperty("os.name");
		mOsArch = System.getProperty("os.arch");
	
		try
		{
			// If parsing fails, mOsVersion stays null and getOsVersion returns null.
			mOsVersion = new Version(System.getProperty("os.version"));
		} catch (Exception e) {}
	
		mTempDir 		= System.getProperty("java.io.tmpdir");
		mNewline 		= System.getProperty("line.separator");
		mApplicationDir = System.getProperty("user.dir");
	
		// The match is case-insensitive on the name's start, so "Mac OS X" lowers to "mac os x"
		// and selects OSX.
		String lower = mOsName.toLowerCase();
		if (lower.startsWith("windows"))
			mPlatformType = PLATFORM_TYPE__WINDOWS;
		else if (lower.startsWith("mac"))
			mPlatformType = PLATFORM_TYPE__OSX;
		else if (lower.startsWith("linux"))
			mPlatformType = PLATFORM_TYPE__LINUX;
	}

	public Version getJavaVersion()
	{
		return mJavaVersion;
	}

	public String getOsName()
	{
		return mOsName;
	}

	public String getOsArch()
	{
		return mOsArch;
	}

	public Version getOsVersion()
	{
		return mOsVersion;
	}

	public String getFileSeparator()
	{
		return File.separator;
	}

	public String getPathSeparator()
	{
		return File.pathSeparator;
	}

	public String getApplicationDir()
	{
		return mApplicationDir;
	}

	public String getTempDir()
	{
		return mTempDir;
	}

	public String getNewline()
	{
		return mNewline;
	}
	
	public boolean isWindows()
	{
		return mPlatformType == PLATFORM_TYPE__WINDOWS;
	}
	
	public boolean isOsx()
	{
		return mPlatformType == PLATFORM_TYPE__OSX;
	}

	public boolean isLinux()
	{
		return mPlatformType == PLATFORM_TYPE__LINUX;	
	}
	
	@Override
	public Path getCodeSource() {
		// Resolve the parent of the code source location as a normalized absolute path.
		try {
			// Turns the class's code source location, a jar or classes directory, into a file
			// path. resolve("..") followed by normalize then gives its parent; for example
			// /opt/app/lib/app.jar yields /opt/app/lib.
			final String path = new File(getClass().getProtectionDomain()
					.getCodeSource().getLocation().toURI()).getPath();
			return Paths.get(path).resolve("..").toAbsolutePath().normalize();
		}
		catch(final URISyntaxException e)
		{
			// A malformed location URI is reported on stderr, and the method then returns null.
			e.printStackTrace();
			return null;
		}
	}
}

package com.quavetor.app;

import com.quavetor.util.Version;

import java.nio.file.Path;

public interface IJavaEnvironment
{
	/**
	 * May be null if the version property could not be parsed. The same applies to getOsVersion.
	 */
	Version getJavaVersion();
	
	String getOsName();
	
	String getOsArch();
	
	Version getOsVersion();
	
	String getFileSeparator();
	
	String getPathSeparator();
	
	String getApplicationDir();
	
	String getTempDir();
	
	String getNewline();
	
	boolean isWindows();
	
	boolean isOsx();
	
	boolean isLinux();
	
	/**
	 * Gets the path to the code source (such as a jar or a class). This excludes the last segment of the path.
	 * For example, running from a class will return the path to the classes folder.
	 * 
	 * @return The path to the code.
	 */
	Path getCodeSource();
}

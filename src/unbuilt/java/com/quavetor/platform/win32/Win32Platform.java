/*
 * Supplies the Windows behaviour behind IPlatform. Service states and the registry install path
 * come from the native Win32 bridge, and files and URLs are opened through rundll32 or
 * java.awt.Desktop. The constructor chooses the log directories once and hands the JNI environment
 * handle to the native side.
 */
package com.quavetor.platform.win32;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.platform.IPlatform;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Provides platform-specific functions for the win32 platform.
 *
 */
public class Win32Platform implements IPlatform {

	
	public Win32Platform(IJavaEnvironment javaEnvironment, JniEnvironment nativeEnvironment) {
		mJavaEnvironment = javaEnvironment;
		
		// Use %PROGRAMDATA%\Audinate\Dante Controller if it exists, otherwise just use application dir
		boolean bUseSystemLogDir = false;
		// The choice depends only on whether the PROGRAMDATA variable is set; the folder itself is
		// not checked here.
		if (System.getenv("programdata") != null) {
			bUseSystemLogDir = true;
		}	
		
		String systemLogDir = null;
		if (bUseSystemLogDir) {
			systemLogDir = new String(System.getenv("programdata")+File.separator+"Quavetor"+File.separator+"Dante Controller");
		} else {
			systemLogDir = javaEnvironment.getApplicationDir();
		}
		
		// The system or application directory comes first, followed by the temp directory.
		mLogDirs = new File[] { new File(systemLogDir), new File(javaEnvironment.getTempDir()) };
		Win32.setJniEnvironment(nativeEnvironment);
	}
	
	public int getPlatformType()
	{
		return 0;
	}
	
	public int getBonjourState() 
	{
		return Win32.getServiceState("Bonjour Service");
		
	}
	
	public int getConmonState()
	{
		return Win32.getServiceState("conmon");
		
	}

	public void openResourceInBrowser(String resource) throws Exception {
		openUrl(getFileUrl(new File(resource)));
	}

	public void openUrl(String url) throws Exception {
		Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " +  url);
	}
	
	
	public String getFileUrl(File file) throws IOException {
		return "file:///" + file.getCanonicalPath().replace('\\', '/');
	}
		
	private String getInstallDir() {
		// Use install dir if it's installed, using app dir as a fallback if not.
		String installDir;
		String path = Win32.getInstallPath();
		if (path == null) {
			installDir = mJavaEnvironment.getApplicationDir();
		} else {
			// Drops the executable name from the registry ExePath, so C:\x\app.exe gives C:\x; a
			// path with no separator makes lastIndexOf return -1 and substring throw.
			installDir = path.substring(0, path.lastIndexOf(System.getProperty("file.separator")));
		}
		return installDir;
	}
	
	public void openResourceInBrowser(String resource, int id) throws Exception {
		// The browser opens a temporary page that redirects at once to resource#cshid=id; the file
		// is deleted when the JVM exits.
		File tmp = File.createTempFile("help", ".htm");
		
		PrintWriter output = new PrintWriter(new FileWriter(tmp));
		output.println("<html><head>");
		output.println("<meta http-equiv=\"refresh\" content=\"0;url=" + resource + "#cshid=" + id + "\"/>");
		output.println("</head></html>");
		output.close();
		
		Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler  \"" + tmp.toURI().toString() + "\"");
		tmp.deleteOnExit();
	}
	
	public void openFileInDefaultApp(String filename) throws IOException {
		// Does nothing when Desktop is unsupported.
		if (Desktop.isDesktopSupported()) {
			File file = new File(filename);						
			Desktop.getDesktop().open(file);
				
		}
	}

	IJavaEnvironment mJavaEnvironment;
	private File[] mLogDirs;

	private static final String WIN_SETTINGS_PATH = "$appdata\\Dante Controller\\";
    
    public String getPerUserSettingPath()
    {
        return WIN_SETTINGS_PATH.replace("$appdata", System.getenv("LOCALAPPDATA"));
    }
	
	public File[] getLogDirs() {
	
		return mLogDirs;
	}

}

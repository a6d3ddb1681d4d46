/*
 * macOS implementation of the platform interface. It fixes two log folders, one under the user's
 * home Library/Logs and one in /tmp. Java resources are found through the platform FileManager,
 * and files and URLs open in the desktop browser.
 */
package com.quavetor.platform.osx;

import com.apple.eio.FileManager;
import com.quavetor.app.IJavaEnvironment;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.platform.IPlatform;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import javax.swing.filechooser.FileSystemView;

public class OsxPlatform implements IPlatform {
	public OsxPlatform(IJavaEnvironment javaEnvironment,
			JniEnvironment jniEnvironment) {
		FileSystemView fsv = FileSystemView.getFileSystemView();
		File homeDir = fsv.getHomeDirectory();
		mJavaEnvironment = javaEnvironment;

		mLogDirs = new File[2];
		mLogDirs[0] = new File(homeDir, "Library/Logs/Quavetor");
		mLogDirs[1] = new File("/tmp/DanteControllerLogs");
	}

	public int getPlatformType() {
		return 1;
	}

	public File[] getLogDirs() {
		return mLogDirs;
	}

	public int getBonjourState() {
		return 3;
	}

	public int getConmonState() {
		return 3;
	}

	public String getJavaResource(String fileName, String folder)
			throws Exception {
		return FileManager.getResource(fileName, "Java/" + folder);
	}

	public void openResourceInBrowser(String resource) throws Exception {
		Desktop d = Desktop.getDesktop();

		URI uri = new URI("file", resource, null);

		d.browse(uri);
	}

	public void openUrl(String url) throws Exception {
		Desktop d = Desktop.getDesktop();

		// Unlike the resource case, this text is parsed as given, so a space in it throws
		// URISyntaxException.
		URI uri = new URI(url);

		d.browse(uri);
	}

	private File[] mLogDirs;
	IJavaEnvironment mJavaEnvironment;
}

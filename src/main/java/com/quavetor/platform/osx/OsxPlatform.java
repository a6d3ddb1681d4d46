/*
 * macOS implementation of the platform API, parallel to the Linux one: AWT Desktop opens files and
 * URLs, the open command handles custom schemes, and the output of the defaults command decides
 * dark mode. Theme changes go to native code through MacOs, and trust managers come from the macOS
 * Security helper, which needs a runtime of Java 23 or later. Log directories are fixed once in
 * the constructor.
 */
package com.quavetor.platform.osx;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.platform.IPlatform;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.swing.filechooser.FileSystemView;

public class OsxPlatform implements IPlatform {

   private File mLogDirs[];
   IJavaEnvironment mJavaEnvironment;
   private File mHomeDir;
   /**
    * getPerUserSettingPath replaces the $home placeholder with the user.home property, not with
    * mHomeDir.
    */
   private static final String MACOS_SETTINGS_PATH = "$home/Library/Application Support/Dante Controller/";

   public OsxPlatform(IJavaEnvironment javaEnvironment,
         JniEnvironment jniEnvironment) {
      FileSystemView fsv = FileSystemView.getFileSystemView();
      mHomeDir = fsv.getHomeDirectory();
      
      mJavaEnvironment = javaEnvironment;
      // Unlike on Linux, the per-user directory comes first, so logDirs[0] lies under the home
      // directory.
      mLogDirs = new File[] {
            new File(mHomeDir, "Library/Logs/Quavetor"),
            new File("/tmp/DanteControllerLogs"),
            };
   }

   @Override
   public int getPlatformType() {
      return IPlatform.PLATFORM_TYPE_OSX;
   }

   @Override
   public File[] getLogDirs() {
      return mLogDirs;
   }

   @Override
   public int getBonjourState() {     
      // Reported as running without any check, as Conmon is below.
      return IPlatform.DAEMON_STATE_RUNNING;
   }

   @Override
   public int getConmonState() {
      return IPlatform.DAEMON_STATE_RUNNING;
   }

   @Override
   public void openResourceInBrowser(String path) throws Exception {
      Desktop d = Desktop.getDesktop();
      URI uri = new URI("file", path, null);
      d.browse(uri);
   }

   @Override
   public void openUrl(String url) throws Exception {
      Desktop d = Desktop.getDesktop();
      URI uri = new URI(url);
      d.browse(uri);
   }
   
   @Override
   public void openCustomSchemeUrl(String url) throws Exception {
      // The process is started but not awaited, so opener failures are not reported back.
      ProcessBuilder pb = new ProcessBuilder("open", url);
      pb.start();
   }

   @Override
   public void openResourceInBrowser(String path, int id) throws Exception {
      Desktop d = Desktop.getDesktop();
      // With path /a/help.html and id 7, this opens file:/a/help.html#cshid=7.
      URI uri = new URI("file", path, "cshid=" + id);
      d.browse(uri);
   }

   @Override
   public void openFileInDefaultApp(String path) throws IOException {
      if (Desktop.isDesktopSupported()) {
         File myFile = new File(path);
         Desktop.getDesktop().open(myFile);
      }
   }

   @Override
   public String getPerUserSettingPath() {
      // OSx path by default.
      return MACOS_SETTINGS_PATH.replace("$home", System.getProperty("user.home"));
   }

   @Override
   public boolean isDarkModeEnabled() {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(List.of("defaults", "read", "-g", "AppleInterfaceStyle"));
            Process process = processBuilder.start();
            
            String line;
            
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                while ((line = reader.readLine()) != null) {
                    // Only a whole line equal to dark, ignoring case, counts; no output or any
                    // other text leaves the result false.
                    if (line.equalsIgnoreCase("dark")) {
                        return true;
                    }
                }
            } finally {
                // This runs even after the early return above, closing the pipes and ending the
                // child process; exceptions such as a missing command yield false.
                process.getErrorStream().close();
                process.getOutputStream().close();
                process.destroy();
                process.waitFor();
            }
        } catch (Exception e) {
            // in doubt, return false
            return false;
        }
        return false;
   }
   
   @Override
   public void applyThemeChange(String selectedTheme) {
       // Throws UnsatisfiedLinkError if the native library that defines this method has not been
       // loaded.
       MacOs.nSetAppearance(selectedTheme);
   }
   
   @Override
   public TrustManager[] createTrustManagers() throws Exception {
       return Security.createTrustManagers();
   }
}

/*
 * Linux implementation of the platform API, created by PlatformFactory through its two-argument
 * constructor; the JNI environment is accepted but not kept. AWT Desktop opens browsers and files,
 * external commands handle custom schemes and the dark-mode probe, and the Linux Security helper
 * supplies trust managers. The home and log directories are fixed once in the constructor, and
 * getLogDirs returns that same array on every call.
 */
package com.quavetor.platform.linux;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.platform.IPlatform;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.swing.filechooser.FileSystemView;

public class LinuxPlatform implements IPlatform {

   private File mLogDirs[];
   IJavaEnvironment mJavaEnvironment;
   private File mHomeDir;

   public LinuxPlatform(IJavaEnvironment javaEnvironment,
         JniEnvironment jniEnvironment) {
      FileSystemView fsv = FileSystemView.getFileSystemView();
      mHomeDir = fsv.getHomeDirectory();
      
      mJavaEnvironment = javaEnvironment;
      // The shared temporary directory comes first and the per-user one second, so a caller taking
      // logDirs[0], as in the interface example, gets the temporary directory.
      mLogDirs = new File[] {
            new File("/tmp/DanteControllerLogs"),
            new File(mHomeDir, ".dante-controller/log"),
            };
   }

   @Override
   public int getPlatformType() {
      return IPlatform.PLATFORM_TYPE_LINUX;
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
      // The three-argument URI constructor treats path as the scheme-specific part and quotes
      // illegal characters such as spaces instead of rejecting them.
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
      // The process is started but never awaited or read, so failures inside the opener are not
      // reported back.
      ProcessBuilder pb = new ProcessBuilder("xdg-open", url);
      pb.start();
   }

   @Override
   public void openResourceInBrowser(String path, int id) throws Exception {
      Desktop d = Desktop.getDesktop();
      // The id becomes the fragment, so path /doc/help.html with id 42 opens
      // file:/doc/help.html#cshid=42.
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
      // Linux path by default.
      // e.g., "/home/username/.dante-controller/"
      return Path.of(mHomeDir.getAbsolutePath(), ".dante-controller").toString() + "/";
   }

   @Override
   public boolean isDarkModeEnabled() {
      try {
         // Any output line containing dark in any letter case counts, so a theme name ending in
         // -dark makes the result true.
         ProcessBuilder processBuilder = new ProcessBuilder(List.of("gsettings", "get", "org.gnome.desktop.interface", "gtk-theme"));
         Process process = processBuilder.start();
         
         String line;
         
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            while ((line = reader.readLine()) != null) {
                if (line.toLowerCase().contains("dark")) {
                    return true;
                }
            }
         } finally {
            // This runs even after the early return above, closing the pipes and ending the child
            // process; any exception, including a missing gsettings command, yields false.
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
        // Do nothing for now.
   }

   @Override
   public TrustManager[] createTrustManagers() throws Exception {
       return Security.createTrustManagers();
   }
}

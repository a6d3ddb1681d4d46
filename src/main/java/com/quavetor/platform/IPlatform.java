package com.quavetor.platform;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.TrustManager;

/**
 * Makes platform specific things accessible by a consistent API.
 * <p>
 *
 * <code> IPlatform platform = PlatformFactory.createPlatform(javaEnvironment,
 * jniEnvironment); File[] logDirs = platform.getLogDirs(); File localLogDir =
 * logDirs[0]; </code>
 */
public interface IPlatform {

   /**
    * Plain int codes for a daemon's state. The Linux and OSX implementations always report
    * DAEMON_STATE_RUNNING without checking anything.
    */
   public static final int DAEMON_STATE_UNKNOWN = 0;
   public static final int DAEMON_STATE_NOT_FOUND = 1;
   public static final int DAEMON_STATE_NOT_RUNNING = 2;
   public static final int DAEMON_STATE_RUNNING = 3;

   /**
    * Codes returned by getPlatformType(). Each implementation returns one fixed value.
    */
   public static final int PLATFORM_TYPE_WIN32 = 0;
   public static final int PLATFORM_TYPE_OSX = 1;
   public static final int PLATFORM_TYPE_LINUX = 2;

   /** Returns one of the PLATFORM_TYPE_* values. */
   public abstract int getPlatformType();

   /**
    * Provides platform dependent paths for log directories.
    */
   public abstract File[] getLogDirs();

   /** Returns one of the DAEMON_STATE_* values for Bonjour. */
   public abstract int getBonjourState();

   /** Returns one of the DAEMON_STATE_* values for Conmon. */
   public abstract int getConmonState();

   /**
    * Opens a resource in the web browser.
    * 
    * @param path
    *           relative to resource directory
    */
   public void openResourceInBrowser(String path) throws Exception;
   
   /**
    * The argument is parsed as a complete URI, not as a resource path. A malformed string throws.
    */
   public void openUrl(String url) throws Exception;

   /**
    * Opens a resource in the web browser with a context-sensitive section id.
    * 
    * @param path
    *           to html file relative to resource directory
    * @param id
    *           context-sensitive section id
    */
   public void openResourceInBrowser(String path, int id) throws Exception;

   /**
    * Open file in default application
    * 
    * @param path
    *           to file relative to resource directory
    */
   public void openFileInDefaultApp(String path) throws IOException;

   /**
    * Return location where per-user settings are stored
    * 
    * @return String
    */
   public String getPerUserSettingPath();
   
   /**
    * Implementations return false whenever the desktop setting cannot be read.
    */
   public boolean isDarkModeEnabled();
   /**
    * Apply settings dependent on the new selected theme, as passed in sSelectedTheme.
    *
    */
   public void applyThemeChange(String sSelectedTheme);

   /**
    * Throws if the platform certificate store cannot be opened or loaded, so callers must handle
    * failure.
    */
   public TrustManager[] createTrustManagers() throws Exception;
   
   /**
    * Hands the URL to an operating-system launcher command instead of the desktop browse API.
    */
   public void openCustomSchemeUrl(String url) throws Exception;
}

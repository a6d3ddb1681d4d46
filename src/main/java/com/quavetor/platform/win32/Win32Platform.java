package com.quavetor.platform.win32;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.platform.IPlatform;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.net.ssl.TrustManager;

public class Win32Platform implements IPlatform {
    private File[] mLogDirs;
    IJavaEnvironment mJavaEnvironment;

    private static final String WIN_SETTINGS_PATH = "$appdata\\Dante Controller\\";

    public Win32Platform(IJavaEnvironment javaEnvironment, JniEnvironment environment) {
        mJavaEnvironment = javaEnvironment;
        
        // If the programdata variable is unset, logs go to the application directory instead. The
        // temp directory is always the second log location.
        boolean haveProgramData = (System.getenv("programdata") != null);
        mLogDirs = new File[] {
                new File(haveProgramData ? new String(System.getenv("programdata") + File.separator + "Quavetor" + File.separator + "Dante Controller") : javaEnvironment.getApplicationDir()),
                new File(javaEnvironment.getTempDir())
        };

        // A null environment skips the native call, so whatever environment the native side
        // already holds stays in place.
        if (environment != null) {
            Win32.setJniEnvironment(environment);
        }
    }

    @Override
    public int getPlatformType() {
        return 0;
    }

    @Override
    public File[] getLogDirs() {
        return mLogDirs;
    }

    /* (non-Javadoc)
     * @see com.quavetor.platform.IPlatform#getBonjourState()
     */
    @Override
    public int getBonjourState() {
        return Win32.getServiceState("Bonjour Service");
    }

    @Override
    public int getConmonState() {
        return Win32.getServiceState("conmon");
    }

    /* (non-Javadoc)
     * @see com.quavetor.platform.IPlatform#openResourceInBrowser(java.lang.String)
     */
    @Override
    public void openResourceInBrowser(String url) throws Exception {
        File tempFile = new File(url);
        String fileUrl = getFileUrl(tempFile);

        openUrl(fileUrl);
    }

    @Override
    public void openUrl(String url) throws Exception {
        // The URL is passed as its own array element, so spaces in it are not split into separate
        // arguments.
        Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url});
    }

    @Override
    public void openCustomSchemeUrl(String customProtocolUrl) throws Exception {
        openUrl(customProtocolUrl);
    }

    public String getFileUrl(File tempFile) throws IOException {
        String URL = tempFile.getCanonicalPath();

        URL = URL.replace('\\', '/');

        return "file:///" + URL;
    }

    /**
     * Uses the registry to get the root path of an installation directory.
     * If a registry condition is not met, the directory of the app will be
     * returned.
     * @return The root path of the installation directory.
     */
    private String getInstallDir() {
        String subKey = "SOFTWARE\\Quavetor\\Dante Controller";
        String value = "ExePath";
        String exePath = Win32.nReadRegistryString(Win32.HKEY_LOCAL_MACHINE, subKey, value);

        if (exePath == null) {
            // The registry key does not exist, use relative paths
            return mJavaEnvironment.getApplicationDir();
        }
        else {
            // The registry key exists, the full executable path is returned
            // Find the last slash and get string that start's from the 0 position
            int pos = exePath.lastIndexOf(System.getProperty("file.separator"));
            // This keeps everything before the last separator. For example, C:\Apps\DC\app.exe
            // gives C:\Apps\DC.
            return exePath.substring(0, pos);
        }
    }

    @Override
    public void openResourceInBrowser(String htmfile, int helpCtxFileTopicId) throws Exception {
        File tmp = null;

        // The browser is given a small redirect page that immediately loads htmfile with the
        // anchor appended.
        tmp = File.createTempFile("help", ".htm");

        PrintWriter pw = new PrintWriter(new FileWriter(tmp));
        
        pw.println("<html><head>");

        pw.println("<meta http-equiv=\"refresh\" content=\"0;url=" + htmfile + "#cshid=" + helpCtxFileTopicId + "\"/>");

        pw.println("</head></html>");
        pw.close();

        Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", tmp.toURI().toString() });

        // The file is removed only when the JVM exits, which leaves the browser time to read it.
        tmp.deleteOnExit();
    }

    @Override
    public void openFileInDefaultApp(String path) throws IOException {
        // Without desktop support the call does nothing and raises no error.
        if (!Desktop.isDesktopSupported()) {
            return;
        }

        File myFile = new File(path);
        Desktop.getDesktop().open(myFile);
    }

    @Override
    public String getPerUserSettingPath() {
        return WIN_SETTINGS_PATH.replace("$appdata", System.getenv("LOCALAPPDATA"));
    }

    @Override
    public boolean isDarkModeEnabled() {
        try {
            int val = Win32.nReadRegistryDword(Win32.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize", "AppsUseLightTheme");
            // Only a value of 0 counts as dark mode. Any other value, or a failed read, gives
            // false.
            if (val == 0) {
                // dark mode is enabled
                return true;
            }
        } catch (Exception e) {
            // Handle exceptions (for example, if the registry key/value does not exist)
            // Consider 'false' as a fail here.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void applyThemeChange(String uiTheme) {
        // no OS specific theme changes needed on Windows
    }

    @Override
    public TrustManager[] createTrustManagers() throws Exception {
        return Security.createTrustManagers();
    }
}

package com.quavetor.gui.controller.plugins;

import com.quavetor.controller.IDanteControllerVersion;
import com.quavetor.util.Log;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PluginPane extends WebView implements PluginJsInterface
{  
	private static final long serialVersionUID = 1L;
	private static final String LOCALHOST_URL = "http://localhost";
	
	private static final Version VERSION_0_3_0 = Version.fromString("0.3.0");
	private static final Version VERSION_0_4_0 = Version.fromString("0.4.0");
	
	
	/**
	 * Port of the local web server that serves plugin pages. It is used only to build the load URL
	 * in reload.
	 */
	private int mWebserverPort;
	/**
	 * Handed to the page unchanged through getWebsocketPort.
	 */
	private int mWebsocketPort ;
	private String mPluginId;
	private String mDeviceName;
	/**
	 * API version the page declared in init, or 0.3.0 if it called another bridge method first.
	 * While null, the version checks in setTheme, setLanguage and the reload fallback are off.
	 * unload does not clear it, so a new page keeps the previous value until it calls init.
	 */
	private Version mApiVersion;
	/**
	 * Set when the page reads the theme. Together with the API version, it decides whether a theme
	 * change forces a reload.
	 */
	private boolean mThemeUsed = false;
	private String mTheme;
	private boolean mLanguageUsed = false;
	private String mLanguage;
	/**
	 * Wraps the page's registered JS theme callback. It is null when none is registered and after
	 * unload.
	 */
	private ChangeListener mJsThemeChangeListener;
	private ChangeListener mJsLanguageChangeListener;
	/**
	 * Kept so that unconfigureBrowser can cancel the title listener.
	 */
	private Subscription mTitleChangedSubscription;
	
	public PluginPane(Log log, int webserverPort, int websocketPort, 
			Supplier<Engine> engineSupplier)
	{
		// unload runs once here so the pane starts with no page-side flags or callbacks. Nothing
		// loads until setPluginParameters supplies a plugin id.
		super(log, engineSupplier);
		mWebserverPort = webserverPort;
		mWebsocketPort = websocketPort;
		unload();	  
	}
	
	public void setPluginParameters(String pluginId, String deviceName)
	{
		// Reloads only when the plugin id or the device name actually changes, so repeated calls
		// with the same values keep the current page. A change to the device name alone also
		// reloads, because the page gets the name through getDeviceName.
		boolean hasChanged = false;
		if (!SafeEquals.safeEquals(mPluginId, pluginId))
		{
			mPluginId = pluginId;
			hasChanged = true;
		}
		if (!SafeEquals.safeEquals(mDeviceName, deviceName))
		{
			mDeviceName = deviceName;
			hasChanged = true;
		}
		if (hasChanged)
		{
		    mLog.log(Log.DEBUG, this, "setPluginParameters: (thread=" + Thread.currentThread().threadId() +
		             ",pluginId=" + mPluginId + ",deviceName=" + mDeviceName + ",mState=" + mState + ")");
			reload();
		}
	}
	
	
	@Override
	public void unload()
	{
		// Besides the base cleanup, drops the theme and language flags and callbacks, which belong
		// to the page being discarded.
		super.unload();
		mThemeUsed = false;
		mJsThemeChangeListener = null;
		mLanguageUsed = false;
		mJsLanguageChangeListener = null;
	}
	
	protected void reload()
	{
		if (mState != 0)
		{
			unload();
		}
		
		if (mPluginId != null)
		{
			if (mState == 0)
			{
				String url = LOCALHOST_URL + ":" + mWebserverPort + "/" + mPluginId;
				load(url);
			}
		}
	}
	
	@Override
	public String getTitle()
	{
		// The page title is returned only when mState is 4 and the page has a title. Any other
		// case shows the placeholder.
		if (mState == 4)
		{
			String title = super.getTitle();
			if (title != null)
			{
				return title;				
			}
		}
		return "Plugin Loading...";
	}
	
	public String getPluginId()
	{
		return mPluginId;
	}
	
	public void setTheme(String theme)
	{
		// Nothing happens when the theme is unchanged. For a page below API 0.4.0 the change is
		// logged as one it cannot follow, but the event still fires.
		if(!SafeEquals.safeEquals(mTheme, theme))
		{
			mTheme = theme;
			if (mApiVersion != null && SafeEquals.safeCompare(mApiVersion, VERSION_0_4_0) < 0) {
				mLog.log(Log.ERROR, this, "Plugin unable to respond to theme change (ApiVersion=" + mApiVersion + ").");
			}
			fireJsAccessibleThemeChanged();
		}
	}
	
	public void setLanguage(String language)
	{
		// Same flow as setTheme, applied to the language.
		if(!SafeEquals.safeEquals(mLanguage, language))
		{
			mLanguage = language;		
			if (mApiVersion != null && SafeEquals.safeCompare(mApiVersion, VERSION_0_4_0) < 0) {
				mLog.log(Log.ERROR, this, "Plugin unable to respond to language change (ApiVersion=" + mApiVersion + ").");
			}
			fireJsAccessibleLanguageChanged();
		}
	}

	@Override
	protected void configureBrowser()
	{
		super.configureBrowser();
	    // The injection callback runs for each new JavaScript context in a frame, so every page
	    // loaded here sees window.java bound to this pane. A title change fires a state change so
	    // that listeners can pick up the new value from getTitle.
	    mBrowser.set(InjectJsCallback.class, (params) -> {
	    	mLog.log(Log.DEBUG, this, "onScriptContextCreated: (thread=" + Thread.currentThread().threadId() + ")");
	        JsObject window = (JsObject) params.frame().executeJavaScript("window");
	        window.putProperty("java", this);
	        
	        return InjectJsCallback.Response.proceed();	        
	    });
	    mTitleChangedSubscription = mBrowser.on(TitleChanged.class, event -> {
	    	fireStateChanged(this);
	    });	
	}
	
	@Override
	protected void unconfigureBrowser()
	{
		// Must follow configureBrowser, because it cancels the subscription stored there.
		super.unconfigureBrowser();
		mBrowser.remove(InjectJsCallback.class);
		mTitleChangedSubscription.unsubscribe();
	}
	
	protected void fireJsAccessibleThemeChanged()
	{
		// A registered callback always takes precedence. Without one, a page at API 0.4.0 or later
		// that has read the theme is reloaded so it reads the new value. Any other page is left as
		// it is.
		if (mJsThemeChangeListener != null)
		{
			mJsThemeChangeListener.stateChanged(new ChangeEvent(this));
		}
		else if (mApiVersion != null && SafeEquals.safeCompare(mApiVersion, VERSION_0_4_0) >= 0 && mThemeUsed)
		{
			mLog.log(Log.WARNING, this, "Plugin API version supports themes, but no change listener is registered. Reloading ...");
			reload();
		}
	}
	
	protected void fireJsAccessibleLanguageChanged()
	{
		// Language counterpart of fireJsAccessibleThemeChanged, with the same precedence and
		// reload rule.
		if (mJsLanguageChangeListener != null)
		{
			mJsLanguageChangeListener.stateChanged(new ChangeEvent(this));
		}
		else if (mApiVersion != null && SafeEquals.safeCompare(mApiVersion, VERSION_0_4_0) >= 0 && mLanguageUsed)
		{
			mLog.log(Log.WARNING, this, "Plugin API version supports languages, but no change listener is registered. Reloading ...");
			reload();
		}
	}
	
	private void inferApiVersion()
	{
		// A page that calls getDeviceName, getWebsocketPort or log before init is taken to use API
		// 0.3.0. A version that is already known is kept. getTheme and getLanguage do not infer a
		// version.
		if (mApiVersion == null)
		{
			mApiVersion = VERSION_0_3_0;
			mLog.log(Log.DEBUG, this, "Inferring Plugin API version of " + mApiVersion);
		}
	}
	
	@Override
	@JsAccessible
	public String getDeviceName() 
	{
		inferApiVersion();
		return mDeviceName;
	}

	@Override
	@JsAccessible
	public int getWebsocketPort() 
	{
		inferApiVersion();
		return mWebsocketPort;
	}
	
	@Override
	@JsAccessible
    public String getTheme()
    {
        // Marks the theme as read, which makes the page eligible for the reload fallback. Calls
        // made from the registered callback set this flag too.
        mThemeUsed = true;
        return mTheme;
    }
	
	@Override
	@JsAccessible
    public String getLanguage()
    {
        mLanguageUsed = true;
        return mLanguage;
    }

	@Override
	@JsAccessible
	public void log(String s) 
	{
		inferApiVersion();
		mLog.log(Log.INFO, this, s);
		
	}

	@Override
	@JsAccessible
	public String init(JsObject initString)
	{
		// The version property is used only when it is a string. A missing or non-string value
		// passes null to Version.fromString.
		Optional<Object> version = initString != null ? initString.property("version") : null;
		Object versionObj = version != null && version.isPresent() ? version.get() : null;
		String versionString = versionObj instanceof String ? (String) versionObj : null;
		// Overwrites any version inferred from earlier calls.
		mApiVersion = Version.fromString(versionString);
	
		// Replies with a JSON object holding the product name and the controller version.
		return "{\"product\":\"Dante Controller\", \"version\" : \"" + IDanteControllerVersion.VERSION + "\" }"; 
	}
	
	@Override
	@JsAccessible
	public void onThemeChanged(JsFunction callback)
	{
		// Wraps the JS function in a ChangeListener that passes the current theme as its single
		// argument. Only the latest registration is kept, and null unregisters.
		if (callback != null)
		{
			mJsThemeChangeListener = event -> {
				callback.invoke(null, new Object[]{getTheme()});
			};
		}
		else
		{
			mJsThemeChangeListener = null;
		}
	}
	
	@Override
	@JsAccessible
	public void onLanguageChanged(JsFunction callback)
	{
		// Same as onThemeChanged, passing the current language instead.
		if (callback != null)
		{
			mJsLanguageChangeListener = event -> {
				callback.invoke(null, new Object[]{getLanguage()});
			};
		}
		else
		{
			mJsLanguageChangeListener = null;
		}
	}

	@Override
	public String getLogSourceName()
	{
		// Appends the plugin id to the class name, for example PluginPane.abc, so that log lines
		// from different plugins can be told apart. Without an id, only the class name is used.
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getSimpleName());
		String pluginId = getPluginId();
		if (pluginId != null)
		{
			sb.append(".");
			sb.append(pluginId);
		}
		return sb.toString();
	}

	// Standalone test harness for the JavaScript bridge
	public static void main(String[] args)
	{
			// Builds an off-screen browser with a throwaway user-data directory, incognito mode
			// and remote debugging on port 9222. It then loads an inline page against a
			// self-contained bridge implementation.
			Path dir;
			try
			{
				dir = Files.createTempDirectory("dantecontroller.browsercache.");
			}
			catch (IOException e)
			{
				// If the temporary directory cannot be created, the harness ends before any engine
				// is built.
				e.printStackTrace();
				return;
			}
		    File dirFile = dir.toFile();
		    
			EngineOptions.Builder builder = EngineOptions.newBuilder(RenderingMode.OFF_SCREEN)
					.userDataDir(Paths.get(dirFile.getAbsolutePath()))
					.enableIncognito();
				builder.licenseKey("YOUR_LICENSE_KEY");
				Engine engine = Engine.newInstance(builder.remoteDebuggingPort(9222).build());
			Browser browser = engine.newBrowser();
			// Prints the DevTools URL so the test page can be inspected while it runs.
			System.out.println(browser.devTools().remoteDebuggingUrl());
			
			JFrame frame = new JFrame("Test App");
			BrowserView view = BrowserView.newInstance(browser);
			
			JMenuBar menuBar = new JMenuBar();
			JMenu toolsMenu = new JMenu("Tools");
			JMenuItem changeThemeItem = new JMenuItem("Change Theme");
			
		    // An anonymous bridge with a fixed device name and port and a theme that toggles. The
		    // language calls return null or do nothing.
		    PluginJsInterface plugin = new PluginJsInterface() 
		    {
		    		private String theme = "light";
		    		private ChangeListener stateChangeListener;
		    		
		            @Override
		            @JsAccessible
		            public String init(JsObject initString)
		            {
		          		Optional<Object> version = initString != null ? initString.property("version") : null;
		        		Object versionObj = version != null && version.isPresent() ? version.get() : null;
		        		String versionString = versionObj instanceof String ? (String) versionObj : null;
		        		System.out.println("Plugin api version is: " + versionString);
		            		return "{\"product\":\"Dante Controller\", \"version\" : \"" + IDanteControllerVersion.VERSION + "\" }"; 
		            }

		            @Override
		            @JsAccessible
		            public String getDeviceName() 
		            {
		                return "Test Device";
		            }

		            @Override
		            @JsAccessible
		            public int getWebsocketPort() 
		            {
		                return 8080;
		            }

		            @Override
		            @JsAccessible
				    public String getTheme()
				    {
				        return theme;
				    }
		            
		            @Override
		            @JsAccessible
		            public void log(String s)
		            {
		               System.out.println("Log: " + s);
		            }
		            
		            @Override
		            @JsAccessible 
		            public void onThemeChanged(JsFunction changeCallback)
		            {
		                if (changeCallback != null)
		                {
		                    stateChangeListener = event -> {
		                        changeCallback.invoke(null, new Object[]{getTheme()});
		                    };
		                }
		            }

		            public void changeTheme() 
		            {
		                // Any value other than dark becomes dark, so from light the first toggle
		                // gives dark and the next gives light. The registered callback then
		                // receives the new theme.
		                theme = theme.equals("dark") ? "light" : "dark";
		                if (stateChangeListener != null) {
		                    stateChangeListener.stateChanged(new ChangeEvent(this));
		                }
		            }

					@Override
					public String getLanguage() {
						return null;
					}

					@Override
					public void onLanguageChanged(JsFunction changeCallback) {
						
					}
		        };
		        
				changeThemeItem.addActionListener((e) -> {
					try
					{
						// changeTheme is not part of PluginJsInterface, so the menu action reaches
						// it through reflection. Failures are only printed.
						plugin.getClass().getMethod("changeTheme").invoke(plugin);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				});
				toolsMenu.add(changeThemeItem);
				
				menuBar.add(toolsMenu);
				
				frame.setJMenuBar(menuBar);
				
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(view, 0);
			frame.setSize(800, 600);
			frame.setVisible(true);

		    // Binds the bridge as window.plugin, rather than the window.java name PluginPane uses,
		    // so the inline page calls plugin methods.
		    browser.set(InjectJsCallback.class, (params) -> {
		        JsObject window = (JsObject) params.frame().executeJavaScript("window");
		        window.putProperty("plugin", plugin);
		        
		        return InjectJsCallback.Response.proceed();
		    });

		    // The page calls init with version 0.4, logs the reply, fills the three fields and
		    // registers a theme callback that fills them again.
		    String htmlContent =  "<html>\n" +
			                "<body>\n" +
			                "\t<h1>JavaScript Interface Test</h1>\n" +
			                "\t<p>Device Name: <span id=\"deviceName\"></span></p>\n" +
			                "\t<p>WebSocket Port: <span id=\"websocketPort\"></span></p>\n" +
			                "\t<p>Theme: <span id=\"theme\"></span></p>\n\n" +
			                "\t<script>\n" +
			                "\t\tfunction updateValues() {\n" +
			                "\t\t\tdocument.getElementById('deviceName').innerText = plugin.getDeviceName();\n" +
			                "\t\t\tdocument.getElementById('websocketPort').innerText = plugin.getWebsocketPort();\n" +
			                "\t\t\tdocument.getElementById('theme').innerText = plugin.getTheme();\n" +
			                "\t\t}\n\n" +
			                "\t\tfunction onThemeChange() {\n" +
			                "\t\t\tupdateValues();\n" +
			                "\t\t}\n\n" +
			                "\t\tconst data = JSON.parse(plugin.init({\"version\" : \"0.4\" }));\n" +
			                "\t\tplugin.log(JSON.stringify(data));\n\n" +
			                "\t\t// Initial load\n" +
			                "\t\tupdateValues();\n\n" +
			                "\t\t// Register callback\n" +
			                "\t\tplugin.onThemeChanged(function(newValue) { plugin.log(\"Theme Changed: \" + newValue); updateValues(); } );\n" +
			                "\t</script>\n" +
			                "</body>\n" +
			                "</html>\n";

		    browser.navigation().loadHtml(htmlContent);
	}

}

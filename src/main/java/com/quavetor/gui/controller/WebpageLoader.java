package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.DanteController;
import com.quavetor.gui.controller.plugins.WebView;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.util.Log;
import com.teamdev.jxbrowser.engine.Engine;

import java.awt.BorderLayout;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Turns connection details into a device page URL and wraps it in a new WebView.
 */
class WebpageLoader
{
	
	private Log mLog;
	private Supplier<Engine> mEngineSupplier;
	
	public WebpageLoader(Log log, Supplier<Engine> s)
	{
		mLog = log;
		mEngineSupplier = s;
	}
	
	public WebView load(String page_url, String graphQlUri, String apiKey, String domainId, String uuid, String languageCode, String theme)
	{
		final String url = pageUrl(page_url, graphQlUri, apiKey, domainId, uuid, languageCode, theme);
		
		// Each call creates a new view. The caller places it in a container and unloads it when
		// done.
		WebView component = new WebView(mLog, mEngineSupplier);
		component.load(url);
		
		return component;		
	}
	
	// Values are URL-encoded and concatenated in the order gqluri, apikey, domainid, uuid, locale,
	// theme. The panes' reloads build their urls here too.
	static String pageUrl(String page_url, String graphQlUri, String apiKey, String domainId, String uuid, String languageCode, String theme)
	{
		return page_url + "?gqluri=" + enc(graphQlUri) + "&apikey=" + enc(apiKey) + "&domainid=" + enc(domainId) + "&uuid=" + enc(uuid) +
				"&locale=" + enc(languageCode) + "&theme=" + enc(theme);
	}
	
	private static String enc(String s)
	{
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
	}
	
	/**
	 * 
	 * 	Test entry point. Shows how to create a browser pane, have it show
	 *  as a tab in a JTabbedPane, and show the corresponding URL webpages in that tab.
	 *
	 */
	public static void main(String[] args) 
	{
        JFrame frame = new JFrame("Webpage Loader Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(800, 600);

        JTabbedPane tabbedPane = new JTabbedPane();
        
        // Local subclass so the test can get a browser engine from a ControllerApplication. A
        // createLog failure is printed and the test carries on.
        class MyApp extends ControllerApplication 
		{
			public MyApp() 
			{
				super(new DanteController(), 0);
				
				try 
				{
					mLog = createLog();
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
        
        MyApp app = new MyApp();
        Log log = new Log(9);
        // The engine is fetched from the application each time the supplier is called.
        Supplier<Engine> engineSupplier = () -> app.getBrowserEngine();
        
        WebpageLoader loader = new WebpageLoader(log, engineSupplier);
                
        String[] urls = { "https://www.example.com/", "https://www.amazon.com.au/",
                          "https://www.google.com.au", "https://www.bing.com",
                          "https://www.ebay.com"};
        String[] tabNames = { "example", "Amazon", "Google", "Bing", "eBay" };

        // Iterate over URLs to create tabs
        for (int i = 0; i < urls.length; i++) 
        {
            String url = urls[i];
            String tabName = tabNames[i];
            
            // Create a panel for each tab
            JPanel panel = new JPanel(new BorderLayout());
            
    		// Placeholder connection values, numbered per tab, end up as query parameters on each
    		// test page.
    		WebView webComponent = loader.load(url, "gqluri" + i, "apikey" + i, "domainid" + i, "uuid" + i, "en", ThemeSelector.getSelectedTheme());

            panel.add(webComponent, BorderLayout.CENTER);
            
            // Add the panel to the tabbed pane's tab
            tabbedPane.addTab(tabName, panel);
        }
        
        frame.add(tabbedPane, BorderLayout.CENTER);
        
        frame.setVisible(true);
	}

}

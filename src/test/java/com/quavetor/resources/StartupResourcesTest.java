/*
 * Checks that resources the controller loads at startup are present and usable. These include the
 * strings bundle for French and English, every library image in both basic themes, each SVG icon
 * mapped in svg-theme.properties, and the theme keys that panes read from UIManager. Several tests
 * change global state: the default locale, the selected theme and UIManager entries. The locale
 * test restores the default locale and clears the bundle cache so that later tests see the system
 * setting.
 */
package com.quavetor.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.ControllerConfig;
import com.quavetor.controller.IControllerConstants;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.svg.SvgThemeLoader;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.util.ResourceBundleUtils;

class StartupResourcesTest
{
    /**
     * Both basic themes, light first. The image and SVG tests run each check once per entry.
     */
    private static final String[] THEMES = { ThemeSelector.LIGHT_BASIC_THEME, ThemeSelector.DARK_BASIC_THEME };

    @Test
    void configLoadsTheStringsBundleForEveryLanguage()
    {
        ControllerConfig config = new ControllerConfig();
        // setLanguage reads i18n.language.en with a plain getString, which throws when it is missing
        config.setLanguage("fr");
        ResourceBundle bundle = config.getStringsBundle();

        // The code key shows that the French bundle itself was chosen rather than a fallback.
        assertEquals("fr", bundle.getString("i18n.language.code"));
        assertNotNull(bundle.getString("i18n.language.native"));
        assertNotNull(bundle.getString("graphqQl.unknownError"));
        // ResourceBundle.getString throws MissingResourceException for an absent key, so a missing
        // export entry fails the test through that exception.
        for (String key : new String[] { "dialog.title", "overwrite.message", "overwrite.title", "progress.title",
            "progress.starting", "success.message", "success.title", "error.title" })
        {
            assertNotNull(bundle.getString("exportSupportData." + key));
        }
        // ExportSupportDataWorker passes the error text through String.format
        assertTrue(String.format(bundle.getString("exportSupportData.error.message"), "cause").endsWith("cause"));
        // The assertion fails when the lookup gives back the key text itself as the value.
        assertNotEquals("menu.savePreset.text", ResourceBundleUtils.getString(bundle, "menu.savePreset.text"));
        // The frames unbox a menu's mnemonic key code, so a missing or unparsable mnemonic stops them
        for (String menu : new String[] { "file", "view", "devices", "device", "help" })
        {
            // KeyStroke.getKeyStroke(String) returns null for text it cannot parse; the failure
            // message names the menu.
            assertNotNull(KeyStroke.getKeyStroke(bundle.getString("menu." + menu + ".mnemonic")), menu);
        }
    }

    @Test
    void englishIsChosenAsEnglishOnASystemOfAnotherLanguage()
    {
        Locale system = Locale.getDefault();
        // With French as the default, the standard bundle lookup for "en" tries the default
        // locale's bundle before the base bundle. The test checks that the bundle returned still
        // reports "en".
        Locale.setDefault(Locale.FRENCH);
        try
        {
            // Clears bundles cached under the earlier default locale so that the lookup is done
            // afresh.
            ResourceBundle.clearCache();
            ControllerConfig config = new ControllerConfig();
            config.setLanguage("en");
            assertEquals("en", config.getStringsBundle().getString("i18n.language.code"));
        }
        finally
        {
            // Restored in finally so that a failed assertion cannot leave French as the default
            // for later tests.
            Locale.setDefault(system);
            ResourceBundle.clearCache();
        }
    }

    @Test
    void everyLibraryImageResolvesInBothThemes() throws Exception
    {
        // Each row's second element is the image file name passed to the loader.
        String[][][] tables = { IControllerConstants.IMAGES_FILES, IControllerConstants.ANIMATED_ICON_FILES,
            IControllerConstants.GEN_FILES };
        for (String[][] table : tables)
        {
            for (String[] entry : table)
            {
                // Loaded once per entry, while the theme changes inside the loop, so getIcon is
                // expected to answer for whichever theme is selected when it is called.
                ThemedImage image = ImageLibrary.loadThemedImageHelper("images", entry[1],
                    IControllerConstants.DEFAULT_RESOURCE_LOCATIONS);
                for (String theme : THEMES)
                {
                    // The int overload is given 0 for the dark theme and 1 for the light one.
                    ThemeSelector.selectTheme(theme.equals(ThemeSelector.DARK_BASIC_THEME) ? 0 : 1);
                    assertNotNull(image.getIcon(), theme + "/" + entry[1]);
                    // ImageIcon reports a width of -1 when its image did not load, so a positive
                    // width shows that the file decoded.
                    assertTrue(image.getIcon().getIconWidth() > 0, theme + "/" + entry[1]);
                }
            }
        }
        ImageIcon splash = ImageLibrary.loadImageHelper("images", "splashscreen.png",
            IControllerConstants.DEFAULT_RESOURCE_LOCATIONS);
        assertEquals(450, splash.getIconWidth());
        // A file that cannot be found must throw rather than yield an image.
        assertThrows(QuavetorException.class, () -> ImageLibrary.loadThemedImageHelper("images", "absent.png",
            IControllerConstants.DEFAULT_RESOURCE_LOCATIONS));
    }

    @Test
    void everyMappedSvgIconLoadsInBothThemes() throws Exception
    {
        Properties map = new Properties();
        try (InputStream in = ControllerApplication.class.getResourceAsStream("/com/quavetor/gui/theme/svg-theme.properties"))
        {
            map.load(in);
        }
        // The popup info and warning icons must be among the mapped keys before the per-theme
        // checks run.
        assertTrue(map.containsKey("icon.popup.info") && map.containsKey("icon.popup.warning"));
        for (String theme : THEMES)
        {
            for (Object key : map.keySet())
            {
                // Putting null removes each key's .svg entry, so an icon left from the previous
                // theme cannot satisfy the check for this one.
                UIManager.put(key + ".svg", null);
            }
            // A second stream is opened because the first was read to its end and closed. The
            // loader resolves each name under svgImages/ plus the theme.
            SvgThemeLoader.loadTheme(ControllerApplication.class.getResourceAsStream("/com/quavetor/gui/theme/svg-theme.properties"),
                name ->
                {
                    try
                    {
                        return ControllerApplication.loadResourceHelper("svgImages/" + theme, name,
                            IControllerConstants.DEFAULT_RESOURCE_LOCATIONS);
                    }
                    catch (QuavetorException e)
                    {
                        // The lambda cannot let the checked QuavetorException escape, so a file it
                        // cannot find becomes null.
                        return null;
                    }
                });
            for (Object key : map.keySet())
            {
                assertNotNull(SvgUtils.getUiResourceAsIcon(key.toString()), theme + " " + key);
            }
        }
    }

    @Test
    void themeFileSuppliesTheKeysPanesDereference()
    {
        // init runs before the themes are selected by name, using the String overload of
        // selectTheme.
        ThemeSelector.init();
        for (String theme : new String[] { ThemeSelector.DARK_BASIC_THEME, ThemeSelector.LIGHT_BASIC_THEME })
        {
            ThemeSelector.selectTheme(theme);
            for (String key : new String[] { "ClockFrame.errorColor", "DomainHandler.invalid", "TextHighlightColor",
                "FieldRenderer.background[hover]", "GridBorder", "Table.Background" })
            {
                // UIManager.getColor returns null when a key is missing or does not hold a Color.
                assertNotNull(UIManager.getColor(key), theme + " " + key);
            }
            // UIManager.getInt returns 0 for a missing key, so a positive value shows that the
            // theme sets it.
            assertTrue(UIManager.getInt("ScrollBar.unitIncrement") > 0);
            assertNotNull(UIManager.getFont("GridView.titleFont"));
            assertNotNull(UIManager.getInsets("RoundedPanel.padding"));
        }
    }
}

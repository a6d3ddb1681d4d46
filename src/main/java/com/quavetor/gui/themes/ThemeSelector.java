/*
 * Holds the selected theme name as static state and switches the installed FlatLaf look and feel
 * to match it. init registers this package as a defaults source and installs the dark theme; later
 * calls pick dark or light from the stored name.
 */
package com.quavetor.gui.themes;

import com.formdev.flatlaf.FlatLaf;

import java.util.Map;

public class ThemeSelector {

	public static final String DARK_BASIC_THEME  = "dark";
	public static final String LIGHT_BASIC_THEME = "light";

	public static final Map<Integer,String> THEME_MAP = Map.of( 0, DARK_BASIC_THEME, 1, LIGHT_BASIC_THEME );

	public static final String UI_SCALING_PROPERTY = "dante.ui.scaling";
	public static final String DEFAULT_SCALE       = "default";
	public static final String COMPACT_SCALE       = "compact";

	private static String SELECTED_THEME = null;
	
	public static void init() {
		FlatLaf.registerCustomDefaultsSource( "com.quavetor.gui.themes" );
        DanteThemeDarkLaf.setup();
	}

	public static String getSelectedTheme() {
		// When nothing has been selected yet, this reports dark, matching the theme that init
		// installs.
		if  (SELECTED_THEME == null) return DARK_BASIC_THEME;
		return SELECTED_THEME;
	}
	
	public static void selectTheme(final int themeConstant) {
		// This only records the choice, and the look and feel changes at the next reloadTheme. An
		// unmapped number such as 2 stores null, which then reads as dark.
		SELECTED_THEME = THEME_MAP.get(themeConstant);
	}

	public static void selectTheme(final String themeValue) {
		if( SELECTED_THEME != themeValue) {
			SELECTED_THEME = themeValue;
			changeTheme();
		}
	}

	public static void reloadTheme() {
		changeTheme();
	}
	
	public static void updateUI() {
		FlatLaf.updateUI();
	}
    
    private static void changeTheme() {
    	// Only the exact value "dark" installs the dark theme; every other value, null included,
    	// installs the light one.
    	if (SELECTED_THEME != null && SELECTED_THEME.equals( DARK_BASIC_THEME ) ) {
    		DanteThemeDarkLaf.setup();
    	} else {
    		DanteThemeLightLaf.setup();
    	}
    }
}

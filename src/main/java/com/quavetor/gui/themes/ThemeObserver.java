/*
 * Keeps one static, process-wide list of ThemeDesignUpdater subscribers and calls each one, in the
 * order attached, when notifySubscribers runs.
 */
package com.quavetor.gui.themes;

import java.util.ArrayList;
import java.util.List;

public class ThemeObserver {

	
	private static List<ThemeDesignUpdater> observers = new ArrayList<>();
	
	public static void notifySubscribers() {
		observers.forEach(o -> o.updateThemeDesign());
	}

	public static void attach(ThemeDesignUpdater observer) {
		observers.add(observer);
	}
	
	public static void detach(ThemeDesignUpdater observer) {
		observers.remove(observer);
	}
}

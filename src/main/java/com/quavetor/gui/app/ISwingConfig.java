/*
 * Observable settings that hold the chosen language and theme and expose a strings bundle; the
 * three UPDATE_TYPE constants are string tags named for language, theme and UI scale.
 */
package com.quavetor.gui.app;

import com.quavetor.util.IObservable;

import java.util.ResourceBundle;

public interface ISwingConfig extends IObservable
{
    String UPDATE_TYPE_SELECT_LANGUAGE = "ChangeLanguage";
    String UPDATE_TYPE_SELECT_THEME = "ChangeTheme";

    String UPDATE_TYPE_SELECT_UI_SCALE = "changeuiScale";

    String getLanguage();
    void setLanguage(String language);
    String getTheme();
    void setTheme(String theme);
    ResourceBundle getStringsBundle();
}

/*
 * Shows the same themed SVG icon on two Confirm buttons in a small frame. main selects the dark
 * theme, then on the event thread loads the SVG theme from a classpath properties file, mapping
 * each image name to a file in the theme's folder. It then places a button with the UIManager icon
 * on the west side and one with the ScalableSvgIcon resource in the center.
 */
package com.quavetor.gui.svg;

import com.quavetor.gui.themes.ThemeSelector;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Displays a themed svg icon on buttons in a swing frame */
public class SvgThemeDemo {

    private static final String SVG_RENDERER_THEME_PROPERTIES_FILE_RESOURCE = "/com/quavetor/gui/theme/svg-theme.properties";

    public static void main(String[] args) {
        String theme = "dark";
        ThemeSelector.selectTheme(theme);
            SwingUtilities.invokeLater(() -> {
                JFrame frame = new JFrame("SVG Renderer");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(200, 200);

                String t = System.getProperty("dc.images.path") + "/controller/res/svgImages/";
                if ("light".equals(theme)) t += "light/";
                else t += "dark/";

                final String prefix = t;
                final InputStream resourceFile = SvgThemeDemo.class.getResourceAsStream(SvgThemeDemo.SVG_RENDERER_THEME_PROPERTIES_FILE_RESOURCE);

                // Image names from the properties file are opened under prefix; a missing file
                // prints its stack trace and the lambda returns null.
                SvgThemeLoader.loadTheme(resourceFile,m -> {
                    try {
                        return new FileInputStream(prefix + m);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    return null;
                });

                // Any exception from building either button is printed, and the frame is still
                // packed and shown.
                try {
                    frame.getContentPane().add(createButton(UIManager.getIcon("icon.subscription.ok"), false), BorderLayout.WEST);

                    ScalableSvgIcon uiResource = SvgUtils.getUiResource("icon.subscription.ok");
                    frame.getContentPane().add(createButton(uiResource, true), BorderLayout.CENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // pack sizes the frame to the buttons' preferred sizes, replacing the 200 by 200
                // size set above.
                frame.pack();
                frame.setVisible(true);
            });
    }

    private static JButton createButton(Icon svgIcon, boolean useScalableIcon) throws Exception {
        JButton button = new JButton("Confirm", svgIcon);
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        return button;
    }
}

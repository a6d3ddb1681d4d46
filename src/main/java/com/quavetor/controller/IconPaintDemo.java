/*
 * Opens a window that paints one icon enlarged tenfold and centered inside a bordered panel. main
 * selects the dark theme, then on the Swing event thread loads the SVG theme from a classpath
 * properties file, resolving each image name to a file in a theme folder, and fetches the
 * icon.subscription.ok resource. IconPanel wraps whatever Icon it is given and draws it through a
 * scaled Graphics copy; CircleIcon is a plain filled-circle Icon that the same panel can show.
 */
package com.quavetor.controller;

import com.quavetor.gui.svg.ScalableSvgIcon;
import com.quavetor.gui.svg.SvgThemeDemo;
import com.quavetor.gui.svg.SvgThemeLoader;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.gui.themes.ThemeSelector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class IconPaintDemo {
    public static void main(String[] args) {
        String theme = "dark";
        ThemeSelector.selectTheme(theme);
            // Frame building and theme loading run on the event dispatch thread, after the theme
            // choice above.
            SwingUtilities.invokeLater(() -> {
                JFrame frame = new JFrame("Icon.paintIcon Demo");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(400, 300);
                frame.setLocationRelativeTo(null);

                // Any theme value other than light resolves images from the dark/ subfolder.
                String t = System.getProperty("dc.images.path") + "/controller/res/svgImages/";
                if ("light".equals(theme)) t += "light/";
                else t += "dark/";

                // The lambda below can only capture an effectively final variable, and t is
                // reassigned, so its value is copied here.
                final String prefix = t;
                final InputStream resourceFile = SvgThemeDemo.class.getResourceAsStream("/com/quavetor/gui/theme/svg-theme.properties");

                // Each name the loader asks for is opened relative to prefix; a missing file
                // prints its stack trace and yields null.
                SvgThemeLoader.loadTheme(resourceFile,m -> {
                    try {
                        return new FileInputStream(prefix + m);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return null;
                });

                ScalableSvgIcon uiResource = SvgUtils.getUiResource("icon.subscription.ok");

                // Create a simple icon
                Icon icon = new CircleIcon(50, Color.RED);
                icon = UIManager.getIcon("icon.subscription.ok");

                icon = uiResource;

                // Panel to paint the icon
                IconPanel comp = new IconPanel(icon);
                comp.setBorder(BorderFactory.createLineBorder(Color.blue));
                frame.add(comp);
                frame.setVisible(true);
            });
    }

    /**
     * Simple Icon implementation that draws a filled circle.
     */
    static class CircleIcon implements Icon {
        private final int size;
        private final Color color;

        public CircleIcon(int size, Color color) {
            this.size = size;
            this.color = color;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Works on a copy so the colour changes stay off the caller's Graphics; the copy is
            // disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(color);
            g2.fillOval(x, y, size, size);
            g2.setColor(Color.BLACK);
            g2.drawOval(x, y, size, size);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return size;
        }

        @Override
        public int getIconHeight() {
            return size;
        }
    }

    /**
     * Panel that forwards its paint to the wrapped Icon.
     */
    static class IconPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private final Icon icon;

        public IconPanel(Icon icon) {
            this.icon = icon;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (icon == null) { return; }

            // Scale g2 and calculate position such that icon will be big and centered
            Graphics2D g2 = (Graphics2D) g.create();

			double scale = 10;
            g2.scale(scale, scale);

            int iconWidth = icon.getIconWidth();
            int iconHeight = icon.getIconHeight();

            // Position is computed in scaled units: a 400-pixel-wide panel is 40 units, so a
            // 16-wide icon gets x = (40 - 16) / 2 = 12, which lands at 120 pixels and spans 160; a
            // fractional result is truncated.
            int x = (int) ((getWidth()/scale - iconWidth)/2);
            int y = (int) ((getHeight()/scale - iconHeight)/2);

            g2.translate(x, y);

            icon.paintIcon(null, g2, 0, 0);
            g2.dispose();
        }
    }
}

package com.quavetor.gui.svg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.Function;

import javax.swing.UIManager;

/**
 * Handles loading SVG icons from theme property streams and injecting them into
 * UIManager.
 */
public class SvgThemeLoader {

    /**
     * Loads SVG icons defined in a theme's properties file into UIManager.
     * <p>
     * The properties file maps UIManager keys to SVG resource filenames.
     *
     * @param themeStream A stream containing the .properties file.
     * @param resourceLoader A function that takes a filename and returns a stream
     * to its SVG resource.
     */
    public static void loadTheme(InputStream themeStream, Function<String, InputStream> resourceLoader) {
        // A null stream only logs and returns; UIManager is left unchanged. The theme stream is
        // never closed here, so the caller owns it.
        if (themeStream == null) {
            System.err.println("Failed to load theme resources (stream is null).");
            return;
        }

        var props = new Properties();
        try {
            // If loading fails, the loop still registers any entries read before the failure.
            props.load(themeStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (var entry : props.entrySet()) {
            var key = entry.getKey().toString();
            var resourceKey = entry.getValue().toString();

            // try-with-resources closes each SVG stream. A null result is allowed and skipped
            // below.
            try (var svgStream = resourceLoader.apply(resourceKey)) {
                if (svgStream == null) {
                    System.err.println("Resource not found: " + resourceKey);
                    continue;
                }

                // Data flow: Load SVG Document -> Extract Dimensions -> Create GraphicsNode -> Put in UIManager
                var doc = SvgUtils.loadSvgDocument(svgStream, resourceKey);
                var originalDimensions = SvgUtils.getDimensions(doc);
                var graphicsNode = SvgUtils.createGraphicsNode(doc);

                // Always provide the vector graphics node using the key with a ".svg" suffix.
                UIManager.put(key + ".svg", new ScalableSvgIcon(graphicsNode, originalDimensions, originalDimensions));
            } catch (Exception e) {
                // One bad entry is logged and skipped; the remaining entries still load.
                System.err.println("Failed to load SVG for key: " + key + " from " + resourceKey);
                e.printStackTrace();
            }
        }
    }
}

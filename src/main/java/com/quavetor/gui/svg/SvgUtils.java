package com.quavetor.gui.svg;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.swing.UIManager;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

/**
 * Utility class for working with SVG (Scalable Vector Graphics) using the
 * Apache Batik library and for interacting with the Swing UIManager.
 */
public class SvgUtils {

    /**
     * Retrieves a {@link ScalableSvgIcon} resource from the Swing UIManager for
     * the specified key. The method expects the UIManager to have an entry with
     * the given key suffixed by {@code .svg}.
     *
     * @param key The base key (e.g., "MyIcon") to look up in the UIManager.
     * @return The registered {@code ScalableSvgIcon} or {@code null} if not
     * found or if the type is incorrect.
     */
    public static ScalableSvgIcon getUiResource(String key) {
        // Entries are stored under the base key plus ".svg", as SvgThemeLoader registers them.
        var object = UIManager.get(key + ".svg");
        // instanceof is false for null, so a missing key and a value of another type both yield
        // null.
        if (object instanceof ScalableSvgIcon) {
            return (ScalableSvgIcon) object;
        }
        return null;
    }

    /**
     * Get document's dimensions (width x height)
     */
    public static Dimension getDimensions(Document doc) {
        if (doc == null) {
            return null;
        }
        Element svgRoot = doc.getDocumentElement();
        // The root must have the local name "svg", otherwise the result is null.
        if (!"svg".equals(svgRoot.getLocalName())) {
            return null;
        }
        // 1. Try width/height attributes
        float width = parseLength(svgRoot.getAttribute("width"));
        float height = parseLength(svgRoot.getAttribute("height"));
        // 2. Fallback: use viewBox if width/height missing
        if (Float.isNaN(width) || Float.isNaN(height)) {
            String viewBox = svgRoot.getAttribute("viewBox");
            if (viewBox != null && !viewBox.isEmpty()) {
                // Only whitespace separates the values; a comma-separated viewBox yields one part
                // and is ignored.
                String[] parts = viewBox.trim().split("\\s+");
                if (parts.length == 4) {
                    try {
                        width = Float.parseFloat(parts[2]);
                        height = Float.parseFloat(parts[3]);
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        if (Float.isNaN(width) || Float.isNaN(height)) {
            return null;
        }
        // Rounded to whole pixels, e.g. 63.5 becomes 64.
        return new Dimension(Math.round(width), Math.round(height));
    }

    /**
     * A static utility method to handle common unit suffixes like "px", "pt",
     * "em", etc.
     *
     * @param str The string value of width or height.
     * @return A float value, or Float.NaN if parsing fails.
     */
    private static float parseLength(String str) {
        // DOM getAttribute returns an empty string for an absent attribute, so absent and empty
        // both give NaN.
        if (str == null || str.isEmpty()) {
            return Float.NaN;
        }
        try {
            // Use regex to remove common SVG units and parse the number
            str = str.replaceAll("[a-zA-Z%]*", "");
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }


    /**
     * A version of {@link #getUiResource(String)} returning the registered icon.
     *
     * @param key The base key (e.g., "MyIcon") to look up in the UIManager.
     * @return The registered {@code ScalableSvgIcon} or {@code null} if not
     * found.
     */
    public static ScalableSvgIcon getUiResourceAsIcon(final String key) {
        ScalableSvgIcon icon = getUiResource(key);
        if (icon != null) {
            return icon;
        }
        return null;
    }

    /**
     * Loads an SVG document from the provided input stream.
     */
    public static SVGDocument loadSvgDocument(InputStream in, String uri) throws IOException {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        var factory = new SAXSVGDocumentFactory(parser);
        // uri becomes the document's URI; parseContent passes null instead.
        return factory.createSVGDocument(uri, in);
    }

    /**
     * Parses an SVG string and returns an {@link SVGDocument}.
     *
     * @param svgContent The SVG content as a string.
     * @throws IOException If an I/O error occurs during document creation.
     */
    public static SVGDocument parseContent(String svgContent) throws IOException {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        var factory = new SAXSVGDocumentFactory(parser);
        return factory.createSVGDocument(null, new StringReader(svgContent));
    }

    /**
     * Creates a Batik {@link GraphicsNode} from an {@link SVGDocument} to be used for rendering.
     */
    public static GraphicsNode createGraphicsNode(Document svgDocument) {
        if (svgDocument == null) {
            return null;
        }
        // Create a UserAgent and DocumentLoader to enable proper parsing
        UserAgent userAgent = new UserAgentAdapter();
        // DYNAMIC keeps the DOM-to-tree bridge live, unlike the STATIC build in renderSvgToImage.
        DocumentLoader loader = new DocumentLoader(userAgent);
        BridgeContext context = new BridgeContext(userAgent, loader);

        // Build the document as dynamic content
        context.setDynamicState(BridgeContext.DYNAMIC);

        // Build the GVT tree from the document
        GVTBuilder builder = new GVTBuilder();
        return builder.build(context, svgDocument);
    }

    /**
     * A convenience method to get the dimensions of a graphics node's bounds
     * without needing to create a ScalableSvgIcon.
     */
    public static Dimension getDimensions(GraphicsNode graphicsNode) {
        if (graphicsNode == null) {
            return null;
        }

        // These are the bounds of the drawn content, which can differ from the
        // width/height/viewBox size given by getDimensions(Document).
        Rectangle2D bounds = graphicsNode.getBounds();
        if (bounds == null) {
            return null;
        }

        return new Dimension((int)Math.round(bounds.getWidth()), (int)Math.round(bounds.getHeight()));
    }

    /**
     * Renders the SVG document to a BufferedImage at the target width/height.
     * NOTE: This uses the Batik GVT (Graphics Vector Tree) and requires a valid DOM document.
     */
    public static BufferedImage renderSvgToImage(Document document, int width, int height) throws Exception {
        UserAgentAdapter userAgent = new UserAgentAdapter();
        BridgeContext ctx = new BridgeContext(userAgent);
        // STATIC builds the tree once for a single paint into the image.
        ctx.setDynamicState(BridgeContext.STATIC);

        GVTBuilder builder = new GVTBuilder();
        GraphicsNode graphicsNode = builder.build(ctx, document);

        // ARGB keeps the area outside the shapes transparent. The image is exactly width x height
        // pixels.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Scale from the document's default size to target width/height
        double docWidth = Double.parseDouble(document.getDocumentElement().getAttribute("width").replace("px", ""));
        double docHeight = Double.parseDouble(document.getDocumentElement().getAttribute("height").replace("px", ""));

        // The document size comes from its width/height attributes with only "px" removed, e.g. 64
        // wide rendered at 100 scales by 1.5625.
        double scaleX = width / docWidth;
        double scaleY = height / docHeight;
        g2d.scale(scaleX, scaleY);

        graphicsNode.paint(g2d);
        g2d.dispose();

        return img;
    }
}

package com.quavetor.gui.svg;

import javax.swing.Icon;

/**
 * The {@code ScalableIcon} interface extends the standard Swing {@link Icon}
 * interface to provide support for scalable icons. It allows an icon to be
 * scaled either by a factor or to a specific width or height while maintaining
 * its aspect ratio.
 */
public interface ScalableIcon extends Icon {
    /**
     * Returns a new instance of this icon scaled by a specified factor.
     *
     * @param factor the scaling factor to apply to the icon's dimensions
     * @return a new {@code ScalableIcon} instance scaled by the specified factor
     */
    ScalableIcon scale(double factor);

    /**
     * Returns a new instance of this icon scaled to fit the specified width and height.
     * <p>
     * The icon's aspect ratio is preserved based on the following rules:
     * <ul>
     * <li>If both width and height are provided, the icon is scaled to those
     * dimensions.</li>
     * <li>If only the width is provided, the height is calculated to match the
     * aspect ratio.</li>
     * <li>If only the height is provided, the width is calculated to match the
     * aspect ratio.</li>
     * <li>If neither is provided, the icon's original size is used.</li>
     * </ul>
     *
     * @param width the target width, or {@code null}.
     * @param height the target height, or {@code null}.
     * @return a new {@code ScalableIcon} instance scaled to the specified
     * dimensions
     */
    ScalableIcon scaleTo(Integer width, Integer height);
}

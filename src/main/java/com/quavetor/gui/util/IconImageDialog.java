/*
 * Dialog that sets its window icon on construction, from the given image or, failing that, from
 * the owner's icon.
 */
package com.quavetor.gui.util;

import java.awt.Image;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class IconImageDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public IconImageDialog(Image iconImage) {
        super();
        setIconImage(iconImage);
    }

    public IconImageDialog(Window owner) {
        super(owner);
        // A null owner or an empty icon list leaves the icon unset.
        if(owner != null && owner.getIconImages().size() > 0) {
            setIconImage(owner.getIconImages().get(0));
        }
    }

    public IconImageDialog(JFrame owner, Image iconImage) {
        super(owner);
        // A given image wins; only a null one falls back to the frame's icon.
        if(iconImage == null && owner != null) {
            iconImage = owner.getIconImage();
        }
        setIconImage(iconImage);
    }

    public IconImageDialog(JDialog owner, Image iconImage) {
        super(owner);
        // Takes the owner's first icon, guarding against an empty list.
        if(iconImage == null && owner != null && owner.getIconImages().size() > 0) {
            iconImage = owner.getIconImages().get(0);
        }
        setIconImage(iconImage);
    }
}

package com.quavetor.gui.util;

public class RoundedPanelWithScrollbar
    extends RoundedPanel
{
    private static final long serialVersionUID = 1L;

    /* Overridden to set the Border to a scroll bar extension border. */
    public void updateUI()
    {
        super.updateUI();
        // Set after super.updateUI so a look-and-feel change does not replace this border.
        setBorder(new ScrollBarExtensionBorder());
    }
}

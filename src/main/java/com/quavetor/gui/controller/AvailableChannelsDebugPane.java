/*
 * Wraps an available-channels tree view in a component that it fills completely, passing tree
 * updates and localisation straight through to the view. The constructor gives the view media-type
 * icons taken from the application's image library.
 */
package com.quavetor.gui.controller;

import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.AvailableChannelsTreeView;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.router.IAvailableChannelsTree;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class AvailableChannelsDebugPane extends JComponent implements ILocalisable {

    private static final long serialVersionUID = 1L;

    private AvailableChannelsTreeView mTree;

    public AvailableChannelsDebugPane(ISwingApplication app) {
        ImageLibrary imageLibrary = app.getImageLibrary();
        
        // Icons keyed by media type: audio, video, ancillary
        Map<Integer, ThemedImage> mediaIcons = new HashMap<>();
        mediaIcons.put(3, imageLibrary.getImage("MEDIA_AUDIO"));
        mediaIcons.put(4, imageLibrary.getImage("MEDIA_VIDEO"));
        mediaIcons.put(5, imageLibrary.getImage("MEDIA_ANCIL"));
        // The view is created once here and reused for every tree set later through
        // setAvailableChannelsTree.
        mTree = new AvailableChannelsTreeView(app, false, mediaIcons, null);
        
        // A one-cell grid makes the tree view fill the whole pane.
        setLayout(new GridLayout(1,1));
        add(mTree);
        
    }
    
    public void setAvailableChannelsTree(IAvailableChannelsTree tree) {
        mTree.setAvailableChannelsTree(tree);
    }

    @Override
    public void localise(ResourceBundle bundle) {
        mTree.localise(bundle);
    }
}

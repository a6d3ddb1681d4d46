/*
 * Displays a device's Avid rack sample rate and mute state, read from its rack status component,
 * as two rows of localised labels and values. updatePane turns the numeric codes into text through
 * getSampleRate and getMuteStatus. When the model or component is missing it shows N/A; the
 * constructor calls it with null to set that initial state.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.avid.IAvidMessageConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.PrototypeLabel;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class AvidRackStatusPane extends JComponent implements IAvidMessageConstants, IConmonConstants, ILocalisable, ThemeDesignUpdater
{
    private static final long serialVersionUID = 1L;

    /**
     * srate
     */
    private PrototypeLabel mSrate;

    /**
     * mute status
     */
    private PrototypeLabel mMuteStatus;

    /**
     * resource bundle
     */
    private ResourceBundle mBundle;

    private JLabel _srate;
    private JLabel _mute;
    private JPanel mContainer;

    public AvidRackStatusPane()
    {
        ThemeObserver.attach(this);

        mMuteStatus = new PrototypeLabel();
        mMuteStatus.setHorizontalAlignment(SwingConstants.LEADING);
        
        mSrate = new PrototypeLabel();
        mSrate.setHorizontalAlignment(SwingConstants.LEADING);

        _srate = new JLabel();
        _srate.setHorizontalAlignment(SwingConstants.TRAILING);
        _mute = new JLabel();
        _mute.setHorizontalAlignment(SwingConstants.TRAILING);

        // build the pane
        setLayout(new GridBagLayout());

        mContainer = new JPanel(new GridLayout(2, 2, 8, 8));
        mContainer.setBackground(UIManager.getColor("TitlePane.background"));
        mContainer.setBorder(new EmptyBorder(4, 0, 28, 0));

        mContainer.add(_srate);
        mContainer.add(mSrate);
        mContainer.add(_mute);
        mContainer.add(mMuteStatus);

        SwingUtils.add(this, mContainer, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE);
        updatePane(null);
    }

    /**
     * Codes 0 to 5 map to 48k, 96k, 192k, 44.1k, 88.2k and 176.4k; 65535 gives UNKNOWN and any
     * other code gives N/A, the same text shown when no rack status exists. Example: 3 gives
     * 44.1k.
     */
    String getSampleRate(int value)
    {
        switch (value)
        {
        case 0:
        	return "48k";
        case 1:
        	return "96k";
        case 2:
        	return "192k";
        case 3:
        	return "44.1k";
        case 4:
        	return "88.2k";
        case 5:
        	return "176.4k";
        case 65535:
        	return "UNKNOWN";
        default:
            return "N/A";
        }
    }

    /**
     * 0 is OFF and 1 is ON; 65535 gives UNKNOWN and anything else gives N/A.
     */
    String getMuteStatus(int value)
    {
        switch (value)
        {
        case 0:
        	return "OFF";
        case 1:
        	return "ON";
        case 65535:
        	return "UNKNOWN";
        default:
            return "N/A";
        }
    }

    /**
     * Both values are replaced on every call, so passing null or a model without the rack
     * component resets both rows to N/A.
     */
    public void updatePane(IConmonModel model)
    {
        // default values
        String srate = "N/A";
        String mute = "N/A";

        IConmonModel.IAvidRackStatus rack = null;

        // fetch the status of the rack
        if (model != null)
        {
            rack = (IConmonModel.IAvidRackStatus) model.componentAtIndex(COMPONENT_AVID_RACK_STATUS);
        }

        if (rack != null)
        {
            // srate
            srate = getSampleRate(rack.getSrate());
            // mute
            mute = getMuteStatus(rack.getMuteStatus());
        }

        // update labels
        mSrate.setText(srate);
        mMuteStatus.setText(mute);
    }

    private void update()
    {
        // A trailing space separates each label text from its value.
        _srate.setText(ResourceBundleUtils.getString(mBundle, "avidRackStatusPane.srate.label") + " ");
        _mute.setText(ResourceBundleUtils.getString(mBundle, "avidRackStatusPane.mute.label") + " ");
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        // A null bundle is ignored and the previous label texts remain.
        if (bundle != null)
        {
            mBundle = bundle;
            update();
        }
    }

    @Override
    public void updateThemeDesign()
    {
        // Theme hook registered through ThemeObserver.attach; it rereads the title pane background
        // for the container.
        mContainer.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
    }
}

/*
 * Displays read-only app, FPGA and board versions from a device's Avid card status component in a
 * three-row grid of localised labels and values. The owner passes a model into updatePane, which
 * falls back to N/A for a missing model, a missing component or an unusable version. The
 * constructor calls updatePane with null so all values start as N/A. localise fills the row labels
 * and updateThemeDesign refreshes the background.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.PrototypeLabel;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.Version;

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

public class AvidDanteInfoPane extends JComponent implements IConmonConstants, ILocalisable, ThemeDesignUpdater
{
    private static final long serialVersionUID = 1L;

    /**
     * app version
     */
    private PrototypeLabel mAppVersion;

    /**
     * fpga version
     */
    private PrototypeLabel mFPGAVersion;

    /**
     * board version
     */
    private PrototypeLabel mBoardVersion;

    /**
     * labels
     */
    private JLabel _appVersion, _fpgaVersion, _boardVersion;
    
    /**
     * container
     */
    private JPanel mContainer;
    
    /**
     * resource bundle
     */
    private ResourceBundle mBundle;

    public AvidDanteInfoPane()
    {
        ThemeObserver.attach(this);

        mAppVersion = new PrototypeLabel("0.00");
        mAppVersion.setHorizontalAlignment(SwingConstants.LEADING);
        
        mFPGAVersion = new PrototypeLabel("0.00");
        mFPGAVersion.setHorizontalAlignment(SwingConstants.LEADING);

        mBoardVersion = new PrototypeLabel("0");
        mBoardVersion.setHorizontalAlignment(SwingConstants.LEADING);

        _appVersion = new JLabel();
        _appVersion.setHorizontalAlignment(SwingConstants.TRAILING);
        _fpgaVersion = new JLabel();
        _fpgaVersion.setHorizontalAlignment(SwingConstants.TRAILING);
        _boardVersion = new JLabel();
        _boardVersion.setHorizontalAlignment(SwingConstants.TRAILING);

        // build the pane
        setLayout(new GridBagLayout());

        // Each row pairs a trailing-aligned label with its leading-aligned value, added in row
        // order below.
        mContainer = new JPanel(new GridLayout(3, 2, 8, 8));
        mContainer.setBackground(UIManager.getColor("TitlePane.background"));
        mContainer.setBorder(new EmptyBorder(4, 0, 28, 0));

        mContainer.add(_appVersion);
        mContainer.add(mAppVersion);
        mContainer.add(_fpgaVersion);
        mContainer.add(mFPGAVersion);
        mContainer.add(_boardVersion);
        mContainer.add(mBoardVersion);

        SwingUtils.add(this, mContainer, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE);
        updatePane(null);
    }

    /**
     * Each version is shown only when it is present and isNonZero returns true; otherwise its row
     * keeps N/A. Example: a status with a null FPGA version and a non-zero app version shows the
     * app version's text and N/A for FPGA. All three labels are rewritten on every call, so
     * passing null resets them.
     */
    public void updatePane(IConmonModel conmonModel)
    {
        String appVersion = "N/A";
        String fpgaVersion = "N/A";
        String boardVersion = "N/A";

        IConmonModel.IAvidCardStatus status = null;

        // fetch the status of the device
        if (conmonModel != null)
        {
            status = (IConmonModel.IAvidCardStatus) conmonModel.componentAtIndex(COMPONENT_AVID_CARD_STATUS);
        }

        if (status != null)
        {
            // app
            Version app = status.getAppVersion();
            if (app != null)
            {
                if (app.isNonZero())
                    appVersion = app.toString();
            }

            // fpga
            Version fpga = status.getFPGAVersion();
            if (fpga != null)
            {
                if (fpga.isNonZero())
                    fpgaVersion = fpga.toString();
            }

            // board
            Version board = status.getBoardVersion();
            if (board != null)
            {
                if (board.isNonZero())
                    boardVersion = board.toString();
            }
        }

        // update labels
        mAppVersion.setText(appVersion);
        mFPGAVersion.setText(fpgaVersion);
        mBoardVersion.setText(boardVersion);
    }

    private void update()
    {
        // A space follows each label text to separate it from its value.
        _appVersion.setText(ResourceBundleUtils.getString(mBundle, "avidDanteInfoPane.appversion.label") + " ");
        _fpgaVersion.setText(ResourceBundleUtils.getString(mBundle, "avidDanteInfoPane.fpgaversion.label") + " ");
        _boardVersion.setText(ResourceBundleUtils.getString(mBundle, "avidDanteInfoPane.boardversion.label") + " ");
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        // A null bundle is ignored, keeping the previous label texts.
        if (bundle != null)
        {
            mBundle = bundle;
            update();
        }
    }

    @Override
    public void updateThemeDesign()
    {
        // Theme hook registered through ThemeObserver.attach; it rereads the title pane
        // background.
        mContainer.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
    }
}

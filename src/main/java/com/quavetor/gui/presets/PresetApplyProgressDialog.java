/*
 * Modal dialog that reports the progress of applying a preset by observing an IPresetApplier. Each
 * notification runs updateProgress, which maps the applier's state index onto the progress bar and
 * shows that state's localised text. It also logs and shows any error and, on completion, lists
 * the devices that need a reboot. Ok stays disabled while the applier reports it is still
 * applying. The title set in setPresetApplier and the texts in updateProgress are looked up in the
 * bundle supplied by localise.
 */
package com.quavetor.gui.presets;

import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.OptionsDialog;
import com.quavetor.gui.util.ScreenUtils;
import com.quavetor.presets.IPresetApplier;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class PresetApplyProgressDialog extends OptionsDialog
        implements IObserver, ILocalisable
{
    private static final long serialVersionUID = 1L;

    private ISwingApplication mApplication;
    private IPresetApplier mPresetApplier;

    private JProgressBar    mProgressBar;
    private JLabel          mProgressDescription;
    private JLabel          mTitleLabel;
    private JLabel          mDevicesNeedingReboot;
    private JPanel          mMainPanel;
    
    private OptionsDialog.ButtonInfo[] buttonInfos = new ButtonInfo[] {
        ButtonInfo.createButton( "Ok" , "preset.main.applyDialog.pane.action.ok.label.title", null)
    };
    
    private ResourceBundle mBundle;
    
    public PresetApplyProgressDialog( JFrame parent, ISwingApplication application )
    {
        super(parent);
        mApplication = application;
        init(true, "", buttonInfos);
        // Ok starts disabled; updateProgress decides when it may be pressed.
        setButtonEnabled( "Ok" , false );
        setModal(true);
        
        mProgressBar = new JProgressBar();
        // The non-breaking space placeholders give each label a line of height before any real
        // text arrives.
        mProgressDescription = new JLabel( "<HTML>&nbsp;</HTML>" );
        mProgressDescription.setBorder( new EmptyBorder(5,5,5,5) );
        mDevicesNeedingReboot = new JLabel( "<HTML>&nbsp;</HTML>" );
        mMainPanel = new JPanel(new BorderLayout(2,1));
        mMainPanel.add( mProgressBar, BorderLayout.NORTH );
        mMainPanel.add( mProgressDescription, BorderLayout.CENTER );
        mMainPanel.add( mDevicesNeedingReboot, BorderLayout.SOUTH );
        
        mTitleLabel = new JLabel( "<HTML>&nbsp;</HTML>");
        mTitleLabel.setBorder( new EmptyBorder(5,5,5,5) );

        getContentPane().add( mTitleLabel, BorderLayout.NORTH );
        getContentPane().add( mMainPanel, BorderLayout.CENTER );
        
        // Packs once, sets the minimum size, then packs again so the size is recomputed after the
        // minimum is in place.
        pack();
        setMinimumSize( new Dimension( 250, 150 ) );
        pack();
        
        ScreenUtils.centerOnParent( this, parent );
    }
    
    /**
     * Moves the observer from the old applier to the new one. The bar's range runs from 0 to
     * numStates - 1 so that state indices map straight to positions; for example, 5 states give 0
     * to 4. With no applier the bar becomes indeterminate. A null name leaves only the localised
     * prefix and a trailing space.
     */
    public void setPresetApplier( String presetName, IPresetApplier presetApplier )
    {
        if ( mPresetApplier != null )
        {
            mPresetApplier.removeObserver( this );
        }
        mPresetApplier = presetApplier;
        if ( mPresetApplier != null )
        {
            mPresetApplier.addObserver( this );
            mProgressBar.setIndeterminate(false);
            mProgressBar.setMinimum(0);
            mProgressBar.setMaximum( mPresetApplier.numStates() - 1 );
        }
        else
        {
            mProgressBar.setIndeterminate(true);
            mProgressBar.setMinimum(0);
            mProgressBar.setMaximum( 0 );
        }
   
        mTitleLabel.setText( ResourceBundleUtils.getString(mBundle, "preset.main.applyDialog.pane.applyPreset.label.title")+" "+((presetName != null) ? presetName : ""));

        updateProgress();
    }
    
    /**
     * Enables Ok first and disables it again only on the still-applying path, so an error,
     * completion or a missing applier all leave Ok pressable. On error the bar keeps its last
     * value.
     */
    private void updateProgress()
    {
        setButtonEnabled("Ok", true);
        
        if ( mPresetApplier == null )
        {
            mProgressBar.setValue( 0 );
            mProgressDescription.setText( "" );            
            return;
        }
        
        if ( mPresetApplier.isErrorState() )
        {
            Exception e = mPresetApplier.getErrorException();
            // log level 4 is used for failures while applying
            if ( e != null )
                mApplication.getDebugLog().logThrowable( Log.ERROR, null, "An exception was raised while applying preset", e );
            else
                mApplication.getDebugLog().log( Log.ERROR, null, "An unknown error occurred while applying preset" );
            mProgressDescription.setText( ResourceBundleUtils.getString(mBundle, "preset.main.applyDialog.pane.errorApplyPreset.label.title") );
            return;
        }

        mProgressBar.setValue( mPresetApplier.getState() );
        mProgressDescription.setText( ResourceBundleUtils.getString(mBundle, mPresetApplier.getStateLocaleKey(mPresetApplier.getState())) );

        if ( mPresetApplier.isApplyingPreset() )
        {
            setButtonEnabled("Ok", false);
            return;
        }
        
        // On completion the bar is forced to its maximum and the state text is replaced. The
        // reboot label is reset before it is refilled, so a list from a previous run does not
        // remain.
        String[] devices = mPresetApplier.getDevicesNeedingReboot();
        mProgressDescription.setText( ResourceBundleUtils.getString(mBundle, "preset.main.applyDialog.pane.presetComplete.label.title") );
        mProgressBar.setValue( mProgressBar.getMaximum() );
        
        mDevicesNeedingReboot.setText( "<HTML>&nbsp;</HTML>" );
        if ( devices == null || devices.length == 0 )
            return;
        
        // Builds an HTML list with one indented line per device name; pack then grows the dialog
        // to fit it.
        String str = "<HTML>"+ResourceBundleUtils.getString(mBundle, "preset.main.applyDialog.pane.rebootToComplete.label.title")+":<BR>";
        for( int i=0; i<devices.length; i++ )
            str += "&nbsp;&nbsp;&nbsp;"+devices[i]+"<BR>";
        str += "</HTML>";
        mDevicesNeedingReboot.setText( str );
        
        pack();
    }
    
    public void update(IObservable o, Object arg)
    {
        updateProgress();
    }
    
    public void actionPerformed(ActionEvent ae)
    {
        super.actionPerformed(ae);
        
        // Only the Ok command hides the dialog, which ends the modal wait in the caller's
        // setVisible(true).
        if ( ae.getActionCommand() == "Ok" )
        {
            setVisible(false);
        }
    }
    
    /**
     * Rebuilds the button bar with the localised title and labels, then refreshes the progress
     * texts, which come from the same bundle.
     */
    private void update()
    {
        init(true, ResourceBundleUtils.getString(mBundle, "preset.main.applyDialog.title"), buttonInfos, mBundle);
        updateProgress();
    }

    public void localise(ResourceBundle bundle)
    {
        mBundle = bundle;
        update();
    }
}

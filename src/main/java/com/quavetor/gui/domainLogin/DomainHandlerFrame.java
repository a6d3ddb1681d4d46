/*
 * Drives a card-based login dialog. The user first picks a domain manager endpoint, then logs in
 * either through the browser or with a username and password, and ends on a connected-status card
 * with a logout button. Buttons on the step panels run Action objects held by the dialog. These
 * actions set the target host and port, ask the DdhController to identify or log in, and switch
 * cards when the asynchronous result comes back on the Swing event thread. An observer on the
 * IDanteDomainHandler passes each state change to setState, which records the last state, moves
 * between the endpoint and connected cards and reacts when discovery ends; updateComponents then
 * derives every enabled and editable flag from that state and from field validity. Host, port,
 * username and discovery mode are loaded from and saved to a DomainConfigurationManager, and
 * discovery starts or stops as the dialog is shown or hidden.
 */
package com.quavetor.gui.domainLogin;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.DanteController;
import com.quavetor.controller.DdhController;
import com.quavetor.controller.logic.DomainConfigurationManager;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The constructor must store the application, controller and logout action before
 * initializeWizardLayout runs, because the web login step and the connected step's finish binding
 * read them there. setDomainHandler and setConfigurationManager are called afterwards, and
 * loadPersistedState needs a configuration manager to have been set.
 */
public class DomainHandlerFrame extends IconImageDialog implements ILocalisable, ThemeIconsChanger, ThemeDesignUpdater, Log.ISource
{
    /** Default port for Domain Manager connection */
    private static final String DEFAULT_PORT = "8443";

    private static final long serialVersionUID = 1L;

    /**
     * Supplies the platform, dialogs and debug log; main passes null, and the web login step then
     * prints the URL instead of opening it.
     */
    private ISwingApplication mApplication;

    /** Step panels for wizard navigation */
    private EndpointConfigStep mEndpointConfigStep;
    /**
     * Each step is added to mWizardStepPanel under one card name (endpoint, credentials, weblogin,
     * connected), and every mCardLayout.show call switches by those names.
     */
    private CredentialsEntryStep mCredentialsEntryStep;
    private LaunchWebLoginStep mLaunchWebLoginStep;
    private ConnectedStatusStep mConnectedStatusStep;

    /** Dante Domain Manager handler */
    private IDanteDomainHandler mHandler;
    /** Configuration manager */
    private DomainConfigurationManager mConfigurationManager;

    /** State label */
    private JLabel mState;
    /** State spinner label */
    private JLabel mSpinnerLabel;

    // =========================================================================
    // Step panel classes for wizard navigation
    // =========================================================================

    /**
     * Unified configuration panel combining discovery controls and endpoint configuration.
     */
    private static class EndpointConfigStep extends AbstractWizardStep
    {
        private static final long serialVersionUID = 1L;
        
        /** Main endpoint configuration panel */
        private EndpointConfigPane mEndpointConfigPane;
        
        /** Launch Quavetor Director Button */
        private JButton mLaunchDirectorButton;
        
        /** Information label below director button */
        private JLabel mLaunchDirectorInfo;
        
        /**
         * First card: Next runs mIdentifyAction and the top button runs mDirectorLoginAction, both
         * bound in setupStepCallbacks.
         */
        @Override
        protected void initialize()
        {
            // Must create the endpoint config pane first since createStepContent() uses it
            mEndpointConfigPane = new EndpointConfigPane();
            
            // Now call parent initialize which will call createStepContent()
            super.initialize();
            
            // Set navigation button visibility for this step
            setAbortVisible(true);
            setBackVisible(false);  // no back button in first step
            setNextVisible(true);
            setFinishVisible(false);
        }
        
        @Override
        protected JComponent createStepContent()
        {
            JPanel mainPanel = new JPanel();
            // A null background together with setOpaque(false) lets the themed content pane show
            // through; each step panel uses the same pair.
            mainPanel.setBackground(null);
            mainPanel.setOpaque(false);
            
            // Director login section
            mLaunchDirectorButton = new JButton("domainHandler.loginWithDirector");
            // The button and label start with their bundle keys as text until localise replaces
            // them.
            mLaunchDirectorInfo = new JLabel("domainHandler.loginWithDirector.info");

            JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
            
            GroupLayout layout = new GroupLayout(mainPanel);
            mainPanel.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(false);
            
            // Gaps with a minimum of 0 that can grow to Short.MAX_VALUE on both sides centre the
            // button and info label, while the separator and endpoint pane span the full width.
            layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addGroup(layout.createSequentialGroup()
                    		.addGap(0, 0, Short.MAX_VALUE)
                    		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    				.addComponent(mLaunchDirectorButton)
                    				.addComponent(mLaunchDirectorInfo))
                    		.addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(separator)
                    .addComponent(mEndpointConfigPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
            
            // Top to bottom: button, info, an unrelated-sized gap, separator, 40 px, the pane
            // (minimum 0 so it may shrink), then 40 px.
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addComponent(mLaunchDirectorButton)
                    .addComponent(mLaunchDirectorInfo)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(separator)
					.addGap(40) // Add some vertical spacing
                    .addComponent(mEndpointConfigPane, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(40));
            
            return mainPanel;
        }
        
        public EndpointConfigPane getEndpointConfigPane()
        {
            return mEndpointConfigPane;
        }
        
        @Override
        public void localise(ResourceBundle bundle)
        {
            super.localise(bundle);
            mEndpointConfigPane.localise(bundle);

            // JButton.setAction takes the button text from the action's NAME, and
            // mDirectorLoginAction never receives a NAME in this dialog, so the bundle text is
            // applied here; an action that does carry a name keeps its own text.
            Action action = mLaunchDirectorButton.getAction();
            if (action == null || action.getValue(Action.NAME) == null)
            {
                mLaunchDirectorButton.setText(ResourceBundleUtils.getString(bundle, "domainHandler.loginWithDirector"));
            }
            mLaunchDirectorInfo.setText(ResourceBundleUtils.getString(bundle, "domainHandler.loginWithDirector.info"));
        }
        
        /**
         * Called from setupStepCallbacks, after initialize has created the button.
         */
        public void setDirectorLoginAction(Action directorLoginAction)
        {
            mLaunchDirectorButton.setAction(directorLoginAction);
        }
    }
    
	/**
	 * Credentials entry panel for Domain Manager login.
	 */
	private static class CredentialsEntryStep extends AbstractWizardStep
	{
		private static final long serialVersionUID = 1L;
		
		/** Main credentials entry panel */
		private CredentialsEntryPane mCredentialsEntryPane;
		
		/**
		 * Shown only by identityAndProgress when identification returns no web login URL; Finish
		 * is bound to mLoginAction and Back to the shared back listener.
		 */
		@Override
		protected void initialize()
		{
			// Must create the credentials entry pane first since createStepContent() uses it
			mCredentialsEntryPane = new CredentialsEntryPane();
			
			// Now call parent initialize which will call createStepContent()
            super.initialize();

			// Set navigation button visibility for this step
			setAbortVisible(true);
			setBackVisible(true);  // credentials entry needs back button
			setNextVisible(false);
			setFinishVisible(true);
		}
		
		@Override
		protected JComponent createStepContent()
		{
			// The credentials pane is the whole card, with no extra layout around it.
			return mCredentialsEntryPane;
		}
		
		public CredentialsEntryPane getCredentialsEntryPane()
		{
			return mCredentialsEntryPane;
		}
		
		@Override
		protected String getFinishText(ResourceBundle bundle)
		{
			// containsKey is checked first because ResourceBundle.getString throws
			// MissingResourceException for an absent key; with no bundle or no key the literal
			// Login is used.
			return bundle != null && bundle.containsKey("wizard.login") ? bundle.getString("wizard.login") : "Login";
		}
		
		@Override
		public void localise(ResourceBundle bundle)
		{
			super.localise(bundle);
			mCredentialsEntryPane.localise(bundle);
		}
	}
    
    /**
     * Web login launch panel for browser-based authentication.
     */
    private static class LaunchWebLoginStep extends AbstractWizardStep
    {
        private static final long serialVersionUID = 1L;

        /** Main panel */
        private JPanel mMainPanel;
        
        /** Web login launch button */
        private JButton mWebLoginButton;

        /** Informative text label */
        private JTextArea mInfoLabel;

        /**
         * May be null; launchWebUrl then prints the URL to standard output instead of opening it.
         */
        private ISwingApplication mApplication;
        /**
         * Set by identityAndProgress from the identification result before this card is shown;
         * null until then.
         */
        private String mWebLoginUrl;
        
        /**
         * When true, the browser opens as soon as the card is selected and the texts switch to the
         * retry wording. The director login action sets it; the identify action, back navigation,
         * leaving the connected state and initial layout clear it.
         */
        private boolean mAutoLaunch = false;

        /**
         * These three texts are null until localise runs, so updateUIForAutoLaunch may set a null
         * button text before then.
         */
        private String mManualLaunchButtonText;
        private String mAutoLaunchButtonText;
        private String mAutoLaunchInfoText;

    	/**
    	 * Keeps the application for launchWebUrl; the frame passes its own mApplication, which
    	 * must already be assigned when the step is created.
    	 */
    	public LaunchWebLoginStep(ISwingApplication application)
    	{
            mApplication = application;
    	}

        @Override
        protected void initialize()
        {
            // The panel and its children are built before super.initialize because
            // createStepContent returns mMainPanel; updateUIForAutoLaunch at the end makes the
            // texts match the current mode.
            mMainPanel = new JPanel();
            mMainPanel.setBackground(null);
            mMainPanel.setOpaque(false);

            // Informative text label
            mInfoLabel = new JTextArea();
            // A read-only, non-focusable, transparent, borderless JTextArea serves as a wrapping
            // label, since JLabel does not word-wrap plain text.
            mInfoLabel.setWrapStyleWord(true);
            mInfoLabel.setLineWrap(true);
            mInfoLabel.setEditable(false);
            mInfoLabel.setFocusable(false);
            mInfoLabel.setOpaque(false);
            mInfoLabel.setBorder(null);

            mWebLoginButton = new JButton();

            GroupLayout layout = new GroupLayout(mMainPanel);
            mMainPanel.setLayout(layout);

            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(false);

            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(mInfoLabel)
                            .addComponent(mWebLoginButton))
                    .addGap(0, 0, Short.MAX_VALUE));

            // Flexible gaps above (preferred 20) and below (preferred 40) centre the text and
            // button vertically, and the text area is held at its preferred size.
            layout.setVerticalGroup(layout.createSequentialGroup()
        			.addGap(0, 20, Short.MAX_VALUE)
                    .addComponent(mInfoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(20)
                    .addComponent(mWebLoginButton)
        			.addGap(0, 40, Short.MAX_VALUE));

            // The button always opens the URL again, whatever the mode; in auto-launch mode it
            // acts as the retry.
            mWebLoginButton.addActionListener(event -> launchWebUrl());

            // Now call parent initialize which will call createStepContent()
            super.initialize();

			// Set navigation button visibility for this step
			setAbortVisible(true);
			setBackVisible(true);  // weblogin panel also needs back button
			setNextVisible(false);
			setFinishVisible(false);

			updateUIForAutoLaunch();
        }

		private void launchWebUrl()
        {
        	// Without an application, as in main, the URL is only printed.
        	if (mApplication == null)
        	{
        		System.out.println("Would open '" + mWebLoginUrl + "'.");
        	}
        	else
        	{
    			try
    			{
					// Any exception from the platform is reported in an error dialog anchored at
					// this step's root pane instead of propagating to the event thread.
					mApplication.getPlatform().openUrl(mWebLoginUrl);
				}
    			catch (Exception ex)
    			{
    				mApplication.getDialogs().showError(getRootPane(), "Error launching web browser:\n" + ex.getLocalizedMessage());
    			}
        	}
        }

        @Override
        protected JComponent createStepContent()
        {
            return mMainPanel;
        }

        public void setWebLoginUrl(String webLoginUrl)
        {
            mWebLoginUrl = webLoginUrl;
        }

        @Override
        public void localise(ResourceBundle bundle)
        {
            super.localise(bundle);
            // The button texts and the instructions are cached so setAutoLaunch can swap them
            // later without needing the bundle.
            mManualLaunchButtonText = ResourceBundleUtils.getString(bundle, "domainHandler.continueWithBrowser");
            mAutoLaunchButtonText = ResourceBundleUtils.getString(bundle, "domainHandler.retryWithBrowser");
            mAutoLaunchInfoText = ResourceBundleUtils.getString(bundle, "domainHandler.browserAutoLaunchInstructions");
            // Reapplied so the new wording appears at once in whichever mode is active.
            updateUIForAutoLaunch();
        }

        @Override
        protected void onPanelSelected()
        {
            // With auto-launch on, the browser opens without a click; otherwise the user presses
            // the button.
            if (mAutoLaunch)
            {
                launchWebUrl();
            }
        }

		public boolean isAutoLaunch()
		{
			return mAutoLaunch;
		}

		public void setAutoLaunch(boolean autoLaunch)
		{
			// The texts are refreshed immediately, so a mode set before the card is shown is
			// already visible when it appears.
			mAutoLaunch = autoLaunch;
			updateUIForAutoLaunch();
		}

		private void updateUIForAutoLaunch()
		{
			// Returns early for calls made before initialize has created the components.
			if (mWebLoginButton == null || mInfoLabel == null)
			{
				return;
			}
			// Auto mode shows the instructions and labels the button as a retry; manual mode hides
			// the instructions and uses the continue wording.
			if (isAutoLaunch())
			{
				mWebLoginButton.setText(mAutoLaunchButtonText);
				mInfoLabel.setText(mAutoLaunchInfoText);
				mInfoLabel.setVisible(true);
			}
			else
			{
				mWebLoginButton.setText(mManualLaunchButtonText);
				mInfoLabel.setVisible(false);
			}
		}
    }
    
    /**
     * Connected status panel shown when successfully connected to Domain Manager.
     */
    private static class ConnectedStatusStep extends AbstractWizardStep
    {
        private static final long serialVersionUID = 1L;
        
        /** Connection status message template */
		private String mConnectionStringTemplate = "You are connected to {0} on port {1}";

		/**
		 * Created in createStepContent; setConnectionDetails relies on it existing.
		 */
		private JTextArea mConnectionLabel;
        
        /**
         * Set the connection details.
         */
        public void setConnectionDetails(String hostname, int port)
        {
        	// The port is passed as a String so MessageFormat applies no locale number grouping;
        	// passed as an int, 8443 would render as 8,443 under an English locale.
        	mConnectionLabel.setText(MessageFormat.format(mConnectionStringTemplate, hostname, String.valueOf(port)));
        }
        
        @Override
        protected JComponent createStepContent()
        {
            JPanel panel = new JPanel();
            mConnectionLabel = new JTextArea();
            // Placeholder text until setState calls setConnectionDetails on reaching the connected
            // state.
            mConnectionLabel.setText("You are not connected.");
            mConnectionLabel.setWrapStyleWord(true);
            mConnectionLabel.setLineWrap(true);
            mConnectionLabel.setEditable(false);
            mConnectionLabel.setFocusable(false);
            mConnectionLabel.setOpaque(false);
            mConnectionLabel.setBorder(null);
            
            panel.setBackground(null);
            panel.setOpaque(false);

            GroupLayout layout = new GroupLayout(panel);
            panel.setLayout(layout);
            layout.setAutoCreateGaps(false);
            layout.setAutoCreateContainerGaps(false);
            
            // The status text is centred horizontally and held at its preferred height.
            layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            		.addComponent(mConnectionLabel));

            layout.setVerticalGroup(layout.createSequentialGroup()
            		.addComponent(mConnectionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

            return panel;
        }
        
        @Override
        public void localise(ResourceBundle bundle)
        {
            super.localise(bundle);
            // Replaces the English default template; text already on the label is not re-rendered,
            // so the new wording appears from the next setConnectionDetails call.
            mConnectionStringTemplate = ResourceBundleUtils.getString(bundle, "domainHandler.connectionStatus");
        }
    }
	

	/** State strings */
	private String[] mStateStrings = IDanteDomainHandler.STATE_NAMES;
	
	/**
	 * Currently configured bundle
	 */
	private ResourceBundle mBundle;
	
    /** State value of the handler */
    private int mLastState = IDanteDomainHandler.STATE_DISABLED;

    /** DDH controller for handling user actions */
    private DdhController mDdhController;
    
    /** Icon library */
    private ImageLibrary mImageLibrary;
    
    /** Logout action */
    private Action mLogoutAction;

    /**
     * Director login action - identifies against the Director and launches the web login
     */
    private Action mDirectorLoginAction = new AbstractAction()
    {
    	private static final long serialVersionUID = 0L;

    	@Override
    	public void actionPerformed(ActionEvent e)
    	{
    		// Discovery is switched off first through setDiscovery, so state changes delivered
    		// during that call skip the discovery handling in setState; the demo, which has no
    		// controller, skips this step.
    		if (mDdhController != null)
    		{
    			setDiscovery(false);
    		}

    		// Makes the web login card open the browser as soon as identityAndProgress shows it.
    		mLaunchWebLoginStep.setAutoLaunch(true);

    		// The target comes from system properties with built-in defaults, independent of the
    		// endpoint pane, and unlike mIdentifyAction it is not saved to the configuration
    		// manager; Integer.parseInt throws NumberFormatException if the port property is not
    		// numeric.
    		mIdentifyHost = System.getProperty("dc.director.hostname", "device.director.dante.cloud");
    		mIdentifyPort = Integer.parseInt(System.getProperty("dc.director.port", "443"));
    		
    		identityAndProgress();
		}
	};

    /**
     * Identify action - identifies the configured endpoint and moves to the next step
     */
    private Action mIdentifyAction = new AbstractAction()
    {
    	private static final long serialVersionUID = 0L;

    	@Override
    	public void actionPerformed(ActionEvent e)
        {
    		// Manual path: auto-launch is cleared so the user must press the browser button, and
    		// the host and port typed in the endpoint pane become the identify target.
    		mLaunchWebLoginStep.setAutoLaunch(false);

    		// Get configuration from endpoint config step
    		EndpointConfigPane endpointConfigPane = mEndpointConfigStep.getEndpointConfigPane();
    		
            mIdentifyHost = endpointConfigPane.getHostname();
            // getPort returns text; updateComponents enables this action only while the endpoint
            // pane reports its fields as valid.
            mIdentifyPort = Integer.parseInt(endpointConfigPane.getPort());

            if (mConfigurationManager != null)
            {
                // Saved before identifying, so loadPersistedState restores this address after Back
                // or when the manager is set again.
                mConfigurationManager.setManualModeAddress(new HostnamePortAddress(mIdentifyHost, mIdentifyPort));
            }

            identityAndProgress();
        }
    };

	/**
	 * Used by both login actions. It locks the endpoint step's navigation while identifyAsync
	 * runs, then unlocks it on the Swing thread, hands the URL to the web login step, and shows
	 * weblogin for a URL or credentials for null. The future may complete on another thread, so
	 * components are touched only inside invokeLater. On failure, navigation is unlocked and the
	 * endpoint card stays; exceptionally returns null to end the chain.
	 */
	private void identityAndProgress()
	{
		// Disable navigation during identification
		mEndpointConfigStep.setNavigationEnabled(false);
		
		CompletableFuture<String> supportsWebLoginFuture = identifyAsync();
		supportsWebLoginFuture.thenAccept(webLoginUrl -> SwingUtilities.invokeLater(() ->
		{
			mEndpointConfigStep.setNavigationEnabled(true);
			// Set even when null, so a URL from an earlier identification is not reused.
			mLaunchWebLoginStep.setWebLoginUrl(webLoginUrl);
			
		    // Navigate to appropriate step based on support
		    if (webLoginUrl != null)
		    {
				mCardLayout.show(mWizardStepPanel, "weblogin");		 
		    }
		    else
		    {
		        // Fallback to credentials entry if web login not supported
		    	mCardLayout.show(mWizardStepPanel, "credentials");
		    }
		}))
		.exceptionally(e -> 
	    {
	    	// Re-enable navigation on error
			SwingUtilities.invokeLater(() -> mEndpointConfigStep.setNavigationEnabled(true));
	    	return null;
	    });
	}

	/**
     * Close action - closes the dialog
     */
    private Action mCloseAction = new AbstractAction()
    {
		private static final long serialVersionUID = 0L;

	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
	        // Hides rather than disposes, matching HIDE_ON_CLOSE; the overridden setVisible then
	        // stops discovery if it was running.
	        setVisible(false);
	    }
    };
    
    /**
     * Login action - handles final credential entry and login
     */
    private Action mLoginAction = new AbstractAction()
    {
		private static final long serialVersionUID = 0L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
            // Login uses the host and port currently in the endpoint pane, not mIdentifyHost and
            // mIdentifyPort, and saves only the username; the password goes straight to the
            // controller.
            mDdhController.setSourceWindow(DomainHandlerFrame.this);
            
            // Get values from the wizard step components
            EndpointConfigPane endpointConfigPane = mEndpointConfigStep.getEndpointConfigPane();
            CredentialsEntryPane credentialEntryPane = mCredentialsEntryStep.getCredentialsEntryPane();
            
            String host = endpointConfigPane.getHostname();
            int port = Integer.parseInt(endpointConfigPane.getPort());
            String username = credentialEntryPane.getUsername();
            
            mConfigurationManager.setUsername(username);
            
            mDdhController.setDomainManagerAddr(host, port);
            // The callback gets an integer result: 0 hides the dialog, 16 is dropped without a
            // message, and any other value is passed to showError with this dialog as parent.
            mDdhController.loginWithUserPass(username, credentialEntryPane.getPassword(), null, err -> 
            {
            	switch (err)
            	{
	                case 0:
	                    setVisible(false);
	                    break;
	    
	                case 16:
	                	// error code 16 is not reported to the user
	                	break;
	                	
	                default:
	                	mDdhController.showError(DomainHandlerFrame.this, err);
	                    break;
            	}
            });
		}
	};
	
	/** State observer */
	private IObserver mHandlerObserver = new IObserver()
	{
	    @Override
        public void update(IObservable o, Object arg)
        {
            // The notification argument is ignored and the state is read from mHandler, so
            // mHandler must be assigned before this observer is registered or called.
            setState(mHandler.getState());
        }
	};
	
	// Wizard layout components
	private JLabel mTitleLabel;
	private CardLayout mCardLayout;
	/**
	 * Switching cards means calling show on this same panel with one of the names used when the
	 * steps were added.
	 */
	private JPanel mWizardStepPanel;
    
    /**
     * Spinner icon shown while busy
     */
    private Icon mSpinnerIcon;

    /** Last discovered host value */
	private String mLastHost;
	/** Last discovered port value */
	private String mLastPort;
	/** Host value */
	private String mIdentifyHost;
	/** Port value */
	private int mIdentifyPort;

	/** If {@code true}, state change will not trigger further action */
	private boolean mSuppressStateChange = false;
	
	/**
	 * Initialize the wizard layout and step panels
	 */
	private void initializeWizardLayout()
	{
		// Create title label
		mTitleLabel = new JLabel("Login");
		// Needs mState, mSpinnerLabel, mApplication and mLogoutAction already set, since the
		// layout adds the two labels, the web login step receives the application and
		// setupStepCallbacks binds the logout action. The title font is enlarged to 39 points.
		mTitleLabel.setFont(mTitleLabel.getFont().deriveFont(39.0f));
		
		// Create wizard step container with CardLayout
		mCardLayout = new CardLayout();
		mWizardStepPanel = new JPanel(mCardLayout);
		mWizardStepPanel.setBackground(null);
		mWizardStepPanel.setOpaque(false);
		
		// Create wizard step panels
		mEndpointConfigStep = new EndpointConfigStep();
		mCredentialsEntryStep = new CredentialsEntryStep();
		mLaunchWebLoginStep = new LaunchWebLoginStep(mApplication);
		mConnectedStatusStep = new ConnectedStatusStep();
		
		// Add wizard steps to container
		mWizardStepPanel.add(mEndpointConfigStep, "endpoint");
		// These names are the only ones any mCardLayout.show call in this dialog uses.
		mWizardStepPanel.add(mCredentialsEntryStep, "credentials");
		mWizardStepPanel.add(mLaunchWebLoginStep, "weblogin");
		mWizardStepPanel.add(mConnectedStatusStep, "connected");
		
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        
        // Fixed 50 px margins plus flexible gaps centre the column of title, step cards and
        // state/spinner row horizontally.
        layout.setHorizontalGroup(layout.createSequentialGroup()
        		.addGap(50)
        		.addGap(0, 0, Short.MAX_VALUE)        		
        		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        				.addComponent(mTitleLabel)
        				.addComponent(mWizardStepPanel)
        				.addGroup(layout.createSequentialGroup()
        						.addComponent(mState)
        						.addComponent(mSpinnerLabel)))
        		.addGap(0, 0, Short.MAX_VALUE)        		
        		.addGap(50));

        // Vertically: 50 px, title, 48 px, cards, an unrelated gap, the state row aligned on
        // centres, then 50 px.
        layout.setVerticalGroup(layout.createSequentialGroup()
        		.addGap(50)
        		.addComponent(mTitleLabel)
        		.addGap(48)
        		.addComponent(mWizardStepPanel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(mState)
                        .addComponent(mSpinnerLabel))
        		.addGap(50));

        // Keeps the card area at least 200 px tall.
        mWizardStepPanel.setMinimumSize(new Dimension(-1, 200));
		
		// Set up step callbacks
		setupStepCallbacks();
		
		// Show the first step
		mCardLayout.show(mWizardStepPanel, "endpoint");
		// Starts in manual launch mode, so the web login card shows the continue wording.
		mLaunchWebLoginStep.setAutoLaunch(false);
		// Closing the window only hides it, so the dialog and its fields survive for reopening;
		// main overrides this with DISPOSE_ON_CLOSE.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}
	
	/**
	 * Wire up step navigation callbacks
	 */
	private void setupStepCallbacks()
	{
		// Endpoint config step callbacks
		mEndpointConfigStep.setDirectorLoginAction(mDirectorLoginAction);
		// Next runs the identify flow against the typed endpoint, while the director button runs
		// the same flow against a preset target.
		mEndpointConfigStep.setNextAction(mIdentifyAction);
		
		// Back navigation from credentials and web login steps - returns to endpoint step
		ActionListener nextListener = event ->
	    {
			// Navigate to endpoint step
			mCardLayout.show(mWizardStepPanel, "endpoint");

			// Reset launch auto mode
			mLaunchWebLoginStep.setAutoLaunch(false);
			
	        // Reset internal navigation state
	        mIdentifyHost = null;
	        // A null host and port 0 mark that no identify target is pending.
	        mIdentifyPort = 0;
	        
	        // Cancel any ongoing identification
	        if (mDdhController != null)
	        {
	            mDdhController.abort();
	        }

	        // Re-run the persisted state logic to reset discovery if needed
	        if (mConfigurationManager != null)
	        {
	            // Reloads the saved address into the endpoint pane, replacing any edits, and
	            // reapplies the saved discovery mode against the current state.
	            loadPersistedState();
	        }
	    };

	    // One listener serves Back on both the credentials and the web login steps.
	    mCredentialsEntryStep.addBackListener(nextListener);
	    mLaunchWebLoginStep.addBackListener(nextListener);

		// Abort actions (close dialog)
		mEndpointConfigStep.setAbortAction(mCloseAction);
		mCredentialsEntryStep.setAbortAction(mCloseAction);
		mLaunchWebLoginStep.setAbortAction(mCloseAction);
		mConnectedStatusStep.setAbortAction(mCloseAction);
		
		// Finish actions
		mCredentialsEntryStep.setFinishAction(mLoginAction);
	    // The connected card's Finish runs the caller's logout action, which updateComponents also
	    // enables and disables.
	    mConnectedStatusStep.setFinishAction(mLogoutAction);
	}
	
	/**
	 * Sets mSuppressStateChange around the controller call, so any setState delivered during the
	 * call skips the discovery reactions (the discovered-address handling and the
	 * unexpected-discovery log) but still updates mLastState and the controls.
	 */
	private void setDiscovery(boolean value)
	{
        mSuppressStateChange = true;
        mDdhController.setDiscovery(value);
        mSuppressStateChange = false;
	}

	/**
	 * Attempt to identify the Domain Manager and retrieve the SSO authorise
	 * page URL. The completed future returns the URL or {@code null} if no SSO
	 * support is detected.
	 *
	 * @return completed future.
	 */
	private CompletableFuture<String> identifyAsync()
	{
	    // Without a controller, as in the demo in main, a background task waits one second and
	    // returns a fixed URL so the web login step can be exercised.
	    if (mDdhController == null)
	    {
	        // Fake identity creation
            return CompletableFuture.supplyAsync(() ->
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // ignored
                }

                return "https://director.dante.cloud/login?dcLogin=true";
            });
	    }

		// Completed by the controller's identify callback, not by a thread of its own.
		CompletableFuture<String> future = new CompletableFuture<>();

		// The address must be set before identify, since identify takes only the callback.
		mDdhController.setDomainManagerAddr(mIdentifyHost, mIdentifyPort);
		mDdhController.identify(err ->
		{
			switch (err)
			{
			case 0:
				// On success the URL comes from the handler and may be null; identityAndProgress
				// treats null as no browser login and shows the credentials card.
				future.complete(mHandler.getWebLoginUrl());
				break;

			case 16:
				// error code 16 is not reported to the user
				future.completeExceptionally(new QuavetorException());
				// Code 16 fails the future without a message, so the caller only unlocks
				// navigation.
				break;

			default:
				mDdhController.showError(this, err);
				future.completeExceptionally(new QuavetorException());
				break;
			}
		});

		return future;
	}

	/**
     * Create a new Dante Domain Manager login frame.
     */
    public DomainHandlerFrame(
    		Window parent,
    		ISwingApplication application,
    		DdhController ddhController,
    		Action logoutAction)
	{
		super(parent);

        mApplication = application;
		mDdhController = ddhController;
		mLogoutAction = logoutAction;

        ThemeObserver.attach(this);

        // Create wizard layout
        mState = new JLabel();
        // The state and spinner labels must exist before initializeWizardLayout adds them to the
        // layout; both stay hidden until setDebugView(true).
        mSpinnerLabel = new JLabel();
		mState.setVisible(false);
		mSpinnerLabel.setVisible(false);
		initializeWizardLayout();
		
		// Set up cross-component listeners
		mEndpointConfigStep.getEndpointConfigPane().setDiscoverToggleListener(discover -> setDiscoveryActive(discover, true));
		// Toggling discovery calls setDiscoveryActive with persist set, so the user's choice is
		// saved. Any validity change in either pane reruns updateComponents, which enables Next
		// only for valid endpoint fields and Login only when both panes are valid in a
		// login-capable state.
		mEndpointConfigStep.getEndpointConfigPane().setFieldValidityListener((o, z) -> updateComponents());
		mCredentialsEntryStep.getCredentialsEntryPane().setFieldValidityListener((o, z) -> updateComponents());
	}
	
	/**
     * Set discovery mode and update UI accordingly
     */
    private void setDiscoveryActive(boolean discover, boolean persist)
    {
        // Does nothing without a controller. Turning discovery on saves the typed host and port in
        // mLastHost and mLastPort; turning it off restores them to the pane and clears them, so a
        // second switch-off restores nothing stale. Example: a typed host with port 9000, discover
        // ticked and then unticked, brings back that host and 9000. The controller is told only
        // while the dialog is visible; setVisible starts discovery when the dialog opens.
        if (mDdhController != null)
        {
            if (discover)
            {
                mLastHost = mEndpointConfigStep.getEndpointConfigPane().getHostname();
                mLastPort = mEndpointConfigStep.getEndpointConfigPane().getPort();
            }
            
            if (isVisible())
            {
                mApplication.getDebugLog().log(Log.INFO, this, "Setting discovery to " + (discover ? "active" : "inactive"));
                setDiscovery(discover);
            }
            
            if (persist)
            {
                // persist is false when called from loadPersistedState, so a value just read is
                // not written back.
                mConfigurationManager.setDiscoveryMode(discover);
            }
            
            if (discover)
            {
                // Update endpoint config for discovery mode
                mEndpointConfigStep.getEndpointConfigPane().configureForDiscovering();
            }
            else
            {
                if (mLastHost != null && mLastPort != null)
                {
                    mEndpointConfigStep.getEndpointConfigPane().configureForManual(mLastHost, mLastPort);
                    mLastHost = null;
                    mLastPort = null;
                }
            }
        }
    }
	
	/**
	 * Aborts the controller unless the last known state is disconnected, sets the handler's
	 * address from the parsed host and port strings, and shows them as manual entries; unlike the
	 * identify action, it saves nothing to the configuration manager. Needs both a controller and
	 * a handler.
	 */
	public void setManualConfiguration(String user, String host, String port)
	{
        // Stop discovery and switch to manual mode
		if (mLastState != IDanteDomainHandler.STATE_DISCONNECTED)
		{
		    mDdhController.abort();
		}
		
		// HostnamePortAddress.parse takes the port as text; the pane receives the original strings
		// unchanged.
		HostnamePortAddress manualModeAddress = HostnamePortAddress.parse(host, port);
		mHandler.setDdmAddress(manualModeAddress);
		
		// Configure endpoint pane for manual entry
		mEndpointConfigStep.getEndpointConfigPane().configureForManual(host, port);
		
		updateComponents();
	}
    
    /**
     * Set whether debug items are visible
     */
    public void setDebugView(boolean debugView)
    {
        // Port field is only editable in debug view
        mEndpointConfigStep.getEndpointConfigPane().setPortFieldEditable(debugView);

        // The state text and spinner are debug-only views; updateComponents keeps setting them
        // while they are hidden.
        mState.setVisible(debugView);
        mSpinnerLabel.setVisible(debugView);
    }

    @Override
    public void dispose()
    {
        // Detaches the handler observer so the handler no longer calls into a disposed dialog.
        setDomainHandler(null);
        super.dispose();
    }
    
    /**
     * Set the handler
     * 
     * @param handler
     */
    public void setDomainHandler(IDanteDomainHandler handler)
    {
		// Passing null only detaches the previous handler, and mLastState keeps its last value.
		if (mHandler != null)
		{
			mHandler.removeObserver(mHandlerObserver);
		}

        mHandler = handler;
        
        if (mHandler != null)
        {
    		mHandler.addObserver(mHandlerObserver);
    		// The observer is called directly, so mLastState, the visible card and the controls
    		// match the new handler at once instead of waiting for its next notification.
    		updateComponents();

    		// Initialise state
    		mHandlerObserver.update(handler, null);
        }
    }
    
    /**
     * Set the configuration manager. This allows the frame to load/save fields to be persisted.
     * 
     * @param domainConfigurationManager
     */
    public void setConfigurationManager(DomainConfigurationManager domainConfigurationManager)
    {
    	// loadPersistedState runs immediately, so the manager must be non-null, and both panes are
    	// overwritten with the saved values.
    	mConfigurationManager = domainConfigurationManager;
    	loadPersistedState();
    }
    
    /**
     * Load all field values from the persisted state.
     */
    public void loadPersistedState()
    {
    	// Get endpoint configuration
    	HostnamePortAddress endpoint = mConfigurationManager.getManualModeAddress();
    	
    	// Configure endpoint pane
    	if (endpoint != null)
    	{
    		// A saved address fills the endpoint pane as a manual entry; without one, the host is
    		// empty and the port is DEFAULT_PORT.
    		mEndpointConfigStep.getEndpointConfigPane().configureForManual(endpoint.getHostname(), String.valueOf(endpoint.getPort()));
    	}
    	else
    	{
    		mEndpointConfigStep.getEndpointConfigPane().configureForManual("", DEFAULT_PORT);
    	}
    	
    	// Restore discovery selection
    	boolean useDiscovery = mConfigurationManager.isDiscoveryMode();
    	
    	// Apply persisted discovery mode
    	if (useDiscovery && mLastState == IDanteDomainHandler.STATE_DISCONNECTED)
    	{
            // The saved mode is applied only where it changes something: discovery starts if it is
            // saved on and the handler is disconnected, and stops if it is saved off and currently
            // discovering; other states are left alone.
            setDiscoveryActive(true, false);		
    	}
    	else if (!useDiscovery && mLastState == IDanteDomainHandler.STATE_DISCOVERING)
		{
			setDiscoveryActive(false, false);
		}
    	
    	// Update the credential fields
    	String username = mConfigurationManager.getUsername();
    	// A missing username clears the field instead of leaving a value from earlier.
    	if (username != null)
    	{
    		mCredentialsEntryStep.getCredentialsEntryPane().setUsername(username);
    	}
    	else
    	{
    		mCredentialsEntryStep.getCredentialsEntryPane().setUsername("");
    	}
    }

    @Override
    public void setVisible(boolean value)
    {
    	// Acts only when visibility actually changes, so repeated calls do not restart discovery;
    	// controls are refreshed before the dialog appears or hides.
    	if (value != isVisible())
    	{
    		// Handle discovery state changes
    		if (mEndpointConfigStep.getEndpointConfigPane().isDiscoveryEnabled())
    		{
	    		// Discovery follows the dialog when it is enabled in the pane: opening while
	    		// disconnected starts it, and closing while discovering stops it, both through
	    		// setDiscovery.
	    		if (value && mLastState == IDanteDomainHandler.STATE_DISCONNECTED)
	    		{
	    		    mApplication.getDebugLog().log(Log.INFO, this, "Starting discovery as dialog opened and discovery was enabled");

			        setDiscovery(true);
	    		}
	    		else if (!value && mLastState == IDanteDomainHandler.STATE_DISCOVERING)
	    		{
                    mApplication.getDebugLog().log(Log.INFO, this, "Stopping discovery as dialog closed and discovery was enabled");

			        setDiscovery(false);
				}
    		}
    		
	    	// Update components
	    	updateComponents();
	    	    	
	    	// Show or hide dialog
    		super.setVisible(value);
    	}
    }

	@Override
	public void localise(ResourceBundle bundle)
	{
        // Skips all work when the same bundle instance is passed again, by reference comparison.
        if (mBundle != bundle)
        {
            mBundle = bundle;

    		setTitle(ResourceBundleUtils.getString(mBundle, "domainHandler.title"));
    		// Only the login and close actions are named here; the director login and identify
    		// actions receive no NAME in this dialog.
    		mLoginAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "domainHandler.login"));
    		mCloseAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "close"));

    		// Each entry falls back to the built-in name, and updateComponents indexes this array
    		// by state value, so entries must stay in the numeric order of the STATE_ constants.
    		mStateStrings = new String[] {
    				ResourceBundleUtils.getString(mBundle, "domainHandler.state.disabled", IDanteDomainHandler.STATE_NAMES[IDanteDomainHandler.STATE_DISABLED]),
    				ResourceBundleUtils.getString(mBundle, "domainHandler.state.discovering", IDanteDomainHandler.STATE_NAMES[IDanteDomainHandler.STATE_DISCOVERING]),
    				ResourceBundleUtils.getString(mBundle, "domainHandler.state.disconnected", IDanteDomainHandler.STATE_NAMES[IDanteDomainHandler.STATE_DISCONNECTED]),
    				ResourceBundleUtils.getString(mBundle, "domainHandler.state.identifying", IDanteDomainHandler.STATE_NAMES[IDanteDomainHandler.STATE_IDENTIFYING]),
    				ResourceBundleUtils.getString(mBundle, "domainHandler.state.identified", IDanteDomainHandler.STATE_NAMES[IDanteDomainHandler.STATE_IDENTIFIED]),
    				ResourceBundleUtils.getString(mBundle, "domainHandler.state.connecting", IDanteDomainHandler.STATE_NAMES[IDanteDomainHandler.STATE_CONNECTING]),
    				ResourceBundleUtils.getString(mBundle, "domainHandler.state.connected", IDanteDomainHandler.STATE_NAMES[IDanteDomainHandler.STATE_CONNECTED]),
    				ResourceBundleUtils.getString(mBundle, "domainHandler.state.error", IDanteDomainHandler.STATE_NAMES[IDanteDomainHandler.STATE_ERROR]),
    		};

    		// Checks only the count, and only when assertions are enabled.
    		assert mStateStrings.length == IDanteDomainHandler.STATE_NAMES.length;

    		// Localise wizard step panels
    		mEndpointConfigStep.localise(bundle);
    		mCredentialsEntryStep.localise(bundle);
    		mLaunchWebLoginStep.localise(bundle);
    		mConnectedStatusStep.localise(bundle);
    		// pack resizes the dialog to fit the new texts.
    		pack();
        }
	}

	@Override
	public void setIcons(ImageLibrary imageLibrary)
	{
		// Stored so updateThemeDesign can reapply icons; setIcons must run before
		// updateThemeDesign.
		mImageLibrary = imageLibrary;
		
	    // Update content pane background to match theme
	    getContentPane().setBackground(UIManager.getColor("TitlePane.background"));

		// The spinner is cached for updateComponents; the label receives the new icon only if it
		// already shows a spinner, so an idle label stays blank.
		mSpinnerIcon = ImageLibrary.getSafeThemedIcon(mImageLibrary.getImage("SPINNER"));
		
		if (mSpinnerLabel.getIcon() != null)
		{
		    mSpinnerLabel.setIcon(mSpinnerIcon);
		}
		
		// Update wizard step panels
		mEndpointConfigStep.getEndpointConfigPane().setIcons(imageLibrary);
		mCredentialsEntryStep.getCredentialsEntryPane().setIcons(imageLibrary);
	}
	
    @Override
    public void updateThemeDesign()
    {
        // Reruns setIcons with the stored library, which also reapplies the content pane
        // background from the current theme.
        setIcons(mImageLibrary);
        
        // Update wizard step panels
        mEndpointConfigStep.getEndpointConfigPane().updateThemeDesign();
        mCredentialsEntryStep.getCredentialsEntryPane().updateThemeDesign();
    }

    /**
     * Update the state of the UI elements and the contents of the dropdowns and fields.
     */
    private void updateComponents()
    {
        // Starts with everything off except Next, sets flags from mLastState, then forces login
        // and logout off when there is no handler. Example: while discovering, Next is disabled
        // and carries the spinner, the director button stays enabled and only the endpoint pane is
        // editable; when identified, only the credentials pane is editable and Login follows field
        // validity.
        boolean directorLoginEnabled = false;
        boolean endpontNextEnabled = true;
        boolean stateEnabled = false;
        boolean loginEnabled = false;
        boolean logoutEnabled = false;
        boolean endpointConfigurable = false;
        boolean credentialsConfigurable = false;
        Icon identifyIcon = null;
        
        // Check if the connection fields are valid
        boolean endpointFieldsValid = mEndpointConfigStep.getEndpointConfigPane().isFieldsValid();
        // Login needs both panes to be valid, because the login action reads host and port from
        // the endpoint pane as well as the credentials.
        boolean loginFieldsValid = endpointFieldsValid && mCredentialsEntryStep.getCredentialsEntryPane().isFieldsValid();
        
        switch (mLastState)
        {
        case IDanteDomainHandler.STATE_DISABLED:
        case IDanteDomainHandler.STATE_DISCONNECTED:
        	endpointConfigurable = true;
        	credentialsConfigurable = true;
        	directorLoginEnabled = true;
            loginEnabled = loginFieldsValid;
            break;

        case IDanteDomainHandler.STATE_DISCOVERING:
        	endpontNextEnabled = false;
        	endpointConfigurable = true;
            directorLoginEnabled = true;
            identifyIcon = mSpinnerIcon;
            break;

        // While identifying or connecting, both panes are locked and only Next can remain enabled,
        // when the endpoint fields are valid.
        case IDanteDomainHandler.STATE_IDENTIFYING:
        case IDanteDomainHandler.STATE_CONNECTING:
            break;

        case IDanteDomainHandler.STATE_IDENTIFIED:
        	credentialsConfigurable = true;
            loginEnabled = loginFieldsValid;
            break;

        case IDanteDomainHandler.STATE_CONNECTED:
            logoutEnabled = true;
            // The password is cleared on every refresh in the connected state, so it is not kept
            // after a successful login.
            mCredentialsEntryStep.getCredentialsEntryPane().clearPassword();
            break;
        }
        
        // Disabled while handler adapter is missing
        if (mHandler == null)
        {
        	loginEnabled = false;
        	logoutEnabled = false;
        }
        
        // Update identify action icon
		if (mIdentifyAction.getValue(Action.SMALL_ICON) != identifyIcon)
		{
			mIdentifyAction.putValue(Action.SMALL_ICON, identifyIcon);
		}

		// Update editable state of configuration panels
		mEndpointConfigStep.getEndpointConfigPane().setEditable(endpointConfigurable);
		mCredentialsEntryStep.getCredentialsEntryPane().setEditable(credentialsConfigurable);
		
        // Update enabled state of actions
        mDirectorLoginAction.setEnabled(directorLoginEnabled);
        mIdentifyAction.setEnabled(endpontNextEnabled && endpointFieldsValid);
        mLoginAction.setEnabled(loginEnabled);
        // The caller's logout action is enabled only in the connected state with a handler
        // present.
        mLogoutAction.setEnabled(logoutEnabled);
        
        // Update state label
        mState.setText(mStateStrings[mLastState]);
        // The spinner beside the state text shows only while discovering, identifying or
        // connecting.
        switch (mLastState)
		{
		case IDanteDomainHandler.STATE_DISCOVERING:
		case IDanteDomainHandler.STATE_IDENTIFYING:
		case IDanteDomainHandler.STATE_CONNECTING:
            mSpinnerLabel.setIcon(mSpinnerIcon);
			break;
			
		default:
            mSpinnerLabel.setIcon(null);
			break;
		}
        mState.setEnabled(stateEnabled);
    }
    
    /**
     * Set the handler state.
     * 
     * @param state new state
     */
    private void setState(int state)
    {
    	// Ignores repeated states. Cards move first: leaving connected returns to the endpoint
    	// card with auto-launch cleared, and entering connected shows the connected card with the
    	// handler's current address. Then, unless setDiscovery is running, leaving discovery for
    	// disabled or disconnected fills the pane with the discovered address, or clears it for
    	// manual entry if none was found; entering discovery unprompted is logged as an error.
    	// mLastState is assigned last so these checks compare against the previous state.
    	if (mLastState != state)
    	{
	        // Navigate to appropriate wizard step based on connection state
	        if (mLastState == IDanteDomainHandler.STATE_CONNECTED)
	        {
	            mCardLayout.show(mWizardStepPanel, "endpoint");
	            mLaunchWebLoginStep.setAutoLaunch(false); // reset auto-launch state			
	        }
	        else if (state == IDanteDomainHandler.STATE_CONNECTED)
	        {
	            // Update connection status details
	            mCardLayout.show(mWizardStepPanel, "connected");

	            HostnamePortAddress currentServer = mHandler.getDdmAddress();
	            // Assumes the handler reports an address once it is connected.
	            mConnectedStatusStep.setConnectionDetails(currentServer.getHostname(), currentServer.getPort());
	        }

	        if (!mSuppressStateChange)
	        {
    			if (mLastState == IDanteDomainHandler.STATE_DISCOVERING)
	    		{
	    			// Coming off discovery
	    			if (state == IDanteDomainHandler.STATE_DISABLED || state == IDanteDomainHandler.STATE_DISCONNECTED)
	    			{
	                    HostnamePortAddress currentServer = mHandler.getDdmAddress();
	                    mApplication.getDebugLog().log(Log.INFO, this, "Discovered Domain Manager at " +
                                                                           (currentServer != null ? currentServer.getHostname() + ":" + currentServer.getPort() : "null"));
	                    if (currentServer != null)
	                    {
				    	    // Configure endpoint for discovered state
	                        mEndpointConfigStep.getEndpointConfigPane().configureForDiscovered(currentServer.getHostname(), String.valueOf(currentServer.getPort()));
	                    }
	                    else
	                    {
	                        // Revert to manual entry if no server discovered
	                        mEndpointConfigStep.getEndpointConfigPane().configureForManual(null, null);
	                    }
	    			}
    			}
    			else if (state == IDanteDomainHandler.STATE_DISCOVERING)
    			{
    				// Discovery started without user action
                    mApplication.getDebugLog().log(Log.ERROR, this, "Domain handler entered discovery state without user action");
    				mEndpointConfigStep.getEndpointConfigPane().configureForDiscovering();
    			}
	        }
	        
	        mLastState = state;
	        // Controls are refreshed only after mLastState holds the new state.
	        updateComponents();
		}
    }

    /**
     * Standalone preview: loads the English bundle, builds an image library, and shows the dialog
     * with no parent, application or controller, so identification is simulated and web login URLs
     * are printed.
     */
    public static void main(String[] args)
	{
        final ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.quavetor.controller.i18n", new Locale.Builder().setLanguage("en").build());

        // A local subclass used only to call createImageLibrary through a ControllerApplication
        // instance; it returns null and prints the stack trace if creation fails.
        class LibraryCreator extends ControllerApplication
        {
            public LibraryCreator()
            {
                super(new DanteController(), 0L);
            }

            public final ImageLibrary createLocalImageLibrary()
            {
                try
                {
                	return createImageLibrary();
                }
				catch (QuavetorException e)
				{
					e.printStackTrace();
				}
                return null;
            }
        }

        final ImageLibrary imageLibrary = new LibraryCreator().createLocalImageLibrary();

		// The dialog is created, themed, localised and shown on the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			DomainHandlerFrame frame = new DomainHandlerFrame(
					null,
					null, 
	    		    null, 
	    		    new AbstractAction("Logout") 
	    		    {
	    	            private static final long serialVersionUID = 0L;

	    	            @Override
	    	            public void actionPerformed(ActionEvent e)
	    	            {
	    	                // The preview's logout only prints a line.
	    	                System.out.println("Logout action triggered");
	    	            }
	    	        }
    		    );
    		// Disposing on close lets the preview window go away instead of only hiding.
    		frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    		frame.setIcons(imageLibrary);
			frame.localise(bundle);
    		frame.pack();
    		frame.setVisible(true);
		});
    }

    @Override
    public String getLogSourceName()
    {
        // Fixed name used when this dialog writes to the debug log.
        return "DomainHandlerFrame";
    }
}

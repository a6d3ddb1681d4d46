/*
 * A login dialog that shows the current DDM address, takes a user name and password, and drives an
 * IDanteDomainHandler through identify and then loginWithPassword. It observes the handler, and
 * each notification rebuilds the button label, enabled state and status text in updateComponents.
 * When the handler reaches state 4, its identity string is checked against a per-user JSON file of
 * address and fingerprint pairs that init loads. A new or changed fingerprint asks the user; if
 * accepted it is saved and the login is posted to the event thread, and if refused the handler is
 * disconnected. mActionFired records that the user started the current attempt, so handler error
 * codes are shown only for attempts the user made.
 */
package com.quavetor.gui.dante;

import com.quavetor.QuavetorUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDomainHandlerLogic;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.util.LabelDialog;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.google.gson.Gson;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DomainHandlerFrame extends JDialog implements IObserver, KeyListener, ActionListener
{
    private static final long serialVersionUID = 1L;
    
    public static final String ACTION_CANCEL = "Cancel";
    public static final String ACTION_SET_ADDRESS = "Set IP Address";
    public static final String ACTION_LOG_IN = "Log In";
    public static final String ACTION_LOG_OUT = "Log Out";
    
    private IDanteDomainHandler mHandler;
    private IDomainHandlerLogic mHandlerLogic;
    private ISwingApplication mApp;
    
    private JLabel mAddress;
    private JTextField mUsername;
    private JPasswordField mPassword;
    private JButton mAction;
    private JButton mCancel;
    private JButton mDDMConfig;
    private JLabel mState;
    
    /**
     * Set when the user presses Log In or a password login is posted. Cleared on a failed login,
     * on log out, on an address change, and on entry to state 2. State 2 shows the handler's error
     * code only while this is true.
     */
    boolean mActionFired;
    
    private Image mIconImage;
    
    private JFrame mParent; 

    private static final String DDM_KNOWN_HOSTS = "ddm_hosts";
    private String mDdmHostsFilePath;
    /**
     * This is the per-user settings directory. The file name is appended to it with no separator,
     * so the fingerprint file lands inside the directory only if this path ends in one.
     */
    private String mDdmHostsPath;
    
// JSON representation of fingerprints.     		
    private DdmFingerPrintsFile mDdmFingerPrintsFile;

    //
    // Construction
    //
    public DomainHandlerFrame(ISwingApplication app, JFrame parent)
    {
        // The parent becomes the owner of this dialog, which keeps the dialog tied to that window.
        super(parent);

        mParent = parent;
        mApp = app;
        
        setTitle("DDM User Login");
        
        mAddress = new JLabel();
        mAddress.setMinimumSize(new Dimension(300,200));
        mAddress.setEnabled(true);
        Font addressFont = mAddress.getFont();
        // ORing in BOLD keeps any style the default font already had, such as italic.
        addressFont = addressFont.deriveFont(addressFont.getStyle() | Font.BOLD);
        mAddress.setFont(addressFont);
        
        mUsername = new JTextField();
        mUsername.addKeyListener(this);
        
        mPassword = new JPasswordField();
        mPassword.addKeyListener(this);
        
        mAction = new JButton();
        mAction.addActionListener(this);
        
        mCancel = new JButton();
        mCancel.addActionListener(this);
        mCancel.setText("Cancel");

        mDDMConfig = new JButton();
        mDDMConfig.addActionListener(this);
        mDDMConfig.setText("DDM Server Connection");
        
        mState = new JLabel();
        
        // Retrieve the path to the fingerprints 
        mDdmHostsPath = QuavetorUtils.getPerUserSettingsPath(mApp);    		

        // This file is read in init and fully rewritten each time a fingerprint is accepted.
        mDdmHostsFilePath = mDdmHostsPath + DDM_KNOWN_HOSTS;
     }
    
    /**
     * Lays out the components that the constructor created. It runs only as the last step of init,
     * after the field values are loaded, and installs the default button and the hide-on-close
     * behaviour.
     */
    private void display()
    {
    	JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel centerPanel = new JPanel(new BorderLayout());
        
        setResizable(false);
        setIconImage( mIconImage );
        
        JPanel header = new JPanel();
        header.setLayout( new GridLayout(1,2, 50, 0));
        header.add( new JLabel("Current DDM:"));
        mAddress.setHorizontalAlignment(JLabel.RIGHT);
        header.add(mAddress);
         	   	
        JPanel headerWrapper = new JPanel( new BorderLayout(10,10) );
        headerWrapper.add( header, BorderLayout.NORTH);
        headerWrapper.add( mDDMConfig, BorderLayout.WEST);
        headerWrapper.add( Box.createVerticalStrut(15), BorderLayout.SOUTH);

        centerPanel.add(headerWrapper, BorderLayout.NORTH);
        
        JPanel fields = new JPanel( new GridLayout() );
        // Three rows and two columns put each label beside its component, with 10 px horizontal
        // and 15 px vertical gaps.
        fields.setLayout( new GridLayout(3,2,10,15) );
        fields.add( new JLabel("User name:") );
        fields.add( mUsername );
        fields.add( new JLabel("Password:") );
        fields.add( mPassword );
        fields.add( new JLabel("Status:") );
        fields.add( mState );
        
        JPanel buttons = new JPanel( new FlowLayout(FlowLayout.TRAILING, 10, 10));
        buttons.add( mAction );
        buttons.add( mCancel );

        centerPanel.add(fields, BorderLayout.CENTER);
        centerPanel.add(buttons, BorderLayout.SOUTH);
        
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(Box.createHorizontalStrut(40), BorderLayout.WEST); // EAST/WEST give margins
        mainPanel.add(Box.createHorizontalStrut(40), BorderLayout.EAST); // EAST/WEST give margins
        mainPanel.setBorder( BorderFactory.createEmptyBorder(20,0,20,0) );

        add( mainPanel, BorderLayout.CENTER );
        
        // Pressing Enter in either text field triggers mAction through the root pane's default
        // button.
        getRootPane().setDefaultButton(mAction);
        // Closing only hides the dialog. It keeps its observer registration and field values and
        // can be shown again.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
           
    }
    
    /**
     * The handler logic and handler are consulted only if they were set before this call. The
     * address label is filled either from the handler (discovery mode) or from the manual address,
     * and then the known fingerprints are loaded.
     */
    public void init(Image iconImage)
    {
		mIconImage = iconImage;
		// initialize values from other frame
		if( mHandlerLogic != null )
		{
			if ( mHandlerLogic.isDiscoveryMode() )
			{
				//If discovery mode is active then ignore manual mode address
				addressInDiscoveryMode();
			}
			else
			{
				HostnamePortAddress manualModeAddress = mHandlerLogic.getManualModeAddress();
				if ( manualModeAddress != null )
				{
					mAddress.setText(manualModeAddress.toString());
					resizeToFit();
				}
				
			}
			
			String username = mHandlerLogic.getUsername();
			if( username != null )
			{
				mUsername.setText(username);
			}

		}

		// If neither source produced an address, the label reads "Unknown". That text then becomes
		// the key the fingerprint check looks up in state 4.
		if ( mAddress.getText().length() == 0)
		{
		    mAddress.setText("Unknown");
		}


           // Gson returns null for an empty file, and that case is replaced by an empty object. A
           // missing or unparsable file lands in the catch block instead.
           try (BufferedReader reader = new BufferedReader(
                       new FileReader( mDdmHostsFilePath )))
               {

                   // Parse the JSON file into an object.
                   mDdmFingerPrintsFile = new Gson().fromJson(reader,
                   											  DdmFingerPrintsFile.class);
                   
                   if( mDdmFingerPrintsFile == null )
                   {
                   	mDdmFingerPrintsFile = new DdmFingerPrintsFile();
                   }
                   
               }
           catch(Exception e)
               {
               	// Set it up to be written if this is the first time a fingerprint is to be saved.
               	File settingsFile = new File(mDdmHostsPath);
               	// Only the directory is created here. The file itself is written the first time a
               	// fingerprint is accepted.
               	if(!settingsFile.exists())
               		{
               			settingsFile.mkdirs();
               		}
               	mDdmFingerPrintsFile = new DdmFingerPrintsFile();
               }
               	
		// The status and button are refreshed before display builds the layout, so the first view
		// matches the handler's current state.
		updateComponents();
		display();

	}
    
	/**
	 * Moves the observer registration from the old handler to the new one, so update() hears only
	 * from the handler currently set. Null is accepted and leaves no handler observed.
	 */
	public void setDomainHandler(IDanteDomainHandler handler)
	{
		if( mHandler != null )
		{
			mHandler.removeObserver(this);
		}
		mHandler = handler;
		if( mHandler != null )
		{
			mHandler.addObserver(this);
		}
		updateComponents();
	}
	
	public void setDomainHandlerLogic(IDomainHandlerLogic logic)
	{
		mHandlerLogic = logic;
	}	
    
	/**
	 * In state 1 this shows "Discovering..." instead of the handler's address. A null address
	 * leaves the label unchanged, and so does a missing handler.
	 */
	private void addressInDiscoveryMode()
	{
		if (mHandler == null)
		{
			return;
		}
		HostnamePortAddress discoveryModeAddress = 
		mHandler.getDdmAddress();
		int currentState = mHandler.getState();
		
		if (discoveryModeAddress != null)
		{
			if (currentState == 1)
			{
				mAddress.setText("Discovering...");
			}
			else
			{
				mAddress.setText(discoveryModeAddress.toString());
				resizeToFit();
			}
		}
		return;
	}
	public ISwingApplication getApp() { return mApp; }

	/**
	 * A non-null address needs both mHandler and mHandlerLogic to be set. In state 5 or 6 the
	 * handler is disconnected first, with mActionFired cleared so the resulting state change shows
	 * no error. In discovery mode the address is only displayed and is not passed to the handler.
	 */
	public void setAddress(HostnamePortAddress newAddress)
	{
		if( newAddress != null )
		{
			mAddress.setText(newAddress.toString());
			mAddress.setToolTipText(null);

			int state = mHandler.getState();
			if( state == 5
			 || state == 6 )
			{
				mActionFired = false;
				mHandler.disconnect();
			}

			if (mHandlerLogic.isDiscoveryMode() == false)
			{
			mHandler.setDdmAddress(newAddress);
			}
			resizeToFit();
		}
	}
		
	public void clearFields()
	{
		mUsername.setText("");
		mPassword.setText("");
	}
	
	/**
	 * Only grows the dialog and never shrinks it. For example, a 400×250 dialog with a preferred
	 * size of 450×200 becomes 450×250.
	 */
	private void resizeToFit()
	{
		Dimension pd = getPreferredSize();
		int w = Math.max( getWidth(), (int)pd.getWidth() );
		int h = Math.max( getHeight(), (int)pd.getHeight() );
		if( getWidth() < w || getHeight() < h )
			setSize(w, h);
	}

	/**
	 * Called with true in state 2 and with false in state 6. This locks the credentials and the
	 * config button while logged in.
	 */
	private void enableFieldsOnConnection(boolean a)
	{
		mDDMConfig.setEnabled(a);
		mUsername.setEnabled(a);
		mPassword.setEnabled(a);		
	}
		
	//Dialog box for any errors or information.
    public String yesNoDialog(String title, String message)
    {
        LabelDialog dlg = new LabelDialog(this);
        dlg.initYesNo(title,
                      null,
                      message,
                      null,
                      null,
                      null);  
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        dlg.dispose();
        
        return dlg.getAction();
        
    } 

	/**
	 * The title is the application name. The message may be HTML, as every caller here passes it.
	 */
	public void showError(String message)
	{
		LabelDialog dlg = new LabelDialog(this);
		dlg.initOk(mApp.getName(),
				   null,
				   message,
				   null,
				   null);
        dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		dlg.dispose();
	}
    
	/**
	 * With no handler, state 0 is assumed; with no handler logic, discovery mode is assumed. The
	 * button reads Log In in every state except 6. Only states 2 and 6 can enable the button, and
	 * below it is disabled again when there is no handler or a credential is empty.
	 */
	private void updateComponents()
	{
		int state = 0;
		boolean hasHandler = false;
		String lbl = ACTION_CANCEL;
		boolean actionEnabled = false;
		boolean discoveryMode = true;
				
		if( mHandler != null )
		{
			state = mHandler.getState();
			hasHandler = true;			
		}
		
		if( mHandlerLogic != null )
		{
			discoveryMode = mHandlerLogic.isDiscoveryMode();
		}
		if ( discoveryMode )
		{
			// We enter again as a result of changes to discovery mode settings
			addressInDiscoveryMode();			
		}
		
		if( state == 0 )
		{
			lbl = ACTION_LOG_IN;
			actionEnabled = false;
		}
		else if( state == 1 )
		{
			lbl = ACTION_LOG_IN;
			actionEnabled = false;						
		}
		else if( state == 3 )
		{
			lbl = ACTION_LOG_IN;
			actionEnabled = false;			
		}
		else if( state == 4 )
		{
			// Flesh out the user prompt if we have a handler to retrieve info from.             				
			if (mHandler != null)
			{
               // The handler's identity is the fingerprint. It is compared with the entries saved
               // for the exact text now shown in the address label.
               String fp = mHandler.getIdentity();
               boolean newFPToMe = true;
               boolean fpHasChanged = false;
               ArrayList<DdmFingerPrint> fingerprints;
               
               // Seed our known fingerprints list with something to work with.
               if( mDdmFingerPrintsFile.ddmFingerPrints != null)
               	{
               		fingerprints = new ArrayList<DdmFingerPrint>(Arrays.asList( mDdmFingerPrintsFile.ddmFingerPrints ));
               	}
               else
                   {
                  	 fingerprints = new ArrayList<DdmFingerPrint>();
                   }
               
               // Now the list is filled with the previous values, go look to see if the fingerprint line is the same.
               // If so then set the false flag on the 'new' fingerprint value.  
               
               for (DdmFingerPrint fingerprint : fingerprints)
               	{
               		if(fingerprint.mHostname.equals(mAddress.getText()))
               			{
               				newFPToMe = false;
               				if(!fingerprint.mFingerPrint.equals(fp))
               					{
               						fpHasChanged = true;
               					}   
               			}
               	}


               // The user is asked only for an unseen address or a changed fingerprint. A match
               // goes straight to login below.
               if( newFPToMe || fpHasChanged )
               {
                  if( yesNoDialog("DDM User Login", getFingerPrintMessage( fp, newFPToMe )) == "Yes")
                  	{
                  	   // add/update fingerprint 
                  	   if( newFPToMe )	// Add the new pair to the hostname/filename list.
                  	   	{
                  		   fingerprints.add(new DdmFingerPrint(mAddress.getText(), fp));
                  	   	}
                  	   	else				// Find the entry and store the new fingerprint
                  	   	{
                  	   		for( DdmFingerPrint dfp : fingerprints)
                  	   			{
                  	   				if(dfp.mHostname.equals(mAddress.getText()))
                  	   					{
                  	   					dfp.mFingerPrint = fp;
                  	   					}
                  	   			}
                  	   	}
                  	   
                  	   // Decant the array list back into the keys file object.
                  	   	mDdmFingerPrintsFile.ddmFingerPrints = fingerprints.toArray(new DdmFingerPrint[fingerprints.size()]);
                  	   	Gson gson = new Gson();

                  	   // Write the fingerprint to the known hosts file. 
                  	   try (BufferedWriter writer = new BufferedWriter (
                  				   			new FileWriter( mDdmHostsFilePath )))
                  	   {
                  		   gson.toJson(mDdmFingerPrintsFile, writer);
                  	   	}
                  	   catch(Exception e)
					   	{
                  		   String errmsg = "<HTML>"+
                  		      			   "Dante Controller was unable to write the Dante Domain Manager fingerprint file." +
                  		      			   "<br>" +
                  		      			   "<br>" +
                  				           "<b>" + mDdmHostsFilePath + "</b>" +
                  				           "<br>" +
                  				           "<br>" +
                  		      		       "Please check with your system administrator."
                  					   	    +"</HTML>";
					   		// A write failure is reported, but the login below is still posted, so
					   		// the fingerprint is trusted only for this session.
					   		JFrame frame = mParent; 
					   		mApp.getDialogs().showError(frame, errmsg);
					   		mActionFired = false;
					   	}
                  	
                  	
                  // loginWithPassword() is posted to run later on the event thread rather than inside this
                  // state update. mActionFired is set first, so that a later failure is reported.
                  SwingUtilities.invokeLater(new Runnable()
                	  {			
                	  @Override								
                	  public void run() 
                	  	{
                			mActionFired = true;
                			
                			// The password characters are turned into a String for the handler
                			// call. A non-zero return is shown as an error and clears
                			// mActionFired.
                			int connectError = mHandler.loginWithPassword(mUsername.getText(), new String(mPassword.getPassword()));	
                			if( connectError != 0 )
                			{
                				String errmsg = QuavetorUtils.getDomainHandlerErrorString(connectError);
                				String errstr = "<HTML>" + errmsg + "</HTML>";
                				showError( errstr );
                				mActionFired = false;
                			}
                	  	}
                	  });			
                  // Logging in now
            
                	}
                  else // Do not accept fingerprint
                  	{
                	  // Disconnect
                	  SwingUtilities.invokeLater(new Runnable()
                	  	{			
                	  	@Override								
                	  	public void run() 
                	  		{
                			// Refusing the fingerprint disconnects on the event thread. The
                			// handler's next state change then refreshes this dialog through
                			// update.
                			mHandler.disconnect();
                	  		}
                	  	});				
                  	}                                         
               }
               else // fingerprint has not changed and it has been accepted already. Proceed without user intervention.
               
               {
            	   // Reached when the saved fingerprint matches. The same posted login runs
            	   // without asking the user.
            	   SwingUtilities.invokeLater(new Runnable()
             	  	{			
             	  	@Override								
             	  	public void run() 
             	  		{
             	  			mActionFired = true;
             	  			
             	  			int connectError = mHandler.loginWithPassword(mUsername.getText(), new String(mPassword.getPassword()));	
             	  			if( connectError != 0 )
             	  			{
             	  				String errmsg = QuavetorUtils.getDomainHandlerErrorString(connectError);
             	  				String errstr = "<HTML>" + errmsg + "</HTML>";
             	  				showError( errstr );
             	  				mActionFired = false;
             	  			}
             	  		}
             	  	});				
            	   	}  
			}
			// In state 4 the button stays disabled, whichever branch was taken, until the handler
			// leaves that state.
			lbl = ACTION_LOG_IN;
			actionEnabled = false;					
		}
		else if( state == 2 )
		{
			lbl = ACTION_LOG_IN;
			actionEnabled = true;
			
			// check for error code...
			if( mHandler != null && (mHandler.getEventFlags() & 1 ) > 0 )
			{
				int err = mHandler.getEventErrorCode();
				if( mActionFired && err != 0 )
				{
					String errstr = QuavetorUtils.getDomainHandlerErrorString(err);
					showError("<HTML>"+errstr+"</HTML>");
				}
			}

			mActionFired = false;
			enableFieldsOnConnection(true);
		}
		else if( state == 5 )
		{
			lbl =ACTION_LOG_IN;
			actionEnabled = false; // should we allow cancel?
		}
		else if( state == 6 )
		{
			// In state 6 the dialog hides itself and clears the password. Log Out stays enabled
			// and the credential fields are locked.
			lbl = ACTION_LOG_OUT;
			actionEnabled = true;
			// We have logged in, so use a proper DDM address for future connections and tool tips.
			if (discoveryMode == false)
			{
			HostnamePortAddress ddmAddress =
			mHandler.getDdmAddress();
			if (ddmAddress != null)
			{
				mAddress.setText(ddmAddress.toString());
				resizeToFit();
			}
			}
			enableFieldsOnConnection(false);
			mPassword.setText("");
			setVisible(false);
		}
		
		if( mHandler == null )
		{
			actionEnabled = false;
		}
		
		// Log In stays disabled until both the user name and password are filled in. Log Out in
		// state 6 needs neither. keyReleased re-runs this check on every keystroke
		// outside state 4.
		if( actionEnabled && state != 6 )
		{
			if( mPassword.getPassword().length == 0 || mUsername.getText().length() == 0 )
			{
				actionEnabled = false;
			}
		}
		
		mAction.setEnabled(actionEnabled);
		mAction.setText(lbl);
		// The state is used directly as an index into STATE_NAMES, so it must lie within that
		// array's bounds.
		mState.setText(IDanteDomainHandler.STATE_NAMES[state]);
		mState.setEnabled(hasHandler);
	}

	/**
	 * Builds the HTML prompt. The first-connection text is used when the address has no saved
	 * entry, and a changed-fingerprint warning is used otherwise.
	 */
	private String getFingerPrintMessage(String handlerFP, boolean newFPtoMe)
	{
		String result;
		if(newFPtoMe)
			{
			result = "<HTML>This is the first time you have connected to the Dante Domain Manager from this machine." +
					 "<br><br>The fingerprint of the Domain Manager is:<br><br><b>" +
					 handlerFP +
					 "</b><br><br>Would you like to proceed?<br><br></HTML>";
				
			}
		else
		    {
			// The red WARNING prefix opens the HTML tag, and the body after it closes it.
			String result1 = "<HTML><font color='red'>WARNING </font>";
			result = "The Dante Domain Manager fingerprint has changed since the last time you connected to it." +
					 "<br><br>The new fingerprint of the Domain Manager is:<br><br><b>" +
 					 handlerFP +
					 "</b><br><br>Would you like to proceed?<br><br></HTML>";			
			result = result1 + result;
		    }
		return result;
	}
	
	//
	// IObserver
	//
	@Override
	public void update(IObservable observable, Object arg)
	{
		updateComponents();
	}
	
	//
	// ActionListener
	//
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if( e.getSource() == mCancel )
		{
			setVisible(false);
		}
		else if( e.getSource() == mDDMConfig )
		{
			// setModal(true) comes before setVisible, so this call blocks until the config dialog
			// closes. Its changes then arrive through handler notifications.
			DomainConfigFrame dcf = new DomainConfigFrame(this, mHandler, mHandlerLogic, mIconImage);
			dcf.init(mAddress.getText());
			dcf.pack();
			dcf.setLocationRelativeTo(this);
			dcf.setModal(true);
			dcf.setVisible(true);
		}
		else if( e.getSource() == mAction )
		{
			// The command is the button text that updateComponents sets, because mAction never
			// sets its own action command.
			if( e.getActionCommand().equals(ACTION_LOG_IN) )
			{
				mActionFired = true;
				// Log In only starts identification; the password is sent later, when the handler
				// reaches state 4. The user name is stored in the logic only if identify returns
				// 0.
				int err = mHandler.identify();
				if( err != 0 )
				{
					String errmsg = QuavetorUtils.getDomainHandlerErrorString(err);
					String errstr = "<HTML>" + errmsg + "</HTML>";
					mApp.getDialogs().showError(mParent, errstr );
					mActionFired = false;
					return;
				}
				mHandlerLogic.setUsername(mUsername.getText());
			}
			else if( e.getActionCommand().equals(ACTION_LOG_OUT) )
			{
				mActionFired = false;
				mHandler.disconnect();
			}
		}
	}

	//
	// KeyListener
	//
	@Override
	public void keyPressed(KeyEvent e) {
		
	}
	@Override
	public void keyReleased(KeyEvent e) {
		// In state 4, re-running updateComponents would repeat the fingerprint check and post
		// another login, so keystrokes are ignored there.
		if( mHandler != null && mHandler.getState() == 4 )
		{
			return;
		}
		updateComponents();
	}
	@Override
	public void keyTyped(KeyEvent e) {

	}
    
	
	// JSON Fingerprints File as an object
	   class DdmFingerPrint
	   	{
		   /**
		    * Gson uses these field names as the JSON keys, so renaming them makes existing files
		    * unreadable.
		    */
		   private String mHostname;
		   private String mFingerPrint;
		   
		   DdmFingerPrint( String hostname, String fingerprint)
		   	{
		   		mHostname = hostname;
		   		mFingerPrint = fingerprint;
		   	}
	   	}
	   
	   class DdmFingerPrintsFile
	   	{
		   /**
		    * New instances get the version set in the constructor, and the array stays null until
		    * a fingerprint is first saved.
		    */
		   String version;
		   DdmFingerPrint[] ddmFingerPrints;
		   
		   DdmFingerPrintsFile()
		   	{
			   version = "1.0.0";	// First version.
		   	}
	   	}	

}

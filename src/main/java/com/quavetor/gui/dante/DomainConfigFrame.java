package com.quavetor.gui.dante;

import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDomainHandlerLogic;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog that lets the user select auto discovery of the DDM server or manually enter its hostname.<BR>
 * The port number is fixed to the default DDM login port.
 */
public class DomainConfigFrame extends JDialog implements ActionListener, KeyListener, IObserver, WindowListener
{
	private static final long serialVersionUID = 1L;
	
	public static final String	ACTION_CANCEL		= "Cancel";
	public static final String	ACTION_USE_SERVER	= "Use This Server";
	/**
	 * Shown in the port label and read back with Integer.parseInt(), so it must stay a plain
	 * decimal number.
	 */
	public static final String DDM_DEFAULT_LOGIN_PORT = "8443";

	private IDanteDomainHandler mDomainHandler;

	//radio button for discovery mode
	private JRadioButton		mDiscoveryMode;
	private JRadioButton		mManualMode;
	private HostnameDocument	mHostnameDocument;
	private JTextField			mManualAddress;
	private JLabel				mDiscoveryText;
	private JLabel				mManualPort;
	private JButton				mAction;
	private JButton				mCancel;
	private DomainHandlerFrame	mParent;
	private IDomainHandlerLogic mHandlerLogic;
	private boolean 			mTransitToDiscoveryMode;
	private JLabel 				mAddressConfigLabel;
	private JLabel 				mPortConfigLabel;

	//the connection mode that we started in
	private boolean mStartIsDiscoveryMode;

	//the discovery mode we're currently in
	private boolean mCurrentIsDiscoveryMode;
	private String  mCurrentAddressInUse;
		
	/**
	 * Constructor<BR>
	 * Constructs dialogue for DDM connection manager UI
	 * 
	 * @param parentFrame - window to use as parent of this dialogue
	 * @param dh - domain handler to observe
	 * @param handlerLogic - provides and stores the discovery mode and manual address
	 * @param image - icon of the dialogue
	 */
	public DomainConfigFrame(	DomainHandlerFrame parentFrame, 
								IDanteDomainHandler dh,
								IDomainHandlerLogic handlerLogic,
								Image image)
	{
		mParent = parentFrame;
		this.setTitle("DDM Server Connection");
		
		mDomainHandler = dh;
		mDomainHandler.addObserver(this);

		mTransitToDiscoveryMode = false;
		
		this.addWindowListener(this);

		// Create objects
		mDiscoveryMode = new JRadioButton( "Auto Discovery" );
		mDiscoveryMode.addActionListener( this );
		mManualMode = new JRadioButton( "Manual" );
		mManualMode.addActionListener( this );
		ButtonGroup bg = new ButtonGroup();

		bg.add( mDiscoveryMode );
		bg.add( mManualMode );

		mHandlerLogic = handlerLogic;
		
		mHostnameDocument = new HostnameDocument();
		mDiscoveryText = new JLabel();
		mAddressConfigLabel = new JLabel( "DDM server Name or IP address:" );
		mPortConfigLabel = new JLabel( "DDM server port number:" );
		mManualAddress = new JTextField();
		mManualAddress.setDocument( mHostnameDocument );
		mManualAddress.addKeyListener( this );
		mManualPort = new JLabel();
		mManualPort.setText( DDM_DEFAULT_LOGIN_PORT );
		mAction = new JButton( ACTION_USE_SERVER );
		mAction.setText( ACTION_USE_SERVER );
		mAction.addActionListener( this );
		mCancel = new JButton(	ACTION_CANCEL );
		mCancel.addActionListener( this );

		//initialise
		mStartIsDiscoveryMode = 
		mCurrentIsDiscoveryMode = mHandlerLogic.isDiscoveryMode();
		
		if (mStartIsDiscoveryMode)
		{								
			mDiscoveryMode.setSelected( true );
			
			//disable direct connection GUI
			mManualAddress.setEnabled( false );
			mManualPort.setEnabled( false );
			mAddressConfigLabel.setEnabled( false );
			mPortConfigLabel.setEnabled( false );
		}
		else
		{
			mManualMode.setSelected( true );
		}

		JPanel mainArea = new JPanel( new BorderLayout() );
		JPanel methodArea = new JPanel( new BorderLayout( 20, 20 ) );
		JPanel methodPanel = new JPanel( new BorderLayout( 0, 15 ) );

		//setup window
		this.setIconImage( image );
		this.setResizable( false ); //resizing is done by resizeToFit() when updating
		JPanel radioButtonPanel = new JPanel( new GridLayout() );
		radioButtonPanel.setLayout( new GridLayout( 1, 2 ) );
		radioButtonPanel.add( mDiscoveryMode );
		radioButtonPanel.add( mDiscoveryText );

		JPanel manualPanel = new JPanel( new GridLayout() );

		manualPanel.setLayout( new GridLayout( 2, 2, 20, 15 ) );
		manualPanel.add( mAddressConfigLabel );
		manualPanel.add( mManualAddress );
		manualPanel.add( mPortConfigLabel );
		manualPanel.add( mManualPort );

		JPanel buttonPanel = new JPanel( new FlowLayout() );
		buttonPanel.add( mAction );
		buttonPanel.add( mCancel );

		methodPanel.add( new JLabel( "Connection Method" ), BorderLayout.NORTH );
		methodPanel.add( radioButtonPanel, BorderLayout.CENTER );
		methodPanel.add( mManualMode, BorderLayout.SOUTH );

		methodArea.add( methodPanel, BorderLayout.NORTH );
		methodArea.add( manualPanel, BorderLayout.CENTER );
		methodArea.add( Box.createVerticalStrut( 10 ), BorderLayout.SOUTH );

		mainArea.add( buttonPanel,  BorderLayout.SOUTH );
		mainArea.add( methodArea,  BorderLayout.CENTER );
		mainArea.setBorder( BorderFactory.createEmptyBorder( 20, 20 , 20, 20 ) );
		this.add( mainArea, BorderLayout.CENTER );
		// Pressing Enter in the dialog activates Use This Server.
		this.getRootPane().setDefaultButton( mAction );
		// A title-bar close disposes the dialog, which fires windowClosing() and then
		// windowClosed().
		this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );

		// Sets the button and discovery text from the handler state at opening.
		updateFields();
	}

	//store the current address in use in the domain config window
	private void setAddressPort(String address)
	{
		// Expects host:port. Only a value that splits into exactly two parts on ':' fills the
		// field, e.g. "host:8443" shows "host"; anything else leaves the field unchanged. In
		// discovery mode the value is only stored.
		mCurrentAddressInUse = address;
		
		if (!mCurrentIsDiscoveryMode)
		{
			String [] tokens = address.split( ":" );

			if ( tokens != null && tokens.length == 2 )
			{
				mManualAddress.setText( tokens[0] );
			}
		}
	}
	
	public void init( String address )
	{
		// A null address is ignored and mCurrentAddressInUse stays null. resetManualModeAddress()
		// splits it, so it needs a non-null value.
		if (address == null) return;
		
		//store the address we're starting with
		setAddressPort( address );
	}

	private void resizeToFit()
	{
		// Only grows the dialog. For example, 300x200 with a preferred size of 350x180 becomes
		// 350x200; a smaller preferred size never shrinks it.
		Dimension d = this.getPreferredSize();
		int width = Math.max( this.getWidth(), (int )d.getWidth() );
		int height = Math.max( this.getHeight(), (int )d.getHeight() );

		if ( this.getWidth() < width ||
			 this.getHeight() < height )
		{
			this.setSize( width, height );
		}
	}

	//updates discovery mode i.e. auto detection in DDM servers
	private boolean updateDiscoveryModeAddress( int state, boolean updateModel )
	{
		//no address to use while in the discovery error state
		if (state == 7)
		{
			return false;
		}

		//no address to use while still discovering
		if (state == 1)
		{
			return false;
		}

		HostnamePortAddress address = mDomainHandler.getDdmAddress();

		// Compares toString() ignoring case. A null address in use never matches, so the address
		// then counts as new.
		if ( !address.toString().equalsIgnoreCase( mCurrentAddressInUse ) )
		{
			//this is a new address

			//update the main window
			if (updateModel) mParent.setAddress( address );

			// With updateModel false the main window is left alone, but true is still returned, so
			// the caller still clears fields.
			return true;
		}

		return false;
	}

	private boolean updateManualModeAddress()
	{
		HostnamePortAddress address;

		//the current dialog says 'use this server', check if its new
		String ddmPort     = null;
		// An empty host field means no change, and nothing is stored.
		if (mManualAddress.getText().length() > 0 )
		{
			int port = 0;
			if (mManualPort.getText().length() > 0)
			{
				ddmPort = mManualPort.getText();
				// Throws NumberFormatException if the port label is not numeric; an empty label
				// gives port 0.
				port = Integer.parseInt( ddmPort );
			}
			//create new address
			address = new HostnamePortAddress( mManualAddress.getText(), port );

			//compare with the old address
			if ( !address.toString().equalsIgnoreCase( mCurrentAddressInUse ) )
			{
				//this is a new address, update the main window
				mParent.setAddress( address );
				
				//store the new address ready to disconnect/connect
				mHandlerLogic.setManualModeAddress( address );

				return true;
			}
		}
		return false;
	}

	private void resetManualModeAddress()
	{
		String port		   = null;
		// Needs init() to have stored a non-null address. split() drops a trailing empty part, so
		// "host:" gives one token and restores nothing.
		String [] tokens = mCurrentAddressInUse.split( ":" );

		if ( tokens != null && tokens.length == 2 )
		{
			int	intPort = 0;

			if (tokens[1].length() > 0 )
			{
				port = tokens[1];
				intPort = Integer.parseInt( port );
			}

			HostnamePortAddress address = new HostnamePortAddress( tokens[0], intPort );
			//update the main window
			mParent.setAddress( address );				
		}
	}

	public void actionPerformed( ActionEvent arg0 )
	{
		boolean updateMainWindow = false; //when we have a new address, need to reset the main window

		if ( arg0.getSource() == mAction )
		{
			// ok button pressed
						
			// determine which connection mode needs to be set
			int state = mDomainHandler.getState();
			
			// compare the mode we started in with the one now selected
			if (mStartIsDiscoveryMode)
			{
				if (mDiscoveryMode.isSelected()) //still auto discovery mode 
				{
					updateMainWindow = updateDiscoveryModeAddress( state, false ); 
				}
				else if (mManualMode.isSelected()) //switched to manual mode
				{
					//store the discovery mode
					mHandlerLogic.setDiscoveryMode( false );
					updateMainWindow = updateManualModeAddress();
				}
			}
			else
			{
				if (mManualMode.isSelected()) //still manual mode
				{ 
					updateMainWindow = updateManualModeAddress();

					if (!updateMainWindow && (!mStartIsDiscoveryMode))
					{
						// The manual address is unchanged, so the main window is set back to the
						// address in use.
						resetManualModeAddress();					
					}
				}
				else if (mDiscoveryMode.isSelected())
				{	
					//switched to auto discovery
					mHandlerLogic.setManualModeAddress( null );
					//store the discovery mode
					mHandlerLogic.setDiscoveryMode( true );
					updateMainWindow = updateDiscoveryModeAddress( state, true );
				}
			}

			// Any new address clears the main window and the stored DDM user name, so the next
			// login starts empty.
			if (updateMainWindow)
			{
				//call clear fields that will reset the main window to its default state
				mParent.clearFields();
				
				//reset domain user
				mHandlerLogic.setUsername( "" );
			}
			
			//clear observer
			mDomainHandler.removeObserver( this );
			this.setVisible( false );
		}
		else if ( arg0.getSource() == mCancel )
		{			
			if (mStartIsDiscoveryMode)
			{
				if (mDomainHandler.getState() == 0)
				{
					//restart discovery
					mDomainHandler.startDiscovery(-1);
				}
			}
			else
			{
				if (mDomainHandler.getState() == 1)
				{
					//if we're currently discovering, disable that
					mDomainHandler.stopDiscovery();
				}
				// Set when the user chose auto discovery in this dialog after starting in manual
				// mode.
				if (mCurrentIsDiscoveryMode)
				{
					//we came into this window from manual mode, go back to the old manual address
					resetManualModeAddress();
				}
			}
			
			//close window
			mDomainHandler.removeObserver( this );
			this.setVisible( false );
		}
		else if ( arg0.getSource() == mDiscoveryMode )
		{
			if (mDiscoveryMode.isSelected())
			{
				// Skipped when already in discovery or when a switch is pending, so repeated
				// clicks start nothing twice.
				if ((!mCurrentIsDiscoveryMode) && (!mTransitToDiscoveryMode))	
				{
					// put an auto discovery message into the discovery mode text
					mDiscoveryText.setText( "Discovering..." );
					
					mManualMode.setSelected( false );
					
					//change gui
					mManualAddress.setEnabled( false );
					mManualPort.setEnabled( false );
					mAddressConfigLabel.setEnabled( false );
					mPortConfigLabel.setEnabled( false );			
					
					startAutoDiscovery();
				}
			}
		}
		else if ( arg0.getSource() == mManualMode )
		{
			mDiscoveryMode.setSelected( false );
			mDiscoveryText.setText( null );
			mManualAddress.setEnabled( true );
			mManualPort.setEnabled( true );
			mAddressConfigLabel.setEnabled( true );
			mPortConfigLabel.setEnabled( true );	
			// Choosing manual cancels any switch to discovery still pending from
			// startAutoDiscovery().
			mCurrentIsDiscoveryMode = false;
			mTransitToDiscoveryMode = false;
			
			if (mManualAddress.getText().length() == 0)
			{
				mAction.setEnabled( false );
			}
			else
			{
				mAction.setEnabled( true );					
			}

			mAction.setText( ACTION_USE_SERVER );
			
			if (mDomainHandler.getState() == 1)
			{
				//A discovery was active, disable that
				mDomainHandler.stopDiscovery();
			}			
		}		
	}

	public void keyPressed( KeyEvent keyEvent ){}

	//refresh the action button as the address is typed
	public void keyReleased( KeyEvent keyEvent )
	{
		updateFields();
	}

	public void keyTyped( KeyEvent keyEvent ){}

	private void startAutoDiscovery()
	{
		int state = mDomainHandler.getState();
		// In state 6 the handler disconnects first. mCurrentIsDiscoveryMode is set only later,
		// when updateFields() sees state 2 with mTransitToDiscoveryMode set and starts discovery.
		if ( state == 6)
		{
			//disconnect from the current domain but remember to come back
			mTransitToDiscoveryMode = true;

			mDomainHandler.disconnect();
		}
		else if ( state == 1)
		{
			//we're already discovering and hence already in discovery mode
			mCurrentIsDiscoveryMode = true;
		}
		else
		{
			//start listening for DDM broadcast
			mDomainHandler.startDiscovery(-1);
			mCurrentIsDiscoveryMode = true;
		}
	}
	
	private void updateFields()
	{
		String actionText = ACTION_USE_SERVER;
		boolean buttonEnabled = true;

		int state = mDomainHandler.getState();
		
		// The button can be disabled only in state 0, in manual mode, with an empty host field.
		// Every other state leaves it enabled.
		if (state == 0)
		{
			//want to make sure that a host exists
			if ( !mCurrentIsDiscoveryMode && mManualAddress.getText().length() == 0 )
			{
				buttonEnabled = false;
			}
		}
		else if (state == 1)
		{
			mDiscoveryText.setText("Discovering...");
		}
		else if (state == 7)
		{
			if (mCurrentIsDiscoveryMode)
			{
				mDiscoveryText.setText("Error Discovering DDM!");
			}
		}
		else
		{
			if ((state == 2) && (mTransitToDiscoveryMode))
			{
				//a switch to discovery is pending, start it now
				mDomainHandler.startDiscovery(-1);
				
				mTransitToDiscoveryMode = false;
				mCurrentIsDiscoveryMode = true;
			}					

			if (mCurrentIsDiscoveryMode)
			{
				String ddmName = "Current DDM: " + mDomainHandler.getDdmAddress().toString();
				
				mDiscoveryText.setText(ddmName);
				// The DDM address text can be wider than the dialog, which the user cannot resize.
				resizeToFit();
			}
		}
		
		mAction.setText( actionText );
		mAction.setEnabled( buttonEnabled );
	}
	
	public void update( IObservable arg0, Object arg1 )
	{
		//only respond to domain handler update
		if (arg0 == mDomainHandler)
		{
			updateFields();
		}
	}

	public void windowActivated( WindowEvent arg0 ){}

	public void windowClosed( WindowEvent arg0 )
	{
		//detach observer
		mDomainHandler.removeObserver( this );
	}

	/**
	 * Runs only on a title-bar close. It undoes a mode change as Cancel does, but it does not stop
	 * a discovery in progress.
	 */
	public void windowClosing( WindowEvent arg0 )
	{
		//if we started in auto discovery mode and finished in manual, go back
		if ((mStartIsDiscoveryMode)&&(!mCurrentIsDiscoveryMode))
		{
			if (mDomainHandler.getState() == 0)
			{
				//restart discovery
				mDomainHandler.startDiscovery(-1);
			}
		}
		else if ((!mStartIsDiscoveryMode)&&(mCurrentIsDiscoveryMode))
		{
			//we came into this window from manual mode, go back to the old manual address
			resetManualModeAddress();
		}
	}

	public void windowDeactivated( WindowEvent arg0 ){}

	public void windowDeiconified( WindowEvent arg0 ){}

	public void windowIconified( WindowEvent arg0 ){}

	public void windowOpened( WindowEvent arg0 ){}	
}

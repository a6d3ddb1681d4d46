/*
 * Shows a non-modal dialog that lists notifications in a table. The dialog listens to its own
 * window events and, once it is closed, detaches the notifications from the table. Config carries
 * optional severity icons that are handed to the table.
 */
package com.quavetor.gui.app;

import com.quavetor.app.INotifications;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.IconImageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class NotificationsDialog extends IconImageDialog implements WindowListener
{
	static public class Config
	{
		public final ThemedImage[] mSeverityIcons;
		
		public Config( ThemedImage[] severityIcons )
		{
			mSeverityIcons = severityIcons;
		}
	}

	private static final long serialVersionUID = 1L;

	private NotificationsTable	mTable;
	private Config				mConfig;
	
	public NotificationsDialog( JFrame owner, Image icon, INotifications notifications, Config config )
	{
		super( owner, icon );
		init( notifications, config );
	}
	
	private void init( INotifications notifications, Config config )
	{
		mConfig = config;
		// A null config gives the table null icons instead of failing here.
		mTable = new NotificationsTable( mConfig != null ? mConfig.mSeverityIcons : null );
		mTable.setNotifications( notifications );
		
		// Registers itself so that windowClosed runs when the dialog closes.
		addWindowListener( this );
		// Non-modal, so the owner frame stays usable while the list is open.
		setModal( false );
		
		JComponent content = new JPanel( new BorderLayout() );
		content.add( mTable );
		setContentPane( content );
		
		setMinimumSize( new Dimension( 400, 200 ) );
	}
	
	public void windowActivated(WindowEvent arg0) 
	{}

	public void windowClosed(WindowEvent arg0) 
	{ 
		// Drops the table's link to the notifications source once the dialog has closed.
		mTable.setNotifications( null );
	}

	public void windowClosing(WindowEvent arg0) 
	{}

	public void windowDeactivated(WindowEvent arg0) 
	{}

	public void windowDeiconified(WindowEvent arg0) 
	{}

	public void windowIconified(WindowEvent arg0) 
	{}

	public void windowOpened(WindowEvent arg0) 
	{}
}

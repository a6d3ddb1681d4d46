/*
 * Shows an RTF resource from the class path in a non-editable editor pane inside a scroll pane,
 * with colours taken from the look-and-feel defaults. The static show method builds the dialog,
 * passes a single Ok button to init, loads the text with setRtf, then sizes, centers and shows it.
 * setRtf fills the pane's document, restyles every character, and queues the dialog itself as a
 * Runnable so that run later resets the scroll position. Any button action runs the inherited
 * handling and then hides the dialog.
 */
package com.quavetor.gui.util;

import com.quavetor.gui.themes.ThemedImage;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfDialog extends OptionsDialog implements Runnable
{
	private static final long serialVersionUID = 1L;
	private RTFEditorKit mRtfEditorKit;
	private JScrollPane mScrollPane;
	private JEditorPane mEditorPane = new JEditorPane();

	public static void show(JFrame parent, String title, String filename, ThemedImage okIcon)
	{
		RtfDialog dialog = new RtfDialog(parent, null);
		dialog.init(true, title, new ButtonInfo("Ok", okIcon));
		dialog.setRtf(filename);

		// Set size and center on parent
		dialog.pack();
		// pack lays the window out first; this fixed 600 by 500 size then replaces the packed
		// size.
		dialog.setSize(600, 500);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	public RtfDialog(JFrame parent, String title)
	{
		super(parent);

		// The cast relies on Swing's default kit for text/rtf being an RTFEditorKit.
		mRtfEditorKit = (RTFEditorKit)JEditorPane.createEditorKitForContentType("text/rtf");
		mEditorPane.setEditorKit(mRtfEditorKit);
		mEditorPane.setBackground(UIManager.getColor("Table.background"));
		mEditorPane.setForeground(UIManager.getColor("Label.foreground"));
		mEditorPane.setEditable(false);

		mScrollPane = new JScrollPane(mEditorPane);
		// Leaves a 27-pixel empty strip under the viewport and no inset on the other three sides.
		mScrollPane.setBorder(new EmptyBorder(0, 0, 27, 0));
		JScrollBar verticalScrollBar = mScrollPane.getVerticalScrollBar();
		// UIManager.getInt returns 0 when the key holds no Integer.
		verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
		getContentPane().add(mScrollPane, BorderLayout.CENTER);
	}

	public void setRtf(String filename)
	{
		try 
		{
			// A missing resource gives null, which leaves the pane as it was, though run is still
			// queued below.
			InputStream is = ClassLoader.getSystemResourceAsStream(filename);
			if (is != null)
			{
				// Reads into the pane's existing document at offset 0.
				mRtfEditorKit.read(is, mEditorPane.getDocument(), 0);

				StyledDocument doc = (StyledDocument) mEditorPane.getDocument();
				// The style has no parent and sets only colour and a 14-point size.
				Style style = doc.addStyle("ForegroundStyle", null);
				StyleConstants.setForeground(style, UIManager.getColor("Label.foreground"));
				StyleConstants.setFontSize(style, 14);

			    // Apply the style to all characters
			    for (int i = 0; i < doc.getLength(); i++)
			    {
			        // With replace set to false the style is merged, so bold, italic and other
			        // attributes from the RTF stay. A document of length n takes n calls.
			        doc.setCharacterAttributes(i, 1, style, false);
			    }
				is.close();
			}
		} 
		catch (Exception e)
		{
			System.err.println("Error reading Rtf: " + e);
			// Malformed RTF, a failed cast or an I/O error all end here and leave the pane empty.
			mEditorPane.setText("");
		}

		// Schedule action that needs to occur after dialog is displayed.
		EventQueue.invokeLater(this);
	}

	/**
	 * Runs on the event dispatch thread after events already queued, and moves the vertical bar to
	 * its minimum so the text opens at its start.
	 */
	@Override
	public void run()
	{
		JScrollBar scrollBar = mScrollPane.getVerticalScrollBar();
		scrollBar.setValue(scrollBar.getMinimum());
	}

	/**
	 * The dialog closes whichever button sent the event.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		super.actionPerformed(ae);
		setVisible(false);
	}
}

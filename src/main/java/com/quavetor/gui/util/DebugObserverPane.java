/*
 * A scrollable text area that logs notifications from IObservable sources. addObservable registers
 * the pane as an observer of a source. Each later update call appends one line naming the source
 * and, if there is one, the argument.
 */
package com.quavetor.gui.util;

import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DebugObserverPane extends JComponent implements IObserver
{
	private static final long serialVersionUID = 1L;
	
	String mNewline;
	private JTextArea mArea;

	
	public DebugObserverPane(String newline)
	{
		super();
		
		mNewline = newline;
		// A null newline falls back to the platform line separator.
		if (mNewline == null) mNewline = System.getProperty("line.separator");
		
		mArea = new JTextArea();
		this.setLayout(new GridLayout(1,1));
		this.add(new JScrollPane(mArea));
		this.setMinimumSize(new Dimension(400,400));
	}
	
	public void addObservable(IObservable o) { o.addObserver(this); }
	
	@Override
	public void update(IObservable o, Object arg)
	{
		// Updates with a null source are ignored. A null argument gives a line with just
		// "source:".
		if (o != null)
		{
			if (arg != null)
			{
				mArea.append(o + ": " + arg + mNewline);
			}
			else
			{
				mArea.append(o + ":" + mNewline);
			}
		}
	}
}

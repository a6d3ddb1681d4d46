/*
 * Debug panel with a text area and an Update button. Pressing the button clears the area and
 * prints the logic object's current state into it, through a PrintStream over an OutputStream that
 * appends to the area.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.logic.AbstractStatefulLogic;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogicDebugPane extends JComponent implements
		ActionListener
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Appends each written value to the text area as one char, one byte at a time, so multi-byte
	 * characters are not recombined.
	 */
	class TextAreaOutputStream extends OutputStream {
		
		private JTextArea mTextArea;
		public TextAreaOutputStream(JTextArea area) {
			mTextArea = area;
		}

		@Override
		public void write(int b) throws IOException {
			// Values below zero are dropped rather than appended.
			if ( b<0 ) return;
		    char [] arr = {(char) b};
		    mTextArea.append(new String(arr));
		}
		
	}

	private AbstractStatefulLogic mLogic;
	private JTextArea mTextArea = new JTextArea();
	private TextAreaOutputStream mOutputStream = new TextAreaOutputStream(mTextArea);
	private JButton	mUpdate = new JButton("Update");

	public LogicDebugPane() {
		mUpdate.addActionListener(this);
		
		setLayout(new BorderLayout());
		add(new JScrollPane(mTextArea), BorderLayout.CENTER);
		add(mUpdate, BorderLayout.SOUTH);
	}

	/**
	 * @param mLogic the mLogic to set
	 */
	public void setLogic(AbstractStatefulLogic mLogic) {
		this.mLogic = mLogic;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// A new PrintStream is created for each press over the same stream. setLogic must have
		// been called before Update is pressed.
		PrintStream ps = new PrintStream(mOutputStream);
		mTextArea.setText("");
		mLogic.dumpState(ps);
	}
}

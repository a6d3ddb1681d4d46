/*
 * A text document that accepts only ASCII letters, digits, hyphen and dot. Any insertion or
 * replacement containing another character is dropped whole, and removals pass through. main fills
 * a field from a CSV file, turning commas into dots, and prints OK or FAIL depending on whether
 * each line survives unchanged.
 */
package com.quavetor.gui.dante;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

		public class HostnameDocument extends PlainDocument
		{
			private static final long serialVersionUID = 1L;
			
			public static final boolean isLegal(char c)
			{
				return isLetter(c) || isDigit(c) || c=='-' || c=='.';
			}
			
			private static final boolean isLetter(char c)
			{
				return (c>='A' && c<='Z') || ( c>='a' && c<='z' );
			}
			
			private static final boolean isDigit(char c)
			{
				return c >= '0' && c <= '9';
			}
			
			
			@Override
			public void insertString(int arg0,
									 String arg1,
									 AttributeSet arg2) throws BadLocationException
			{
				// A single illegal character drops the whole insertion silently, with no
				// exception. A null string skips the check and goes to super.
				for(int i=0;arg1 != null && i<arg1.length();i++)
				{
					if( isLegal(arg1.charAt(i)) == false )
					{
						return;
					}
				}
				super.insertString(arg0, arg1, arg2);
			}
			@Override
			public void replace(int offset,
					int length,
					String text,
					AttributeSet attrs) throws BadLocationException
			{
				// When rejected, nothing is changed: the selected range is not removed either,
				// because super.replace is never reached.
				for(int i=0;text != null && i<text.length();i++)
				{
					if( isLegal(text.charAt(i)) == false )
					{
						return;
					}
				}
				super.replace(offset, length, text, attrs);
			}
			
			@Override
			public void remove(int offs, int len) throws BadLocationException
			{
				super.remove(offs, len);;
			}
			
			public static void main(String[] args) throws BadLocationException, IOException
			{
				HostnameDocument doc = new HostnameDocument();
				JTextField field = new JTextField();
				field.setDocument(doc);

				BufferedReader reader = new BufferedReader( new FileReader("D:\\tmp\\top-1m.csv\\top-1m.csv") );
				try
				{
					// Each line is set through the field, which routes it through replace. A line
					// survives unchanged only if every character is legal.
					while( reader.ready() )
					{
						String s = reader.readLine();

						s = s.replace(',', '.');
						field.setText(s);
						if( s.equals(doc.getText(0, doc.getLength())) )
						{
							System.err.println(s+": OK");
						}
						else
						{
							System.err.println(s+": FAIL");
							assert(false);
						}
					}
				}
				finally
				{
					reader.close();
				}
			}
		}

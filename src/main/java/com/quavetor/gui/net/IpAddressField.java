package com.quavetor.gui.net;

import com.quavetor.gui.util.JWatermarkTextfield;
import com.quavetor.net.IpAddress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.BeanProperty;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * While focused, the document filter keeps the text at exactly three periods with each octet empty
 * or 0-255. Every edit must leave text matching IP_PATTERN, or it is dropped. Change listeners are
 * notified only for accepted edits.
 */
public class IpAddressField extends JWatermarkTextfield {
    private static final long serialVersionUID = 1L;

    // Single octet (0-255), and the same optionally empty
    private static final String OCTET = "(?:[0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])";
    /**
     * Empty octets let partial input like "192..1." pass IP_PATTERN, while VALID_IP_PATTERN needs
     * all four. Leading zeros such as "01" match neither.
     */
    private static final String OCTET_OR_EMPTY = "(?:[0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])?";
    /**
     * The editing form of an empty field: three periods around four empty octets.
     */
    private static final String EMPTY_IP_TEXT = "...";
    private static final Pattern VALID_OCTET_PATTERN = Pattern.compile("^" + OCTET + "$");

    // Regex to match the entire textfield content (single field)
    private static final Pattern IP_PATTERN = Pattern
            .compile("^(?:" + OCTET_OR_EMPTY + "\\.){3}" + OCTET_OR_EMPTY + "$");
    private static final Pattern VALID_IP_PATTERN = Pattern.compile("^(?:" + OCTET + "\\.){3}" + OCTET + "$");

    private DocumentFilter mDocumentFilter = new DocumentFilter() {
    	
        @Override
        public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr)
                throws BadLocationException {
            // Inserts go through replace with an empty range, so both share the same period
            // accounting.
            replace(fb, offset, 0, string, attr);
        }

        @Override
        public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
        	
        	int existingTextLength = fb.getDocument().getLength();
            //Sanity check to make sure the range lies within the current text
            if (offset > existingTextLength || offset < 0 || length < 0 || (offset + length) > existingTextLength) return;
            
            String currentText = fb.getDocument().getText(0, existingTextLength);
            String removedText = currentText.substring(offset, offset + length);
            
            // The -1 limit keeps trailing empty strings, so "1." counts one period, not zero.
            String[] insertedTextOctets = text.split("\\.", -1);
            int numPeriodsInserted = insertedTextOctets.length - 1;
            		
            int numPeriodsRemoved = removedText.split("\\.", -1).length - 1;
            
    		int numPeriodsToAdd = numPeriodsRemoved >= numPeriodsInserted ? numPeriodsRemoved - numPeriodsInserted : 0;
    		int numPeriodsToRemove = numPeriodsInserted >= numPeriodsRemoved ? numPeriodsInserted - numPeriodsRemoved : 0;
    		int finalOffset = offset + length;
    		
    		/* Extend the replaced range past numPeriodsToRemove periods after it, so the inserted
    		 * text takes their place, and pad with periods when fewer periods are inserted than
    		 * removed, so the field keeps its three periods.
    		 */
    		
    		while (finalOffset < currentText.length() && numPeriodsToRemove > 0) {
    			if (currentText.charAt(finalOffset) == '.') {
    				numPeriodsToRemove--;
    			} else if (length == 0) {
    				//If we aren't replacing a selection of characters and we don't encounter a period, we're editing a single octet, so no need to go any further.
    				break;
    			}
    			finalOffset++;
    		}
    		
    		// Create the sequence of padding periods
    		String textToAdd = ".".repeat(numPeriodsToAdd);
    		
    		String newText = currentText.substring(0, offset) + text + textToAdd + currentText.substring(finalOffset);
    		
    		/*
    		 * When several characters are inserted and the result is not valid, also replace the
    		 * rest of the current octet.
    		 */
    		if (text.length() > 1 && !IP_PATTERN.matcher(newText).matches()) {
    			while (finalOffset < currentText.length() && 
    					currentText.charAt(finalOffset) != '.')
    				finalOffset++;
    			
    			newText = currentText.substring(0, offset) + text + textToAdd + 
            			currentText.substring(finalOffset);
    		}
    		  		
            //A sanity check to make sure that was updating a valid pattern
            if (IP_PATTERN.matcher(newText).matches()) {
            	
            	//Keep the caret where it was before the padding periods are inserted
            	super.replace(fb, offset, finalOffset - offset, text, attrs);
                int caretPos = getCaretPosition();
                super.insertString(fb, offset + text.length() , textToAdd, null);
                setCaretPosition(caretPos);
                fireChanged();
            }
        }

        @Override
        public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
            replace(fb, offset, length, "", null);
        }
    };

    public IpAddressField() {
        // Set the watermark text to show placeholder format
        setWatermarkText("XXX.XXX.XXX.XXX");

        setLayout(new FlowLayout());

        setMinimumSize(new Dimension(150, 32));
        setPreferredSize(new Dimension(150, 32));
        setMaximumSize(new Dimension(150, 32));

        setHorizontalAlignment(JLabel.RIGHT);

        // Use a PlainDocument with a DocumentFilter
        PlainDocument document = (PlainDocument) getDocument();
        document.setDocumentFilter(mDocumentFilter);

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Handle initial setup on focus gained
                if (isEnabled()) {
                    // An empty field becomes "..." so edits have periods to work with.
                    if (getText().isEmpty()) {
                        setText(EMPTY_IP_TEXT);
                        setCaretPosition(0);
                    } else if (VALID_IP_PATTERN.matcher(getText()).matches()) {
                        selectAll();
                    } else {
                        // The caret goes to the start of the first empty or out-of-range octet.
                        int caretPosition = getFirstIncompleteOctetPosition(getText());
                        setCaretPosition(caretPosition);
                    }
                }
                //Restore the document filter while editing
                ((PlainDocument)getDocument()).setDocumentFilter(mDocumentFilter);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Clear the field if it contains the placeholder
                if (getText().trim().equals(EMPTY_IP_TEXT)) {
                    //Remove the document filter so the placeholder can be cleared
                    ((PlainDocument)getDocument()).setDocumentFilter(null);
                    setText("");
                }
            }
        });

        // Key listener to handle DEL and BACKSPACE gracefully
        KeyListener keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int c = e.getKeyCode(); // Key code for actions like BACKSPACE, DELETE
    			int ch = e.getKeyChar();
    			int caretPos = getCaretPosition();
    			String currentText = getText();
    			int selectionStart = getSelectionStart(); 
    			int selectionEnd = getSelectionEnd();
    			int selectionWidth = selectionEnd - selectionStart;

                if (c == KeyEvent.VK_BACK_SPACE) {
                    // Handle BACKSPACE
                    if (selectionWidth == 0 && caretPos > 0) {
                    	// Backspace just before a period only steps over it, so single keystrokes
                    	// never delete a period.
                    	if (currentText.charAt(caretPos - 1) == '.') {
	                    	setCaretPosition(caretPos - 1);
	                    	e.consume();    // Consume the event so it doesn't remove characters
                    	}
                    }
                } else if (c == KeyEvent.VK_DELETE) {
                    // Handle DEL
                    if (selectionWidth == 0 && caretPos < currentText.length() - 1) {
                		if (currentText.charAt(caretPos) == '.') {
	                    	setCaretPosition(caretPos + 1);
	                        e.consume();    // Consume the event so it doesn't remove characters
                		}
                    }
                } else if (ch >= KeyEvent.VK_0 && ch <= KeyEvent.VK_9 && selectionWidth == 0 && caretPos < currentText.length()) {
                	// Handle typing a digit just before a period
	    			if (currentText.charAt(caretPos) == '.') {
	    				String currOctet = getDigitsBeforeCaret(caretPos);
	    				// For example, with "25" before a period, typing '6' would make "256", so
	    				// the caret moves into the next octet instead.
	    				if (!VALID_OCTET_PATTERN.matcher(currOctet + e.getKeyChar()).matches()) {
	    					setCaretPosition(caretPos + 1);
	    					e.consume();
	    				}
	    			}
                }
            }
        };
        addKeyListener(keyListener);
    }

    // Set the IP address in dotted decimal format
    public void setIpAddress(IpAddress address) {
    	// Without the filter, any address text or "" is accepted as is. The filter is put back
    	// only when focused, since focusGained reinstalls it otherwise.
    	DocumentFilter documentFilter = ((PlainDocument)getDocument()).getDocumentFilter();
    	((PlainDocument)getDocument()).setDocumentFilter(null);
        if (address != null) {
            setText(address.toString());
        } else {
            setText(isFocusOwner() ? EMPTY_IP_TEXT : "");
        }
        if (documentFilter != null && isFocusOwner()) {
        	((PlainDocument)getDocument()).setDocumentFilter(documentFilter);
        }
    }
    
    /**
     * Returns true if the IP address text box currently has a valid IP address that can be
     * parsed by calling getIpAddress().
     * @return true if the current IP address string is valid, false otherwise.
     */
    public boolean hasValidValue() {
    	return VALID_IP_PATTERN.matcher(getText()).matches();
    }

    // Get the IP address as an IpAddress object
    public IpAddress getIpAddress() throws NumberFormatException {
        return new IpAddress(getIpAddressBytes());
    }
    
    // Get the IP address as an array of bytes
    public byte[] getIpAddressBytes() {
        byte[] b = new byte[4];
        // Without a limit, split drops trailing empty parts, and missing or empty parts become 0.
        // For example, "10.1.." gives 10,1,0,0. Parts above 255 wrap, so 300 becomes 44. A
        // non-numeric part throws NumberFormatException from parseInt.
        String[] ipParts = getText().split("\\.");
        for (int i = 0; i < 4; i++) {
        	String str = i < ipParts.length? ipParts[i] : "";
            if (str != null && str.length() > 0) {
                int k = Integer.parseInt(str);
                b[i] = (byte) (k & 0xFF);
            } else {
                b[i] = 0;
            }
        }
        
        return b;
    }

    /**
     * Collects the digits directly before the caret. For example, "192.16|8" gives "16".
     */
    private String getDigitsBeforeCaret(int caretPosition) {
        String text = getText();
        StringBuilder digits = new StringBuilder();
        
        // Iterate backward from the caret position until a non-digit or start of string is found
        for (int i = caretPosition - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits.insert(0, c); // Insert digits in front to preserve order
            } else {
                break; // Stop if a non-digit character is encountered
            }
        }
        
        return digits.toString();
    }
    
    /**
     * Returns the start of the first empty, out-of-range or non-digit octet, or 0 when all four
     * are valid. For example, "10..3.4" gives 3. Leading zeros are accepted here.
     */
    private int getFirstIncompleteOctetPosition(String ipAddress) {
        int currentOctet = 0;
        int currentOctetStartIndex = 0;
        boolean octetStarted = false;

        for (int i = 0; i < ipAddress.length(); i++) {
            char c = ipAddress.charAt(i);

            // Check if the character is a period
            if (c == '.') {
                // A period is only valid if there was an octet before it
                if (octetStarted) {
                    // Verify that the current octet is valid (0-255)
                    if (currentOctet < 0 || currentOctet > 255) {
                        return currentOctetStartIndex; // Invalid octet found, return the starting index
                    }
                    // Reset for the next octet
                    currentOctet = 0;
                    octetStarted = false;
                } else {
                    return currentOctetStartIndex; // Empty octet found, return the starting index
                }
                currentOctetStartIndex = i + 1;
            } else if (Character.isDigit(c)) {
                // If we encounter a digit, start or continue building the octet
                if (!octetStarted) {
                    currentOctetStartIndex = i; // Mark the starting index of the current octet
                }
                currentOctet = currentOctet * 10 + (c - '0');
                octetStarted = true; // Mark that an octet has started
            } else {
                // If we encounter an invalid character, stop processing
                return currentOctetStartIndex; // Invalid character found, return the starting index
            }
        }

        // Check the final octet if it was started
        if (octetStarted) {
            if (currentOctet < 0 || currentOctet > 255) {
                return currentOctetStartIndex; // Final octet is invalid, return the starting index
            }
        } else {
            return currentOctetStartIndex; // Empty octet, return the starting index
        }

        return 0; // All octets are valid
    }
    
    public synchronized void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public synchronized void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    @BeanProperty(bound = false)
    public synchronized ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireChanged() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent e = new ChangeEvent(this);
        // The listener list holds class/listener pairs, walked from the end so the last added is
        // notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(e);
            }
        }
    }

    // Main method to run a test
    public static void main(String[] args) {
        JFrame frame = new JFrame("IP Address Field Demo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(400, 150);

        JPanel panel = new JPanel(new GridLayout(3, 2));

        IpAddressField ipAddressField = new IpAddressField();
        JLabel ipLabel = new JLabel("IP:");

        // Bytes display
        JLabel bytesLabel = new JLabel("Bytes:");
        JLabel byteDisplayLabel = new JLabel();

        // Convert Button to display the bytes
        JButton convertButton = new JButton("Convert");
        convertButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    byte[] ipBytes = ipAddressField.getIpAddressBytes();
                    StringBuilder byteString = new StringBuilder();
                    for (byte b : ipBytes) {
                        byteString.append(String.format("%02X ", b));
                    }
                    byteDisplayLabel.setText(byteString.toString().trim());
                } catch (NumberFormatException ex) {
                    byteDisplayLabel.setText("Invalid IP");
                }
            }
        });

        ipAddressField.addChangeListener(new ChangeListener()
        {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (ipAddressField.hasValidValue())
					ipAddressField.setForeground(Color.BLACK);
				else
					ipAddressField.setForeground(Color.RED);
			}
        });
        
        panel.add(ipLabel);
        panel.add(ipAddressField);
        panel.add(bytesLabel);
        panel.add(byteDisplayLabel);
        panel.add(new JLabel()); // Empty to align button
        panel.add(convertButton);

        frame.add(panel, BorderLayout.CENTER);
        frame.setVisible(true);
    }
    public boolean isEmpty() {
		String text = getText();
		// Both "..." and "" count as empty.
		return (EMPTY_IP_TEXT.equals(text) || "".equals(text) || text == null);
	}
}

/*
 * A Swing panel for choosing a server endpoint, with a host text field, a port combo box and a
 * discover checkbox. configureForManual, configureForDiscovering and configureForDiscovered set
 * the field text and the checkbox state, then call validateHostname and validatePort. Those two
 * methods colour the labels and queue checkFieldValidity on the event thread, which calls the
 * FieldValidityListener only when the combined host-and-port result changes. Toggling the checkbox
 * goes through mDiscoverAction to the DiscoverToggleListener, which in main calls back into the
 * configureFor methods. localise installs the port document and its document listener, so port
 * edits are only validated while typing after it has run; until then only focus loss validates the
 * port.
 */
package com.quavetor.gui.domainLogin;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.DanteController;
import com.quavetor.controller.ValidationRegex;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.FieldValidityListener;
import com.quavetor.gui.app.AbstractToggleAction;
import com.quavetor.gui.dante.HostnameDocument;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.UnsignedShortDocument;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class EndpointConfigPane extends JPanel implements ILocalisable, ThemeIconsChanger, ThemeDesignUpdater  {
	public interface DiscoverToggleListener {
		void onDiscoverToggled(boolean discovering);
	}
	/**
	 * The combo box lists these ports, and updatePortEditable treats them as the fixed choices
	 * that need no editing.
	 */
	private static final String DEFAULT_PORT = "8443"; //$NON-NLS-1$
	private static final String[] DEFAULT_PORTS = { "443", DEFAULT_PORT }; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private JLabel mHostLabel;
	private JTextField mHost;
	
	private JLabel mPortLabel;
	private JComboBox<String> mPort;
	
	/**
	 * updateThemeDesign passes these flags back in as override arguments, so their current values
	 * decide whether the labels are re-matched or forced valid.
	 */
	private Boolean mIsValidHostName = false;
	private Boolean mIsValidPort = false;
	
	private JCheckBox mDiscoverCheckbox;
	private boolean mPortEditable;
	
	private DiscoverToggleListener mDiscoverToggleListener;
	
	/**
	 * JCheckBox changes its selection before it fires the action, so isSelected already holds the
	 * new state here.
	 */
	private AbstractToggleAction mDiscoverAction = new AbstractToggleAction() {

		private static final long serialVersionUID = 0L;

		@Override
		public void actionPerformed(ActionEvent e) {
			if(mDiscoverToggleListener != null) {
				mDiscoverToggleListener.onDiscoverToggled(mDiscoverCheckbox.isSelected());
			}
		}
		
	};

	private ResourceBundle mBundle;

	/**
	 * Losing focus revalidates both fields, which also covers port edits made before localise has
	 * attached the port document listener.
	 */
	private FocusListener mHostnamePortFocusListener = new FocusAdapter() {

		@Override
		public void focusLost(FocusEvent e) {
			validateHostname(false);
			validatePort(false);
		}
		
	};

	private ImageLibrary mImageLibrary;

	private boolean mFieldsValid;

	private FieldValidityListener mFieldValidityListener;
	private boolean mEditable = true;

	private String mDiscoveringText;

	
	/**
	 * Converts valid URLs into their validated hostname.
	 */
	private final HostnameDocument mHostnameDocument = new HostnameDocument() {

		private static final long serialVersionUID = 1L;

		// Only text that parses as an absolute URI with a supported scheme gets past toURL; any
		// other text throws and falls back to plain insertion.
		private URL parseUrlFromString(String text) throws Exception {
			return new URI(text).toURL();
		}
		
		private void setHostnamePortFromUrl(URL url) throws BadLocationException {
			String host = url.getHost();
			if(host != null && !host.isEmpty()) {
				// super.replace skips this class's URL check, so the extracted host is not parsed
				// again here.
				super.replace(0, getLength(), host, null);
			}
		}

		// Typing one character, such as "h", fails the parse and is inserted as usual; only a
		// complete URL inserted at once is reduced to its host.
		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			try {
				URL url = parseUrlFromString(str); // Will raise an exception for any single hostname string.
				setHostnamePortFromUrl(url);
			} catch (Exception e) {
				super.insertString(offs, str, a);
			}
		}

		@Override
		public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			try {
				URL url = parseUrlFromString(text); // Will raise an exception for any single hostname string.
				setHostnamePortFromUrl(url);
			} catch (Exception e) {
				super.replace(offset, length, text, attrs);
			}
		}
		
	};

	/**
	 * Every host edit revalidates. Each call queues its own deferred check, but the listener is
	 * told only about changes.
	 */
	private final DocumentListener mHostDocumentListener = new DocumentListener() {

		@Override
		public void removeUpdate(DocumentEvent e) {
			validateHostname(false);
		}
		
		@Override
		public void insertUpdate(DocumentEvent e) {
			validateHostname(false);
		}
		
		@Override
		public void changedUpdate(DocumentEvent e) {
			validateHostname(false);
		}

	};

	/**
	 * This listener is attached only to the UnsignedShortDocument that localise installs in the
	 * combo box editor.
	 */
	private final DocumentListener mPortDocumentListener = new DocumentListener() {

		@Override
		public void removeUpdate(DocumentEvent e) {
			validatePort(false);			
		}
		
		@Override
		public void insertUpdate(DocumentEvent e) {
			validatePort(false);				
		}
		
		@Override
		public void changedUpdate(DocumentEvent e) {
			validatePort(false);
		}

	};

	
	/**
	 * The constructor ends in manual mode with an empty host and port 8443, and runs the first
	 * validation so that the labels get their colours.
	 */
	public EndpointConfigPane() {
		ThemeObserver.attach(this);

        setBackground(null);
        setOpaque(false);
        
        mHostLabel = new JLabel();
        mHostLabel.setFont(mHostLabel.getFont().deriveFont(16f));
        mPortLabel = new JLabel();
        mPortLabel.setFont(mPortLabel.getFont().deriveFont(16f));

        mHost = new JTextField();
        mHost.addFocusListener(mHostnamePortFocusListener);
        mHost.getDocument().addDocumentListener(mHostDocumentListener);
        
        mPort = new JComboBox<>(DEFAULT_PORTS);
        mPort.addFocusListener(mHostnamePortFocusListener);
        
        // The checkbox text comes from the action's NAME, which localise sets.
        mDiscoverCheckbox = new JCheckBox(mDiscoverAction);
        mDiscoverCheckbox.setFont(mPortLabel.getFont().deriveFont(14f));

		layoutComponents();

		configureForManual("", DEFAULT_PORT); //$NON-NLS-1$
	}


	public void configureForDiscovering() {
		mHost.putClientProperty("JTextField.placeholderText", "< " + mDiscoveringText + " >"); //$NON-NLS-1$ //$NON-NLS-2$
		mPort.putClientProperty("JTextField.placeholderText", "< ... >"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Clearing the host fires the document listener, which runs a non-override validation; the
		// override calls below must come after it so that the blank fields end up counted as
		// valid.
		mHost.setText(""); //$NON-NLS-1$
		mPort.getEditor().setItem(""); //$NON-NLS-1$
		
		validateHostname(true);
		validatePort(true);
		
		// setSelected does not fire an action event, so this does not call the
		// DiscoverToggleListener again.
		mDiscoverCheckbox.setSelected(true);
		// With the host disabled, updatePortEditable also disables the port combo box.
		mHost.setEnabled(false);
		
		updatePortEditable();
	}

	/**
	 * A null hostname or port leaves that field's current text in place.
	 */
	public void configureForDiscovered(String hostname, String port) {
		mHost.putClientProperty("JTextField.placeholderText", null); //$NON-NLS-1$
		mPort.putClientProperty("JTextField.placeholderText", null); //$NON-NLS-1$
		
		if(hostname != null) {
			mHost.setText(hostname);
		}
		
		if(port != null) {
			setPortFromString(port);
		}
		
		// The checkbox stays selected and the host stays disabled, so both fields remain locked
		// while the discovered values show.
		mDiscoverCheckbox.setSelected(true);
		
		validateHostname(false);
		validatePort(false);
		
		mHost.setEnabled(false);
		updatePortEditable();
	}

	public void configureForManual(String hostname, String port) {
		mHost.putClientProperty("JTextField.placeholderText", null); //$NON-NLS-1$
		mPort.putClientProperty("JTextField.placeholderText", null); //$NON-NLS-1$
		
		if(hostname != null) {
			mHost.setText(hostname);
		}
		
		if(port != null) {
			setPortFromString(port);
		}
		
		mDiscoverCheckbox.setSelected(false);
		
		validateHostname(false);
		validatePort(false);
		
		// Enabling the host lets updatePortEditable enable the port again, as long as the host is
		// also editable.
		mHost.setEnabled(true);
		updatePortEditable();
	}


	/**
	 * Both the model selection and the editor text are set, because an editable combo box shows
	 * its editor text. With the default model, a port that is not listed, such as "9000", becomes
	 * the selection without being added to the list.
	 */
	private void setPortFromString(String port) {
		mPort.getModel().setSelectedItem(port);
		mPort.getEditor().setItem(port);
	}

	public void setPortFieldEditable(boolean editable) {
		mPortEditable = editable;
		updatePortEditable();
	}
	
    @Override
    public void localise(ResourceBundle bundle) {
    	if(mBundle != bundle) {
    		mBundle = bundle;
    		
        	mDiscoverAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "domainHandler.discoverLabel")); //$NON-NLS-1$
        	
        	mDiscoveringText = ResourceBundleUtils.getString(mBundle, "domainHandler.state.discovering"); //$NON-NLS-1$
        	
        	mHostLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.hostLabel")); //$NON-NLS-1$
        	// A trailing colon is stripped, so "Host:" is shown as "Host".
        	if(mHostLabel.getText().endsWith(":")) { //$NON-NLS-1$
        		mHostLabel.setText(mHostLabel.getText().substring(0, mHostLabel.getText().length() - 1));
        	}
        
        	mPortLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.portLabel")); //$NON-NLS-1$
        	if(mPortLabel.getText().endsWith(":")) { //$NON-NLS-1$
        		mPortLabel.setText(mPortLabel.getText().substring(0, mPortLabel.getText().length() - 1));
        	}
        	
        	// The values are saved before the documents are swapped, since the swap and the sample
        	// text replace what the fields show.
        	String prevHost = mHost.getText();
        	String prevPort = mPort.getEditor().getItem().toString();

        	// Plain documents let the sample strings go in without passing through the hostname or
        	// port documents.
        	mHost.setDocument(new PlainDocument());
        	((JTextComponent)mPort.getEditor().getEditorComponent()).setDocument(new PlainDocument());

    		mHost.setText(" server-placeholder-name.lab.region.example"); //$NON-NLS-1$
    		mPort.getEditor().setItem(" 65535"); //$NON-NLS-1$

    		// Uses the same width-fixing step as the credentials pane: clear the size, measure
    		// with the sample text, then fix the size.
    		mHost.setPreferredSize(null);
    		mPort.setPreferredSize(null);

    		mHost.setPreferredSize(mHost.getPreferredSize());
    		mPort.setPreferredSize(mPort.getPreferredSize());
    		
    		// The host document is reused, so its listener is removed before both are attached
    		// again; the port document is fresh. The port field
    		// gets its document listener only from the first localise call.
    		mHost.setDocument(mHostnameDocument);
    		((JTextComponent)mPort.getEditor().getEditorComponent()).setDocument(new UnsignedShortDocument());
    		
    		// Removing before adding keeps a single registration on the reused host document, so
    		// repeated localise calls do not validate each edit twice.
    		mHost.getDocument().removeDocumentListener(mHostDocumentListener);
    		mHost.getDocument().addDocumentListener(mHostDocumentListener);
    		((JTextComponent)mPort.getEditor().getEditorComponent()).getDocument().addDocumentListener(mPortDocumentListener);

    		// The saved host passes through mHostnameDocument, so a saved URL would be reduced to
    		// its host here.
    		mHost.setText(prevHost);
    		mPort.getEditor().setItem(prevPort);
    	}
	}

    @Override
	public void setIcons(ImageLibrary imageLibrary) {
		mImageLibrary = imageLibrary;
        
        ThemedImage iconServer = mImageLibrary.getImage("SERVER"); //$NON-NLS-1$

        mHost.putClientProperty("JTextField.leadingIcon", SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(iconServer))); //$NON-NLS-1$
	}

	/**
	 * Recolours the labels from the new theme's colours. A field that is currently valid is forced
	 * valid again, and an invalid one is re-matched. setIcons must have run first, because its
	 * stored library is reused.
	 */
	@Override
	public void updateThemeDesign() {
		validateHostname(mIsValidHostName);
		validatePort(mIsValidPort);
		setIcons(mImageLibrary);
	}

	public void setDiscoverToggleListener(DiscoverToggleListener discoverToggleListener) {
		mDiscoverToggleListener = discoverToggleListener;
	}

	/**
	 * When override is true, the field is marked valid whatever its text. The UIManager colour is
	 * copied into a plain opaque Color, so it is no longer a UIResource, and a look-and-feel
	 * update does not reset it; updateThemeDesign recolours the labels instead.
	 */
	private void validateHostname(boolean override) {
		if (override || ValidationRegex.HOSTNAME_PATTERN.matcher(mHost.getText()).matches()) {
			mIsValidHostName = true;
			mHostLabel.setForeground(new Color(UIManager.getColor("Label.foreground").getRGB())); //$NON-NLS-1$
		} else {
			mIsValidHostName = false;
			mHostLabel.setForeground(new Color(UIManager.getColor("DomainHandler.invalid").getRGB())); //$NON-NLS-1$
		}

		// The check is deferred, so in configureForManual both flags are set before either queued
		// check runs: the first check reports the final state, and the second finds nothing has
		// changed.
		SwingUtilities.invokeLater(this::checkFieldValidity);
	}

	private void validatePort(boolean override) {
		if (override || ValidationRegex.UINT16_PATTERN.matcher(mPort.getEditor().getItem().toString()).matches()) {
			mIsValidPort = true;
			mPortLabel.setForeground(new Color(UIManager.getColor("Label.foreground").getRGB())); //$NON-NLS-1$

		} else {
			mIsValidPort = false;
			mPortLabel.setForeground(new Color(UIManager.getColor("DomainHandler.invalid").getRGB())); //$NON-NLS-1$
		}

		SwingUtilities.invokeLater(this::checkFieldValidity);
	}

	private void checkFieldValidity() {       
        // For example, a valid host with port "70000", if UINT16_PATTERN rejects it, gives false.
        boolean fieldsValid = mIsValidHostName && mIsValidPort;
        if(fieldsValid != mFieldsValid) {
        	mFieldsValid = fieldsValid;
    		if(mFieldValidityListener != null) {
    			mFieldValidityListener.onFieldValidityChanged(this, fieldsValid);
    		}
        }
	}
	
	/**
	 * The host and port columns sit side by side with an unrelated-component gap between them, and
	 * the checkbox goes underneath; vertically, the labels and then the fields each share a
	 * baseline row.
	 */
	private void layoutComponents() {
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(false);
        
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
        	// Labels | Values Group
            .addGroup(layout.createSequentialGroup()
            	// Left Column
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                		.addComponent(mHostLabel)
                		.addComponent(mHost))
                
                // Column separation.
                .addPreferredGap(ComponentPlacement.UNRELATED)
                
                // Right Column.
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                		.addComponent(mPortLabel)
                		.addComponent(mPort))
            )
            
            // Discovery Checkbox
            .addComponent(mDiscoverCheckbox)
		);

        layout.setVerticalGroup(layout.createSequentialGroup()
            // Labels | Values Row
        	.addGroup(layout.createParallelGroup(Alignment.BASELINE)
        			.addComponent(mHostLabel)
		        	.addComponent(mPortLabel)
		    )
        	.addGroup(layout.createParallelGroup(Alignment.BASELINE)
		        	.addComponent(mHost)
		        	.addComponent(mPort)
	        )

	        // Discovery Checkbox
        	.addComponent(mDiscoverCheckbox)
            );
	}


	/**
	 * For example, with mPortEditable false, "443" makes the port non-editable, while "9000" makes
	 * it editable so that a non-default port can still be changed. Enabled follows the host field,
	 * so the port is off during discovery or after setEditable(false).
	 */
	private void updatePortEditable() {
		boolean canBeEdited = mPortEditable
				|| !Arrays.asList(DEFAULT_PORTS).contains(mPort.getEditor().getItem().toString());
		
		mPort.setEditable(canBeEdited);
		mPort.setEnabled(mHost.isEditable() && mHost.isEnabled());
	}


	/**
	 * Simulates discovery: turning the checkbox on saves the current values, shows the discovering
	 * state and fills in a result after 2000 ms; turning it off stops any pending timer and
	 * restores the saved values.
	 */
	public static void main(String[] args) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.quavetor.controller.i18n", new Locale.Builder().setLanguage("en").build()); //$NON-NLS-1$ //$NON-NLS-2$
		
		class LibraryCreator extends ControllerApplication {

			public LibraryCreator() {
				super(new DanteController(), 0L);
			}

			public final ImageLibrary createLocalImageLibrary() {
				try {
					return createImageLibrary();
				} catch (QuavetorException e) {
					e.printStackTrace();
					return null;
				}
			}
			
		};
		final ImageLibrary imageLibrary = new LibraryCreator().createLocalImageLibrary();

		
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("EndpointConfigPane Test"); //$NON-NLS-1$
			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			
			EndpointConfigPane panel = new EndpointConfigPane();
        	panel.setIcons(imageLibrary);
			panel.setPortFieldEditable(true);
			
			// Single-element arrays let the lambdas reassign shared state, which Java only allows
			// through effectively final locals.
			final Timer[] currentTimer = new Timer[] { null };
			
			final String[] capturedHost = new String[] { "" }; //$NON-NLS-1$
			final String[] capturedPort = new String[] { DEFAULT_PORT };
			
			panel.setDiscoverToggleListener(value -> {
				if(value) {
					capturedHost[0] = panel.getHostname();
					capturedPort[0] = panel.getPort();

					panel.configureForDiscovering();
					Timer timer = new Timer(2000, e -> {
						panel.configureForDiscovered("server.example", DEFAULT_PORT); //$NON-NLS-1$
						((Timer)e.getSource()).stop();
						currentTimer[0] = null;
					});
					timer.start();
					currentTimer[0] = timer;
				} else {
					// Stopping the timer here keeps a late discovery result from overwriting the
					// restored manual values.
					if(currentTimer[0] != null) {
						currentTimer[0].stop();
						currentTimer[0] = null;
					}
					panel.configureForManual(capturedHost[0], capturedPort[0]);
				}
			});
			panel.localise(bundle);
			frame.setContentPane(panel);
			
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}


	public String getHostname() {
		return mHost.getText();
	}


	/**
	 * Reads the editor text, which can differ from the combo box's selected item.
	 */
	public String getPort() {
		return String.valueOf(mPort.getEditor().getItem());
	}


	public boolean isDiscoveryEnabled() {
		return mDiscoverCheckbox.isSelected();
	}


	public boolean isFieldsValid() {
		return mFieldsValid;
	}


	public void setFieldValidityListener(FieldValidityListener fieldValidityListener) {
		mFieldValidityListener = fieldValidityListener;
	}


	/**
	 * The host's editable flag feeds updatePortEditable, so the port's enabled state follows it;
	 * disabling the action also disables the checkbox.
	 */
	public void setEditable(boolean editable) {
		mEditable = editable;
		
		mHost.setEditable(mEditable);
		updatePortEditable();
		mDiscoverAction.setEnabled(mEditable);
	}

}

/*
 * A Swing panel that collects a username and a password, each under a label, and tells one
 * FieldValidityListener when the pair switches between "both non-empty" and "at least one empty".
 * Key releases, setUsername, clearFields and clearPassword all call checkFieldValidity, which
 * compares the result with the cached mFieldsValid and notifies only on a change. localise sets
 * the label texts from a bundle and fixes the field widths by measuring a sample string. setIcons
 * stores the image library so that updateThemeDesign can reapply the leading icons after a theme
 * change, which means setIcons must run first.
 */
package com.quavetor.gui.domainLogin;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.DanteController;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.FieldValidityListener;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class CredentialsEntryPane extends JPanel implements ILocalisable, ThemeIconsChanger, ThemeDesignUpdater  {

	private static final long serialVersionUID = 1L;

	private JLabel mUsernameLabel;
	private JLabel mPasswordLabel;
	private JTextField mUsername;
	private JPasswordField mPassword;
	
	/**
	 * Starts false, which matches two empty fields, so the listener is first called only when both
	 * fields become non-empty.
	 */
	private boolean mFieldsValid = false;

	private ImageLibrary mImageLibrary;
	private ResourceBundle mBundle;
	
	private FieldValidityListener mFieldValidityListener;

	private KeyListener mKeyListener = new KeyAdapter() {

		@Override
		public void keyReleased(KeyEvent e) {
			// Validity is rechecked on key release and in setUsername, clearFields and clearPassword.
			// A plain setText does not trigger it, so isFieldsValid keeps its last value until one
			// of those runs.
			checkFieldValidity();
		}
		
	};

	private boolean mEditable = true;

	public boolean isFieldsValid() {
		return mFieldsValid;
	}

	public void clearFields() {
		mUsername.setText("");
		mPassword.setText("");
		checkFieldValidity();
	}
	
	public CredentialsEntryPane() {
		ThemeObserver.attach(this);

        // A null, non-opaque background lets the parent container show through the panel.
        setBackground(null);
        setOpaque(false);
        
        mUsernameLabel = new JLabel();
        mUsernameLabel.setFont(mUsernameLabel.getFont().deriveFont(16f));
        mUsername = new JTextField();
        mUsername.addKeyListener(mKeyListener);
        
        mPasswordLabel = new JLabel();
        mPasswordLabel.setFont(mPasswordLabel.getFont().deriveFont(16f));
        mPassword = new JPasswordField();
        mPassword.addKeyListener(mKeyListener);

		layoutComponents();
	}

	
    @Override
    public void localise(ResourceBundle bundle) {
    	// This compares object identity, so calling again with the same bundle instance does
    	// nothing, while a different instance always reruns the sizing below.
    	if(mBundle != bundle) {
    		mBundle = bundle;
    		
        	mUsernameLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.username"));
        	mPasswordLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.password"));
        	
    		// The current contents are saved because the sample text below overwrites both fields.
    		String prevUsername = mUsername.getText();
    		char[] prevPassword = mPassword.getPassword();
    		
    		// Each field's preferred width is measured from this fixed sample rather than from the
    		// typed text, so the fields keep one width while the user types.
    		mUsername.setText(" some really long password text and a bit");
    		mPassword.setText(" some really long password text and a bit");

    		// Clearing the fixed size first makes getPreferredSize compute from the sample text
    		// instead of returning the value fixed by an earlier call.
    		mUsername.setPreferredSize(null);
    		mPassword.setPreferredSize(null);

    		mUsername.setPreferredSize(mUsername.getPreferredSize());
    		mPassword.setPreferredSize(mPassword.getPreferredSize());
    		
    		mUsername.setText(prevUsername);
    		mPassword.setText(String.valueOf(prevPassword));
    	}
	}

	public void setFieldValidityListener(FieldValidityListener fieldValidityListener) {
		mFieldValidityListener = fieldValidityListener;
	}

    @Override
	public void setIcons(ImageLibrary imageLibrary) {
		mImageLibrary = imageLibrary;
        
        ThemedImage iconUser = mImageLibrary.getImage("USERNAME");
        ThemedImage iconPassword = mImageLibrary.getImage("PASSWORD");

        mUsername.putClientProperty("JTextField.leadingIcon", SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(iconUser)));
        mPassword.putClientProperty("JTextField.leadingIcon", SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(iconPassword)));
	}

	@Override
	public void updateThemeDesign() {
		setIcons(mImageLibrary);
	}

	/**
	 * For example, username "a" with an empty password gives false; if mFieldsValid is already
	 * false, the listener is not called.
	 */
	private void checkFieldValidity() {       
        boolean fieldsValid = mPassword.getPassword().length > 0 && mUsername.getText().length() > 0;
        if(fieldsValid != mFieldsValid) {
        	mFieldsValid = fieldsValid;
    		if(mFieldValidityListener != null) {
    			mFieldValidityListener.onFieldValidityChanged(this, fieldsValid);
    		}
        }
	}

	/**
	 * Fields sit below their labels with a 4-pixel gap, and the pairs are 8 pixels apart; the
	 * fields have a maximum height equal to their preferred height, so they do not stretch
	 * vertically.
	 */
	private void layoutComponents() {
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(false);
        
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(mUsernameLabel)
                .addComponent(mUsername)

                .addComponent(mPasswordLabel)
                .addComponent(mPassword)
        );
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(mUsernameLabel)
                .addGap(4)
                .addComponent(mUsername, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)

                .addGap(8)
                
                .addComponent(mPasswordLabel)
                .addGap(4)
                .addComponent(mPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );

	}

	public String getUsername() {
		return mUsername.getText();
	}

	/**
	 * Builds a new String from the char array that the password field returns.
	 */
	public String getPassword() {
		return String.valueOf(mPassword.getPassword());
	}

	public void setUsername(String username) {
		mUsername.setText(username);
		
		checkFieldValidity();
	}

	public void clearPassword() {
		mPassword.setText(""); //$NON-NLS-1$
		checkFieldValidity();
	}

	/**
	 * The username field becomes read-only, but the password field is disabled outright; mEditable
	 * only records the flag.
	 */
	public void setEditable(boolean editable) {
		mEditable = editable;
		mUsername.setEditable(mEditable);
		mPassword.setEnabled(mEditable);
	}

	/**
	 * Opens a test frame; the image library comes from a local ControllerApplication subclass, and
	 * null is passed on when its creation throws.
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
        	JFrame frame = new JFrame("CredentialsEntyPane Test"); //$NON-NLS-1$
        	frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        	CredentialsEntryPane panel = new CredentialsEntryPane();
        	panel.setIcons(imageLibrary);
        	
        	// This prints before the listener is attached, so it shows the initial false value.
        	System.out.println("valid=" + panel.isFieldsValid()); //$NON-NLS-1$
        	
        	panel.setFieldValidityListener((sender, value) -> {
        		System.out.println("valid=" + value); //$NON-NLS-1$
        	});
        	
        	panel.localise(bundle);
        	frame.setContentPane(panel);
        	
        	frame.pack();
        	frame.setLocationRelativeTo(null);
        	frame.setVisible(true);
        });
	}

}

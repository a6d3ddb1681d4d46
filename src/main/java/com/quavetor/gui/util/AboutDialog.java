/*
 * Builds an undecorated modal About dialog with an optional themed logo, an HTML text block of
 * version and environment details, and a button row. The texts come from the resource bundle
 * passed to localise. The version, log and export setters only redraw once a bundle is present, so
 * they may be called before or after localisation. The OK button hides the dialog; the export
 * button, shown only when an export action is set, runs that action.
 */
package com.quavetor.gui.util;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.controller.Preconditions;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.platform.IPlatform;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends IconImageDialog implements ActionListener, ILocalisable {
	private static final long serialVersionUID = 1L;

	// ****************************************************************************************************************

	private ResourceBundle           mBundle;
	private ISwingApplication        mApplication;
	/**
	 * Optional; when null its line is left out of the text.
	 */
	private String                   mConmonServerVersion;
	private String                   mAboutLogoKey;
	private String                   mPackageVersion;
	private String                   mNotificationsLogFilename;
	/**
	 * Run by the export button; the dialog stays open while it runs.
	 */
	private Runnable                 mExportDevicesAction;
	private JButton                  mButton;
	private JButton                  mExportButton;
	private JLabel                   mHtmlLabel;

	// ****************************************************************************************************************

	public AboutDialog(JFrame parent, ISwingApplication application) {
		// Passes a null logo key, so no logo row is added.
		this(parent, application, null);
	}

	// ****************************************************************************************************************

	public AboutDialog(JFrame parent, ISwingApplication application, String aboutLogoKey) {
		super(parent);
		mApplication = application;
		mAboutLogoKey = aboutLogoKey;

		setLayout(new BorderLayout());
		setUndecorated(true);
		setModal(true);

		ThemedImage messageIcon = null;
		// The logo appears only if a key, an application and an image library are all present and
		// the library returns an image for the key.
		if (mAboutLogoKey != null && mApplication != null && mApplication.getImageLibrary() != null) {
			messageIcon = mApplication.getImageLibrary().getImage(mAboutLogoKey);
		}
		if (messageIcon != null) {
			final JLabel logoLabel = new JLabel(ImageLibrary.getSafeThemedIcon(messageIcon));
			final Border margin1 = new EmptyBorder(10,10,10,10);
			logoLabel.setBorder(margin1);
			add(logoLabel, BorderLayout.PAGE_START);
		}

		mHtmlLabel = new JLabel();
		final Border margin2 = new EmptyBorder(10,10,10,10);
		mHtmlLabel.setBorder(margin2);
		add(mHtmlLabel, BorderLayout.WEST);

		mButton = new JButton();
		mButton.addActionListener(this);

		mExportButton = new JButton();
		mExportButton.addActionListener(this);
		// Hidden until setExportDevicesAction supplies an action.
		mExportButton.setVisible(false);

		final JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.add(mExportButton);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(mButton);
		buttons.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		add(buttons, BorderLayout.SOUTH);

		final JPanel panel = (JPanel) getContentPane();
		// The border colour is read from the look-and-feel defaults under a custom key; the dialog
		// has no frame of its own.
		panel.setBorder(BorderFactory.createLineBorder(UIManager.getColor("AboutPageBorderColor"), 1));
	}

	// ****************************************************************************************************************

	public void setConmonServerVersion(String version) {
		mConmonServerVersion = version;
		if (mBundle != null) {
			// Before localise there is no bundle to read texts from, so the value is only stored
			// and used at the first localise.
			update();
		}
	}

	// ****************************************************************************************************************

	public void setPackageVersion(String packageVersion) {
		mPackageVersion = packageVersion;
		if (mBundle != null) {
			update();
		}
	}

	// ****************************************************************************************************************

	public void setNotificationsLogFilename(String filename) {
		mNotificationsLogFilename = filename;
		if (mBundle != null) {
			update();
		}
	}

	// ****************************************************************************************************************

	public void setExportDevicesAction(Runnable action) {
		mExportDevicesAction = action;
		if (mExportButton != null) {
			// The visibility follows the action: a null action hides the button again.
			mExportButton.setVisible(action != null);
		}

		if (mBundle != null) {
			update();
		}
	}

	// ****************************************************************************************************************

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Only the export button with an action set runs that action. Any other source, including
		// the OK button, hides the dialog.
		if (ae.getSource() == mExportButton && mExportDevicesAction != null) {
			mExportDevicesAction.run();
		} else {
			setVisible(false);
		}
	}

	// ****************************************************************************************************************

	@Override
	public void localise(ResourceBundle bundle) {
		// A repeat call with the same bundle does nothing, which avoids a needless rebuild and
		// re-pack.
		if (mBundle == bundle) {
			return;
		}

		mBundle = bundle;
		update();
		// Packed after the texts are set so the dialog resizes to fit the new text.
		pack();
	}

	// ****************************************************************************************************************

	private void update() {
		// Button texts are set even without an application; the HTML body also needs one.
		mButton.setText(ResourceBundleUtils.getString(mBundle, "ok"));
		mExportButton.setText(ResourceBundleUtils.getString(mBundle, "aboutDialog.exportDevices.text"));
		if (mApplication == null || mBundle == null) {
			return;
		}

		final String html = buildHtmlContent();
		mHtmlLabel.setText(html);
	}

	private String buildHtmlContent() {
		if (mApplication == null || mBundle == null) {
			return "";
		}

		final IJavaEnvironment env = mApplication.getJavaEnvironment();
		final IPlatform platform = mApplication.getPlatform();
		// Platform type 0 is Win32
		final boolean isPlatformWin32 = (platform.getPlatformType() == 0);

		// Lines are filled into the bundle's MessageFormat patterns in a fixed order. Optional
		// ones are left out when their value is null, and the Java version and the discovery
		// version are turned to strings first.
		final List<String> lines = new ArrayList<>();

		lines.add(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part1"), String.valueOf(mApplication.getVersion())));
		if (mPackageVersion != null) {
			lines.add(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part2"), mPackageVersion));
		}
		lines.add(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part3"), String.valueOf(env.getJavaVersion())));
		if (mConmonServerVersion != null) {
			lines.add(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part4"), mConmonServerVersion));
		}
		if (isPlatformWin32)  {
			lines.add(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part5"), String.valueOf(Preconditions.getDiscoveryVersion())));
		}
		// This pattern takes two arguments: {0} is the OS architecture and {1} the OS version.
		lines.add(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part6"), env.getOsArch(), String.valueOf(env.getOsVersion())));
		if (mNotificationsLogFilename != null) {
			lines.add(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part7"), mNotificationsLogFilename));
		}
		lines.add(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part8"));
		// An empty entry becomes two adjacent <br> tags, which renders as a blank line between
		// groups.
		lines.add("");
		lines.add(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part9"));
		lines.add(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part10"));
		lines.add(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part11"));
		lines.add("");
		lines.add(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part12"));
		lines.add(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part13"));
		lines.add(ResourceBundleUtils.getString(mBundle, "aboutDialog.text.part14"));

		final StringBuffer html = new StringBuffer();
		html.append("<HTML>");
		// Lines are joined with <br> inside an HTML wrapper so the JLabel renders them as separate
		// lines; with lines "A", "" and "B" the body is "A<br><br>B".
		html.append(lines.stream().collect(Collectors.joining("<br>")));
		html.append("</HTML>");

		return html.toString();
	}

	// ****************************************************************************************************************
}

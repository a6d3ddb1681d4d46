package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.model.json.JsonUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Frame base that reports open and close to analytics and binds keyboard actions to its content
 * pane.
 */
public class MenuFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	
	private ControllerApplication mApplication;
	private JComponent mContentPane;
	
	/**
	 * Extended modifier mask for the platform's menu shortcut key, for building accelerators.
	 */
	public static final int DefaultShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
	
	/**
	 * Describes one menu entry: its text, mnemonic (a KeyEvent.VK_* value), tooltip, accelerator and
	 * ImageLibrary icon name; the last three may be null.
	 */
	public static class MenuItem {
		public final String mText;
		public final int mMnemonic;
		public final boolean mFlag;
		public final String mTooltip;
		public final KeyStroke mAccelerator;
		public final String mIconName;
		
		public MenuItem(String text, int mnemonic, boolean flag, String tooltip, KeyStroke accelerator, String iconName) {
			mText = text;
			mMnemonic = mnemonic;
			mFlag = flag;
			mTooltip = tooltip;
			mAccelerator = accelerator;
			mIconName = iconName;
		}
	}
	
	/**
	 * Describes one menu: its title, mnemonic and entries. An entry may sit in several menus.
	 */
	public static class Menu {
		public final String mTitle;
		public final int mMnemonic;
		public final MenuItem[] mItems;
		
		public Menu(String title, int mnemonic, MenuItem[] items) {
			mTitle = title;
			mMnemonic = mnemonic;
			mItems = items;
		}
	}
	
	public MenuFrame(ControllerApplication application) {
		ControllerUtils.initFrame(this);
		mContentPane = (JComponent)this.getContentPane();
		// Must be assigned before setMenuIcon, which reads mApplication.
		mApplication = application;
		setMenuIcon();
	}
	
	public void setMenuIcon() {
		// When the platform type is 1, no window icons are set here.
		if (mApplication.getPlatform().getPlatformType() != 1) {
			//this will get Window icon setting and with current Image Library set the correct Theme.
			List<Image> icons = mApplication.getImageLibrary().getImageList("LOGO_MATRIX_TICK_ALL").stream().map(i -> ImageLibrary.getSafeThemedImage(i)).toList();
			setIconImages(icons);
		}
	}
	
	protected void addOnFrameChangeListener(final String frameName, final String openAction, final String closeAction) {
		// windowOpened fires only the first time the frame is shown. windowClosing fires on a user
		// close request, not on a plain dispose.
		super.addWindowListener(new WindowListener() {
			@Override
			public void windowOpened(WindowEvent e) {
				MenuFrame.this.getApplication().getAnalyticsReporter().submitAction(openAction, e.getSource(), JsonUtil.toJson(Map.of("frame", JsonUtil.toJson(frameName), "content", JsonUtil.toJson(mContentPane.getClass().toString()))));
			}
			@Override public void windowIconified(WindowEvent e) { }
			@Override public void windowDeiconified(WindowEvent e) { }
			@Override public void windowDeactivated(WindowEvent e) { }
			@Override public void windowClosed(WindowEvent e) { }
			@Override public void windowActivated(WindowEvent e) { }
			@Override
			public void windowClosing(WindowEvent e) {
				MenuFrame.this.getApplication().getAnalyticsReporter().submitAction(closeAction, e.getSource(), JsonUtil.toJson(Map.of("frame", JsonUtil.toJson(frameName), "content", JsonUtil.toJson(mContentPane.getClass().toString()))));
			}
		});
	}
	
	public ControllerApplication getApplication() {
		return mApplication;
	}
	
	/**
	 * The action itself links the input map entry to the action map entry, as its NAME is only
	 * set once the frame is localised. WHEN_IN_FOCUSED_WINDOW lets the shortcut fire wherever
	 * focus sits in this frame.
	 */
	protected void registerKeyBoardAction(Action action) {
		KeyStroke accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
		mContentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, action);
		mContentPane.getActionMap().put(action, action);
	}
	
	/**
	 * Returns null when the source is not a JComponent. A menu item is resolved through its
	 * popup's invoker rather than its own ancestors.
	 */
	protected JFrame getFrameFromActionEventSource(Object o) {
		if (o instanceof JComponent c) {
			// If the source is a popup menu item, get the containing JFrame of the invoking component
			if (c instanceof JMenuItem mi) {
				JPopupMenu popupMenu = (JPopupMenu)mi.getParent();
				Component invoker = popupMenu.getInvoker();
				JComponent invokingJComponent  = (JComponent)invoker;
				Container toplevelAncestor = invokingJComponent.getTopLevelAncestor();
				JFrame invokerWindow = (JFrame) toplevelAncestor; // this is not always the case, but in our app it is
				return invokerWindow;
			}
			
			Window window = SwingUtilities.getWindowAncestor(c);
			JFrame canvasFrame = (JFrame)window;
			return canvasFrame;
		}
		return null;
	}
	
	/**
	 * Icon-only, borderless and transparent, with 3px side margins. Not focusable, so a click
	 * leaves keyboard focus where it was.
	 */
	protected AbstractButton prepareToolbarButton(AbstractButton button) {
		button.setBorderPainted(false);
		button.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		button.setHideActionText(true);
		button.setOpaque(false);
		button.setFocusable(false);
		button.setMargin(new Insets(0, 3, 0, 3));
		return button;
	}
}

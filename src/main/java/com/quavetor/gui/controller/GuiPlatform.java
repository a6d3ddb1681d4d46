/*
 * Builds the menu trees for two kinds of window: one for the controller frame and one for the
 * device frame. Both are kept in static fields and built lazily. Whichever getter is called first
 * runs setupMenus, which fills both arrays in one pass, so later calls to either getter return the
 * cached arrays without looking at their app argument again. The platform type reported by the
 * application decides the key strokes and labels. The debug-panes setting decides whether the Help
 * menu gains an extra item.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.gui.controller.MenuFrame.Menu;
import com.quavetor.gui.controller.MenuFrame.MenuItem;
import com.quavetor.platform.IPlatform;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Abstraction of differences between controller GUIs across platforms
 */
public class GuiPlatform
{
  
  /////////////////////////////////////////////////////////////////////////
  // Constants                                                           //
  /////////////////////////////////////////////////////////////////////////
  
  public static final String FILE_MENU_NAME = "File";
  public static final String DEVICE_MENU_NAME = "Device";
  public static final String HELP_MENU_NAME = "Help";
  
  /**
   * Computed once when the class loads, from the default AWT toolkit. This is the Ctrl mask on
   * Windows and the Command mask on Macintosh, so loading this class needs an AWT toolkit.
   */
  public static final int DefaultShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

  /////////////////////////////////////////////////////////////////////////
  // Member data                                                         //
  /////////////////////////////////////////////////////////////////////////
  
  private static Menu[] sControllerFrameMenus = null;
  /**
   * Both arrays stay null until setupMenus succeeds, and it always assigns them together.
   */
  private static Menu[] sDeviceFrameMenus     = null;
  
  /////////////////////////////////////////////////////////////////////////
  // Methods                                                             //
  /////////////////////////////////////////////////////////////////////////
  
  public static Menu[] getControllerFrameMenuTree(ControllerApplication app)
  {
    // Only this tree's own array is checked. Because setupMenus sets both arrays, a first call to
    // getDeviceFrameMenuTree also satisfies this test.
    if (sControllerFrameMenus == null)
    {
      setupMenus(app);
    }
    return sControllerFrameMenus;
  }
  
  public static Menu[] getDeviceFrameMenuTree(ControllerApplication app)
  {
    if (sDeviceFrameMenus == null)
    {
      setupMenus(app);
    }
    return sDeviceFrameMenus;
  }
  
  /**
   * Calling this again rebuilds every MenuItem and replaces both cached arrays, so references
   * taken from an earlier call keep the old objects.
   */
  static void setupMenus(ControllerApplication app)
  {
    
    // Menu items
    
    MenuItem MENU_ITEM_HELP_ABOUT = new MenuItem("About", KeyEvent.VK_A, false, null, null, null);
    MenuItem MENU_ITEM_HELP_LICENSE = new MenuItem("License", KeyEvent.VK_L, false, null, null, null);
    MenuItem MENU_ITEM_SYSTEM_INFORMATION = new MenuItem("System Information", KeyEvent.VK_S, false, null, null, null);
    // Load and Save get key strokes built with the platform mask: Ctrl+L and Ctrl+S on Windows,
    // Command+L and Command+S on Macintosh.
    MenuItem MENU_ITEM_FILE_PRESET_LOAD = new MenuItem("Load Preset", KeyEvent.VK_L, false, "Load a configuration file and apply it to currently visible devices", KeyStroke.getKeyStroke(KeyEvent.VK_L, DefaultShortcutKeyMask), "OPEN_16");
    MenuItem MENU_ITEM_FILE_PRESET_SAVE = new MenuItem("Save Preset", KeyEvent.VK_S, false, "Save configuration for currently visible devices", KeyStroke.getKeyStroke(KeyEvent.VK_S, DefaultShortcutKeyMask), "SAVE_16");
    MenuItem MENU_ITEM_DEVICE_VIEW = new MenuItem("Device View", KeyEvent.VK_D, false, "Open a device view window", KeyStroke.getKeyStroke(KeyEvent.VK_D, DefaultShortcutKeyMask), null);
    MenuItem MENU_ITEM_DEVICE_MULTICAST = new MenuItem("Create Multicast Flow", KeyEvent.VK_M, false, "Create a new multicast flow", KeyStroke.getKeyStroke(KeyEvent.VK_M, DefaultShortcutKeyMask), "MULTICAST_16");
    
    // Platform specific items
    
    MenuItem[] helpContainer, fileContainer1, deviceContainer1, fileContainer2, deviceContainer2;
    
    // Only types 0 and 1 are handled below; any other value reaches the exception.
    IPlatform platform = app.getPlatform();
    
    // Platform type 0: Windows
    if (platform.getPlatformType() == 0)
    {
      
      MenuItem MENU_ITEM_HELP_CONTENTS = new MenuItem("Contents", KeyEvent.VK_H, false, "Open help contents", KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_DOWN_MASK), "HELP_16");
      MenuItem MENU_ITEM_FILE_EXIT = new MenuItem("Exit", KeyEvent.VK_X, false, null, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK), null);
      // This uses the same Alt+F4 key stroke as Exit. The two items never share a tree: Exit goes
      // only into the controller frame's File menu, and Close Window only into the device frame's.
      MenuItem MENU_ITEM_FILE_CLOSE = new MenuItem("Close Window", KeyEvent.VK_C, false, null, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK), null);
      // F5 is built with modifier 0, so it is pressed alone.
      MenuItem MENU_ITEM_DEVICE_REFRESH = new MenuItem("Refresh", KeyEvent.VK_R, false, "Reload device information", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "REFRESH_16");
      
      // With debug panes on, System Information is placed between About and License; the Help menu
      // then has four items instead of three.
      if (app.getControllerConfig().isDebugGuiPanes())
      {
        helpContainer = new MenuItem[] {
            MENU_ITEM_HELP_ABOUT, MENU_ITEM_SYSTEM_INFORMATION, MENU_ITEM_HELP_LICENSE
            , MENU_ITEM_HELP_CONTENTS};
      }
      else
      {
        helpContainer = new MenuItem[] {
            MENU_ITEM_HELP_ABOUT, MENU_ITEM_HELP_LICENSE
            , MENU_ITEM_HELP_CONTENTS};
      }
      
      // Setup menus & keyboard accelerators
      fileContainer1 = new MenuItem[] {
          MENU_ITEM_FILE_PRESET_LOAD, MENU_ITEM_FILE_PRESET_SAVE, MENU_ITEM_FILE_EXIT};
      // The same Refresh object is placed in both device arrays, so both trees hold one shared
      // item.
      deviceContainer1 = new MenuItem[] {MENU_ITEM_DEVICE_REFRESH, MENU_ITEM_DEVICE_VIEW};
      fileContainer2 = new MenuItem[] {MENU_ITEM_FILE_CLOSE};
      deviceContainer2 = new MenuItem[] {MENU_ITEM_DEVICE_REFRESH, MENU_ITEM_DEVICE_MULTICAST};
      
    }
    // Platform type 1: Macintosh
    else if (platform.getPlatformType() == 1)
    {
      
      // On Macintosh, Contents gets no key stroke.
      MenuItem MENU_ITEM_HELP_CONTENTS = new MenuItem("Contents", KeyEvent.VK_H, false, "Open help contents", null, null);
      // Exit, Close Window and Refresh use Command+Q, Command+W and Command+R.
      MenuItem MENU_ITEM_FILE_EXIT = new MenuItem("Exit", KeyEvent.VK_Q, false, null, KeyStroke.getKeyStroke(KeyEvent.VK_Q, DefaultShortcutKeyMask), null);
      MenuItem MENU_ITEM_FILE_CLOSE = new MenuItem("Close Window", KeyEvent.VK_W, false, null, KeyStroke.getKeyStroke(KeyEvent.VK_W, DefaultShortcutKeyMask), null);
      MenuItem MENU_ITEM_DEVICE_REFRESH = new MenuItem("Refresh", KeyEvent.VK_R, false, "Reload device information", KeyStroke.getKeyStroke(KeyEvent.VK_R, DefaultShortcutKeyMask), "REFRESH_16");
      
      if (app.getControllerConfig().isDebugGuiPanes())
      {
        helpContainer = new MenuItem[] {
            MENU_ITEM_HELP_ABOUT, MENU_ITEM_SYSTEM_INFORMATION, MENU_ITEM_HELP_LICENSE
            , MENU_ITEM_HELP_CONTENTS};
      }
      else
      {
        helpContainer = new MenuItem[] {
            MENU_ITEM_HELP_ABOUT, MENU_ITEM_HELP_LICENSE
            , MENU_ITEM_HELP_CONTENTS};
      }
      
      // setup menus & keyboard accelerators
      fileContainer1 = new MenuItem[] {
          MENU_ITEM_FILE_PRESET_LOAD, MENU_ITEM_FILE_PRESET_SAVE, MENU_ITEM_FILE_EXIT};
      deviceContainer1 = new MenuItem[] {MENU_ITEM_DEVICE_REFRESH, MENU_ITEM_DEVICE_VIEW};
      fileContainer2 = new MenuItem[] {MENU_ITEM_FILE_CLOSE};
      deviceContainer2 = new MenuItem[] {MENU_ITEM_DEVICE_REFRESH, MENU_ITEM_DEVICE_MULTICAST};
      
    }
    else
    {
      // Thrown before either static array is assigned, so both stay null and every later getter
      // call runs setupMenus again and throws again.
      throw new IllegalArgumentException("Unknown platform");
    }
    
    // Controller frame: File (Load, Save, Exit), Device (Refresh, Device View), Help.
    sControllerFrameMenus = new Menu[] {new Menu(FILE_MENU_NAME, KeyEvent.VK_F, fileContainer1), new Menu(DEVICE_MENU_NAME, KeyEvent.VK_D, deviceContainer1), new Menu(HELP_MENU_NAME, KeyEvent.VK_H, helpContainer)};
    
    // Device frame: File (Close Window only), Device (Refresh, Create Multicast Flow). Its Help
    // menu is built from the same helpContainer array as the controller frame's Help menu.
    sDeviceFrameMenus = new Menu[] {new Menu(FILE_MENU_NAME, KeyEvent.VK_F, fileContainer2), new Menu(DEVICE_MENU_NAME, KeyEvent.VK_D, deviceContainer2), new Menu(HELP_MENU_NAME, KeyEvent.VK_H, helpContainer)};
    
  }
  
}

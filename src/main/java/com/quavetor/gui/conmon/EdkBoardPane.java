/*
 * Shows and edits the EDK baseboard settings (model, output padding, digital input format, SRC
 * mode) of the device chosen through a DeviceObserver. updatePane reads the EDK board component
 * from the device's conmon feature model and writes it into the combo box, slider and radio
 * buttons. It enables them only when that component exists and the device is legacy enrolled or
 * the active domain allows PDK baseboard configuration. User changes reach update(Object), which
 * maps the widget's index back to an Entry key and sends it to the controller under the device
 * name. localise rewrites titles and item text from the resource bundle into the shared static
 * Entry tables.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.controller.DeviceTabScrollView;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays a pane to allow the user to configure EDK baseboard properties.
 */
public class EdkBoardPane extends JComponent implements IDanteConstants,
       IConmonConstants, IQuavetorMessageConstants, ActionListener, ChangeListener, ILocalisable, ThemeDesignUpdater {  
   private static final long serialVersionUID = 1L;
   
   /**
    * Used to keep track of the mapping between the displayed value and the real 
    * model value. Provides a toString method for using in combo boxes.
    */
   static class Entry {
      /**
       * This is the real data, returned to the EDK when the user makes a selection.
       */
      Object mKey;
      
      /**
       * This is the value shown to the user. It changes with their locale selection.
       */
      Object mValue;
      
      /**
       * The default label, used to initialise mValue and to build the
       * resource bundle key for the localised value.
       */
      Object mLabel;
      
      /**
       * mLabel must be a String, because updateItems casts it to String to build the bundle key;
       * mValue holds the raw label until localisation replaces it.
       */
      public Entry(Object key, Object label) {
         mKey = key;
         mLabel = label;
         mValue = label.toString();
      }
      
      /**
       * The combo box draws each Entry through this method, so the text it shows follows whatever
       * mValue localisation last stored.
       */
      public String toString() {
         return mValue.toString();
      }
   }
   
   // Baseboard models
   public static final Entry MODELS[] = {
      new Entry(new Integer(0), "Standard"), 
      new Entry(new Integer(2), "Legacy rev1.2"),
      new Entry(new Integer(1), "Legacy rev1.1"), 
   };
   
   // Output padding
   public static final Entry OUTPUT_PADDINGS[] = {
      new Entry(new Integer(0), "0dB"),
      new Entry(new Integer(6), "-6dB"),
      new Entry(new Integer(12), "-12dB"),
      new Entry(new Integer(24), "-24dB"),
      new Entry(new Integer(48), "-48dB"),       
   };
   
   // Digital input format.
   public static final Entry DIGITAL_INPUTS[] = {
      new Entry(new Integer(2), "AES"),
      new Entry(new Integer(1), "S/PDIF"),
      new Entry(new Integer(3), "TOSLINK"),
   };
   
   // SRC mode
   public static final Entry SRC_SYNCHRONOUS[] = {
      new Entry(Boolean.TRUE, "Synchronous"),
      new Entry(Boolean.FALSE, "Asynchronous"),       
   };
   
   private IConmonController mConmonController;
   private DeviceObserver mDeviceObserver;
	
   private JComboBox mModelComboBox;
   private JSlider mOutputPaddingSlider;
   /**
    * Button i stands for DIGITAL_INPUTS[i]; update and updatePane rely on this index match, and
    * mSrcButtons keeps the same rule with SRC_SYNCHRONOUS.
    */
   private JRadioButton mDigitalInputButtons[];
   private JRadioButton mSrcButtons[];
   
   /**
    * Set while updatePane writes model values into the widgets, so the listener callbacks those
    * writes fire are not sent back to the device as new requests.
    */
   private boolean mIgnoreChanges;
   private IDanteDomainHandler mDomainHandler;

   private JLabel modelTitle;
   private JLabel outputPaddingTitle;
   private JLabel digitalInputTitle;
   private JLabel srcTitle;

   /**
    * Null until localise receives a non-null bundle; the text-building methods read it.
    */
   private ResourceBundle mBundle;
   
	private DeviceTabScrollView mScrollView;
	private JPanel mInnerPane;
   
   /**
    * Returns the index of the entry corresponding to the given key.
    * @param key the key to find.
    * @return the index of the entry, or -1 if the entry was not found.
    */
   public static int getEntryIndex(Entry entries[], Object key) {
      // Compares with mKey.equals, so the key's type must match the table: Integer 6 gives index 1
      // in OUTPUT_PADDINGS, while a null or unknown key gives -1.
      for (int i = 0; i < entries.length; i++) {
         if (entries[i].mKey.equals(key))
            return i;
      }
      return -1;
   }
   
   /**
    * Returns the entry corresponding to the given key.
    * @param key the key to find.
    * @return the entry or null.
    */
   public static Entry getEntry(Entry entries[], Object key) {
      // Same search as getEntryIndex, but it returns the Entry itself so it can be handed straight
      // to the combo box.
      for (int i = 0; i < entries.length; i++) {
         if (entries[i].mKey.equals(key))
            return entries[i];
      }
      return null;
   }
   
   /**
    * Observes the device selector to determine which devices can be controlled.
    */
   class DeviceObserver extends AbstractDeviceObserver {

      /**
       * Default constructor.
       */
      public DeviceObserver() {
         super(1);
      }
      
      /**
       * If the relevant conmon components are updated, update the pane.
       */
      protected void onComponentUpdated(int featureId, int componentId) {
         // Only component ids 0 and 5 trigger a refresh; updates to any other component are
         // ignored.
         if (componentId == 0 ||
               componentId == 5)
            updatePane();
      }

      /**
       * If the conmon feature is added, update the pane.
       */
      protected void onFeatureModelAdded(int featureId) {
         // A feature model appearing can enable the controls, so the pane is redrawn.
         updatePane();
      }

      /**
       * If the conmon feature is removed, update the pane.
       */
      protected void onFeatureModelRemoved(int featureId) {
         // Redrawing after removal lets updatePane find no model and disable the controls.
         updatePane();
      }
   }
   
   /**
    * Create the device pane.
    * @param conmonController the controller for making device requests.
    * @param domainHandler the handler for the active domain.
    */
   public EdkBoardPane(IConmonController conmonController, IDanteDomainHandler domainHandler) {
      super();
      
      mConmonController = conmonController;
      // Created before updatePane runs at the end of the constructor, because updatePane reads the
      // device and feature model through it.
      mDeviceObserver = new DeviceObserver();
      mDomainHandler = domainHandler;

      JComponent digitalInputPane = null;
      JComponent srcPane = null;
      
      modelTitle = new JLabel();
      outputPaddingTitle = new JLabel();
      digitalInputTitle = new JLabel();
      srcTitle = new JLabel();

      mModelComboBox = new JComboBox(MODELS);
      mModelComboBox.addActionListener(this);

      // Slider positions are indices 0 to 4 into OUTPUT_PADDINGS, not decibel values; update maps
      // them back, so position 2 sends key 12.
      mOutputPaddingSlider = new JSlider(JSlider.VERTICAL, 0, OUTPUT_PADDINGS.length - 1, 0);
      mOutputPaddingSlider.addChangeListener(this);
      Hashtable<Object, Object> labels = new Hashtable<Object, Object>();
      for (int i = 0; i < OUTPUT_PADDINGS.length; i++) {
         // Labels are built once from the text mValue holds at this point; updateItems does not
         // rewrite them.
         labels.put(Integer.valueOf(i), new JLabel(OUTPUT_PADDINGS[i].mValue.toString()));
      }
      mOutputPaddingSlider.setLabelTable(labels);
      mOutputPaddingSlider.setPaintLabels(true);
      // Inverting the vertical slider puts index 0 (0dB) at the top and -48dB at the bottom.
      mOutputPaddingSlider.setInverted(true);
      mOutputPaddingSlider.setSnapToTicks(true);
      
      mDigitalInputButtons = new JRadioButton[DIGITAL_INPUTS.length];
      ButtonGroup buttons = new ButtonGroup();
      // A single-column grid stacks the buttons in table order, one row each.
      digitalInputPane = new JPanel(new GridLayout(DIGITAL_INPUTS.length, 1));
      for (int i = 0; i < DIGITAL_INPUTS.length; i++) {
         mDigitalInputButtons[i] = new JRadioButton(DIGITAL_INPUTS[i].mValue.toString());
         mDigitalInputButtons[i].addActionListener(this);
         buttons.add(mDigitalInputButtons[i]);
         digitalInputPane.add(mDigitalInputButtons[i]);
      }
      
      mSrcButtons = new JRadioButton[SRC_SYNCHRONOUS.length];
      ButtonGroup srcButtons = new ButtonGroup();
      srcPane = new JPanel(new GridLayout(SRC_SYNCHRONOUS.length, 1));
      for (int i = 0; i < SRC_SYNCHRONOUS.length; i++) {
         mSrcButtons[i] = new JRadioButton(SRC_SYNCHRONOUS[i].mValue.toString());
         mSrcButtons[i].addActionListener(this);
         srcButtons.add(mSrcButtons[i]);
         srcPane.add(mSrcButtons[i]);
      }
      
   	mInnerPane = new JPanel();
   	mInnerPane.setBorder(BorderFactory.createEmptyBorder(24,24,24,24));
   	mInnerPane.setLayout(new GridBagLayout());
      
      // Titles sit in the first column and their controls in the second, one row per setting,
      // while the output padding title and slider span all three rows to the right.
      SwingUtils.add(mInnerPane, modelTitle,         0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, 
            GridBagConstraints.NONE);
      SwingUtils.add(mInnerPane, mModelComboBox,      1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE, new Insets(10, 10, 10, 10));
   
      SwingUtils.add(mInnerPane, digitalInputTitle,   0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, 
            GridBagConstraints.NONE);
      SwingUtils.add(mInnerPane, digitalInputPane,    1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE, new Insets(10, 10, 10, 10));

      SwingUtils.add(mInnerPane, srcTitle,            0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, 
            GridBagConstraints.NONE);
      SwingUtils.add(mInnerPane, srcPane,             1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE, new Insets(10, 10, 10, 10));

      SwingUtils.add(mInnerPane, outputPaddingTitle,  2, 0, 1, 3, 0, 0, GridBagConstraints.EAST, 
            GridBagConstraints.NONE, new Insets(10, 10, 10, 10));      
      SwingUtils.add(mInnerPane, mOutputPaddingSlider,3, 0, 1, 3, 0, 0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE);
      
      mScrollView = new DeviceTabScrollView(mInnerPane);
      
      setLayout(new BorderLayout());
      add(mScrollView, BorderLayout.CENTER);
      // Registers the pane for theme changes, which updateThemeDesign forwards to the scroll view.
      ThemeObserver.attach(this);

      // Sets the initial enabled state from whatever device the observer holds before setDevice is
      // called.
      updatePane();
   }
	
   /**
    * Sets the current device.
    * @param device the current device.
    */
   public void setDevice(IDevice device) {
      // The observer must point at the new device before updatePane reads its feature model.
      mDeviceObserver.setDevice(device);
      updatePane();
   }
	
   private void wrapTitle(JLabel label, String title) {
      label.setText("<HTML><B>" + title + "</B></HTML>");
   }
	
   /**
    * Updates the pane to display the current model values.
    */
   private void updatePane() {
      IConmonModel conmonModel = null;
      IConmonModel.IEdkBoard edkBoard = null;

      // Raised before any widget is touched, because setSelectedItem, setValue and setSelected all
      // fire listener events.
      mIgnoreChanges = true;
      
      conmonModel = (IConmonModel)mDeviceObserver.getFeatureModel(1);
      if (conmonModel != null) {
         edkBoard = (IConmonModel.IEdkBoard)conmonModel.componentAtIndex(
               COMPONENT_EDK_BOARD); 
      }

      // mDomainHandler must be non-null here; the capability is queried again on every refresh, so
      // domain changes take effect at the next update.
      boolean canSetPDK = mDomainHandler.getActiveDomainCapabilities().canConfigPDKBaseboard();
      // With no device the legacy check counts as false, so only the domain capability can enable
      // the controls.
      boolean isLegacyEnrolled = (mDeviceObserver.getDevice() != null) ? mDeviceObserver.getDevice().isLegacyEnrolled() : false;

      
      if (edkBoard != null && (isLegacyEnrolled || canSetPDK)) {
         mModelComboBox.setEnabled(true);
         Integer model = edkBoard.getModel();
         // An unknown model code makes getEntry return null, which clears the combo box selection.
         mModelComboBox.setSelectedItem(getEntry(MODELS, model));

         mOutputPaddingSlider.setEnabled(true);
         Integer outputPadding = edkBoard.getOutputPadding();
         // An unknown padding gives index -1, and the slider clamps it to its minimum, so the 0dB
         // position is shown.
         mOutputPaddingSlider.setValue(getEntryIndex(OUTPUT_PADDINGS, outputPadding));
         
         Integer digitalInput = edkBoard.getDigitalInput();         
         for (int i = 0; i < mDigitalInputButtons.length; i++) {
            mDigitalInputButtons[i].setEnabled(true);
            // Selects the button whose index matches the model's key, e.g. digital input 1 gives
            // index 1 (S/PDIF).
            mDigitalInputButtons[i].setSelected(getEntryIndex(DIGITAL_INPUTS, digitalInput) == i);
         }

         Boolean srcSynchronous = edkBoard.isSrcSynchronous();
         for (int i = 0; i < mSrcButtons.length; i++) {
            mSrcButtons[i].setEnabled(true);
            // Boolean.TRUE matches index 0 (Synchronous) and FALSE index 1.
            mSrcButtons[i].setSelected(getEntryIndex(SRC_SYNCHRONOUS, srcSynchronous) == i);
         }
         
      } else {
         // Controls are disabled but keep the values they last showed.
         mModelComboBox.setEnabled(false);
         mOutputPaddingSlider.setEnabled(false);
         
         for (int i = 0; i < mDigitalInputButtons.length; i++)
            mDigitalInputButtons[i].setEnabled(false);
         
         for (int i = 0; i < mSrcButtons.length; i++)
            mSrcButtons[i].setEnabled(false);
      }
      
      // Cleared only after every widget is written, so later user events reach update again.
      mIgnoreChanges = false;
   }
	
   /**
    * Handles selections in the model combo box and the radio buttons.
    * @param ae the event.
    */
   public void actionPerformed(ActionEvent ae) {
      // Shared by the combo box and every radio button; update tells them apart by source
      // identity.
      update(ae.getSource());
   }
   
   /**
    * When the output padding slider is moved, set the padding.
    * @param ce the event.
    */
   public void stateChanged(ChangeEvent ce) {
      // Every slider change event reaches update, which reads the slider's current position.
      update(ce.getSource());
   }
   
   /**
    * Called to process the EDK baseboard changes.
    * @param source the source object for identifying the change.
    */
   private void update(Object source) {
      // Drops events caused by updatePane itself.
      if (mIgnoreChanges)
         return;

      IDevice device = mDeviceObserver.getDevice();
      if (device == null)
         return;

      IConmonModel conmonModel = (IConmonModel)mDeviceObserver.getFeatureModel(1);
      if (conmonModel == null) {
         // Fails when assertions are enabled; otherwise the event is dropped without a request.
         assert(false);
         return;
      }
      
      IConmonModel.IEdkBoard edkBoard = (IConmonModel.IEdkBoard)conmonModel.componentAtIndex(
            COMPONENT_EDK_BOARD); 
      if (edkBoard == null) {
         assert(false);
         return;
      }
      
      if (source == mModelComboBox) {
         // The combo box was built from MODELS, so its index matches the table: index 1 sends key
         // 2 (Legacy rev1.2); -1 means no selection and sends nothing.
         int index = mModelComboBox.getSelectedIndex();
         if (index >= 0) {
            int model = ((Integer)MODELS[index].mKey).intValue();
            mConmonController.setEdkBoardModel(device.getName(), model);
         }
         
      } else if (source == mOutputPaddingSlider) {
         // The slider's bounds keep this value between 0 and OUTPUT_PADDINGS.length - 1.
         int index = mOutputPaddingSlider.getValue();
         if (index >= 0) {
            int outputPadding = ((Integer)OUTPUT_PADDINGS[index].mKey).intValue();            
            mConmonController.setEdkBoardOutputPadding(device.getName(), outputPadding);
         }

      } else {
         for (int i = 0; i < mDigitalInputButtons.length; i++) {
            if (source == mDigitalInputButtons[i]) {
               // Only a selected button sends its key; returning after the match skips the SRC
               // loop.
               if (mDigitalInputButtons[i].isSelected()) {
                  int digitalInput = ((Integer)DIGITAL_INPUTS[i].mKey).intValue();
                  mConmonController.setEdkBoardDigitalInput(device.getName(), digitalInput);
               }
               return;
            }
         }
         for (int i = 0; i < mSrcButtons.length; i++) {
            if (source == mSrcButtons[i]) {
               if (mSrcButtons[i].isSelected()) {
                  // SRC keys are Boolean, unlike the Integer keys of the other tables.
                  boolean srcSynchronous = ((Boolean)SRC_SYNCHRONOUS[i].mKey).booleanValue();
                  mConmonController.setEdkBoardSrcSynchronous(device.getName(), srcSynchronous);
               }
               return;
            }
         }
      }
   }
	
   // Update the displayed values from the resource bundle.
   private void updateItems(JComboBox comboBox, Entry entries[], 
         String prefix) {
      
      for (int i = 0; i < entries.length; i++) {
         // The key comes from the lowercased label with non-alphanumerics removed: "Legacy rev1.2"
         // becomes "legacyrev12", giving
         // "device.main.edkBoard.pane.baseboardModel.dropdown.legacyrev12.item.title".
         entries[i].mValue = ResourceBundleUtils.getString(mBundle, 
            prefix + ((String)(entries[i]).mLabel).toLowerCase().replaceAll(
                  "[^a-z0-9]", "") + ".item.title");
         // Assumes combo item i is entries[i], as the constructor built the box from this array in
         // order.
         Entry entry = (Entry)comboBox.getItemAt(i);
         entry.mValue = entries[i].mValue;  
      }
   }
	
   // Update the displayed values from the resource bundle.
   private void updateItems(JRadioButton buttons[], 
         Entry entries[], String prefix) {
      
      for (int i = 0; i < entries.length; i++) {
         // Same key scheme; "S/PDIF" becomes "spdif", and the button text is set directly since
         // buttons keep no reference to their Entry.
         entries[i].mValue = ResourceBundleUtils.getString(mBundle, 
               prefix + ((String)(entries[i]).mLabel).toLowerCase().replaceAll(
                     "[^a-z0-9]", "") + ".item.title");
         buttons[i].setText(entries[i].mValue.toString());
      }
   }
   
	private void update() {
	   // Both prefixes hold the same text, so titles and items share one key namespace.
	   final String PANE_KEY = "device.main.edkBoard.pane.";
	   final String ITEM_KEY = "device.main.edkBoard.pane.";
	   
	   wrapTitle(modelTitle, ResourceBundleUtils.getString(mBundle, 
	         PANE_KEY + "baseboardModel.label.title"));
	   wrapTitle(outputPaddingTitle, ResourceBundleUtils.getString(mBundle, 
	         PANE_KEY + "outputPadding.label.title"));
	   wrapTitle(digitalInputTitle, ResourceBundleUtils.getString(mBundle, 
	         PANE_KEY + "digitalInput.label.title"));
	   wrapTitle(srcTitle, ResourceBundleUtils.getString(mBundle, 
	         PANE_KEY + "src.label.title"));
	   
	   // Output padding entries are not passed here, so the slider keeps the labels built in the
	   // constructor.
	   updateItems(mModelComboBox, MODELS, ITEM_KEY + "baseboardModel.dropdown.");
	   updateItems(mDigitalInputButtons, DIGITAL_INPUTS, ITEM_KEY + "digitalInputs.dropdown.");
	   updateItems(mSrcButtons, SRC_SYNCHRONOUS, ITEM_KEY + "srcSynchronous.dropdown.");
	}
   /**
    * Updates the pane with the current strings.
    * @param bundle the currently selected resource bundle.
    */
   public void localise(ResourceBundle bundle) {
      // A null bundle is ignored, leaving the previous strings and mBundle as they were.
      if (bundle == null)
         return;
      mBundle = bundle;
      update();
   }

   @Override
   public void updateThemeDesign() {
   	// Only the scroll view receives theme updates here; the inner controls are not restyled by
   	// this method.
   	mScrollView.updateThemeDesign();
   }
}

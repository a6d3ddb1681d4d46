package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * Displays and sets the audio encoding of the selected device.
 */
public class EncodingPane 
   extends Uint32Pane
   implements IDialogConstants
{  
	   
   private static final long serialVersionUID = 1L;
   
   private IConmonController mConmonController;
   private IDanteDomainHandler mDomainHandler;
   
   private boolean mCanSetEncoding;
   
   /**
    * Create the device pane.
    * @param swingApplication the current swing application.
    * @param conmonController the controller for making device requests.
    * @param domainHandler the handler for the active domain.
    */
   public EncodingPane(ISwingApplication swingApplication, IConmonController conmonController, IDanteDomainHandler domainHandler) {
      super(swingApplication, 11, "", 
            "private32_X", 
            false);
      mConmonController = conmonController;
      mDomainHandler = domainHandler;
      
      // Cached so onDomainUpdate can tell when the capability changes.
      mCanSetEncoding = (mDomainHandler != null
            && mDomainHandler.getActiveDomainCapabilities().canSetEncoding());
   }
	
   /**
    * Converts the encoding value into a string for display.
    * @param value the value.
    * @return the string to describe the given value.
    */
   public String getValueString(long value) {
      return DanteUtils.getEncodingString(value); 
   }
	
   /**
    * Sets the encoding to the given value.
    * @param deviceName the name of the device.
    * @param newValue the new encoding. 
    */	
   public void setValue(String deviceName, long newValue) {
      mConmonController.setEncoding(deviceName, newValue);
   }
	
   /**
    * Checks if the model versions say the encoding can be set on the device.
    * @param deviceType the type of device to check the model version for.
    * @param versions the versions model.
    * @return <code>true</code> if there is no versions information or it allows
    *    setting the encoding, <code>false</code> otherwise.
    */
   public boolean isSupported(int deviceType, IConmonModel.IVersions versions) {
      // Missing versions information counts as supported.
      return (versions == null || versions.canSetEncoding());
   }

   /**
    * Returns whether or not this parameter is dependent on the selected audio
    * interface. Subclasses should override this method if necessary.
    * @return boolean Whether or not this parameter is dependent on the 
    * current audio interface.
    */
   public boolean isDvsAware() {
      return true;
   }

   /**
    * Returns whether or not the current and reboot values indicate that the value
    * is changing (and that changing the value is not allowed).
    * @param current the current value.
    * @param reboot the reboot value.
    * @return <code>true</code> if the reboot value is non-zero and the value
    *    is otherwise considered changing.
    */
   public boolean isChanging(long current, long reboot) {
      // A zero reboot value never counts as changing, whatever the superclass decides. For
      // example, current 5 and reboot 0 gives false.
      return (reboot != 0 && (super.isChanging(current, reboot)));
   }
   
   public void onDomainUpdate() {
      // Refreshes only when the capability flips, which avoids redundant pane updates.
      if (mCanSetEncoding != mDomainHandler.getActiveDomainCapabilities().canSetEncoding()) {
         mCanSetEncoding = mDomainHandler.getActiveDomainCapabilities().canSetEncoding();
         updatePane();
      }
   }
   
   public boolean canSetInDomain() {
      // Refreshes the cached flag as a side effect. A later onDomainUpdate compares against this
      // value, so it will not refresh for a change already seen here.
      mCanSetEncoding = mDomainHandler.getActiveDomainCapabilities().canSetEncoding();
      return mCanSetEncoding;
   }

   
   /**
    * The entry point used during development to create a stand alone window.
    */
   public static void main(String args[]) {
      JFrame frame = new JFrame();
      frame.setContentPane(new EncodingPane(null, null, null));
      frame.pack();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setVisible(true);
   }

   /**
    * Updates the pane with the current strings.
    * @param bundle the currently selected resource bundle.
    */
   public void localise(ResourceBundle bundle) {
      // The value name is set before delegating, so it is current when super.localise runs.
      super.setValueName(ResourceBundleUtils.getString(bundle, 
         "deviceConfigPane.encoding.title")); 
      super.localise(bundle);
   }
}

/*
 * Discovers channels on top of AbstractDapiDiscoverer, under the name "ChannelDiscoverer" with
 * argument 2. Reconfirmation is passed on either for one channel advertisement, by channel and
 * device name, or for all of a device's channels, by device name. validate compares the native
 * channel count with the Java advertisement count.
 */
package com.quavetor.dapi;

import com.quavetor.QuavetorException;
import com.quavetor.app.IApplication;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IChannelDiscoverer;
import com.quavetor.router.IChannelAdvertisement;
import com.quavetor.select.ISelectable;

public class DapiChannelDiscoverer
  extends AbstractDapiDiscoverer implements IChannelDiscoverer
  {

    
    public DapiChannelDiscoverer(IApplication app)
      throws QuavetorException
      {
        super("ChannelDiscoverer", 2, app);
      }
    
    public void reconfirm(IAdvertisement toReconfirm)
      {
        // Callers must pass an IChannelAdvertisement; any other advertisement type throws
        // ClassCastException.
        IChannelAdvertisement betterAd = (IChannelAdvertisement)toReconfirm;
        super.reconfirmChannelOrLabel(betterAd.getChannelName(), betterAd.getDeviceName());
      }
    
    public void reconfirmDeviceChannels(String deviceName)
      {
        super.reconfirmDevice(deviceName);
      }
    
    public boolean validate(ISelectable selector)
      {
        int numNativeChannels = countNativeChannels();
        int numJavaChannels = numAdvertisements(0);
        
        // A mismatch trips the assert when assertions are enabled; otherwise it is logged at level
        // 2 and false is returned. Example: 12 native channels against 11 Java channels gives
        // false.
        if (numJavaChannels != numNativeChannels)
          {
            // java and native channel lists are out of sync!
            assert false;
            mLog.log(2, this, "Validation failed: numNativeChannels=" + numNativeChannels +
                              " but num java channels=" + numJavaChannels);
            return (false);
          }
        
          
        return (true);
      }
    
  }

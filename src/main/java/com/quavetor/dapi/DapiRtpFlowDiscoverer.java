/*
 * Registers an RTP flow discoverer with the shared discoverer base under type 4; it ignores
 * reconfirmation requests and accepts every selectable.
 */
package com.quavetor.dapi;

import com.quavetor.aes67.IRtpFlowDiscoverer;
import com.quavetor.app.IApplication;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.exception.QuavetorException;
import com.quavetor.select.ISelectable;

public class DapiRtpFlowDiscoverer extends AbstractDapiDiscoverer implements IRtpFlowDiscoverer
{

  /**
   * Constructor.
   * 
   * @param application Owning application.
   * @throws QuavetorException
   */
  public DapiRtpFlowDiscoverer(IApplication application) throws QuavetorException
  {
    super("DapiRtpFlowDiscoverer", 4, application);
  }

  public void reconfirm(IAdvertisement advert)
  {
  }


/**
 * Returns true for any selectable, including null.
 */
public boolean validate(ISelectable selectable)
{
    return true;
}


/**
 * Ignores the session id and does nothing.
 */
public void reconfirmRtpFlow(int SessionId)
{
}
}

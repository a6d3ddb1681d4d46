package com.quavetor.dapi;

import com.quavetor.DanteDapi;
import com.quavetor.client.IAsyncClientListener;
import com.quavetor.client.IAsyncCommsListener;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.dante.IMillauLockFactory;
import com.quavetor.dante.IMillauLockMessageListener;
import com.quavetor.exception.QuavetorException;
import com.quavetor.net.IpAddress;
import com.quavetor.select.DefaultSelectable;
import com.quavetor.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;

/**
 * JNI implementation of IMillauLockClient.
 */
public class DapiMillauLockClient implements IMillauLockClient, Log.ISource
{
  public static final boolean DEBUG_JNI = false;

  private static final int SELECT_WAIT_TIME_MS = 1000; // 1 second

  static
  {
    DanteDapi.loadLibrary();
  }

  private Log mLog;
  private DefaultSelectable mSelectable;
  private long mClientHandle;
  private final AtomicInteger mPendingRequests = new AtomicInteger();

  private IAsyncRequest mConnectRequest;
  /**
   * Maps each native client handle to its Java client so the static callbacks can route native
   * events to the right instance. An entry lives from construction until delete().
   */
  private static Hashtable gClients = new Hashtable();

  private IMillauLockMessageListener mMillauLockMessageListener;

  /**
   * The selectable is initialised before nCreate because its handle is passed to the native
   * client.
   */
  protected DapiMillauLockClient(Log log, String millauName, DapiFactory dapiFactory) throws QuavetorException
  {
    mSelectable = new DefaultSelectable("MillauLockClient", dapiFactory.getSelect());
    mSelectable.initialise();

    mLog = log;

    mClientHandle = nCreate(dapiFactory.getJniEnvironment().getEnvHandle(), mSelectable.getSelectableHandle());

    // Registered only after nCreate returns, since the handle is the lookup key for callbacks.
    gClients.put(new Long(mClientHandle), this);
  }

  /**
   * Initialise the native client. Ignored once the client has been deleted.
   */
  public void init()
  {
    // A handle of 0 marks a deleted client; every public entry point checks it.
    if (mClientHandle != 0)
    {
      nInit(mClientHandle);
    }
  }

  /**
   * Terminate the native client. Ignored once the client has been deleted.
   */
  public void terminate()
  {
    if (mClientHandle != 0)
    {
      nTerminate(mClientHandle);
    }
  }

  /**
   * Deletes the native client at most once; later calls find a handle of 0 and do nothing.
   */
  public void delete()
  {
    if (mClientHandle != 0)
    {
      // Removed from the map first, so callbacks still carrying this handle are dropped by
      // _handleResponse and _handleError.
      gClients.remove(new Long(mClientHandle));

      nDelete(mClientHandle);

      mClientHandle = 0;
    }
  }

  public void setLock(IpAddress host_addr, String pin, String pinv, boolean lock)
  {
    if (mClientHandle != 0)
    {
      mPendingRequests.incrementAndGet();
      // Re-initialise the native client before issuing the request.
      init();

      // The timer uses the handle captured here and skips the call if the client was deleted.
      long mClientHandle_final = mClientHandle;
      final IpAddress host_addr_final = host_addr;
      final String pin_final = pin;
      final String pinv_final = pinv;
      final boolean lock_final = lock;

      // Send the request once, after a short delay.
      Timer timer = new Timer(SELECT_WAIT_TIME_MS, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (mClientHandle == mClientHandle_final)
          {
            DapiMillauLockClient.nSetLock(mClientHandle_final, host_addr_final, pin_final, pinv_final, lock_final);
          }
        }
      });
      timer.setRepeats(false);
      // The native call runs on the Swing event dispatch thread about SELECT_WAIT_TIME_MS (1000
      // ms) after init().
      timer.start();
    }
  }

  public void resetLock(IpAddress host_addr)
  {
    if (mClientHandle != 0)
    {
      mPendingRequests.incrementAndGet();
      // Re-initialise the native client before issuing the request.
      init();

      long mClientHandle_final = mClientHandle;
      final IpAddress host_addr_final = host_addr;

      Timer timer = new Timer(SELECT_WAIT_TIME_MS, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (mClientHandle == mClientHandle_final)
          {
            DapiMillauLockClient.nResetLock(mClientHandle_final, host_addr_final);
          }
        }
      });
      timer.setRepeats(false);
      timer.start();
    }
  }

  public void clearDomain(IpAddress host_addr)
  {
    if (mClientHandle != 0)
    {
      mPendingRequests.incrementAndGet();
      // Re-initialise the native client before issuing the request.
      init();

      long mClientHandle_final = mClientHandle;
      final IpAddress host_addr_final = host_addr;

      Timer timer = new Timer(SELECT_WAIT_TIME_MS, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (mClientHandle == mClientHandle_final)
          {
            DapiMillauLockClient.nClearDomain(mClientHandle_final, host_addr_final);
          }
        }
      });
      timer.setRepeats(false);
      timer.start();
    }
  }

  public String getLogSourceName()
  {
    return "DapiLockClient";
  }

  /**
   * Each reply ends one request cycle: the listener, if any, is told first, then the native client
   * is terminated, once no other request is pending, until the next request calls init() again.
   */
  private void handleResponse(IpAddress addr, int status, int lock_state)
  {
    mLog.log(Log.CRITICAL, this, "handleResponse(" + addr.toString() + ",status: " + status + ",lock state: " + lock_state);

    if (mMillauLockMessageListener != null)
    {
      mMillauLockMessageListener.messageReceived(addr, status, lock_state);
    }

    endRequest();
  }

  /**
   * Errors end the request cycle the same way as responses, including terminate().
   */
  private void handleError(int errorCode, String errorString)
  {
    mLog.log(Log.CRITICAL, this, "handleError(errorCode: " + errorCode);

    System.out.println("handleResponse(errorCode: " + errorCode + ")");
    if (mMillauLockMessageListener != null)
    {
      mMillauLockMessageListener.onError(errorCode, errorString);
    }

    endRequest();
  }

  // Terminates the native client once no other request is pending.
  private void endRequest()
  {
    if (mPendingRequests.decrementAndGet() <= 0)
    {
      mPendingRequests.set(0);
      terminate();
    }
  }

  public void setMessageListener(IMillauLockMessageListener millauLockMessageListener)
  {
    mMillauLockMessageListener = millauLockMessageListener;
  }

  /**
   * Static entry point for native callbacks; an unknown or deleted handle is ignored.
   */
  protected static void _handleResponse(long handle, IpAddress addr, int status, int lock_state)
  {
    DapiMillauLockClient client = (DapiMillauLockClient) gClients.get(new Long(handle));
    if (client == null)
    {
      return;
    }

    client.handleResponse(addr, status, lock_state);
  }

  protected static void _handleError(long handle, int errorCode, String errorString)
  {
    DapiMillauLockClient client = (DapiMillauLockClient) gClients.get(new Long(handle));
    if (client == null)
    {
      return;
    }

    client.handleError(errorCode, errorString);
  }

  /**
   * @param envHandle
   * @param selectableHandle
   * @return Native client handle.
   */
  private native static long nCreate(long envHandle, long selectableHandle);

  /**
   * @param clientHandle
   */
  private native static void nDelete(long clientHandle);

  /**
   * @param clientHandle
   */
  private native static void nInit(long clientHandle);

  /**
   * @param clientHandle
   */
  private native static void nTerminate(long clientHandle);

  /**
   * @param clientHandle
   * @param ip millau ip
   * @param pin millau pin
   * @param pin_validity span of pin validity
   * @param lock Lock OR Unlock
   */
  private native static void nSetLock(long clientHandle, IpAddress ip, String pin, String pin_validity, boolean lock);

  /**
   * @param clientHandle
   * @param ip millau ip
   */
  private native static void nResetLock(long clientHandle, IpAddress ip);

  /**
   * @param clientHandle
   * @param ip millau ip
   */
  private native static void nClearDomain(long clientHandle, IpAddress ip);

  public int getConnectionState()
  {
    return 0;
  }

  public void addAsyncClientListener(IAsyncClientListener listener)
  {
  }

  public void removeAsyncClientListener(IAsyncClientListener listener)
  {
  }

  public IAsyncRequest connect() throws QuavetorException
  {
    return null;
  }

  public IAsyncRequest disconnect() throws QuavetorException
  {
    return null;
  }

  public void addAsyncCommsListener(IAsyncCommsListener listener)
  {
  }

  public void removeAsyncCommsListener(IAsyncCommsListener listener)
  {
  }

  public int getMaxRequests()
  {
    return 0;
  }

  public void setMaxRequests(int maxRequests)
  {
  }

  public int getActiveRequests()
  {
    return 0;
  }

  public boolean hasAvailableRequests()
  {
    return false;
  }

  public IAsyncRequest requestAtIndex(int index)
  {
    return null;
  }

  public String getName()
  {
    return null;
  }

  public IMillauLockFactory getMillauLockFactory()
  {
    return null;
  }
}

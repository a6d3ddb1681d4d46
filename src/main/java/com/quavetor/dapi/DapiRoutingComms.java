/*
 * Owns the native routing handle and its selectable, and extends the base routing comms with
 * requests that carry an integer stat. The constructor initialises the selectable, creates the
 * native peer with the current maximum request count and, for ad hoc use, sets the ad hoc domain
 * UUID. The domain UUID and the request limit are read from or pushed to the native peer.
 * DapiRouterMediaComms uses requestWithId and completeRequest to finish requests when native
 * replies arrive.
 */
package com.quavetor.dapi;

import com.quavetor.DanteDapi;
import com.quavetor.client.DefaultRequest;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.exception.QuavetorException;
import com.quavetor.exception.NoBuffersException;
import com.quavetor.router.AbstractRoutingComms;
import com.quavetor.router.IRoutingComms;
import com.quavetor.select.DefaultSelectable;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.IDisposable;

/**
 * JNI implementation of IRoutingComms.
 */
public class DapiRoutingComms extends AbstractRoutingComms
  implements IRoutingComms, IDisposable
{
  public static final int NULL_REQUEST_ID = 0;
  public static final int DEFAULT_MAX_REQUESTS = 16;

  public static final boolean DEBUG_JNI = false;

  /**
   * Loads the native library when the class is first initialised, before any of the native methods
   * below can run.
   */
  static
  {
    DanteDapi.loadLibrary();
  }

  private long mDevicesHandle;
  private DefaultSelectable mSelectable;

  private DefaultDisposable mDisposable = new DefaultDisposable(this);

  public DapiRoutingComms(DapiFactory dapiFactory, boolean isAdHoc) throws QuavetorException
  {
    super("DapiRoutingComms", DEFAULT_MAX_REQUESTS, dapiFactory, dapiFactory.getDispatcher(), dapiFactory.getThrowableHandler());
    mSelectable = new DefaultSelectable("DapiRoutingComms", dapiFactory.getSelect());
    mSelectable.initialise();

    // This must follow selectable initialisation, because create passes the selectable handle to
    // native code. The ad hoc domain set below in turn needs the handle that create stores.
    create();

    if (isAdHoc)
    {
      setDomainUuid(IDanteDomainConstants.DOMAIN_UUID_ADHOC);
    }
  }

  public long getRoutingHandle()
  {
    return mDevicesHandle;
  }

  public void dispose()
  {
    // Deletes the native peer before the selectable. Zeroing the handle and nulling the selectable
    // make a repeated dispose skip both steps.
    if (mDevicesHandle != 0)
    {
      nDelete(mDevicesHandle);
      mDevicesHandle = 0;
    }

    if (mSelectable != null)
    {
      mSelectable.dispose();
      mSelectable = null;
    }

    mDisposable.dispose();
  }

  @Override
  public void setMaxRequests(int max)
  {
    // The native peer gets the new limit before the base class records it.
    nSetMaxRequests(mDevicesHandle, max);
    super.setMaxRequests(max);
  }

  @Override
  public DanteDomainUuid getDomainUuid()
  {
    // Read from the native peer on every call; no value is cached here.
    DanteDomainUuid domainUuid = nGetDomainUuid(mDevicesHandle);
    return domainUuid;
  }

  @Override
  public void setDomainUuid(DanteDomainUuid domain)
  {
    assert mDevicesHandle != 0;
    nSetDomainUuid(mDevicesHandle, domain);
  }

  /**
   * The request type that createRequest produces; mStat holds the value passed to allocateRequest.
   */
  private class RoutingRequest extends DefaultRequest
  {
    @SuppressWarnings("unused")
    private int mStat;
  }

  protected DefaultRequest createRequest()
  {
    // The base allocator builds its requests through this method, which is why the casts to
    // RoutingRequest in the methods below hold.
    return new RoutingRequest();
  }

  protected IAsyncRequest allocateRequest(int stat) throws NoBuffersException
  {
    RoutingRequest request;
    request = (RoutingRequest) super.allocateRequest();
    request.mStat = stat;

    return request;
  }

  protected int getRequestStat(IAsyncRequest iRequest)
  {
    RoutingRequest request;
    request = (RoutingRequest) iRequest;

    return request.mStat;
  }

  protected IAsyncRequest requestWithId(long requestId)
  {
    return super.requestWithId(requestId);
  }

  public void completeRequest(IAsyncRequest request, int stat)
  {
    super.completeRequest(request, stat);
  }

  private void create() throws QuavetorException
  {
    DapiFactory factory;

    // The routing factory must be a DapiFactory, or this cast throws.
    factory = (DapiFactory) getRoutingFactory();

    mDevicesHandle = nCreate(factory.getJniEnvironment().getEnvHandle(), mSelectable.getSelectableHandle(), getMaxRequests());
  }

  // Create
  private native static long nCreate(long envHandle, long selectableHandle, int maxRequests);

  private native static void nSetMaxRequests(long devicesHandle, int max);

  // Delete
  private native static void nDelete(long devicesHandle);

  // Domain
  private native static DanteDomainUuid nGetDomainUuid(long devicesHandle);

  private native static void nSetDomainUuid(long devicesHandle, DanteDomainUuid domain);
}

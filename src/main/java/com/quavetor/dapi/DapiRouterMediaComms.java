/*
 * Links one media type of a router connection to a native peer. The constructor creates that peer
 * under the parent DapiRouterComms handle, and change notifications pull channel and flow lists
 * from native code into the router's media model. Native replies arrive through handleResponse,
 * which looks the request up by id in the parent's DapiRoutingComms and completes it. Submitted
 * requests are kept in a set until they complete or are cancelled, and dispose cancels any that
 * remain before deleting the native peer.
 */
package com.quavetor.dapi;

import com.quavetor.client.IAsyncRequest;
import com.quavetor.client.IAsyncRequestListener;
import com.quavetor.dante.IDevice;
import com.quavetor.exception.NoBuffersException;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.router.comms.IRouterMediaComms;
import com.quavetor.router.model.AbstractRouterMediaModel;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.jni.RxChannelData;
import com.quavetor.router.model.jni.RxFlowData;
import com.quavetor.router.model.jni.TxChannelData;
import com.quavetor.router.model.jni.TxFlowData;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.IDisposable;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * JNI implementation of IRouterMediaComms.
 */
public class DapiRouterMediaComms
  implements IRouterMediaComms, IDisposable
{
  public static final boolean DEBUG_JNI = false;

  private long mNativeHandle;
  /**
   * Holds requests submitted through this object that have neither completed nor been cancelled;
   * the listener added in submitRequest removes each entry when its request finishes.
   */
  private Set<IAsyncRequest> mPendingRequests;
  private DapiRouterComms mParentComms;
  /**
   * Set only while handleResponse runs, so that a nested reply arriving during completion is
   * rejected instead of being processed.
   */
  private boolean mInCallback;

  public DapiRouterMediaComms(int mediaType, DapiRouterComms devicesComms)
  {
    mNativeHandle = 0;

    mParentComms = devicesComms;
    mPendingRequests = new HashSet<>();

    // Create our native peer
    mNativeHandle = nCreate(devicesComms.nativeHandle(), mediaType);
  }

  public void dispose()
  {
    // Each tracked request is cancelled before the native peer is deleted. The zeroed handle then
    // makes a second dispose skip the native delete.
    java.util.Iterator<IAsyncRequest> reqs = mPendingRequests.iterator();
    IAsyncRequest request;

    while (reqs.hasNext())
    {
      request = reqs.next();
      request.cancel();
    }

    if (mNativeHandle != 0)
    {
      nDelete();
      mNativeHandle = 0;
    }

    mDisposable.dispose();
  }

  protected long nativeHandle()
  {
    return mNativeHandle;
  }

  public void markComponentStale(int component)
  {
    assert mNativeHandle != 0;
    // Passing null means no specific element list is sent. Afterwards the parent refreshes its own
    // stale state, as the overload below also does.
    nMarkComponentStale(component, null);
    mParentComms.updateStale();
  }

  public void markComponentStale(int component, byte[] elements)
  {
    assert mNativeHandle != 0;
    nMarkComponentStale(component, elements);
    mParentComms.updateStale();
  }

  public void handleComponentChange(int component) throws NoBuffersException
  {
    assert mNativeHandle != 0;
    if (mParentComms.getCommsState() < 5)
    {
      // Ignore component changes until the comms state reaches 5.
      return;
    }

    // Any exception from a native fetch or a model update is printed and swallowed, so the caller
    // sees a normal return.
    try
    {
      AbstractRouterMediaModel model = (AbstractRouterMediaModel) getModel();

      // Each component code from 0 to 3 fills a fresh list from native code and hands it to the
      // matching model update; for example, 2 loads TxFlowData and passes it to updateTxFlows. Any
      // other code does nothing.
      switch (component)
      {
        case 0:
        {
          List<TxChannelData> txChannels = new LinkedList<>();
          nGetTxChannelElements(txChannels);
          model.updateTxChannels(txChannels);
          break;
        }

        case 1:
        {
          List<RxChannelData> rxChannels = new LinkedList<>();
          nGetRxChannelElements(rxChannels);
          model.updateRxChannels(rxChannels);
          break;
        }

        case 2:
        {
          List<TxFlowData> txFlows = new LinkedList<>();
          nGetTxFlowElements(txFlows);
          model.updateTxFlows(txFlows);
          break;
        }

        case 3:
        {
          List<RxFlowData> rxFlows = new LinkedList<>();
          nGetRxFlowElements(rxFlows);
          model.updateRxFlows(rxFlows);
          break;
        }

        default:
        {
          break;
        }
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }

    return;
  }

  public void updateModelCapabilities()
  {
    assert mNativeHandle != 0;

    // The native call fills the six-element array, and the model receives all six values as one
    // array.
    int[] data = new int[6];
    nGetCapabilities(data);

    AbstractRouterMediaModel model = (AbstractRouterMediaModel) getModel();
    model.setCapabilities(data);
  }

  public String toString()
  {
    // The native media type is used as an index into DANTE_MEDIA_NAMES, so it must lie inside that
    // array's bounds.
    return (getDevice().getName() + ".DapiRouterMediaComms(" + IDanteMediaConstants.DANTE_MEDIA_NAMES[nGetMediaType()] + ")");
  }

  protected void handleResponse(final long requestId, final int stat) throws Throwable
  {
    // Throws if another reply is already being handled, for example one raised while
    // completeRequest runs.
    if (mInCallback)
    {
      throw new IllegalStateException();
    }

    mInCallback = true;

    try
    {
      final DapiRoutingComms comms = (DapiRoutingComms) mParentComms.getAsyncComms();
      IAsyncRequest iRequest = comms.requestWithId(requestId);
      // An id with no matching request is ignored, and the finally block still clears mInCallback.
      if (iRequest == null)
        return;

      comms.completeRequest(iRequest, stat);
    }
    finally
    {
      mInCallback = false;
    }
  }

  private IAsyncRequest allocateRequestHelper() throws NoBuffersException
  {
    // Requests allocated here are stored with a stat of -1.
    return ((DapiRoutingComms) mParentComms.getAsyncComms()).allocateRequest(-1);
  }

  private void submitRequest(IAsyncRequest request)
  {
    mParentComms.submitRequest(request);
    // The request is tracked only after the parent has submitted it. A request that is already in
    // the set throws IllegalStateException, and no listener is added for it.
    boolean add_succeeded = mPendingRequests.add(request);
    // should never be hit. sanity.
    if (add_succeeded == true)
    {
      request.addListener(new IAsyncRequestListener()
      {
        public void requestCompleted(IAsyncRequest req, int stat)
        {
          mPendingRequests.remove(req);
        }

        public void requestCancelled(IAsyncRequest req)
        {
          mPendingRequests.remove(req);
        }
      });
    }
    else
    {
      throw new IllegalStateException("This request id is already being tracked.");
    }
  }

  private IDevice getDevice()
  {
    return mParentComms.getDevice();
  }

  private IRouterMediaModel getModel()
  {
    IRouterModel routerModel = (IRouterModel) mParentComms.getModel();
    // Picks the media model that matches the type the native peer reports.
    return routerModel.getMediaModel(nGetMediaType());
  }

  // OBJECT LIVECYLE
  private native long nCreate(long parentHandle, int mediaType);

  private native void nDelete();

  /**
   * @param capabilities receives the capability values
   */
  private native int nGetCapabilities(int[] capabilities);

  private native int nGetMediaType();

  private native boolean nMarkComponentStale(int component, byte[] elements);

  private native void nGetTxChannelElements(List<TxChannelData> elements);

  private native void nGetRxChannelElements(List<RxChannelData> elements);

  private native void nGetTxFlowElements(List<TxFlowData> elements);

  private native void nGetRxFlowElements(List<RxFlowData> elements);

  /**
   * Field initializers run before the constructor body, so this field is set even though it is
   * declared last; dispose calls it as its final step.
   */
  private DefaultDisposable mDisposable = new DefaultDisposable(this);
}

/*
 * Keeps the routing state of one device in six fixed components, each holding an array of reusable
 * element objects, a count of active leading entries and a stale flag. setCapabilities sizes those
 * arrays and creates the elements. Callers then fetch an array through getElements, call each
 * element's update method (which sets a per-element updated flag only when a value differs), and
 * finish with onElementsUpdated, which clears the flags and fires one change per component. Flows
 * and labels hold direct references to channel objects resolved by id among active channels, so
 * channels must be updated before the flows and labels that name them; copy relies on the same
 * order. Receive channels also track a locally requested subscription and run a retry timer from
 * the shared SchedulableTimers until a positive status is reported.
 */
package com.quavetor.dapi;

import com.quavetor.dante.AbstractFeatureModel;
import com.quavetor.dante.AvailableFormats;
import com.quavetor.dante.Format;
import com.quavetor.dante.IDevice;
import com.quavetor.jni.IJniConstants;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DefaultSubscriptionStatus;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.IRouterModel;
import com.quavetor.router.ISubscriptionStatus;
import com.quavetor.router.Subscription;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.SchedulableTimers;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/*

 The router model holds the following components:

 Component #0 lists the channels which may be transmitted, one
element for each channel. Channel ids start from 1.

 Component #1 lists the channels which may be received, one element
for each channel. Channel ids start from 1.

 Component #2 lists the tx labels, one element for each label.

 Component #3 lists the tx flows, one element for each flow.

 Component #4 lists the rx flows, one element for each flow.

 Component #5 lists properties of the device. Elements are indexed
starting from 0 corresponding to the IProperty property indices.

*/

public class DapiRouterModel extends AbstractFeatureModel implements IRouterModel
{
  /**
   * Null-tolerant equality used by the setters and update methods to decide whether a value
   * changed: two nulls count as equal, one null as unequal, otherwise the first object's equals
   * decides.
   */
  public static boolean safeEquals(Object o1, Object o2)
  {
    if (o1 == null && o2 == null)
      {
	return true;
      }
    if (o1 != null && o2 != null)
      {
	return o1.equals(o2);
      }
    return false;
  }

  public static final boolean DEBUG = false;

  /**
   * Three status flags, replaced by setStatus, copied by copy and cleared by reset; getStatusFlag
   * reads them by position.
   */
  private boolean[] mStatusFlags;
  /**
   * One capability flag, filled from the first entry of the array passed to setCapabilities.
   */
  private boolean[] mCapabilityFlags;
  private String mActualName;
  private Version mProtocolVersion;
  /**
   * Distinct powers of two, so they can be combined as bits, for example AUTO | SAVE gives 3.
   */
  public static final int FLOW_FLAG_AUTO = 1;
  public static final int FLOW_FLAG_SAVE = 2;
  private IpSocketAddress mAddress;
  private int mNumInterfaces;
  /**
   * Slot limits per flow, taken from the capabilities array (position 7 for receive, 5 for
   * transmit) and zeroed by reset.
   */
  private int mMaxRxFlowSlots;
  private int mMaxTxFlowSlots;
  /**
   * Created once in the constructor and reused; only the contents of each Component change
   * afterwards.
   */
  private Component[] mComponents;
  /**
   * Timer source used by receive-channel StatusTimer instances.
   */
  private SchedulableTimers mTimers;

  public DapiRouterModel(IDevice parent, SchedulableTimers timers)
  {
    super(parent, 0, IRouterConstants.COMPONENT_NAMES);
    // The sizes 3 and 1 fix how many entries setStatus, copy and setCapabilities read from their
    // input arrays.
    this.mStatusFlags = new boolean[3];
    this.mCapabilityFlags = new boolean[1];
    this.mTimers = timers;
    this.mComponents = new Component[6];
    for (int i = 0; i < this.mComponents.length; i++)
      {
	this.mComponents[i] = new Component(i);
      }
    // reset leaves every component empty with null element arrays, so accessors that index
    // mElements throw until setCapabilities has sized them; it also fires a "reset" change during
    // construction.
    reset();
  }

  public IRouterModel.IComponent componentAtIndex(int index)
  {
    // Index runs 0 to 5; other values throw ArrayIndexOutOfBoundsException.
    return this.mComponents[index];
  }

  public int getComponentIndex(IRouterModel.IComponent component)
  {
    // Assumes the component came from this class; any other IComponent implementation fails the
    // cast.
    return ((Component)component).mComponent;
  }

  public Version getProtocolVersion()
  {
    return this.mProtocolVersion;
  }

  public String getActualName()
  {
    return this.mActualName;
  }

  public boolean getStatusFlag(int index)
  {
    return this.mStatusFlags[index];
  }

  public boolean getCapabilityFlag(int index)
  {
    return this.mCapabilityFlags[index];
  }

  public IpSocketAddress getAddress()
  {
    return this.mAddress;
  }

  public int numInterfaces()
  {
    return this.mNumInterfaces;
  }

  public int numRxChannels()
  {
    // After setCapabilities the receive channel count equals the capacity taken from
    // capabilities[2].
    return this.mComponents[1].mNumElements;
  }

  public IRouterModel.IRxChannel rxChannelAtIndex(int index)
  {
    return (IRouterModel.IRxChannel)this.mComponents[1].mElements[index];
  }

  public IRouterModel.IRxChannel rxChannelWithId(int id)
  {
    // Ids map straight to array positions without a search, so id 1 is element 0 and id 8 is
    // element 7; id 0 or an id beyond the array length throws ArrayIndexOutOfBoundsException.
    return (IRouterModel.IRxChannel)this.mComponents[1].mElements[(id - 1)];
  }

  /**
   * Linear scan of the active receive channels in index order; the first name match wins, and null
   * is returned when none matches.
   */
  public IRouterModel.IRxChannel rxChannelWithName(String name)
  {
    Component c = this.mComponents[1];
    for (int i = 0; i < c.mNumElements; i++)
      {
	RxChannel rx = (RxChannel)c.mElements[i];
	if (rx.getName().equals(name))
	  {
	    return rx;
	  }
      }
    return null;
  }

  public int numTxChannels()
  {
    return this.mComponents[0].mNumElements;
  }

  public IRouterModel.ITxChannel txChannelAtIndex(int index)
  {
    return (IRouterModel.ITxChannel)this.mComponents[0].mElements[index];
  }

  public IRouterModel.ITxChannel txChannelWithId(int id)
  {
    // Same id-to-position mapping as rxChannelWithId: id n is element n - 1.
    return (IRouterModel.ITxChannel)this.mComponents[0].mElements[(id - 1)];
  }

  public IRouterModel.ITxChannel txChannelWithName(String name)
  {
    Component c = this.mComponents[0];
    for (int i = 0; i < c.mNumElements; i++)
      {
	TxChannel tx = (TxChannel)c.mElements[i];
	if (tx.getName().equals(name))
	  {
	    return tx;
	  }
      }
    return null;
  }

  public int numActiveTxLabels()
  {
    return this.mComponents[2].mNumElements;
  }

  public int maxTxLabels()
  {
    // Capacity from capabilities[3], or 32 when the device reports a negative value; the active
    // count starts at 0 and is set later through onElementsUpdated.
    return this.mComponents[2].mMaxElements;
  }

  public IRouterModel.ITxLabel activeTxLabelAtIndex(int index)
  {
    // Only positions below numActiveTxLabels hold labels the device reported; higher positions are
    // unused elements.
    return (IRouterModel.ITxLabel)this.mComponents[2].mElements[index];
  }

  public IRouterModel.ITxLabel txLabelWithName(String name)
  {
    Component c = this.mComponents[2];
    for (int i = 0; i < c.mNumElements; i++)
      {
	TxLabel tx = (TxLabel)c.mElements[i];
	if (tx.getName().equals(name))
	  {
	    return tx;
	  }
      }
    return null;
  }

  public int numActiveRxFlows()
  {
    return this.mComponents[4].mNumElements;
  }

  public int maxRxFlows()
  {
    return this.mComponents[4].mMaxElements;
  }

  public int maxRxFlowSlots()
  {
    return this.mMaxRxFlowSlots;
  }

  public IRouterModel.IRxFlow activeRxFlowAtIndex(int index)
  {
    return (IRouterModel.IRxFlow)this.mComponents[4].mElements[index];
  }

  public IRouterModel.IRxFlow rxFlowWithId(int id)
  {
    // Flow ids are not positional, so lookup scans the active receive flows and returns null when
    // the id is absent.
    return (IRouterModel.IRxFlow)elementWithId(4, id);
  }

  public int numActiveTxFlows()
  {
    return this.mComponents[3].mNumElements;
  }

  public int maxTxFlows()
  {
    return this.mComponents[3].mMaxElements;
  }

  public int maxTxFlowSlots()
  {
    return this.mMaxTxFlowSlots;
  }

  public IRouterModel.ITxFlow activeTxFlowAtIndex(int index)
  {
    return (IRouterModel.ITxFlow)this.mComponents[3].mElements[index];
  }

  public IRouterModel.ITxFlow txFlowWithId(int id)
  {
    return (IRouterModel.ITxFlow)elementWithId(3, id);
  }

  /**
   * Reads a numeric property by its position in component 5. Returns null before setCapabilities
   * has created the property array, when the slot is empty, or when the stored value is not a
   * Long, as for a property reported invalid, whose value is null.
   */
  private Long getPropertyLong(int i)
  {
    if (this.mComponents[5] == null)
      {
	return null;
      }
    if (this.mComponents[5].mElements == null)
      {
	return null;
      }
    Property p = (Property)this.mComponents[5].mElements[i];
    if (p == null)
      {
	return null;
      }
    if (!(p.mValue instanceof Long))
      {
	return null;
      }
    return (Long)p.mValue;
  }

  /**
   * Same checks as getPropertyLong, then narrows with intValue, which keeps the low 32 bits: a
   * stored 64 becomes 64, while a value above Integer.MAX_VALUE wraps.
   */
  private Integer getPropertyInteger(int i)
  {
    if (this.mComponents[5] == null)
      {
	return null;
      }
    if (this.mComponents[5].mElements == null)
      {
	return null;
      }
    Property p = (Property)this.mComponents[5].mElements[i];
    if (p == null)
      {
	return null;
      }
    if (!(p.mValue instanceof Long))
      {
	return null;
      }
    return new Integer(((Long)p.mValue).intValue());
  }

  /**
   * String counterpart of getPropertyLong: null unless the stored value is a String.
   */
  private String getPropertyString(int i)
  {
    if (this.mComponents[5] == null)
      {
	return null;
      }
    if (this.mComponents[5].mElements == null)
      {
	return null;
      }
    Property p = (Property)this.mComponents[5].mElements[i];
    if (p == null)
      {
	return null;
      }
    if (!(p.mValue instanceof String))
      {
	return null;
      }
    return (String)p.mValue;
  }

  /**
   * Each property getter passes a fixed component-5 position to one of the typed readers above, so
   * a missing or invalid property comes back as null rather than a default.
   */
  public Long getDefaultRxLatency()
  {
    return getPropertyLong(0);
  }

  public Long getNetworkRxLatency()
  {
    return getPropertyLong(1);
  }

  public Long getMaxRxLatency()
  {
    return getPropertyLong(2);
  }

  public Long getMinRxLatency()
  {
    return getPropertyLong(3);
  }

  public Integer getTxFpp()
  {
    return getPropertyInteger(4);
  }

  public Integer getRxFppPreferred()
  {
    return getPropertyInteger(5);
  }

  public Integer getRxFppMin()
  {
    return getPropertyInteger(9);
  }

  public Integer getMinManualUnicastReceivePort()
  {
    return getPropertyInteger(6);
  }

  public Integer getMaxManualUnicastReceivePort()
  {
    return getPropertyInteger(7);
  }

  public String getClockSubdomainName()
  {
    return getPropertyString(10);
  }

  /**
   * Stale flags are set by setStale and by TxChannel.update for component 0, and cleared by reset.
   */
  public boolean isStale(int component)
  {
    return this.mComponents[component].mStale;
  }

  /**
   * Searches only the first mNumElements entries, so elements beyond the active count are never
   * matched even if they still carry an id; returns null when nothing matches. Flow slots and
   * labels resolve their channel references through this method.
   */
  public IRouterModel.IElement elementWithId(int component, int id)
  {
    Component c = this.mComponents[component];
    for (int i = 0; i < c.mNumElements; i++)
      {
	if (c.mElements[i].mId == id)
	  {
	    return c.mElements[i];
	  }
      }
    return null;
  }

  /**
   * Clears flags, counts, element arrays, stale markers and slot limits, but keeps the name,
   * address, protocol version and interface count; existing elements are dropped, so the next
   * setCapabilities builds new ones.
   */
  public void reset()
  {
    Arrays.fill(this.mStatusFlags, false);
    Arrays.fill(this.mCapabilityFlags, false);
    for (int i = 0; i < 6; i++)
      {
	this.mComponents[i].mNumElements = 0;
	this.mComponents[i].mMaxElements = 0;
	this.mComponents[i].mElements = null;
	this.mComponents[i].mStale = false;
      }
    this.mMaxRxFlowSlots = 0;
    this.mMaxTxFlowSlots = 0;
    fireChanges("reset", -1);
  }

  /**
   * Fires a "name" change only when the value differs under safeEquals, so repeated identical
   * calls are silent; setAddress follows the same rule.
   */
  public void setActualName(String actualName)
  {
    if (!safeEquals(this.mActualName, actualName))
      {
	this.mActualName = actualName;
	fireChanges("name", -1);
      }
  }

  public void setAddress(IpSocketAddress address)
  {
    if (!safeEquals(this.mAddress, address))
      {
	this.mAddress = address;
	fireChanges("address", -1);
      }
  }

  /**
   * Maps a component number to its element class, with j as the element's array position; a
   * component outside 0 to 5 throws IllegalArgumentException.
   */
  private Element createElement(int i, int j)
  {
    switch (i)
      {
      case 0:
	return new TxChannel(j);
      case 1:
	return new RxChannel(j);
      case 2:
	return new TxLabel(j);
      case 3:
	return new TxFlow(j);
      case 4:
	return new RxFlow(j);
      case 5:
	return new Property(j);
      }
    throw new IllegalArgumentException();
  }

  /**
   * Sizes every component from the capabilities array, read at positions 0 (interfaces), 1 (tx
   * channels), 2 (rx channels), 3 (labels), 4 (tx flows), 5 (tx slots), 6 (rx flows) and 7 (rx
   * slots), so it needs at least 8 entries. Channel components become fully populated, labels and
   * flows start with count 0, and properties are fixed at 11.
   */
  public void setCapabilities(Version protocolVersion, boolean[] capabilityFlags, int[] capabilities)
  {
    this.mProtocolVersion = protocolVersion;
    System.arraycopy(capabilityFlags, 0, this.mCapabilityFlags, 0, 1);
    this.mNumInterfaces = capabilities[0];
    this.mMaxTxFlowSlots = capabilities[5];
    this.mMaxRxFlowSlots = capabilities[7];
    this.mComponents[0].mNumElements = capabilities[1];
    this.mComponents[0].mMaxElements = capabilities[1];
    this.mComponents[1].mNumElements = capabilities[2];
    this.mComponents[1].mMaxElements = capabilities[2];
    this.mComponents[2].mNumElements = 0;
    this.mComponents[2].mMaxElements = capabilities[3];
    // Negative label capacity falls back to 32, whereas negative flow capacities below fall back
    // to 0, meaning no flows.
    if (this.mComponents[2].mMaxElements < 0)
      {
	this.mComponents[2].mMaxElements = 32;
      }
    this.mComponents[3].mNumElements = 0;
    this.mComponents[3].mMaxElements = capabilities[4];
    if (this.mComponents[3].mMaxElements < 0)
      {
	this.mComponents[3].mMaxElements = 0;
      }
    this.mComponents[4].mNumElements = 0;
    this.mComponents[4].mMaxElements = capabilities[6];
    if (this.mComponents[4].mMaxElements < 0)
      {
	this.mComponents[4].mMaxElements = 0;
      }
    this.mComponents[5].mNumElements = 11;
    this.mComponents[5].mMaxElements = 11;
    // Arrays are kept when their length already matches the new capacity, and only empty slots get
    // new elements, so element objects and the references flows and labels hold to them survive a
    // repeated call with the same sizes. A capacity change discards every old element of that
    // component.
    for (int i = 0; i < this.mComponents.length; i++)
      {
	Component c = this.mComponents[i];
	if ((c.mElements == null) || (c.mElements.length != c.mMaxElements))
	  {
	    c.mElements = new Element[c.mMaxElements];
	  }
	for (int j = 0; j < c.mElements.length; j++)
	  {
	    if (c.mElements[j] == null)
	      {
		c.mElements[j] = createElement(i, j);
	      }
	  }
      }
    fireChanges("capabilities", -1);
  }

  public void setStatus(boolean[] status)
  {
    // Compares each of the three flags and fires a single "status" change if any differed; status
    // needs at least three entries.
    boolean changes = false;
    for (int i = 0; i < this.mStatusFlags.length; i++)
      {
	if (this.mStatusFlags[i] != status[i])
	  {
	    this.mStatusFlags[i] = status[i];
	    changes = true;
	  }
      }
    if (changes)
      {
	fireChanges("status", -1);
      }
  }

  /**
   * Components are copied in order 0 to 5, which matters: label, transmit flow and receive flow
   * copies look up channels by id in this model's components 0 and 1, so those must already hold
   * the copied ids. Every position up to the capacity is copied, active or not, so the source
   * element arrays must be at least that long.
   */
  public void copy(DapiRouterModel model)
  {
    this.mProtocolVersion = model.mProtocolVersion;
    this.mActualName = model.mActualName;
    System.arraycopy(model.mStatusFlags, 0, this.mStatusFlags, 0, 3);
    System.arraycopy(model.mCapabilityFlags, 0, this.mCapabilityFlags, 0, 1);
    this.mNumInterfaces = model.mNumInterfaces;
    this.mMaxTxFlowSlots = model.mMaxTxFlowSlots;
    this.mMaxRxFlowSlots = model.mMaxRxFlowSlots;
    for (int i = 0; i < 6; i++)
      {
	Component c = this.mComponents[i];
	c.mNumElements = model.mComponents[i].mNumElements;
	c.mMaxElements = model.mComponents[i].mMaxElements;
	if ((c.mElements == null) || (c.mElements.length != c.mMaxElements))
	  {
	    c.mElements = new Element[c.mMaxElements];
	  }
	for (int j = 0; j < c.mElements.length; j++)
	  {
	    if (c.mElements[j] == null)
	      {
		c.mElements[j] = createElement(i, j);
	      }
	    // Each element copies its own fields; subclasses then resolve channel references in this
	    // model, see TxLabel.copy and RxFlow.Slot.copy.
	    c.mElements[j].copy(model.mComponents[i].mElements[j]);
	  }
      }
    fireChanges("capabilities", -1);
  }

  public void setStale(boolean[] stale)
  {
    // stale needs six entries, one per component; one "stale" change covers any number of flips.
    boolean changes = false;
    for (int c = 0; c < 6; c++)
      {
	if (this.mComponents[c].mStale != stale[c])
	  {
	    this.mComponents[c].mStale = stale[c];
	    changes = true;
	  }
      }
    if (changes)
      {
	fireChanges("stale", -1);
      }
  }

  /**
   * Returns the live backing array so callers can update elements in place; the matching
   * onElementsUpdated call afterwards turns those updates into notifications.
   */
  public Element[] getElements(int component)
  {
    return this.mComponents[component].mElements;
  }

  /**
   * Scans only the active prefix, clears each updated flag and fires at most one "component"
   * change tagged with the component number, so a batch of element updates yields one
   * notification.
   */
  public void onElementsUpdated(int component)
  {
    boolean elementChanges = false;
    Component s = this.mComponents[component];
    for (int i = 0; i < s.mNumElements; i++)
      {
	if (s.mElements[i].mUpdated)
	  {
	    elementChanges = true;
	    s.mElements[i].mUpdated = false;
	  }
      }
    if (elementChanges)
      {
	fireChanges("component", component);
      }
  }

  /**
   * When the count changes, elements leaving the active range get updateUnused and one change
   * fires without looking at updated flags; those flags stay set until a later call sees an
   * unchanged count. Example: count 5 to 3 resets elements 3 and 4; count 3 to 5 resets nothing
   * and just widens the range.
   */
  public void onElementsUpdated(int component, int numElements)
  {
    Component s = this.mComponents[component];
    if (s.mNumElements != numElements)
      {
	for (int i = numElements; i < s.mNumElements; i++)
	  {
	    s.mElements[i].updateUnused();
	  }
	s.mNumElements = numElements;
	fireChanges("component", component);
      }
    else
      {
	onElementsUpdated(component);
      }
  }

  public void validateStale(boolean[] stale)
  {
    for (int c = 0; c < 6; c++)
      {
	// The check is an assertion, so it runs only when the JVM has assertions enabled; otherwise
	// the method does nothing.
	assert stale[c] == this.mComponents[c].mStale;
      }
  }

  public String getStaleString()
  {
    boolean[] arr = new boolean[6];
    for (int c = 0; c < arr.length; c++)
      {
	arr[c] = this.mComponents[c].mStale;
      }
    // Produces the six flags in component order, e.g. "[false, true, false, false, false, false]".
    return Arrays.toString(arr);
  }

  /**
   * mElements is storage sized to mMaxElements, mNumElements counts the active leading entries,
   * and mStale marks data needing refresh.
   */
  private class Component
    implements IRouterModel.IComponent
  {
    public final int mComponent;
    public Element[] mElements;
    public int mNumElements;
    public int mMaxElements;
    public boolean mStale;

    public Component(int component)
    {
	this.mComponent = component;
    }

    public int getIndex() {
      return this.mComponent;
    }

    public String getName()
    {
      return IRouterConstants.COMPONENT_NAMES[this.mComponent];
    }

    public boolean isStale()
    {
      return this.mStale;
    }

    public int maxElements()
    {
      return this.mMaxElements;
    }

    public IRouterModel.IElement elementAtIndex(int index)
    {
      return this.mElements[index];
    }

    /**
     * Unlike the model's elementWithId, scans the whole array including inactive positions, so it
     * can return an unused element that still carries an id.
     */
    public IRouterModel.IElement elementWithId(int id)
    {
      for (int i = 0; i < this.mElements.length; i++)
	{
	  if (this.mElements[i].mId == id)
	    {
	      return this.mElements[i];
	    }
	}
      return null;
    }

    /**
     * Matches by identity, not equals, returning -1 when the element is not stored here.
     */
    public int getElementIndex(IRouterModel.IElement element)
    {
      for (int i = 0; i < this.mElements.length; i++)
	{
	  if (this.mElements[i] == element)
	    {
	      return i;
	    }
	}
      return -1;
    }
  }

  /**
   * mIndex is the fixed array position, mId the identifier reported for the entry, and mUpdated a
   * dirty flag set by update methods and cleared by onElementsUpdated.
   */
  public abstract class Element
    implements IRouterModel.IElement
  {
    protected int mId;
    protected int mIndex;
    protected boolean mUpdated;

    public Element(int index)
    {
	this.mIndex = index;
    }

    /**
     * Copies id and position only; subclasses extend this and cast the argument to their own type,
     * so copying between different element kinds throws ClassCastException.
     */
    public void copy(DapiRouterModel.Element e) {
      this.mId = e.mId;
      this.mIndex = e.mIndex;
    }

    public IRouterModel getModel()
    {
      return DapiRouterModel.this;
    }

    public IDevice getDevice()
    {
      return DapiRouterModel.this.getDevice();
    }

    public int getIndex() {
      return this.mIndex;
    }

    public int getId()
    {
      return this.mId;
    }

    /**
     * Called when the element leaves the active range; empty here and overridden by flows and
     * labels to drop ids and references.
     */
    public void updateUnused()
    {
    }

    public String toString()
    {
      return "index=" + this.mIndex + " id=" + this.mId; 
    }
  }

  public abstract class Channel extends DapiRouterModel.Element
    implements IRouterModel.IChannel {
    protected String mName;
    protected AvailableFormats mAvailableFormats;

    public Channel(int index) { super(index); }

    /**
     * Channels count as active unconditionally; after setCapabilities their component count equals
     * its capacity.
     */
    public boolean isActive()
    {
      return true;
    }

    public void copy(DapiRouterModel.Element e) {
      super.copy(e);

      DapiRouterModel.Channel c = (DapiRouterModel.Channel)e;

      this.mName = c.mName;
      // The formats object is rebuilt through its copy constructor rather than shared with the
      // source model.
      this.mAvailableFormats = new AvailableFormats(c.mAvailableFormats);
    }

    public String getName()
    {
      return this.mName;
    }

    public AvailableFormats getAvailableFormats()
    {
      return this.mAvailableFormats;
    }

    public String toString()
    {
      return super.toString() + " name=" + this.mName + " availableFormats=" + this.mAvailableFormats;
    }
  }

  protected class Property extends DapiRouterModel.Element
    implements IRouterModel.IProperty
  {
    /**
     * Holds a Long or a String depending on the declared property type, or null when the device
     * reported the property invalid.
     */
    private Object mValue;

    public Property(int index)
    {
	super(index);
    }

    public boolean isActive() {
      return true;
    }

    public void copy(DapiRouterModel.Element e) {
      super.copy(e);

      DapiRouterModel.Property p = (DapiRouterModel.Property)e;
      this.mValue = p.mValue;
    }

    public String getName()
    {
      return IRouterConstants.PROPERTY_NAMES[this.mIndex];
    }

    public Object getValue()
    {
      return this.mValue;
    }

    /**
     * Checks the value against IRouterConstants.PROPERTY_TYPES for this position: type code 8
     * requires a String, every other type a Long within the JNI minimum and maximum for that type.
     * These are assertions, so they run only with assertions enabled; null always passes.
     */
    private void validate(Object value)
    {
      if (value == null)
	{
	    return;
	}
      switch (IRouterConstants.PROPERTY_TYPES[this.mIndex])
	{
	case 8:
	      assert (value instanceof String);
	      break;
      default:
	      assert (value instanceof Long);
	      assert (((Long)value).longValue() >= IJniConstants.JNI_TYPE_MINIMA[IRouterConstants.PROPERTY_TYPES[this.mIndex]]);
	      assert (((Long)value).longValue() <= IJniConstants.JNI_TYPE_MAXIMA[IRouterConstants.PROPERTY_TYPES[this.mIndex]]);
	}
    }

    /**
     * A valid value marks the property updated only if it differs; an invalid report always clears
     * the value and marks it updated, even when already null, so each invalid report produces a
     * change on the next onElementsUpdated.
     */
    public void update(boolean valid, Object value)
    {
      if (valid)
	{
	    validate(value);
	    if (!DapiRouterModel.safeEquals(this.mValue, value))
	    {
	      this.mValue = value;
	      this.mUpdated = true;
	    }
	}
      else
	{
	    this.mValue = null;
	    this.mUpdated = true;
	}
    }

    public String toString()
    {
      if (this.mValue != null)
	{
	    // Units are appended directly after the value without a space.
	    return "name=" + IRouterConstants.PROPERTY_NAMES[this.mIndex] + " value=" + this.mValue + IRouterConstants.PROPERTY_UNITS[this.mIndex];
	}
      else
	{
	    return "name=" + IRouterConstants.PROPERTY_NAMES[this.mIndex] + " value=?";
	}
    }
  }

  /**
   * Tracks both the subscription the device reports and one requested locally; while a request is
   * pending getSubscription shows the requested one, and the pending state ends once the reported
   * status becomes positive.
   */
  public class RxChannel extends DapiRouterModel.Channel
    implements IRouterModel.IRxChannel
  {
    /**
     * Id of the receive flow this channel belongs to, as reported by the device.
     */
    private int mAssociatedFlowId;
    private Subscription mSubscription;
    private DefaultSubscriptionStatus mStatus;
    /**
     * Set by setSubsubscriptionRequestPending; returned by getSubscription only while
     * mSubscriptionRequestPending is true.
     */
    private Subscription mRequestPendingSubscription;
    private boolean mSubscriptionRequestPending;
    /**
     * True while a StatusTimer is running for this channel.
     */
    private boolean mSubscriptionInitiating;
    private StatusTimer mStatusTimer;

    public RxChannel( int index)
    {
	super(index);
      this.mStatus = new DefaultSubscriptionStatus();
      this.mSubscriptionRequestPending = false;
      this.mSubscriptionInitiating = false;
      this.mStatusTimer = null;
    }

    /**
     * Copies the reported subscription through the Subscription copy constructor and the status by
     * value; the request and timer state are not copied, but a pending flag already set here is
     * cleared when the copied status is positive.
     */
    public void copy(DapiRouterModel.Element e) {
      super.copy(e);

      DapiRouterModel.RxChannel rxc = ( DapiRouterModel.RxChannel)e;

      this.mAssociatedFlowId = rxc.mAssociatedFlowId;
      this.mSubscription = (rxc.mSubscription != null ? new Subscription(rxc.mSubscription) : null);
      this.mStatus.copy(rxc.getSubscriptionStatus());
      if ((this.mStatus.getStatus() > 0) && (this.mSubscriptionRequestPending))
	{
	    updatePendingSubscriptions(false);
	}
    }

    public String getSubscribedChannel()
    {
      // Reads the confirmed subscription, not a pending request; getSubscribedDevice does the
      // same.
      if (this.mSubscription != null)
	{
	    return this.mSubscription.getChannel();
	}
      return null;
    }

    public String getSubscribedDevice()
    {
      if (this.mSubscription != null)
	{
	    return this.mSubscription.getDevice();
	}
      return null;
    }

    public int getAssociatedFlowId()
    {
      return this.mAssociatedFlowId;
    }

    public Subscription getSubscription()
    {
      if (this.mSubscriptionRequestPending)
	{
	    return this.mRequestPendingSubscription;
	}
      return this.mSubscription;
    }

    public ISubscriptionStatus getSubscriptionStatus()
    {
      return this.mStatus;
    }

    /**
     * Each field is compared separately and any difference marks the element updated.
     * mStatus.update reports whether status, available or active changed, and its result is OR-ed
     * in so an earlier change is not lost. A positive status afterwards is taken as confirmation
     * and ends any pending request.
     */
    public void update(int id, String name, AvailableFormats availableFormats, int associatedFlowId, Subscription subscription, int status, byte available, byte active)
    {
      if (this.mId != id)
	{
	    this.mId = id;
	    this.mUpdated = true;
	}
      if (!DapiRouterModel.safeEquals(this.mName, name))
	{
	    this.mName = name;
	    this.mUpdated = true;
	}
      if (!DapiRouterModel.safeEquals(this.mAvailableFormats, availableFormats))
	{
	    this.mAvailableFormats = availableFormats;
	    this.mUpdated = true;
	}
      if (this.mAssociatedFlowId != associatedFlowId)
	{
	    this.mAssociatedFlowId = associatedFlowId;
	    this.mUpdated = true;
	}
      if (!DapiRouterModel.safeEquals(this.mSubscription, subscription))
	{
	    this.mSubscription = subscription;
	    this.mUpdated = true;
	}
      this.mUpdated |= this.mStatus.update(status, available, active);
      if ((this.mStatus.getStatus() > 0) && (this.mSubscriptionRequestPending))
	{
	    updatePendingSubscriptions(false);
	}
    }

    public void updateSubscription(Subscription subscription)
    {
      if (!DapiRouterModel.safeEquals(this.mSubscription, subscription))
	{
	    this.mSubscription = subscription;
	    this.mUpdated = true;
	}
    }

    /**
     * Status-only variant of update, with the same positive-status rule for ending a pending
     * request.
     */
    public void updateStatus(int status)
    {
      this.mUpdated |= this.mStatus.updateStatus(status);
      if ((this.mStatus.getStatus() > 0) && (this.mSubscriptionRequestPending))
	{
	    updatePendingSubscriptions(false);
	}
    }

    /**
     * A non-null subscription starts a pending request and null ends it. Any running StatusTimer
     * is cancelled and a new one started only when pending, so each channel runs at most one
     * timer. The change is announced by updatePendingSubscriptions, not through mUpdated.
     */
    public void setSubsubscriptionRequestPending(Subscription s)
    {
      this.mRequestPendingSubscription = s;
      boolean pending = (this.mRequestPendingSubscription != null);
      updatePendingSubscriptions(pending);
      if (this.mStatusTimer != null)
	{
	    this.mStatusTimer.cancel();
	}
      this.mStatusTimer = (pending ? new StatusTimer() : null);
    }

    /**
     * Fires a "component" change for receive channels directly, outside the mUpdated and
     * onElementsUpdated path, and only when the flag flips.
     */
    private void updatePendingSubscriptions(boolean b)
    {
      if (this.mSubscriptionRequestPending != b)
	{
	    this.mSubscriptionRequestPending = b;
	    DapiRouterModel.this.fireChanges("component", 1);
	}
    }

    private void updateInitiatingSubscriptions(boolean b)
    {
      if (this.mSubscriptionInitiating != b)
	{
	    this.mSubscriptionInitiating = b;
	    DapiRouterModel.this.fireChanges("component", 1);
	}
    }

    public boolean isSubscriptionRequestPending()
    {
      return this.mSubscriptionRequestPending;
    }

    public boolean isSubscriptionInitiating()
    {
      return this.mSubscriptionInitiating;
    }

    public String toString()
    {
      return super.toString() + " subscription=" + this.mSubscription + " status=" + this.mStatus;
    }

    // Re-checks the subscription status at one second intervals for a few retries
    private class StatusTimer
      implements ISchedulableTimerHandler
    {
      /**
       * The most recently scheduled timer; replaced on every reschedule so cancel targets the one
       * still waiting.
       */
      private ISchedulableTimer mTimer;
      /**
       * Number of reschedules so far; stops growing at 4.
       */
      private int mRetries;

      public StatusTimer()
      {
	super();
	// Zero delay makes the first timerFired come as soon as the timer source runs it.
	this.mTimer = DapiRouterModel.this.mTimers.createRelativeTimer(this, 0L, "Check subscription status");
	this.mRetries = 0;
	RxChannel.this.updateInitiatingSubscriptions(true);
      }

      /**
       * Reschedules one second later while mRetries is 3 or less. Trace: fires at start (0 to 1),
       * 1 s (1 to 2), 2 s (2 to 3), 3 s (3 to 4); the fifth firing near 4 s sees 4, ends the
       * initiating state and clears the pending request only if the status is positive by then.
       * Otherwise the request stays pending until a later positive status or a new request.
       */
      public void timerFired(ISchedulableTimer timer)
      {
	if (this.mRetries <= 3)
	{
	  this.mTimer = DapiRouterModel.this.mTimers.createRelativeTimer(this, 1000L, "Check subscription status");
	  this.mRetries += 1;
	}
	else
	{
	  RxChannel.this.updateInitiatingSubscriptions(false);
	  if (RxChannel.this.mStatus.getStatus() > 0)
	    {
	      if (RxChannel.this.mSubscriptionRequestPending)
		{
		RxChannel.this.updatePendingSubscriptions(false);
		}
	    }
	}
      }

      public void cancel()
      {
	// Stops the firing still scheduled and ends the initiating state;
	// setSubsubscriptionRequestPending calls this before replacing the timer.
	this.mTimer.cancel();
	this.mTimer = null;
	RxChannel.this.updateInitiatingSubscriptions(false);
      }
    }
  }

  /**
   * Mode 0 means inactive; each slot lists receive channels resolved by id from component 1.
   */
  public class RxFlow extends DapiRouterModel.Flow
    implements IRouterModel.IRxFlow
  {
    private int mMode;
    private byte mAvailableConnections;
    private byte mConnectionsActive;
    private DapiRouterModel.RxFlow.Slot[] mSlots;

    public RxFlow(int index)
    {
	super(index);
    }

    public boolean isActive() {
      return this.mMode != 0;
    }

    /**
     * Slots are rebuilt as new Slot objects whose channels resolve to this model's receive
     * channels by id, so the copy does not point into the source model; this needs component 1
     * copied first.
     */
    public void copy(DapiRouterModel.Element e) {
      super.copy(e);

      DapiRouterModel.RxFlow rxf = (DapiRouterModel.RxFlow)e;

      this.mMode = rxf.mMode;
      this.mLatencyUs = rxf.mLatencyUs;
      if (rxf.mSlots != null)
	{
	    this.mSlots = new DapiRouterModel.RxFlow.Slot[rxf.mSlots.length];
	    for (int i = 0; i < this.mSlots.length; i++)
	    {
	      if (rxf.mSlots[i] != null)
		{
		this.mSlots[i] = new Slot();
		this.mSlots[i].copy(rxf.mSlots[i]);
		}
	      else
		{
		this.mSlots[i] = null;
		}
	    }
	}
      else
	{
	    this.mSlots = null;
	}
      this.mAvailableConnections = rxf.mAvailableConnections;
      this.mConnectionsActive = rxf.mConnectionsActive;
    }

    public int getMode()
    {
      return this.mMode;
    }

    public String getTxFlowName()
    {
      return null;
    }

    public String getTxDeviceName()
    {
      return null;
    }

    public long getLatencyUs()
    {
      return this.mLatencyUs;
    }

    public int numSlots()
    {
      return this.mSlots == null ? 0 : this.mSlots.length;
    }

    public IRouterModel.IRxFlow.ISlot slotAtIndex(int index)
    {
      return this.mSlots[index];
    }

    public byte getConnectionsActive()
    {
      return this.mConnectionsActive;
    }

    /**
     * Flow fields go through Flow.update first. slots holds one array of receive channel ids per
     * slot, and a null argument clears all slots. The slot array is recreated when its length
     * changes and missing Slot objects are created, each counting as an update; channel ids not
     * found among active receive channels resolve to null.
     */
    public void update(int id, int mode, int rate, int encoding, long latencyUs, IpSocketAddress[] addresses, int[][] slots, byte connectionsActive)
    {
      super.update(id, rate, encoding, latencyUs, addresses);
      if (this.mMode != mode)
	{
	    this.mMode = mode;
	    this.mUpdated = true;
	}
      if (slots != null)
	{
	    if ((this.mSlots == null) || (this.mSlots.length != slots.length))
	    {
	      this.mSlots = new DapiRouterModel.RxFlow.Slot[slots.length];
	      this.mUpdated = true;
	    }
	    for (int s = 0; s < this.mSlots.length; s++)
	    {
	      if (this.mSlots[s] == null)
		{
		this.mSlots[s] = new Slot();
		this.mUpdated = true;
		}
	      this.mSlots[s].update(slots[s]);
	    }
	}
      else
	{
	    if (this.mSlots != null)
	    {
	      this.mSlots = null;
	      this.mUpdated = true;
	    }
	}
      if (this.mConnectionsActive != connectionsActive)
	{
	    this.mConnectionsActive = connectionsActive;
	    this.mUpdated = true;
	}
    }

    /**
     * Besides the Flow reset, drops the mode to 0 so isActive turns false, and discards the slots;
     * mUpdated is not set, since onElementsUpdated with a new count fires the change itself.
     */
    public void updateUnused()
    {
      super.updateUnused();
      if (this.mMode != 0)
	{
	    this.mMode = 0;
	    this.mSlots = null;
	}
    }

    public String toString()
    {
      return super.toString() + " mode=" + IRouterConstants.RXFLOW_MODE_NAMES[this.mMode] + " latency=" + this.mLatencyUs + "us" + " slots=" + Arrays.toString(this.mSlots) + " connections=" + this.mConnectionsActive + "/" + this.mAvailableConnections;
    }

    /**
     * One slot: the receive channels it feeds, held as direct references into component 1.
     */
    private class Slot
      implements IRouterModel.IRxFlow.ISlot
    {
      private RxChannel[] mRxChannels;

      private Slot()
      {
      }

      /**
       * Resolves by id in this model rather than sharing references, so an id with no active match
       * in component 1 becomes null.
       */
      public void copy(DapiRouterModel.RxFlow.Slot slot)
      {
	if (slot.mRxChannels != null)
	{
	  this.mRxChannels = new RxChannel[slot.mRxChannels.length];
	  for (int i = 0; i < this.mRxChannels.length; i++)
	    {
	      if (slot.mRxChannels[i] != null)
		{
		this.mRxChannels[i] = ((DapiRouterModel.RxChannel)DapiRouterModel.this.elementWithId(1, slot.mRxChannels[i].mId));
	      }
	    else {
	      this.mRxChannels[i] = null;
	    }
	  }
      }
      else
	{
	  this.mRxChannels = null;
	}
      }

      public int numChannels()
      {
	return this.mRxChannels == null ? 0 : this.mRxChannels.length;
      }

      public IRouterModel.IRxChannel channelAtIndex(int index)
      {
	return this.mRxChannels[index];
      }

      public int channelIdAtIndex(int index)
      {
	// Empty positions report id 0.
	return this.mRxChannels[index] != null ? this.mRxChannels[index].mId : 0;
      }

      /**
       * Compares resolved channel references by identity and marks the enclosing flow updated,
       * since a slot has no flag of its own; an id not found among active receive channels stores
       * null.
       */
      private void update(int[] rxChannelIds)
      {
	if (rxChannelIds != null)
	{
	  if ((this.mRxChannels == null) || (this.mRxChannels.length != rxChannelIds.length))
	    {
	    this.mRxChannels = new RxChannel[rxChannelIds.length];
	    RxFlow.this.mUpdated = true;
	    }
	  for (int c = 0; c < rxChannelIds.length; c++)
	    {
	    RxChannel rx = (DapiRouterModel.RxChannel)DapiRouterModel.this.elementWithId(1, rxChannelIds[c]);
	    if (this.mRxChannels[c] != rx)
		{
		this.mRxChannels[c] = rx;
		RxFlow.this.mUpdated = true;
		}
	    }
      }
      else
	{
	  if (this.mRxChannels != null)
	    {
	    this.mRxChannels = null;
	    RxFlow.this.mUpdated = true;
	    }
	}
      }

      public String toString()
      {
	// Prints channel ids in angle brackets with "-" for empty positions, e.g. "<3,-,5>"; a slot
	// with no channel array prints "<>".
	String str = "<";
	if (this.mRxChannels != null)
	{
	  for (int s = 0; s < this.mRxChannels.length; s++)
	    {
	    if (s > 0)
		{
		str = str + ",";
		}
	    if (this.mRxChannels[s] != null)
		{
		str = str + this.mRxChannels[s].getId();
		}
	    else
	      {
		str = str + "-";
	      }
	    }
	}
	str = str + ">";
	return str;
      }
    }
  }

  /**
   * Slots are direct references to transmit channels, and the flow counts as active when it has at
   * least one slot.
   */
  public class TxFlow extends DapiRouterModel.Flow
    implements IRouterModel.ITxFlow
  {
    private DapiRouterModel.TxChannel[] mSlots;
    private boolean mManual;
    private boolean mPersistent;
    private boolean mAdvertised;
    private int mFpp;

    public TxFlow(int index)
    {
	super(index);
    }

    public boolean isActive() {
      return numSlots() > 0;
    }

    public void copy(DapiRouterModel.Element e) {
      super.copy(e);

      DapiRouterModel.TxFlow txf = (DapiRouterModel.TxFlow)e;

      this.mManual = txf.mManual;
      this.mPersistent = txf.mPersistent;
      this.mAdvertised = txf.mAdvertised;
      this.mFpp = txf.mFpp;
      if (txf.mSlots != null)
	{
	    this.mSlots = new TxChannel[txf.mSlots.length];
	    for (int i = 0; i < this.mSlots.length; i++)
	    {
	      if (txf.mSlots[i] != null)
		{
		this.mSlots[i] = ((TxChannel)DapiRouterModel.this.elementWithId(0, txf.mSlots[i].mId));
		  }
		  else
		  {
		this.mSlots[i] = null;
		  }
	    }
	}
      else
	{
	    this.mSlots = null;
	}
    }

    public boolean isManual()
    {
	return this.mManual;
    }

    public boolean isPersistent()
    {
	return this.mPersistent;
    }

    public boolean isAdvertised()
    {
	return this.mAdvertised;
    }

    public boolean isMulticast()
    {
	// Decides from the first network's address only; on a flow with no addresses the assertion
	// fails, or with assertions off the array access throws.
	assert (numNetworks() > 0);
	IpSocketAddress address = addressOnNetwork(0);
	return address.getHost().isMulticast();
    }

    public int getFpp()
    {
	return this.mFpp;
    }

    public int numSlots()
    {
	return this.mSlots != null ? this.mSlots.length : 0;
    }

    public IRouterModel.ITxChannel channelAtIndex(int slot)
    {
	return this.mSlots[slot];
    }

    public int channelIdAtIndex(int slot)
    {
	// Empty slot positions report id 0.
	return this.mSlots[slot] != null ? this.mSlots[slot].getId() : 0;
    }

    public int getSlotIndex(IRouterModel.ITxChannel channel)
    {
	// Identity search; -1 when the channel is in no slot or there are no slots.
	if (this.mSlots != null)
      {
	for (int i = 0; i < this.mSlots.length; i++)
	  {
	  if (this.mSlots[i] == channel)
	      {
		return i;
	      }
	  }
      }
	return -1;
    }

    /**
     * Each changed field marks the flow updated. txChannelIds gives one transmit channel id per
     * slot, resolved among active transmit channels, so an unknown id leaves a null slot; a null
     * array removes all slots and makes the flow inactive.
     */
    public void update(int id, boolean manual, boolean persistent, boolean advertised, int rate, int encoding, int fpp, long latencyUs, IpSocketAddress[] addresses, int[] txChannelIds)
    {
	super.update(id, rate, encoding, latencyUs, addresses);
	if (this.mManual != manual)
      {
	this.mManual = manual;
	this.mUpdated = true;
	}
	if (this.mPersistent != persistent)
      {
	this.mPersistent = persistent;
	this.mUpdated = true;
	}
	if (this.mAdvertised != advertised)
      {
	this.mAdvertised = advertised;
	this.mUpdated = true;
	}
	if (this.mFpp != fpp)
      {
	this.mFpp = fpp;
	this.mUpdated = true;
	}
	if (txChannelIds != null)
      {
	if ((this.mSlots == null) || (this.mSlots.length != txChannelIds.length))
	  {
	  this.mSlots = new DapiRouterModel.TxChannel[txChannelIds.length];
	  this.mUpdated = true;
	}
	for (int s = 0; s < this.mSlots.length; s++)
	  {
	  DapiRouterModel.TxChannel tx = (DapiRouterModel.TxChannel)DapiRouterModel.this.elementWithId(0, txChannelIds[s]);
	  if (this.mSlots[s] != tx)
	      {
		this.mSlots[s] = tx;
		this.mUpdated = true;
	      }
	  }
      }
      else
	{
	  if (this.mSlots != null)
	    {
	    this.mSlots = null;
	    this.mUpdated = true;
	}
	}
    }

    public void updateUnused()
    {
	// Clearing slots makes isActive false; id, format and addresses are cleared by
	// Flow.updateUnused.
	super.updateUnused();
	if (this.mSlots != null)
      {
	this.mSlots = null;
	}
    }

    public String toString()
    {
	// Builds a list such as "1,2,-", with "-" for empty slots.
	String slotsString = "";
	if (this.mSlots != null)
      {
	for (int s = 0; s < this.mSlots.length; s++)
	  {
	  if (s > 0)
	      {
		slotsString = slotsString + ",";
	      }
	  if (this.mSlots[s] != null)
	      {
		slotsString = slotsString + this.mSlots[s].getId();
	      }
	      else
	      {
		slotsString = slotsString + "-";
	      }
	  }
      }
	return super.toString() + " manual=" + this.mManual + " persistent=" + this.mPersistent + " advertised=" + this.mAdvertised + " fpp=" + this.mFpp + " slots=" + slotsString;
    }
  }

  /**
   * Shared flow state: addresses indexed by network, an optional Format built from rate and
   * encoding, and latency in microseconds.
   */
  private abstract class Flow extends DapiRouterModel.Element
    implements IRouterModel.IFlow
  {
    protected IpSocketAddress[] mAddresses;
    protected Format mFormat;
    protected long mLatencyUs;

    public Flow( int index)
    {
	super(index);
    }

    public void copy(DapiRouterModel.Element e) {
      super.copy(e);

      DapiRouterModel.Flow f = (DapiRouterModel.Flow)e;

      // Keeps the existing Format object when it already equals the source's, otherwise builds a
      // new one through the copy constructor.
      if (f.mFormat != null)
	{
	    if ((this.mFormat == null) || (!this.mFormat.equals(f.mFormat)))
	    {
	      this.mFormat = new Format(f.mFormat);
	    }
	}
      else
	{
	    this.mFormat = null;
	}
      // Of the fields copied here, only a latency change sets mUpdated.
      if (this.mLatencyUs != f.mLatencyUs)
	{
	    this.mLatencyUs = f.mLatencyUs;
	    this.mUpdated = true;
	}
      // Addresses are copied one by one through the IpSocketAddress copy constructor, so this flow
      // shares no address objects with the source.
      if (f.mAddresses != null)
	{
	    this.mAddresses = new IpSocketAddress[f.mAddresses.length];

	    for (int i = 0; i < this.mAddresses.length; i++)
	    {
	      this.mAddresses[i] = new IpSocketAddress(f.mAddresses[i]);
	    }
	}
      else
	{
	    this.mAddresses = null;
	}
    }

    public Format getFormat()
    {
      return this.mFormat;
    }

    public long getLatencyUs()
    {
      return this.mLatencyUs;
    }

    public int numNetworks()
    {
      return this.mAddresses == null ? 0 : this.mAddresses.length;
    }

    public IpSocketAddress addressOnNetwork(int network)
    {
      return this.mAddresses[network];
    }

    /**
     * A Format exists only when rate or encoding is positive: rate 0 with encoding 0 clears it,
     * while rate 48000 with encoding 0 still builds Format(48000, 0). The address array is reused
     * when lengths match and entries are compared one by one with safeEquals, so the caller's
     * array itself is never stored, only its elements.
     */
    protected void update(int id, int rate, int encoding, long latencyUs, IpSocketAddress[] addresses)
    {
      if (this.mId != id)
	{
	    this.mId = id;
	    this.mUpdated = true;
	}
      if ((rate > 0) || (encoding > 0))
	{
	    if ((this.mFormat == null) || (this.mFormat.getRate() != rate) || (this.mFormat.getEncoding() != encoding))
	    {
	      this.mFormat = new Format(rate, encoding);
	      this.mUpdated = true;
	    }
	}
      else if (this.mFormat != null)
	{
	    this.mFormat = null;
	    this.mUpdated = true;
	}
      if (this.mLatencyUs != latencyUs)
	{
	    this.mLatencyUs = latencyUs;
	    this.mUpdated = true;
	}
      if (addresses != null)
	{
	    if ((this.mAddresses == null) || (this.mAddresses.length != addresses.length))
	    {
	      this.mAddresses = new IpSocketAddress[addresses.length];
	      this.mUpdated = true;
	    }
	    for (int i = 0; i < this.mAddresses.length; i++)
	    {
	      if (!DapiRouterModel.safeEquals(this.mAddresses[i], addresses[i]))
		{
		this.mAddresses[i] = addresses[i];
		this.mUpdated = true;
	      }
	    }
      }
      else
	{
	    if (this.mAddresses != null)
	    {
	      this.mAddresses = null;
	      this.mUpdated = true;
	}
	}
    }

    /**
     * Id 0 serves as the inactive marker: resetting only when the id is nonzero makes repeated
     * calls do nothing, and format and addresses are cleared together with it.
     */
    public void updateUnused()
    {
      super.updateUnused();
      if (this.mId != 0)
	{
	    this.mId = 0;
	    this.mFormat = null;
	    this.mAddresses = null;
	}
    }

    public String toString()
    {
      return super.toString() + " addresses=" + Arrays.toString(this.mAddresses);
    }
  }

  /**
   * Keeps a sorted list of the labels attached to this channel; the list is changed only by
   * TxLabel through addLabel and removeLabel.
   */
  public class TxChannel extends DapiRouterModel.Channel
    implements IRouterModel.ITxChannel
  {
    private boolean mEnabled;
    /**
     * Raw list of TxLabel, ordered by label array position as compared by TxLabel.compareTo.
     */
    private ArrayList mLabels;

    public TxChannel(int index)
    {
	super(index);
      this.mLabels = new ArrayList();
    }

    /**
     * Labels are not copied here; TxLabel.copy re-attaches each copied label to the matching
     * channel, so the lists are rebuilt when component 2 is copied.
     */
    public void copy(DapiRouterModel.Element e) {
      super.copy(e);

      DapiRouterModel.TxChannel txc = (DapiRouterModel.TxChannel)e;

      this.mEnabled = txc.mEnabled;
    }

    public int numLabels()
    {
      return this.mLabels == null ? 0 : this.mLabels.size();
    }

    public IRouterModel.ITxLabel labelAtIndex(int index)
    {
      return (IRouterModel.ITxLabel)this.mLabels.get(index);
    }

    public boolean isEnabled()
    {
      return this.mEnabled;
    }

    // Labels are kept sorted by index
    protected void addLabel(DapiRouterModel.TxLabel label)
    {
      // binarySearch returns -(insertion point) - 1 for an absent label, so -index - 1 recovers
      // the insertion point. Example: list positions [1, 4], adding label 3 returns -2, and the
      // label goes in at 1, giving [1, 3, 4]. The assertion expects the label not to be present
      // yet.
      int index = Collections.binarySearch(this.mLabels, label);
      assert index < 0;
      this.mLabels.add(-index - 1, label);
      this.mUpdated = true;
    }

    protected void removeLabel(DapiRouterModel.TxLabel label)
    {
      // Found by array position through TxLabel.compareTo; the assertion expects the label to be
      // attached.
      int index = Collections.binarySearch(this.mLabels, label);
      assert index >= 0;
      this.mLabels.remove(index);
      this.mUpdated = true;
    }

    /**
     * Any difference marks the channel updated and also flags the whole transmit channel component
     * stale. The stale check reads mUpdated after the comparisons, so an updated flag left from an
     * earlier label change also marks the component stale.
     */
    public void update(int id, String name, AvailableFormats availableFormats, boolean enabled)
    {
      if (this.mId != id)
	{
	    this.mId = id;
	    this.mUpdated = true;
	}
      if (!DapiRouterModel.safeEquals(this.mName, name))
	{
	    this.mName = name;
	    this.mUpdated = true;
	}
      if (!DapiRouterModel.safeEquals(this.mAvailableFormats, availableFormats))
	{
	    this.mAvailableFormats = availableFormats;
	    this.mUpdated = true;
	}
      if (this.mEnabled != enabled)
	{
	    this.mEnabled = enabled;
	    this.mUpdated = true;
	}
      if (this.mUpdated)
	{
	    DapiRouterModel.this.mComponents[0].mStale = true;
	}
    }

    public String toString()
    {
      return super.toString() + " enabled=" + this.mEnabled + " #labels=" + this.mLabels.size();
    }

    public String[] getLabelNames()
    {
      // Names come out in label position order, since the list is kept sorted.
      int n = numLabels();
      String[] names = new String[n];
      for (int i = 0; i < n; i++)
	{
	    names[i] = labelAtIndex(i).getName();
	}
      return names;
    }
  }

  /**
   * Equality and ordering use only the array position, so a channel's sorted list can find the
   * label by binary search regardless of its name or id.
   */
  public class TxLabel extends DapiRouterModel.Element
    implements IRouterModel.ITxLabel, Comparable
  {
    private String mName;
    private DapiRouterModel.TxChannel mTxChannel;

    public TxLabel( int index)
    {
	super(index);
    }

    /**
     * Active only with both a name and a channel.
     */
    public boolean isActive() {
      return (this.mName != null) && (this.mTxChannel != null);
    }

    public void copy(DapiRouterModel.Element e) {
      super.copy(e);

      DapiRouterModel.TxLabel txl = (DapiRouterModel.TxLabel)e;
      // Detaches from this model's current channel first, then attaches to the channel in this
      // model with the source channel's id, so list membership follows the copied state; component
      // 0 must already be copied.
      if (this.mTxChannel != null)
	{
	    this.mTxChannel.removeLabel(this);
	    this.mTxChannel = null;
	}
      this.mName = txl.mName;
      if (txl.mTxChannel != null)
	{
	    this.mTxChannel = ((DapiRouterModel.TxChannel)DapiRouterModel.this.elementWithId(0, txl.mTxChannel.mId));
	    this.mTxChannel.addLabel(this);
	}
    }

    public String getName()
    {
      return this.mName;
    }

    public IRouterModel.ITxChannel getTxChannel()
    {
      return this.mTxChannel;
    }

    public int getTxChannelId()
    {
      return this.mTxChannel != null ? this.mTxChannel.getId() : 0;
    }

    /**
     * The channel is resolved among active transmit channels, so those must be updated first. On a
     * change the label leaves the old channel's list before joining the new one, keeping it in one
     * list at a time. An unknown id fails the assertion; with assertions off the label ends up
     * detached with a null channel.
     */
    public void update(String name, int txChannelId)
    {
      if (!DapiRouterModel.safeEquals(this.mName, name))
	{
	    this.mName = name;
	    this.mUpdated = true;
	}
      DapiRouterModel.TxChannel txChannel = (DapiRouterModel.TxChannel)DapiRouterModel.this.elementWithId(0, txChannelId);
      assert (txChannel != null);
      if (this.mTxChannel != txChannel)
	{
	    if (this.mTxChannel != null)
	    {
	      this.mTxChannel.removeLabel(this);
	    }
	    this.mTxChannel = txChannel;
	    if (this.mTxChannel != null)
	    {
	      this.mTxChannel.addLabel(this);
	    }
	    this.mUpdated = true;
	}
    }

    public void updateUnused()
    {
      // Clears the id and detaches from the channel but keeps the name; isActive then turns false.
      super.updateUnused();
      this.mId = 0;
      if (this.mTxChannel != null)
	{
	    this.mTxChannel.removeLabel(this);
	    this.mTxChannel = null;
	}
    }

    public boolean equals(Object o)
    {
      // Compares positions only and casts the argument, so comparing against anything other than a
      // TxLabel throws ClassCastException.
      return this.mIndex == ((TxLabel)o).mIndex;
    }

    public int compareTo(Object o)
    {
      // Subtracting two non-negative array positions cannot overflow, so the sign of the result
      // gives the order directly.
      return this.mIndex - ((TxLabel)o).mIndex;
    }

    public String toString()
    {
      return super.toString() + " channel=" + (this.mTxChannel != null ? Integer.toString(this.mTxChannel.getId()) : "???") + " name=" + (this.mName != null ? this.mName : "???");
    }
  }
}

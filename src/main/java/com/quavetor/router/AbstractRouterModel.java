/*
 * Keeps a change-tracked copy of a device's routing state in six components: transmit channels,
 * receive channels, transmit labels, transmit flows, receive flows and properties. Each component
 * is an array of elements reached by zero-based index or one-based id. After construction or reset
 * the arrays are null and the counts are zero; setCapabilities or copy must run to size them and
 * create the elements. Element setters compare the old and new values and set a per-element
 * mUpdated flag, which onElementsUpdated gathers into a single "component" change. reset,
 * setAddress, setCapabilities, copy and setStale fire their own named changes. Labels and flows
 * point at channels by looking up ids in this same model, so the channel components must be sized
 * before those lookups happen.
 */
package com.quavetor.router;

import com.quavetor.dante.AbstractFeatureModel;
import com.quavetor.dante.AvailableFormats;
import com.quavetor.dante.Format;
import com.quavetor.dante.IDevice;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public abstract class AbstractRouterModel
    extends AbstractFeatureModel
    implements IRouterModel {

  /**
   * Null-safe equality used by the change checks in the setters: two nulls count as equal, a null
   * never equals a non-null, and otherwise the first object's equals decides.
   */
  public static boolean safeEquals(Object o1, Object o2) {
    if (o1 == null && o2 == null) {
      return true;
    }
    if (o1 == null || o2 == null) {
      return false;
    }
    return o1.equals(o2);
  }

  // ---------------------------------------------------------------------------------------//
  // -- INITIALIZATION -- //

  public AbstractRouterModel(IDevice device) {
    // Java runs the field initializers, including the mComponents array and the flag arrays, right
    // after this super call returns, so the loop below can already fill mComponents.
    super(device, 0, COMPONENT_NAMES);
    for (int i = 0; i < mComponents.length; i++) {
      mComponents[i] = new Component(i);
    }
    // Starts every component empty, with zero elements and null arrays, so a new model reports no
    // channels, labels, flows or properties until setCapabilities or copy sizes it.
    reset();
  }

  /**
   * One entry of mComponents. mComponent is its position, and createElement uses that position to
   * choose the element class. mElements stays null until the component is sized, and from then on
   * it has exactly mMaxElements entries.
   */
  private class Component
      implements IComponent {

    public final int mComponent;
    public int mMaxElements;
    public Element[] mElements;
    public boolean mStale;

    public Component(int component) {
      mComponent = component;
    }

    public int getIndex() {
      return mComponent;
    }

    public String getName() {
      return IRouterConstants.COMPONENT_NAMES[mComponent];
    }

    public boolean isStale() {
      return mStale;
    }

    public int maxElements() {
      return mMaxElements;
    }

    public IElement elementAtIndex(int index) {
      return mElements[index];
    }

    public IElement elementWithId(int id) {
      // Ids are one-based, so id 1 reads slot 0. Unlike the model's elementWithId(int, int), there
      // is no range check, so id 0 or an id above maxElements throws
      // ArrayIndexOutOfBoundsException.
      return mElements[id -1];
    }

    public int getElementIndex(IElement element) {
      // Compares by identity rather than equals, so an equal element from another model or
      // component gives -1.
      for (int i = 0; i < mElements.length; i++) {
        if (mElements[i] == element) {
          return i;
        }
      }
      return -1;
    }
  }

  public IComponent componentAtIndex(int index) {
    return mComponents[index];
  }

  public int getComponentIndex(IComponent component) {
    // The cast requires a Component belonging to an AbstractRouterModel; any other IComponent
    // implementation throws ClassCastException.
    return ((Component)component).mComponent;
  }

  public Version getProtocolVersion() {
    return mProtocolVersion;
  }

  public String getActualName() {
    return mActualName;
  }

  public boolean getStatusFlag(int index) {
    return mStatusFlags[index];
  }

  public boolean getCapabilityFlag(int index) {
    return mCapabilityFlags[index];
  }

  public IpSocketAddress getAddress() {
    return mAddress;
  }

  public int numInterfaces() {
    return mNumInterfaces;
  }

  public int numRxChannels() {
    // Component 1 holds the receive channels, so its size is the receive channel count.
    return mComponents[1].mMaxElements;
  }

  public IRxChannel rxChannelAtIndex(int index) {
    return (IRxChannel)mComponents[1].mElements[index];
  }

  public IRxChannel rxChannelWithId(int id) {
    // Uses the same unchecked one-based mapping as Component.elementWithId. txChannelWithId goes
    // through the checked elementWithId instead, so it returns null for a bad id.
    return (IRxChannel)mComponents[1].mElements[id -1];
  }

  public IRxChannel rxChannelWithName(String name) {
    Component c = mComponents[1];
    // Scans the first mMaxElements slots and returns the first name match. After reset,
    // mMaxElements is 0, so the loop does not run and the result is null.
    for (int i = 0; i < c.mMaxElements; i++) {
      RxChannel rx = (RxChannel)c.mElements[i];
      if (rx.getName().equals(name)) {
        return rx;
      }
    }
    return null;
  }

  public int numTxChannels() {
    return mComponents[0].mMaxElements;
  }

  public ITxChannel txChannelAtIndex(int index) {
    return (ITxChannel)mComponents[0].mElements[index];
  }

  public ITxChannel txChannelWithId(int id) {
    return (ITxChannel)elementWithId(0, id);
  }

  public ITxChannel txChannelWithName(String name) {
    Component c = mComponents[0];
    for (int i = 0; i < c.mMaxElements; i++) {
      TxChannel tx = (TxChannel)c.mElements[i];
      if (tx.getName().equals(name)) {
        return tx;
      }
    }
    return null;
  }

  public int numActiveTxLabels() {
    throw new UnsupportedOperationException();
  }

  public int maxTxLabels() {
    return mComponents[2].mMaxElements;
  }

  public ITxLabel activeTxLabelAtIndex(int index) {
    throw new UnsupportedOperationException();
  }

  public ITxLabel txLabelWithName(String name) {
    Component c = mComponents[2];
    for (int i = 0; i < c.mMaxElements; i++) {
      TxLabel tx = (TxLabel)c.mElements[i];
      // A label that was cleared or never set has a null name, so it is skipped rather than
      // dereferenced.
      if (tx.getName() != null && tx.getName().equals(name)) {
        return tx;
      }
    }
    return null;
  }

  public int numActiveRxFlows() {
    throw new UnsupportedOperationException();
  }

  public int maxRxFlows() {
    return mComponents[4].mMaxElements;
  }

  public int maxRxFlowSlots() {
    return mMaxRxFlowSlots;
  }

  public IRxFlow activeRxFlowAtIndex(int index) {
    throw new UnsupportedOperationException();
  }

  public IRxFlow rxFlowWithId(int id) {
    // Goes through the range-checked lookup, so id 0 or an id above maxRxFlows gives null.
    return (IRxFlow)elementWithId(4, id);
  }

  public int numActiveTxFlows() {
    throw new UnsupportedOperationException();
  }

  public int maxTxFlows() {
    return mComponents[3].mMaxElements;
  }

  public int maxTxFlowSlots() {
    return mMaxTxFlowSlots;
  }

  public ITxFlow activeTxFlowAtIndex(int index) {
    throw new UnsupportedOperationException();
  }

  public ITxFlow txFlowWithId(int id) {
    return (ITxFlow)elementWithId(3, id);
  }

  /**
   * Component 5 holds one Property element per property index. The result is null when the
   * elements are not allocated yet, when the slot is empty, or when the stored value is not a
   * Long, so an unknown value never throws here.
   */
  private Long getPropertyLong(int property) {
    if (mComponents[5] == null) {
      return null;
    }
    if (mComponents[5].mElements == null) {
      return null;
    }
    Property p = (Property)mComponents[5].mElements[property];
    if (p == null) {
      return null;
    }
    if (!(p.mValue instanceof Long)) {
      return null;
    }
    return (Long)p.mValue;
  }

  private Integer getPropertyInteger(int property) {
    if (mComponents[5] == null) {
      return null;
    }
    if (mComponents[5].mElements == null) {
      return null;
    }
    Property p = (Property) mComponents[5].mElements[property];
    if (p == null) {
      return null;
    }
    if (!(p.mValue instanceof Long)) {
      return null;
    }
    // The Long is narrowed with intValue, which keeps only the low 32 bits; 4294967297L would come
    // back as 1.
    return new Integer(((Long) p.mValue).intValue());
  }

  private String getPropertyString(int property) {
    if (mComponents[5] == null) {
      return null;
    }
    if (mComponents[5].mElements == null) {
      return null;
    }
    Property p = (Property)mComponents[5].mElements[property];
    if (p == null) {
      return null;
    }
    if (!(p.mValue instanceof String)) {
      return null;
    }
    return (String)p.mValue;
  }

  public Long getDefaultRxLatency() {
    // Each getter reads one fixed property index. setCapabilities always allocates 11 property
    // slots, so indices 0 to 10 are in range once it has run.
    return getPropertyLong(0);
  }

  public Long getNetworkRxLatency() {
    return getPropertyLong(1);
  }

  public Long getMaxRxLatency() {
    return getPropertyLong(2);
  }

  public Long getMinRxLatency() {
    return getPropertyLong(3);
  }

  public Integer getTxFpp() {
    return getPropertyInteger(4);
  }

  public Integer getRxFppPreferred() {
    return getPropertyInteger(5);
  }

  public Integer getRxFppMin() {
    return getPropertyInteger(9);
  }

  public Integer getMinManualUnicastReceivePort() {
    return getPropertyInteger(6);
  }

  public Integer getMaxManualUnicastReceivePort() {
    return getPropertyInteger(7);
  }

  public String getClockSubdomainName() {
    return getPropertyString(10);
  }

  public boolean isStale(int component) {
    return mComponents[component].mStale;
  }

  public IElement elementWithId(int component, int id) {
    Component c = mComponents[component];
    // Valid ids run from 1 to mMaxElements. With 8 elements, ids 0 and 9 give null and id 8 gives
    // slot 7.
    if (id <= 0 || id > c.mMaxElements) {
      return null;
    }
    return c.mElements[id -1];
  }

  // -- END INITIALIZATION -- //
  // ---------------------------------------------------------------------------------------//
  // -- UPDATE -- //

  public void reset() {
    mProtocolVersion = null;
    Arrays.fill(mStatusFlags, false);
    Arrays.fill(mCapabilityFlags, false);
    // Drops every element object in all six components, so the next sizing creates new ones.
    // mAddress and mNumInterfaces keep their values.
    for (int i = 0; i < 6; i++) {
      mComponents[i].mMaxElements = 0;
      mComponents[i].mElements = null;
      mComponents[i].mStale = false;
    }
    mMaxRxFlowSlots = 0;
    mMaxTxFlowSlots = 0;
    // -1 takes the place of a component index because the change covers the whole model.
    fireChanges("reset", -1);
  }

  public void setAddress(IpSocketAddress address) {
    // Fires "address" only on a real change, so setting the same or an equal address is silent.
    if (! safeEquals(mAddress, address)) {
      mAddress = address;
      fireChanges("address", -1);
    }
  }

  /**
   * This mapping from position to element class is what gives components 0 to 5 their meaning
   * throughout the class; any other value throws IllegalArgumentException.
   */
  private Element createElement(int component, int index) {
    switch (component) {
      case 0 :
        return new TxChannel(index);
      case 1 :
        return new RxChannel(index);
      case 2 :
        return new TxLabel(index);
      case 3 :
        return new TxFlow(index);
      case 4 :
        return new RxFlow(index);
      case 5 :
        return new Property(index);
    }
    throw new IllegalArgumentException();
  }

  public void setCapabilities(
      Version protocolVersion,
      boolean[] statusFlags,
      boolean[] capabilityFlags,
      int[] capabilities) {

    mProtocolVersion = protocolVersion;
    // Copies exactly 3 status flags and 1 capability flag, so the arrays passed in must be at
    // least that long. capabilities must have at least 8 entries.
    System.arraycopy(statusFlags, 0, mStatusFlags, 0, 3);
    System.arraycopy(capabilityFlags, 0, mCapabilityFlags, 0, 1);
    // Layout read from capabilities: [0] interfaces, [1] transmit channels, [2] receive channels,
    // [3] labels, [4] transmit flows, [5] transmit flow slots, [6] receive flows, [7] receive flow
    // slots.
    mNumInterfaces = capabilities[0];
    mMaxTxFlowSlots = capabilities[5];
    mMaxRxFlowSlots = capabilities[7];

    mComponents[0].mMaxElements = capabilities[1];
    mComponents[1].mMaxElements = capabilities[2];

    mComponents[2].mMaxElements = capabilities[3];
    // A negative label count falls back to 32 label slots, so -1 gives 32.
    if (mComponents[2].mMaxElements < 0) {
      mComponents[2].mMaxElements = 32;
    }

    mComponents[3].mMaxElements = capabilities[4];
    // Negative flow counts become zero, which leaves that component with no flows.
    if (mComponents[3].mMaxElements < 0) {
      mComponents[3].mMaxElements = 0;
    }

    mComponents[4].mMaxElements = capabilities[6];
    if (mComponents[4].mMaxElements < 0) {
      mComponents[4].mMaxElements = 0;
    }

    // The property count is fixed at 11 whatever the capabilities say, matching indices 0 to 10
    // read by the property getters.
    mComponents[5].mMaxElements = 11;

    for (int i = 0; i < 6; i++) {
      Component c = mComponents[i];
      // An array is rebuilt only when its size changes. A new array starts all null, so every
      // element in it is recreated; an unchanged size keeps the existing elements and their
      // values. For example, 16 to 16 receive channels keeps all 16 objects, while 16 to 8
      // replaces them with 8 new ones.
      if (c.mElements == null
          || c.mElements.length != c.mMaxElements) {
        c.mElements = new Element[c.mMaxElements];
      }
      for (int j = 0; j < c.mElements.length; j++) {
        if (c.mElements[j] == null) {
          c.mElements[j] = createElement(i, j);
        }
      }
    }

    // One "capabilities" change covers all the resizing; no element mUpdated flag is touched here.
    fireChanges("capabilities", -1);
  }

  /**
   * Makes this model mirror another one. Scalar state is copied, each component is resized to the
   * source's maxElements, and then every element takes its values from the source element with the
   * same id.
   */
  public void copy(IRouterModel model) {
    if (model.getProtocolVersion() != null) {
      // Stores a new Version built from the source's, rather than the source's own object.
      mProtocolVersion = new Version(model.getProtocolVersion());
    } else {
      mProtocolVersion = null;
    }
    for (int i = 0; i < 3; i++) {
      mStatusFlags[i] = model.getStatusFlag(i);
    }
    for (int i = 0; i < 1; i++) {
      mCapabilityFlags[i] = model.getCapabilityFlag(i);
    }
    mNumInterfaces = model.numInterfaces();
    mMaxTxFlowSlots = model.maxTxFlowSlots();
    mMaxRxFlowSlots = model.maxRxFlowSlots();

    // Components are processed in order 0 to 5, so both channel components are already sized and
    // filled when labels (2) and flows (3, 4) resolve their channel ids in this model.
    for (int i = 0; i < 6; i++) {
      Component c = mComponents[i];
      IComponent from = model.componentAtIndex(i);
      c.mMaxElements = from.maxElements();
      if (c.mElements == null
          || c.mElements.length != c.mMaxElements) {
        c.mElements = new Element[c.mMaxElements];
      }
      for (int j = 0; j < c.mElements.length; j++) {
        if (c.mElements[j] == null) {
          c.mElements[j] = createElement(i, j);
        }
        // j is zero-based and source ids are one-based. When the source has no element in that
        // slot, the local one is cleared so its old values do not linger.
        IElement e = from.elementWithId(j +1);
        if (e != null) {
          c.mElements[j].copy(e);
        } else {
          c.mElements[j].clear();
        }

      }
    }

    fireChanges("capabilities", -1);
  }

  /**
   * stale needs at least six entries, in component order. A single "stale" change fires if any of
   * them differs from the stored flag.
   */
  public void setStale(boolean[] stale) {
    boolean changes = false;
    for (int c = 0; c < 6; c++) {
      if (mComponents[c].mStale != stale[c]) {
        mComponents[c].mStale = stale[c];
        changes = true;
      }
    }
    if (changes) {
      fireChanges(
          "stale",
          -1);
    }
  }

  /**
   * Returns the live array itself, so changes made through it affect the model. Their mUpdated
   * flags are reported only when onElementsUpdated runs for that component.
   */
  public Element[] getElements(int component) {
    return mComponents[component].mElements;
  }

  public void onElementsUpdated(int component) {
    boolean elementChanges = false;
    Component s = mComponents[component];
    // Keeps scanning after the first hit so that every set flag is cleared and each change is
    // reported once. Three changed channels produce one "component" change, not three. mElements
    // must be allocated for this loop.
    for (int i = 0; i < s.mMaxElements; i++) {
      if (s.mElements[i].mUpdated) {
        elementChanges = true;
        s.mElements[i].mUpdated = false;
      }
    }
    if (elementChanges) {
      fireChanges(
          "component",
          component);
    }
  }

  /**
   * Has an effect only when assertions are enabled; then any difference between stale and the
   * stored flags fails.
   */
  public void validateStale(boolean[] stale) {
    for (int c = 0; c < 6; c++) {
      if (stale[c] != mComponents[c].mStale) {
        assert false;
      }
    }
  }

  public String getStaleString() {
    boolean[] arr = new boolean[6];
    for (int c = 0; c < arr.length; c++) {
      arr[c] = mComponents[c].mStale;
    }
    // When only the receive channels are stale, this gives "[false, true, false, false, false,
    // false]".
    return Arrays.toString(arr);
  }

  /**
   * Base for all element kinds. mIndex is the fixed zero-based slot and the id is mIndex + 1.
   * mUpdated is a dirty flag that subclass setters raise only on a real change and that
   * onElementsUpdated clears.
   */
  public abstract class Element
      implements IElement {

    protected boolean mUpdated;
    protected final int mIndex;

    public Element(int index) {
      mIndex = index;
    }

    public IRouterModel getModel() {
      return AbstractRouterModel.this;
    }

    public IDevice getDevice() {
      return AbstractRouterModel.this.getDevice();
    }

    public int getIndex() {
      return mIndex;
    }

    public int getId() {
      return mIndex +1;
    }

    /**
     * Subclasses cast the argument to their own interface, so it must be an element of the same
     * kind. Both copy and clear go through the change-checking setters.
     */
    public abstract void copy(IElement e);

    public abstract void clear();

    public String toString() {
      return "index=" + mIndex + " id=" +getId();
    }
  }

  public abstract class Channel
      extends Element
      implements IChannel {

    private String mName;
    private AvailableFormats mAvailableFormats;

    public Channel(int index) {
      super(index);
    }

    public boolean isActive() {
      return true;
    }

    public String getName() {
      return mName;
    }

    public AvailableFormats getAvailableFormats() {
      return mAvailableFormats;
    }

    /**
     * Each field is compared on its own. This method only ever sets mUpdated to true and never
     * clears it.
     */
    protected void set(String name, AvailableFormats availableFormats) {
      if (! safeEquals(mName, name)) {
        mName = name;
        mUpdated = true;
      }

      if (! safeEquals(mAvailableFormats, availableFormats)) {
        mAvailableFormats = availableFormats;
        mUpdated = true;
      }
    }

    public void copy(IElement e) {
      IChannel c = (IChannel)e;
      set(
          c.getName(),
          c.getAvailableFormats());
    }

    public void clear() {
      set(null, null);
    }

    public String toString() {
      return super.toString()
          + " name="
          + mName
          + " availableFormats="
          + mAvailableFormats;
    }
  }

  /**
   * mLabels holds the labels that point at this channel, sorted by label index. TxLabel.set keeps
   * it current, and copy and clear leave it alone.
   */
  public class TxChannel
      extends Channel
      implements ITxChannel {

    // internal
    private ArrayList mLabels;

    // public
    private boolean mEnabled;

    public TxChannel(int index) {
      super(index);
      mLabels = new ArrayList();
    }

    public int numLabels() {
      return mLabels.size();
    }

    public ITxLabel labelAtIndex(int index) {
      return (ITxLabel)mLabels.get(index);
    }

    public boolean isEnabled() {
      return mEnabled;
    }

    protected void addLabel(TxLabel label) {
      // The list is kept sorted: a missing label gets a negative result, and -index - 1 is the
      // insertion point, e.g. -3 inserts at position 2. Labels are ordered by their index.
      int index = Collections.binarySearch(mLabels, label, mLabelOrder);
      assert index < 0;
      mLabels.add(-index -1, label);
      mUpdated = true;
    }

    protected void removeLabel(TxLabel label) {
      // The label must already be in the list. binarySearch depends on mLabels staying sorted by
      // mLabelOrder, which the insertion point in addLabel preserves.
      int index = Collections.binarySearch(mLabels, label, mLabelOrder);
      assert index >= 0;
      mLabels.remove(index);
      mUpdated = true;
    }

    protected void set(boolean enabled) {
      if (mEnabled != enabled) {
        mEnabled = enabled;
        mUpdated = true;
      }
    }

    public void copy(IElement e) {
      // super.copy sets the name and formats. Labels are not copied here; they follow when the
      // label component is copied, because TxLabel.set calls addLabel and removeLabel.
      super.copy(e);
      ITxChannel txc = (ITxChannel)e;
      set(txc.isEnabled());
    }

    public void clear() {
      super.clear();
      set(false);
    }

    public String toString() {
      return super.toString()
          + " enabled="
          + mEnabled
          + " #labels="
          + mLabels.size();
    }

    /**
     * Names come out in label-index order because mLabels is kept sorted.
     */
    public String[] getLabelNames() {
      int n = numLabels();
      String[] names = new String[n];
      for (int i = 0 ; i < n ; i++) {
        names[i] = labelAtIndex(i).getName();
      }
      return names;
    }
  }

  public class RxChannel
      extends Channel
      implements IRxChannel {

    // public
    private int mAssociatedFlowId;
    /**
     * mStatus is created once per channel and updated in place, never replaced.
     */
    private Subscription mSubscription;
    DefaultSubscriptionStatus mStatus;

    public RxChannel(int index) {
      super(index);
      mStatus = new DefaultSubscriptionStatus();
    }

    public int getAssociatedFlowId() {
      return mAssociatedFlowId;
    }

    public String getSubscribedChannel() {
      if (mSubscription != null) {
        return mSubscription.getChannel();
      } else {
        return null;
      }
    }

    public String getSubscribedDevice() {
      if (mSubscription != null) {
        return mSubscription.getDevice();
      } else {
        return null;
      }
    }

    public Subscription getSubscription() {
      return mSubscription;
    }

    public ISubscriptionStatus getSubscriptionStatus() {
      return mStatus;
    }

    public void set(
        int associatedFlowId,
        Subscription subscription,
        int status,
        byte availableConnections,
        byte activeConnections) {

      setAssociatedFlowId(associatedFlowId);
      setSubscription(subscription);
      // The boolean result of update is ORed in, so a false result never clears a flag already set
      // by the two setters above.
      mUpdated |= mStatus.update(status, availableConnections, activeConnections);
    }

    public void copy(IElement e) {
      super.copy(e);
      IRxChannel rxc = (IRxChannel)e;
      set(
          rxc.getAssociatedFlowId(),
          rxc.getSubscription(),
          rxc.getSubscriptionStatus().getStatus(),
          rxc.getSubscriptionStatus().getAvailableConnections(),
          rxc.getSubscriptionStatus().getActiveConnections());
    }

    public void clear() {
      super.clear();
      set(0, null, 0, (byte)0, (byte)0);
    }

    public void setAssociatedFlowId(int associationId) {
      if (mAssociatedFlowId != associationId) {
        mAssociatedFlowId = associationId;
        mUpdated = true;
      }
    }

    public void setSubscription(Subscription subscription) {
      if (!safeEquals(mSubscription, subscription)) {
        mSubscription = subscription;
        mUpdated = true;
      }
    }

    public void setSubsubscriptionRequestPending(Subscription s) {
    }

    public boolean isSubscriptionRequestPending() {
      return false;
    }

    public boolean isSubscriptionInitiating() {
      return false;
    }

    public String toString() {
      return super.toString()
          + " subscription="
          +mSubscription
          + " status="
          + mStatus;
    }
  }

  /**
   * Shared base for both flow kinds: a format, a latency in microseconds and one socket address
   * per network.
   */
  private abstract class Flow
      extends Element
      implements IFlow {

    // public
    protected Format mFormat;
    private long mLatencyUs;
    protected IpSocketAddress[] mAddresses;

    public Flow(int index) {
      super(index);
    }

    public Format getFormat() {
      return mFormat;
    }

    public long getLatencyUs() {
      return mLatencyUs;
    }

    public int numNetworks() {
      return mAddresses != null ? mAddresses.length : 0;
    }

    public IpSocketAddress addressOnNetwork(int network) {
      return mAddresses[network];
    }

    protected void set(
        Format format,
        long latencyUs,
        IpSocketAddress[] addresses) {

      if (format != null) {
        if (mFormat == null || !mFormat.equals(format)) {
          // Stores a new Format built from the argument rather than the caller's object.
          mFormat = new Format(format);
          mUpdated = true;
        }
      } else {
        if (mFormat != null) {
          mFormat = null;
          mUpdated = true;
        }
      }

      if (mLatencyUs != latencyUs) {
        mLatencyUs = latencyUs;
        mUpdated = true;
      }

      if (addresses != null) {
        // The array is replaced when its length changes and then compared entry by entry. Going
        // from 2 addresses to 1 allocates a one-entry array and fills it. The address objects
        // themselves are shared with the caller.
        if (mAddresses == null || mAddresses.length != addresses.length) {
          mAddresses = new IpSocketAddress[addresses.length];
          mUpdated = true;
        }
        for (int i = 0; i < mAddresses.length; i++) {
          if (!safeEquals(mAddresses[i], addresses[i])) {
            mAddresses[i] = addresses[i];
            mUpdated = true;
          }
        }
      } else {
        if (mAddresses != null) {
          mAddresses = null;
          mUpdated = true;
        }
      }
    }

    public void copy(IElement e) {
      IFlow f = (IFlow)e;

      IpSocketAddress[] addresses = null;
      // A source with no networks yields null, which clears the local addresses in set.
      if (f.numNetworks() > 0) {
        addresses = new IpSocketAddress[f.numNetworks()];
        for (int i = 0; i < addresses.length; i++) {
          addresses[i] = f.addressOnNetwork(i);
        }
      }

      set(
          f.getFormat(),
          f.getLatencyUs(),
          addresses);
    }

    public void clear() {
      set(
          null,
          0,
          null);
    }

    public String toString() {
      return super.toString()
          + " addresses="
          + Arrays.toString(mAddresses);
    }
  }

  public class TxFlow
      extends Flow
      implements ITxFlow {

    // internal
    private TxChannel[] mSlots;

    // public
    private boolean mManual;
    private boolean mPersistent;
    private boolean mAdvertised;
    private int mFpp;

    public TxFlow(int index) {
      super(index);
    }

    public boolean isActive() {
      // Active whenever a slot array exists.
      return mSlots != null;
    }

    public boolean isManual() {
      return mManual;
    }

    public boolean isPersistent() {
      return mPersistent;
    }

    public boolean isAdvertised() {
      return mAdvertised;
    }

    public boolean isMulticast() {
      // Only the first network's address decides the result, so at least one address must be set.
      assert numNetworks() > 0;
      IpSocketAddress address = addressOnNetwork(0);
      if (address.getHost().isMulticast()) {
          return true;
      }
      return false;
    }

    public int getFpp() {
      return mFpp;
    }

    public int numSlots() {
      return mSlots != null ? mSlots.length : 0;
    }

    public ITxChannel channelAtIndex(int slot) {
      return mSlots[slot];
    }

    public int channelIdAtIndex(int slot) {
      // An empty slot is reported as id 0.
      return mSlots[slot] != null ? mSlots[slot].getId() : 0;
    }

    public int getSlotIndex(ITxChannel channel) {
      if (mSlots != null) {
        for (int i = 0; i < mSlots.length; i++) {
          if (mSlots[i] == channel) {
            return i;
          }
        }
      }
      return -1;
    }

    /**
     * Resizing replaces the whole array, so every slot is empty until setSlot fills it.
     */
    private void setNumSlots(int numSlots) {
      if (mSlots == null || mSlots.length != numSlots) {
        mSlots = new TxChannel[numSlots];
        mUpdated = true;
      }
    }

    private void setSlot(int slot, int txChannelId) {
      assert mSlots != null;
      assert slot < mSlots.length;

      // txChannelWithId returns null for an id outside 1 to numTxChannels, so id 0 leaves the slot
      // empty.
      TxChannel tx = (TxChannel)txChannelWithId(txChannelId);
      if (mSlots[slot] != tx) {
        mSlots[slot] = tx;
        mUpdated = true;
      }
    }

    public void set(
        boolean manual,
        boolean persistent,
        boolean advertised,
        String name,
        long latencyUs,
        int fpp,
        int[] txChannelIds) {

      // Passes the flow's own format and addresses back, so only the latency can change here. The
      // format and addresses change only through Flow.set, for example from copy.
      super.set(
          mFormat,
          latencyUs,
          mAddresses);

      if (mManual != manual) {
        mManual = manual;
        mUpdated = true;
      }
      if (mPersistent != persistent) {
        mPersistent = persistent;
        mUpdated = true;
      }
      if (mAdvertised != advertised) {
        mAdvertised = advertised;
        mUpdated = true;
      }
      if (mFpp != fpp) {
        mFpp = fpp;
        mUpdated = true;
      }

      setTxChannels(txChannelIds);
    }

    public void setTxChannels(int[] txChannelIds) {
      if (txChannelIds != null) {
        // [3, 0, 5] gives three slots holding transmit channel 3, nothing and channel 5. null
        // gives a zero-length slot array.
        setNumSlots(txChannelIds.length);
        for (int s = 0; s < mSlots.length; s++) {
          setSlot(s, txChannelIds[s]);
        }
      } else {
        setNumSlots(0);
      }
    }

    public void copy(IElement e) {
      // super.copy brings in the format, latency and addresses. set then applies the remaining
      // fields and the slot ids, which resolve against this model's own transmit channels.
      super.copy(e);
      ITxFlow txf = (ITxFlow)e;
      int[] slots = null;
      if (txf.numSlots() > 0) {
        slots = new int[txf.numSlots()];
        for (int i = 0; i < txf.numSlots(); i++) {
          slots[i] = txf.channelIdAtIndex(i);
        }
      }
      set(
          txf.isManual(),
          txf.isPersistent(),
          txf.isAdvertised(),
          null,
          txf.getLatencyUs(),
          txf.getFpp(),
          slots);
    }

    public void clear() {
      super.clear();
      set(false, false, false, null, 0, 0, null);
    }

    public String toString() {
      // Slot ids are joined with commas and an empty slot shows as "-", for example "1,-,3".
      String slotsString = "";
      if (mSlots != null) {
        for (int s = 0; s < mSlots.length; s++) {
          if (s > 0) {
            slotsString += ",";
          }
          if (mSlots[s] != null) {
            slotsString += mSlots[s].getId();
          } else {
            slotsString += "-";
          }
        }
      }

      return super.toString()
          + " manual="
          + mManual
          + " slots="
          + slotsString;

    }
  }

  public class RxFlow
      extends Flow
      implements IRxFlow {

    // internal
    private Slot[] mSlots;

    // public
    private int mMode;
    private String mTxFlowName;
    private String mTxDeviceName;
    private byte mConnectionsActive;

    public RxFlow(int index) {
      super(index);
    }
    /**
     * The mUpdated written inside Slot is the enclosing RxFlow's flag, so any slot change marks
     * the whole flow as updated.
     */
    protected class Slot
        implements IRxFlow.ISlot {

      private RxChannel[] mRxChannels;

      public int numChannels() {
        return mRxChannels != null ? mRxChannels.length : 0;
      }

      public IRxChannel channelAtIndex(int index) {
        return mRxChannels[index];
      }

      public int channelIdAtIndex(int index) {
        return mRxChannels[index] != null ? mRxChannels[index].getId() : 0;
      }

      private void setNumChannels(int numChannels) {
        if (mRxChannels == null
            || mRxChannels.length != numChannels) {
          mRxChannels = new RxChannel[numChannels];
          mUpdated = true;
        }
      }

      private void setChannel(int index, int rxChannelId) {
        assert mRxChannels != null;
        assert index < mRxChannels.length;

        // This is the range-checked lookup, so id 0 or an out-of-range id leaves the entry null.
        RxChannel rx = (RxChannel)AbstractRouterModel.this.elementWithId(
            1,
            rxChannelId);
        if (mRxChannels[index] != rx) {
          mRxChannels[index] = rx;
          mUpdated = true;
        }
      }

      public void copy(IRxFlow.ISlot slot) {
        // A null source slot empties this slot.
        if (slot != null) {
          setNumChannels(slot.numChannels());
          for (int i = 0; i < slot.numChannels(); i++) {
            setChannel(i, slot.channelIdAtIndex(i));
          }
        } else {
          setNumChannels(0);
        }
      }

      public void clear() {
        setNumChannels(0);
      }

      public String toString() {
        String str = "<";
        if (mRxChannels != null) {
          for (int s = 0; s < mRxChannels.length; s++) {
            if (s > 0) {
              str += ",";
            }
            if (mRxChannels[s] != null) {
              str += mRxChannels[s].getId();
            } else {
              str += "-";
            }
          }
        }
        str += ">";
        return str;
      }
    }

    public boolean isActive() {
      return mMode != 0;
    }

    public int getMode() {
      return mMode;
    }

    public String getTxFlowName() {
      return mTxFlowName;
    }

    public String getTxDeviceName() {
      return mTxDeviceName;
    }

    public byte getConnectionsActive() {
      return mConnectionsActive;
    }

    public int numSlots() {
      return mSlots != null ? mSlots.length : 0;
    }

    public IRxFlow.ISlot slotAtIndex(int index) {
      return mSlots[index];
    }

    public void setNumSlots(int numSlots) {
      // A zero or negative count sets mSlots to null, whereas TxFlow keeps a zero-length array. A
      // new positive count replaces every slot with a new empty Slot.
      if (numSlots > 0) {
        if (mSlots == null || mSlots.length != numSlots) {
          mSlots = new Slot[numSlots];
          for (int i = 0; i < mSlots.length; i++) {
            mSlots[i] = new Slot();
          }
          mUpdated = true;
        }
      } else {
        if (mSlots != null) {
          mSlots = null;
          mUpdated = true;
        }
      }
    }

    protected void setSlot(int slot, int[] rxChannelIds) {
      // setNumSlots must already have created the slot. null ids empty it.
      if (rxChannelIds != null) {
        mSlots[slot].setNumChannels(rxChannelIds.length);
        for (int i = 0; i < rxChannelIds.length; i++) {
          mSlots[slot].setChannel(i, rxChannelIds[i]);
        }
      } else {
        mSlots[slot].setNumChannels(0);
      }
    }

    public void set(
        int mode,
        String txFlowName,
        String txDeviceName,
        long latencyUs,
        byte connectionsActive) {

      if (mMode != mode) {
        mMode = mode;
        mUpdated = true;
      }

      if (! safeEquals(mTxFlowName, txFlowName)) {
        mTxFlowName = txFlowName;
        mUpdated = true;
      }

      if (! safeEquals(mTxDeviceName, txDeviceName)) {
        mTxDeviceName = txDeviceName;
        mUpdated = true;
      }

      if (mConnectionsActive != connectionsActive) {
        mConnectionsActive = connectionsActive;
        mUpdated = true;
      }
    }

    public void copy(IElement e) {
      super.copy(e);

      IRxFlow rxf = (IRxFlow)e;

      set(
          rxf.getMode(),
          rxf.getTxFlowName(),
          rxf.getTxDeviceName(),
          rxf.getLatencyUs(),
          rxf.getConnectionsActive());

      // The slot count is adjusted first so that mSlots[i] exists. When the count is unchanged,
      // the existing Slot objects are reused and only changed channel ids raise the flag.
      setNumSlots(rxf.numSlots());
      for (int i = 0; i < rxf.numSlots(); i++) {
        IRxFlow.ISlot slot = rxf.slotAtIndex(i);
        mSlots[i].copy(slot);
      }
    }

    public void clear() {
      super.clear();
      set(
          0,
          null,
          null,
          0,
          (byte)0);

      setNumSlots(0);
    }

    public String toString() {
      // mMode indexes RXFLOW_MODE_NAMES, so it must lie within that table.
      return super.toString()
          + " mode="
          + IRouterConstants.RXFLOW_MODE_NAMES[mMode]
          + " slots="
          + Arrays.toString(mSlots);
    }
  }

  /**
   * Holds one value per property index, stored as either a Long or a String.
   */
  private class Property
      extends Element
      implements IProperty {

    // public property value
    private Object mValue;

    public Property(int index) {
      super(index);
    }

    public boolean isActive() {
      return true;
    }

    public String getName() {
      return IRouterConstants.PROPERTY_NAMES[mIndex];
    }

    public Object getValue() {
      return mValue;
    }

    protected void set(Object value) {
      if (!safeEquals(mValue, value)) {
        mValue = value;
        mUpdated = true;
      }
    }

    public void copy(IElement e) {
      Object o = ((IProperty)e).getValue();
      // The type code in PROPERTY_TYPES picks the storage: code 8 is stored as a String and every
      // other code as a Long. A source value of the other type throws ClassCastException.
      switch (IRouterConstants.PROPERTY_TYPES[mIndex]) {
        case 8:
          set(o != null ? new String((String)o) : null);
          break;
        default:
          set(o != null ? new Long(((Long)o).longValue()): null);
          break;
      }
    }

    public void clear() {
      set(null);
    }

    public String toString() {
      if (mValue != null) {
        // The unit from PROPERTY_UNITS is appended directly after the value, with no space.
        return "name="
            + IRouterConstants.PROPERTY_NAMES[mIndex]
            + " value="
            + mValue
            + IRouterConstants.PROPERTY_UNITS[mIndex];
      } else {
        return "name="
            + IRouterConstants.PROPERTY_NAMES[mIndex]
            + " value=?";
      }
    }
  }

  public class TxLabel
      extends Element
      implements ITxLabel {

    // public
    private String mName;
    private TxChannel mTxChannel;

    public TxLabel(int index) {
      super(index);
    }

    public boolean isActive() {
      // Active only when the label has both a name and a channel.
      return mName != null && mTxChannel != null;
    }

    public String getName() {
      return mName;
    }

    public ITxChannel getTxChannel() {
      return mTxChannel;
    }

    public int getTxChannelId() {
      return mTxChannel != null ? mTxChannel.getId() : 0;
    }

    /**
     * Moves the label between channel lists, removing it from the old channel before adding it to
     * the new one, so no channel lists it twice. An id of 0 or out of range detaches it.
     */
    protected void set(int txChannelId, String name) {
      TxChannel tx = (TxChannel)txChannelWithId(txChannelId);
      if (mTxChannel != tx) {
        if (mTxChannel != null) {
          mTxChannel.removeLabel(this);
        }
        mTxChannel = tx;
        if (mTxChannel != null) {
          mTxChannel.addLabel(this);
        }
        mUpdated = true;
      }

      if (! safeEquals(mName, name)) {
        mName = name;
        mUpdated = true;
      }
    }

    public void copy(IElement e) {
      ITxLabel txl = (ITxLabel)e;
      set(txl.getTxChannelId(), txl.getName());
    }

    public void clear() {
      set(0, null);
    }

    public String toString() {
      return super.toString()
          + " channel="
          + (mTxChannel != null ? Integer.toString(mTxChannel.getId()) : "???")
          + " name="
          + (mName != null ? mName : "???");
    }
  }

  // ------------------------------------------------------------------------------//

  private IpSocketAddress mAddress;

  private Version mProtocolVersion;
  /**
   * The sizes 3 and 1 match the counts copied in setCapabilities and copy.
   */
  private boolean[] mStatusFlags = new boolean[3];
  private boolean[] mCapabilityFlags = new boolean[1];

  private int mMaxTxFlowSlots;
  private int mMaxRxFlowSlots;
  private int mNumInterfaces;

  protected String mActualName;

  // one component of every type
  private Component[] mComponents = new Component[6];

  /**
   * Orders labels by index. Indices are non-negative array positions, so the subtraction cannot
   * overflow.
   */
  private final Comparator mLabelOrder = new Comparator() {
    public int compare(Object a, Object b) {
      return ((TxLabel)a).getIndex() - ((TxLabel)b).getIndex();
    }
  };

}

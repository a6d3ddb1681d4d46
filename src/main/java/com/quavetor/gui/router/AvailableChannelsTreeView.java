/*
 * Shows a searchable tree of transmit channels, channel groups, devices, RTP flows and flow slots,
 * and turns the user's selection into subscriptions for drag and drop. The panel keeps the
 * receiving side's state: device name, clock subdomain, PTP v2 domain, subnet, and the lock, RTP
 * and domain-capability flags. Each setter stores its value and calls refilter, which queues one
 * deferred rebuild of a CompoundTreeFilter on the event thread. The selection model uses the same
 * state to keep the selection under one device or one flow. The renderer uses it to grey out rows
 * and explain them in tooltips. Tree groups the chosen nodes into subscriptions by media type.
 */
package com.quavetor.gui.router;

import com.quavetor.aes67.IRtpDestinationAddresses;
import com.quavetor.aes67.RtpDestinationAddresses;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dnd.ISubscriptionsSource;
import com.quavetor.gui.dnd.SubscriptionsTransferHandler;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.tree.QuavetorTreeModel;
import com.quavetor.gui.tree.FilterTreeModel;
import com.quavetor.gui.tree.FilterTreeModel.FilteredTreeNode;
import com.quavetor.gui.tree.FilterTreeModel.TreeFilter;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.JWatermarkTextfield;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.net.Subnet;
import com.quavetor.ptp.PtpUtils;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IAvailableChannelsTree;
import com.quavetor.router.IAvailableChannelsTree.IAES67FlowNode;
import com.quavetor.router.IAvailableChannelsTree.IAES67FlowSlotNode;
import com.quavetor.router.IAvailableChannelsTree.IDeviceNode;
import com.quavetor.router.IAvailableChannelsTree.ITxChannelGroupNode;
import com.quavetor.router.IAvailableChannelsTree.ITxChannelNode;
import com.quavetor.router.ISubscription;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.tree.IQuavetorTree.INode;
import com.quavetor.util.CaseInsensitiveString;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Filterable tree of the transmit channels and RTP flows that can be
 * subscribed to.
 */
public class AvailableChannelsTreeView extends JPanel implements
                                                      ISubscriptionsSource,
                                                      IConmonConstants,
                                                      ILocalisable,
                                                      ThemeDesignUpdater {
	
  private static final long serialVersionUID = 1L;

  /**
   * mModel holds the unfiltered data and mFilteredTreeModel wraps it for the JTree, so every path
   * the JTree reports is a view path. It must go through changeViewPathToModelPath before its
   * nodes are compared with model nodes.
   */
  private QuavetorTreeModel mModel;
  private FilterTreeModel mFilteredTreeModel;
  private Tree mTree;

  /**
   * Name of the receiving device, taken from the router model. It stays null when there is no
   * router model or no name, and that turns the "own channels" checks off.
   */
  private CaseInsensitiveString mDeviceNameFilter;
  /**
   * Receiver's clock subdomain. It is passed as a string, or null, to
   * PtpUtils.isSubscriptionPossible together with mPtpV2ClockDomain.
   */
  private CaseInsensitiveString mClockSubdomainName;
  /**
   * Gates flows and slots in four places: the filter, the selection model, the renderer and the
   * subscription builder.
   */
  private boolean mCanSubscribeRtp;
  private boolean mCanSubscribeSelf;
  private JWatermarkTextfield mFilter;
  /**
   * When false, a channel whose available formats are null or have no visible encoding fails the
   * availability filter.
   */
  private boolean mShowHidden;
  /**
   * One reusable runnable. Every refilter call queues it again, and its dirty flag makes the extra
   * runs do nothing.
   */
  private RefilterEventImpl mRefilterEvent;

  /**
   * When true, locked transmit devices fail the filter and cannot be selected. When false, the
   * renderer only greys them and shows a warning.
   */
  private boolean mFilterMillauTxDevices = false;
  /**
   * Legacy-enrolled state of the router model's device, used by the subnet rule in the filter and
   * by the renderer. mIsLegacyEnrolled is separate: setIsLegacyEnrolled sets it, and only the
   * selection model reads it.
   */
  private boolean mLegacyEnrolled = false;
  
  /**
   * Primary subnet of the receiving device, compared with each transmit device's subnet when
   * either side is legacy enrolled.
   */
  private Subnet mPrimarySubnet;

  private IDanteDomainHandler mDomainHandler;
  private boolean mCanSubscribe;
  private boolean mIsLocked = false;
  private boolean mIsLegacyEnrolled = false;
  private Integer mPtpV2ClockDomain;

  /**
   * Row icons keyed by media type. Device, group and flow rows look up no icon, so the icon stays
   * null for them.
   */
  private Map<Integer, ThemedImage> mMediaIcons;
  private IRouterModel mRouterModel;
  
  private ResourceBundle mBundle;
  
  /**
   * All of these colours are read from UIManager in updateColours, and updateColours runs again on
   * each theme change.
   */
  private Color mGroupForegroundColor;
  private Color mChannelForegroundColor;
  private Color mDisabledForegroundColour;
  private Color mVirtualForegroundColour;
  private Color mGroupBackgroundColour;
  private Color mSubelementBackgroundColour;
  private Color mHoverBackgroundColor;
  private Color mRtpForegroundColor;
  private Color mSelectedBackgroundColor;

  private FilterTreeCellRenderer mTreeCellRenderer;
	
  private JScrollPane mScrollPane;

  /**
   * The domain handler must be non-null because its capabilities are read at once, while app may
   * be null, in which case the transfer handler gets no log. mTree must exist before
   * updateTreeDrag runs, and mFilter must exist before the closing updateFilters, which reads its
   * text.
   */
  public AvailableChannelsTreeView(ISwingApplication app, boolean showHidden, Map<Integer, ThemedImage> mediaIcons, IDanteDomainHandler domainHandler) {
    mShowHidden = showHidden;
    mMediaIcons = mediaIcons;
    
    ThemeObserver.attach(this);
    
    mCanSubscribeRtp = false;

    mDomainHandler = domainHandler;
    
    // Captured once here; onDomainUpdate compares against it and refreshes it when the active
    // domain's permission changes.
    mCanSubscribe = mDomainHandler.getActiveDomainCapabilities().canSetRxChannelSubscriptions();
    
    mModel = new QuavetorTreeModel();
    mFilteredTreeModel = new FilterTreeModel(mModel);
		
    mTree = new Tree();
    mTree.setModel(mFilteredTreeModel);
    // Large-model mode, together with the fixed row height set later, lets the JTree skip
    // measuring each row itself.
    mTree.setLargeModel(true);
    // Every selection change goes through this model's filter, including single clicks, because
    // setSelectionPath and addSelectionPath delegate to the array forms.
    mTree.setSelectionModel(new SingleRouterTreeSelectionModel());
    mTree.setShowsRootHandles(true);
    mTree.setRootVisible(false);
    updateTreeDrag();
    Log log = app!=null ? app.getDebugLog() : null;
    // The transfer handler builds drag data from this panel's subscriptions
    // (ISubscriptionsSource).
    mTree.setTransferHandler(new SubscriptionsTransferHandler(log));
    
    mTreeCellRenderer = new FilterTreeCellRenderer();

    mTree.setCellRenderer(mTreeCellRenderer);
    
    mTree.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
      }
    });
    // Tracks the row under the mouse so the renderer can highlight it
    MouseAdapter listener = new MouseAdapter() {
      public void mouseMoved(MouseEvent e) {
        // getPathForLocation returns null over empty space below the last row, which clears the
        // hover highlight.
        TreePath path = mTree.getPathForLocation(e.getX(), e.getY());
        if (path != null) {
          mTreeCellRenderer.setHoveredPath(path);
        } else {
          mTreeCellRenderer.setHoveredPath(null);
        }
        // The renderer reads mHoveredPath only while painting, so a repaint is needed for the
        // highlight to move.
        mTree.repaint();
      }

      // Without this, the last hovered row would stay highlighted after the pointer leaves the
      // tree.
      public void mouseExited(MouseEvent e) {
    	  mTreeCellRenderer.setHoveredPath(null);
    	  mTree.repaint();
      }
    };
    // One adapter is registered twice: mouseExited arrives through the mouse listener and
    // mouseMoved through the motion listener.
    mTree.addMouseListener(listener);
    mTree.addMouseMotionListener(listener);

    // Runs before the renderer paints anything, so its colour fields are filled in.
    updateColours();
		
    mFilter = new JWatermarkTextfield();
    // Each insert, removal or change in the search text queues a refilter, which reads
    // mFilter.getText() again when it runs.
    mFilter.getDocument().addDocumentListener(new FilterDocumentListenerImpl());
		
    setLayout(new BorderLayout());
    add(mFilter, BorderLayout.NORTH);
    
    mScrollPane = new JScrollPane(mTree);
	// No horizontal scrolling, because the renderer sizes each label to the viewport width minus
	// its indent.
	mScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	mScrollPane.setBorder(new EmptyBorder(20, 0, 0, 0));
	
	JScrollBar verticalScrollBar = mScrollPane.getVerticalScrollBar();
	verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
	add(mScrollPane, BorderLayout.CENTER);
    
    // The tree must be registered with the shared ToolTipManager, or the per-row tooltips set by
    // the renderer would never appear.
    ToolTipManager.sharedInstance().registerComponent(mTree);

    mTree.setRowHeight(27);
    mRefilterEvent = new RefilterEventImpl();
	
    // Installs the first filter directly rather than through refilter. The search text is empty
    // here, so only the availability filter is used.
    updateFilters();
  }
  
  /**
   * Replaces the data in the unfiltered model; the filtered model sits on top of it.
   */
  public void setAvailableChannelsTree(IAvailableChannelsTree tree){
	  mModel.setQuavetorTree(tree);
  }
  
  /**
   * Gathers each filter value into a local first and then assigns them together, so a null router
   * model resets the name, subdomain and subnet to null and both flags to false. A non-null router
   * model must return a non-null device.
   */
  public void filterForRouterModel(IRouterModel routerModel){
	CaseInsensitiveString deviceNameFilter = null;
	CaseInsensitiveString clockSubdomainNameFilter = null;
	boolean legacyEnrolledDevice = false;
	Subnet primarySubnet = null;
	boolean canSubscribeSelf = false;
	
	if (mRouterModel != routerModel) {
	  mRouterModel = routerModel;
	}
	
	if (mRouterModel != null) {
	  String name = routerModel.getDevice().getName();
      if (name != null) {
        deviceNameFilter = new CaseInsensitiveString(name);        
      }
      String clockSubdomainName = routerModel.getClockSubdomainName();
      if (clockSubdomainName != null) {
    	  clockSubdomainNameFilter = new CaseInsensitiveString(clockSubdomainName);
      }
      if(routerModel.canSubscribeSelf()){
    	  canSubscribeSelf = true;
      }
  	  legacyEnrolledDevice = routerModel.getDevice().isLegacyEnrolled();  
  	  primarySubnet = DeviceUtils.getPrimarySubnet(routerModel.getDevice());
	}
	
	mDeviceNameFilter = deviceNameFilter;
	mCanSubscribeSelf = canSubscribeSelf;
	mClockSubdomainName = clockSubdomainNameFilter;
	mLegacyEnrolled = legacyEnrolledDevice;
	mPrimarySubnet = primarySubnet;

    // Clearing first also resets the selection model's remembered device or flow, so paths chosen
    // under the old rules do not survive.
    mTree.clearSelection();
    refilter();
    mTree.repaint();
  }

  /**
   * Turning RTP off also clears the selection, so no flow or slot can stay selected.
   */
  public void setRtpFilter(boolean isEnabled) {
    mCanSubscribeRtp = isEnabled;
    mTree.clearSelection();
    refilter();
    mTree.repaint();
  }
  
  /**
   * Stores the receiver's PTP v2 clock domain, which may be null, for the clock-compatibility
   * checks.
   */
  public void setPtpV2ClockDomainFilter(Integer v2ClockDomain) {
    if (mPtpV2ClockDomain != v2ClockDomain) {
      mPtpV2ClockDomain = v2ClockDomain;
      mTree.clearSelection();
      refilter();
      mTree.repaint();
    }
  }
  
  /**
   * The tree is draggable and enabled only while not locked and while the domain allows setting
   * subscriptions. Disabling it also blocks mouse selection.
   */
  private void updateTreeDrag()
  {
      if (!mIsLocked && mCanSubscribe) {
          mTree.setDragEnabled(true);
          mTree.setEnabled(true);
      } else {
          mTree.setDragEnabled(false);
          mTree.setEnabled(false);
      }
  }

  /**
   * Lock state is not read by the filter predicate itself; it acts through updateTreeDrag. The
   * selection is cleared as well.
   */
  public void setLockFilter(boolean isLocked) {
      mIsLocked = isLocked;
      updateTreeDrag();
      mTree.clearSelection();
      refilter();
      mTree.repaint();
  }
  
  /**
   * Only the selection model reads this flag, to reject virtual devices, so no refilter is queued.
   */
  public void setIsLegacyEnrolled(boolean isLegacyEnrolled) {
      mIsLegacyEnrolled = isLegacyEnrolled;
      updateTreeDrag();
  }
  
  /**
   * Does nothing unless the permission differs from the stored one, which avoids clearing the
   * selection on unrelated domain updates.
   */
  public void onDomainUpdate() {
      if (mCanSubscribe != mDomainHandler.getActiveDomainCapabilities().canSetRxChannelSubscriptions()) {
          mCanSubscribe = mDomainHandler.getActiveDomainCapabilities().canSetRxChannelSubscriptions();
          updateTreeDrag();
          mTree.clearSelection();
          refilter();
          mTree.repaint();
      }
  }

  @Override
  public Map<Integer, List<ISubscription>> getSubscriptions() {
    return mTree.getSubscriptions();
  }

  /**
   * Unlike the other setters, this keeps the current selection.
   */
  public void setShowHidden(boolean showHidden) {
    mShowHidden = showHidden;
    refilter();
    mTree.repaint();
  }

  /**
   * A new compound filter is built on each call: the availability filter always, plus a search
   * filter only for non-empty text. Example: typing "Mic" adds a SearchTreeFilter holding "mic".
   */
  public void updateFilters() {
    CompoundTreeFilter filter = new CompoundTreeFilter();
    filter.add(new AvailableChannelsTreeFilter());

    if (!"".equals(mFilter.getText())) {
      filter.add(new SearchTreeFilter(mFilter.getText()));
    }

    mFilteredTreeModel.setFilter(filter);
  }

  public void refilter() {
    //
    // Defer the refilter to the event thread; repeated requests before it
    // runs collapse into a single refilter.
    //
    mRefilterEvent.setDirty();
    // Each call posts the runnable again. Only the first run after setDirty does work, and the
    // rest find the flag cleared.
    SwingUtilities.invokeLater(mRefilterEvent);
  }   

  /**
   * Runs the refilter only if one has been requested since the last run, so
   * several queued requests result in a single refilter.
   */
  public class RefilterEventImpl implements Runnable {

    private boolean mDirty = false;

    public void setDirty() {
      mDirty = true;
    }

    public void run() {
      // The flag is cleared after updateFilters, so requests made before this run are covered by
      // this run.
      if (mDirty) {
        updateFilters();
        mDirty = false;
      }
    }
  }

  /**
   * Case-insensitive substring search over every component of a path except the root. A channel
   * matches when it, its group or its device contains the text. Example: searching "box" keeps
   * channel "Mic 1" under device "Stage Box".
   */
  private static final class SearchTreeFilter implements TreeFilter {

    private String mText;

    public SearchTreeFilter(String text) {
      // Lowercased once here, so each match only lowercases the node text.
      mText = text.toLowerCase();
    }

    @Override
    public boolean matches(TreePath path) {
      // A path holding only the root always matches.
      if (path.getPathCount() > 1) {
        for (int i = 1; i < path.getPathCount(); i++) {
          Object pathObj = path.getPathComponent(i);
          if (pathObj.toString().toLowerCase().contains(mText)) {
            return true;
          }
        }
        return false;
      } else {
        return true;
      }
    }

  }


  /**
   * Every kind of document change is handled the same way, since refilter rebuilds the whole
   * filter from the current text.
   */
  private final class FilterDocumentListenerImpl implements DocumentListener {
  
	@Override
	public void removeUpdate(DocumentEvent e) {
	  refilter();
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
	  refilter();
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
	  refilter();
	}

  }


  /**
   * Decides by the type of the path's last node. Device, group and flow nodes always return false.
   * Channel and slot nodes are checked against the receiver state, and any other node type passes.
   * Within one branch, each rule can only set filter, so one failing rule is enough to reject.
   */
  private final class AvailableChannelsTreeFilter implements TreeFilter {

    @Override
    public boolean matches(TreePath path) {
      Object value = path.getLastPathComponent();


      if (value instanceof IDeviceNode) {
        return false;

      } else if (value instanceof ITxChannelNode) {
        ITxChannelNode channelNode = (ITxChannelNode) value;
        INode parentNode = channelNode.getParent();
        IDeviceNode deviceNode = null;
        boolean filter = false;

        // Unavailable channels are rejected before their formats or device are looked at.
        if (!channelNode.isAvailable()) {
          return false;
        }

        IAvailableFormats af = channelNode.getTxChannel().getAvailableFormats();
        if (!mShowHidden && (af == null || !af.hasVisibleEncoding())) {
          return false;
        }

        // The owning device is either the direct parent or the parent of a channel group;
        // otherwise deviceNode stays null.
        if (parentNode instanceof IDeviceNode) {
          deviceNode = (IDeviceNode) parentNode;
        } else if (parentNode instanceof ITxChannelGroupNode) {
          deviceNode = (IDeviceNode) parentNode.getParent();
        }
        // Rejects the receiver's own channels unless self-subscription is allowed.
        if (mDeviceNameFilter != null &&
            channelNode.getDeviceName().equals(mDeviceNameFilter) &&
            !mCanSubscribeSelf) {
          filter = true;
        }
        
        // Compares the transmitter's clock subdomain and PTP v2 domain with the receiver's. Absent
        // values are passed as null.
        if(!PtpUtils.isSubscriptionPossible(
        		deviceNode != null && deviceNode.getClockSubdomainName() != null ? deviceNode.getClockSubdomainName().toString() : null,
        		DeviceUtils.getPtpV2ClockDomain(deviceNode.getDevice()), 
        		mClockSubdomainName != null ? mClockSubdomainName.toString() : null,
        		mPtpV2ClockDomain)){
        	filter = true;
        }
        
        // A non-zero code means incompatible; getTooltipForMatch shows how codes 1 to 4 are
        // labelled.
        if (channelNode.isCompatibleRx(mRouterModel) != 0) {
          filter = true;
        }

        if (mFilterMillauTxDevices && deviceNode != null &&
            deviceNode.isLocked()) {
          filter = true;
        }

        // The subnet rules apply only when the transmitter has a primary subnet. If either side is
        // legacy enrolled, both must share that subnet. Example: a legacy-enrolled receiver on
        // subnet A rejects channels from a device on subnet B.
        if((deviceNode != null)
        		&& deviceNode.getPrimarySubnet() != null) {
        	if (mLegacyEnrolled && mPrimarySubnet != null
        			&& !deviceNode.getPrimarySubnet().equals(mPrimarySubnet)) {
        		filter = true;
        	}

        	if (mPrimarySubnet != null && deviceNode.isLegacyEnrolled()
        			&& !deviceNode.getPrimarySubnet().equals(mPrimarySubnet)) {
        		filter = true;
        	}
        }
        
        return !filter;

      } else if (value instanceof ITxChannelGroupNode) {
        return false;
        
      } else if (value instanceof IAES67FlowNode){
    	  return false;
    	  
      } else if (value instanceof IAES67FlowSlotNode){
    	IAES67FlowSlotNode slotNode = (IAES67FlowSlotNode)value;
		INode parentNode = slotNode.getParent();
		IAES67FlowNode flowNode = null;
		boolean filter = false;

        if (parentNode instanceof IAES67FlowNode) {
          flowNode = (IAES67FlowNode) parentNode;
        }
        // Detects the receiver's own flows by name: the part before the first colon, with all
        // whitespace removed, is compared ignoring case. Example: flow "Desk1 : 7" and device
        // "desk1" give "Desk1", which matches, so the slot is filtered.
        if (mDeviceNameFilter != null &&
            flowNode != null && 
            flowNode.getName() != null && flowNode.getName().toString().contains(":") ) {
        	  String[] parts = flowNode.getName().toString().split(":");
        	  String name = parts[0].replaceAll("\\s+", "");
        	  if (mDeviceNameFilter.toString().equalsIgnoreCase(name)) {
	        	  filter = true;
        	}
        }
        
        // Flows carry no subdomain here, so only their PTP v2 domain is checked.
        if(!PtpUtils.isSubscriptionPossible(null,
        		flowNode.getPtpV2ClockDomain(),
        		mClockSubdomainName != null ? mClockSubdomainName.toString() : null, 
        		mPtpV2ClockDomain)){
        	filter = true;
        }
        
        // With RTP disabled, every slot fails.
        if(!mCanSubscribeRtp){
        	filter = true;
        }
        
        // Compatibility is judged on the parent flow, not on the slot.
        if (flowNode.isCompatibleRx(mRouterModel) != 0) {
          filter = true;
        }

        return !filter;

      } else {
        return true;
      }
    }

  }

  /**
   * Restricts the selection to paths under one device or one flow. The first accepted path becomes
   * the anchor (mSelectedDevice or mSelectedAES67Flow), and later paths must share it.
   * setSelectionPaths may replace the anchor, while addSelectionPaths may not.
   */
  private class SingleRouterTreeSelectionModel extends DefaultTreeSelectionModel {

    private static final long serialVersionUID = 1L;

    private IDeviceNode mSelectedDevice;
    private IAES67FlowNode mSelectedAES67Flow;

    /**
     * Model paths start at the hidden root: length 2 is a top-level node, 3 its child, 4 a
     * grandchild. Returns the same array when every path passes, null when none does, and
     * otherwise a new array of the survivors.
     */
    private TreePath[] filter(TreePath[] paths, boolean allowSet) {
      ArrayList<TreePath> all = new ArrayList<TreePath>();

      IDeviceNode deviceNode;
      IAES67FlowNode AES67FlowNode;

      for (int i = 0; i < paths.length; i++) {

        // Converted to a model path so the identity checks against the remembered anchor compare
        // model nodes.
        Object[] p = mFilteredTreeModel.changeViewPathToModelPath(paths[i]).getPath();

        if (p.length >= 2) {
          AES67FlowNode = null;
          deviceNode = null;
          // A flow path is either the flow itself or one of its slots, so the flow is the last or
          // next-to-last component.
          if (p[p.length - 1] instanceof IAES67FlowNode){
          	AES67FlowNode = (IAES67FlowNode) p[p.length - 1];
          }else if(p[p.length - 2] instanceof IAES67FlowNode){
        	AES67FlowNode = (IAES67FlowNode) p[p.length - 2];
      	  }else{
            // For other paths of length 3 or 4, the node at index 1 must be a device, or the path
            // is skipped. Example: [root, device, group, channel] has its device at p[1].
            if ((p.length == 3 && !(p[p.length - 2] instanceof IDeviceNode)) ||
                (p.length == 4 && !(p[p.length - 3] instanceof IDeviceNode))) {
              continue;
            } else {
              // Paths longer than 4 leave deviceNode null and are never added.
              if (p.length == 3) {
                deviceNode = (IDeviceNode) p[p.length - 2];
              } else if (p.length == 4) {
                deviceNode = (IDeviceNode) p[p.length - 3];
              } else if (p.length == 2) {
                deviceNode = (IDeviceNode) p[p.length - 1];
              }

              // Rejects the receiver's own device (unless self-subscription is allowed), locked
              // devices when that flag is on, and virtual devices while legacy enrolled.
              if ((mDeviceNameFilter != null &&
            		  deviceNode != null &&
            		  mDeviceNameFilter.equals(deviceNode.getName()) &&
                		  !mCanSubscribeSelf) ||
                		  (mFilterMillauTxDevices && deviceNode != null && deviceNode.isLocked()) ||
                		  (mIsLegacyEnrolled && deviceNode != null && deviceNode.isVirtual())) {
                continue;
              }
            }
          }
          if (AES67FlowNode != null) {
            // Flows can only be selected while RTP subscriptions are allowed.
            if(!mCanSubscribeRtp){
            	continue;
            }
          }
          // The receiver cannot select flows whose origin name is its own device name.
          if (mDeviceNameFilter != null && AES67FlowNode != null && 
        		  mDeviceNameFilter.equals(AES67FlowNode.getOriginName())) {
        	    continue;
        	  }
          // The parent of each already-selected path must be the same class as this path's parent,
          // or the path is skipped. Example: with a channel under a group selected, a channel
          // sitting directly under a device is rejected.
          if ((deviceNode != null || AES67FlowNode != null)) {
        	  TreePath paths2[] = getSelectionPaths();
        	  if (paths2 != null && paths2.length > 0) {
        		  boolean needToSelectPath = true;
        		  for (int j = 0; j < paths2.length; j++) {
        			  Object o1 = mFilteredTreeModel.changeViewNodeToModelNode(paths2[j].getParentPath().getLastPathComponent()); 
        			  Object o2 = p[p.length - 2];
        			  if (!(o1.getClass().equals(o2.getClass()))) {
        				  needToSelectPath = false;
        				  break;
        			  }
        		  }
        		  if (!needToSelectPath) {
        			  continue;
        		  }
        	  }

            // allowSet is consumed by the first accepted anchor, so one call can set only one
            // device or flow as the anchor.
            if (deviceNode != null && ((mSelectedDevice == null && mSelectedAES67Flow == null) || allowSet)) {
              mSelectedDevice = deviceNode;
              mSelectedAES67Flow = null;
              all.add(paths[i]);
              allowSet = false;

            } else if (AES67FlowNode != null && 
            		((mSelectedAES67Flow == null && mSelectedDevice == null) || allowSet)) {
            	mSelectedAES67Flow = AES67FlowNode;
            	mSelectedDevice = null;
            	all.add(paths[i]);
            	allowSet = false;

            } else if (mSelectedDevice != null) {
              if ((p.length == 3 && mSelectedDevice == p[p.length - 2]) ||
                  (p.length == 4 && mSelectedDevice == p[p.length - 3]) ||
                  (p.length == 2 && mSelectedDevice == p[p.length - 1])) {
                all.add(paths[i]);
              }
            } else if (mSelectedAES67Flow != null) {
            	if((p.length == 3 && mSelectedAES67Flow == p[p.length - 2]) ||
                        (p.length == 4 && mSelectedAES67Flow == p[p.length - 3]) ||
                        (p.length == 2 && mSelectedAES67Flow == p[p.length - 1])){
            		all.add(paths[i]);
            	}
            }

          }
        }
      }

      // A null result is handed on to the superclass.
      if (all.size() == paths.length) {
        return paths;
      } else if (all.size() == 0) {
        return null;
      } else {
        return all.toArray(new TreePath[all.size()]);
      }
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
      paths = filter(paths, false);
      super.addSelectionPaths(paths);
    }

    @Override
    public void setSelectionPaths(TreePath[] paths) {
      paths = filter(paths, true);
      super.setSelectionPaths(paths);
    }

    /**
     * Forgets the anchor, so the next selection may start under any device or flow.
     */
    @Override
    public void clearSelection() {
      super.clearSelection();
      mSelectedDevice = null;
      mSelectedAES67Flow = null;
    }

    /**
     * The anchor is forgotten only once the last path is removed.
     */
    @Override
    public void removeSelectionPaths(TreePath[] paths) {
      super.removeSelectionPaths(paths);
      if (super.getSelectionCount() == 0) {
        mSelectedDevice = null;
        mSelectedAES67Flow = null;
      }
    }

  }

  /**
   * Draws each row as a rounded rectangle whose colours depend on the node type and the receiver
   * state. Unsubscribable rows get the disabled foreground and a tooltip. The checks in each
   * branch run in order and overwrite the tooltip, so the last failing check's message is shown.
   */
  private class FilterTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;
    private static final int DEPTH_OFFSET = 2;  
	  
    /**
     * Set by the mouse listener and compared by equals with each row's path while painting.
     */
    private TreePath mHoveredPath;

    public FilterTreeCellRenderer() {
      super();
      // The open, closed and leaf icons are removed; media rows set their own icon further down.
      setOpenIcon(null);
      setClosedIcon(null);
      setLeafIcon(null);
    }
    
    public void setHoveredPath(TreePath path){
    	mHoveredPath = path;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {

      Color enabledFgColour = null;
      String tooltip = null;

      // The below method sets a lot of the JLabel stuff like colours and
      // tooltip text; pass empty text so it doesn't draw the value itself.
      Component comp = super.getTreeCellRendererComponent(tree, "", sel, expanded,
          leaf, row, hasFocus);
      JLabel label = (JLabel) comp;

      ThemedImage icon = null;
      String text = null;

      // Device, group and flow rows keep this background; channel and slot rows switch to the
      // subelement colour.
      Color background = mGroupBackgroundColour;
      
      // Filtered-model nodes wrap the model node, and the type checks below need the wrapped
      // object.
      if (value instanceof FilteredTreeNode) {
        value = ((FilteredTreeNode) value).getUserObject();
      }

      if (value instanceof ITxChannelNode) {

        ITxChannelNode txChannel = (ITxChannelNode) value;
        text = txChannel.toString();
        icon = mMediaIcons.get(txChannel.getMediaType());
        background = mSubelementBackgroundColour;
      } else if(value instanceof IAES67FlowSlotNode){
    	IAES67FlowSlotNode aes67FlowSLot = (IAES67FlowSlotNode)value;
    	text = aes67FlowSLot.toString();
    	icon = mMediaIcons.get(aes67FlowSLot.getMediaType());
    	background = mSubelementBackgroundColour;
      } else {
        text = value.toString();
      }
      // Hover takes precedence over selection, so a hovered selected row shows the hover colour.
      TreePath currentPath = tree.getPathForRow(row);
      if (currentPath != null && currentPath.equals(mHoveredPath)) {
    	background = mHoverBackgroundColor;
      } else if (sel) {
        background = mSelectedBackgroundColor;
      }


      // Example of the overwrite order: a device that is both the receiver's own and in a domain
      // without subscription rights shows "Access Denied".
      if (value instanceof IDeviceNode) {
        IDeviceNode deviceNode = (IDeviceNode) value;
        boolean filter = false;

        if (mDeviceNameFilter != null &&
            deviceNode.getName().equals(mDeviceNameFilter)) {
          if (!mCanSubscribeSelf) {
            tooltip = "Can't subscribe to own channels";
            filter = true;
          }
        }
        
        if (!PtpUtils.isSubscriptionPossible(
        		deviceNode != null && deviceNode.getClockSubdomainName() != null ? deviceNode.getClockSubdomainName().toString() : null,
        				DeviceUtils.getPtpV2ClockDomain(deviceNode.getDevice()), 
                        mClockSubdomainName != null ? mClockSubdomainName.toString() : null,
                        mPtpV2ClockDomain)) {
          tooltip = "Can't subscribe, mismatching clock subdomains";
          filter = true;
        }

        if (deviceNode.isCompatibleRx(mRouterModel) != 0) {
          tooltip = "Can't subscribe: no channels with matching formats";
          filter = true;
        }

        // With the flag off, a locked device is still greyed, but its tooltip is a warning rather
        // than a refusal.
        if (mFilterMillauTxDevices && deviceNode.isLocked()) {
          tooltip = "Can't subscribe: device locked";
          filter = true;
        } else if (!mFilterMillauTxDevices && (
        		   (deviceNode != null && deviceNode.isLocked()))) {
          tooltip = "Warning: tx device is locked";
          filter = true;
        }
        
        if (!mCanSubscribe) {
          tooltip = "Access Denied";
          filter = true;
        }
        
        if (mLegacyEnrolled && 
            (deviceNode != null) &&
             deviceNode.isVirtual()) {
            tooltip = "Access Denied: Can't Subscribe legacy device from Virtual device";
            filter = true;
          }
        
        // Virtual devices use their own colour when enabled; the disabled colour overrides it.
        enabledFgColour = mGroupForegroundColor;
        if (deviceNode.isVirtual()) {
          enabledFgColour = mVirtualForegroundColour;
        }
        setForeground(filter ? mDisabledForegroundColour : enabledFgColour);

      } else if (value instanceof ITxChannelNode) {

        ITxChannelNode channelNode = (ITxChannelNode) value;
        INode parentNode = channelNode.getParent();

        boolean filter = false;

        IDeviceNode deviceNode = null;
        if (parentNode instanceof IDeviceNode) {
          deviceNode = (IDeviceNode) parentNode;
        } else if (parentNode instanceof ITxChannelGroupNode) {
          deviceNode = (IDeviceNode) parentNode.getParent();
        }

        if (mDeviceNameFilter != null &&
            channelNode.getDeviceName().equals(mDeviceNameFilter)) {
          if (!mCanSubscribeSelf) {
            tooltip = "Can't subscribe to own channels";
            filter = true;
          }
        }
        
        if (!PtpUtils.isSubscriptionPossible(
        		deviceNode != null && deviceNode.getClockSubdomainName() != null ? deviceNode.getClockSubdomainName().toString() : null,
        		DeviceUtils.getPtpV2ClockDomain(deviceNode.getDevice()), 
        	    mClockSubdomainName != null ? mClockSubdomainName.toString() : null,        	    
        		mPtpV2ClockDomain)) {
          tooltip = "Can't subscribe, mismatching clock subdomains";
          filter = true;
        }

        // The owning device's compatibility code chooses the message for a channel row.
        int match = deviceNode.isCompatibleRx(mRouterModel);
        if ( match != 0) {
          tooltip = getTooltipForMatch(match);
          filter = true;
        }

        if (mFilterMillauTxDevices && deviceNode != null &&
            deviceNode.isLocked()) {
          tooltip = "Can't subscribe: device locked";
          filter = true;
        } else if (!mFilterMillauTxDevices && (
        		   (deviceNode != null && deviceNode.isLocked()))) {
          tooltip = "Warning: tx device is locked";
          filter = true;
        }
        
        if (!mCanSubscribe) {
          tooltip = "Access Denied";
          filter = true;
        }
        
        if (mLegacyEnrolled && 
            (deviceNode != null) &&
             deviceNode.isVirtual()) {
            tooltip = "Access Denied: Can't Subscribe legacy device from Virtual device";
            filter = true;
          }
        
        setForeground(filter ? mDisabledForegroundColour : mChannelForegroundColor);

      } else if (value instanceof ITxChannelGroupNode) {

        ITxChannelGroupNode channelGroupNode = (ITxChannelGroupNode) value;
        boolean filter = false;
        IDeviceNode deviceNode = (IDeviceNode) channelGroupNode.getParent();

        if (mDeviceNameFilter != null &&
            channelGroupNode.getDeviceName().equals(mDeviceNameFilter)) {
          if (!mCanSubscribeSelf) {
            tooltip = "Can't subscribe to own channels";
            filter = true;
          }
        }
        
        if (!PtpUtils.isSubscriptionPossible(
        		deviceNode != null && deviceNode.getClockSubdomainName() != null ? deviceNode.getClockSubdomainName().toString() : null,
        		DeviceUtils.getPtpV2ClockDomain(deviceNode.getDevice()), 
        	    mClockSubdomainName != null ? mClockSubdomainName.toString() : null,
        		mPtpV2ClockDomain)) {
          tooltip = "Can't subscribe, mismatching clock subdomains";
          filter = true;
        }

        // Group rows use the group's own compatibility code.
        int match = channelGroupNode.isCompatibleRx(mRouterModel);
        if (match != 0) {
          tooltip = getTooltipForMatch(match);
          filter = true;
        }

        setForeground(filter ? mDisabledForegroundColour : mGroupForegroundColor);

      } else if (value instanceof IAES67FlowNode) {

        IAES67FlowNode flowNode = (IAES67FlowNode) value;
        boolean filter = false;

        if (mDeviceNameFilter != null &&
        	flowNode.getOriginName() != null &&
            flowNode.getOriginName().equals(mDeviceNameFilter)) {
          tooltip = "Can't subscribe to own channels";
          filter = true;
        }

        if (!PtpUtils.isSubscriptionPossible(
        		null, flowNode.getPtpV2ClockDomain(),
                mClockSubdomainName != null ? mClockSubdomainName.toString() : null,
                mPtpV2ClockDomain)) {
        	tooltip = "Can't subscribe, mismatching clock subdomains";
        	filter = true;
        }
                
        int match = flowNode.isCompatibleRx(mRouterModel);
        if (match != 0) {
        	tooltip = getTooltipForMatch(match);    
          filter = true;
        }
          
        if (!mCanSubscribeRtp) {
          tooltip = "Can't subscribe to RTP flows";
          filter = true;
        }
          
        setForeground(filter ? mDisabledForegroundColour : mRtpForegroundColor);

        // Enabled flows get an HTML summary instead: name, session id, source, primary
        // destination, and a secondary destination when there are at least two addresses.
        if (tooltip == null) {
          int numberOfAddresses = flowNode.getDestAddresses().getNumAddresses();
          String html = "<HTML>";
          html = "<B>RTP Flow</B>";
          html += "<BR>";
          html += flowNode.getName();
          html += "<BR>";
          // Masking with Long.MAX_VALUE clears the sign bit, so the id prints as non-negative.
          // Example: -1 becomes 9223372036854775807.
          html += "Session Id: " + Long.toString(flowNode.getFlowId().getSessionId() & Long.MAX_VALUE);
          html += "<BR>";
          html += "Src Address: " + flowNode.getFlowId().getSrcIpAddress().toString();
          html += "<BR>";
          html += "Primary Dest: " + flowNode.getDestAddresses().getAddress(0).toString();
          if (numberOfAddresses > 1) {
            html += "<BR>";
            html += "Secondary Dest: " + flowNode.getDestAddresses().getAddress(1).toString();
          }
          html += "</HTML>";
          tooltip = html;
        }

      } else if (value instanceof IAES67FlowSlotNode) {

          IAES67FlowSlotNode slotNode = (IAES67FlowSlotNode) value;
          INode parentNode = slotNode.getParent();
          
          IAES67FlowNode flowNode = null;
          boolean filter = false;
          if (parentNode instanceof IAES67FlowNode) {
            flowNode = (IAES67FlowNode) parentNode;
          }

          if (mDeviceNameFilter != null &&
              flowNode != null &&
              flowNode.getOriginName() != null &&
              flowNode.getOriginName().equals(mDeviceNameFilter)) {
            tooltip = "Can't subscribe to own channels";
            filter = true;
          }
          
          if (!PtpUtils.isSubscriptionPossible(
        		  null, flowNode.getPtpV2ClockDomain(),
                  mClockSubdomainName != null ? mClockSubdomainName.toString() : null,
                  mPtpV2ClockDomain)) {
        	  tooltip = "Can't subscribe, mismatching clock subdomains";
        	  filter = true;
        	}

          if (!mCanSubscribeRtp) {
            tooltip = "Can't subscribe to RTP flow slots";
            filter = true;
          }
          
          setForeground(filter ? mDisabledForegroundColour : mChannelForegroundColor);
        }

      // Wrapping in HTML lets the line breaks and bold tags render; a null tooltip removes any
      // text left from the previous row rendered with this component.
      if (tooltip != null) {
        setToolTipText("<HTML>" + tooltip + "</HTML>");
      } else {
        setToolTipText(null);
      }

      // Label width = viewport width minus one level of indent, 2 pixels and the tree insets,
      // minus one more indent per depth, so every row ends at the viewport edge. Example: viewport
      // 300, indents 7+11, no insets gives 280; a channel at depth 2 gets 280-36 = 244.
      BasicTreeUI basicTreeUI = (BasicTreeUI) mTree.getUI();
        int totalChildIndent = basicTreeUI.getLeftChildIndent() + basicTreeUI.getRightChildIndent();
        Insets treeInsets = mTree.getInsets();
        int preferredWidth = mScrollPane.getViewport().getWidth() - (totalChildIndent + 2 + treeInsets.left + treeInsets.right);
        TreePath path = tree.getPathForRow(row);
        //The root is not shown, so top-level rows have depth zero
        int depth = path != null ? path.getPathCount() - 2 : 0;
        preferredWidth -= depth*totalChildIndent;
        label.setPreferredSize(new Dimension(preferredWidth, -1));
      label.setBackground(new Color(background.getRGB()));
      label.setOpaque(false); //The background is painted by paintComponent

      label.setText(text);
      label.setIcon(ImageLibrary.getSafeThemedIcon(icon));
      label.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 0));

      return label;
    }

	/**
	 * Returning null stops the default selection fill; selection shows through the background
	 * chosen above.
	 */
	@Override
	public Color getBackgroundSelectionColor() {
		return null;
	}

	/**
	 * Fills a rounded rectangle in the label's background on a copy of the graphics, then lets the
	 * label draw its icon and text on top. The label is not opaque, so super does not paint over
	 * the fill. The copy is disposed so the hint does not leak.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		 
		//Round-rect sizes
		int cornerRadius = 4;
		int x = 0;
		Insets insets = getInsets();
		int y = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
	
		//Draw the round-rect background
		g2d.setColor(getBackground());
		Area area = new Area(new RoundRectangle2D.Double(x, y, width, height, cornerRadius, cornerRadius));
		g2d.fill(area);
		g2d.dispose();
		super.paintComponent(g);
	}
  }

  /**
   * JTree whose selection is read back as model paths in tree order and expanded into
   * subscriptions.
   */
  private class Tree extends JTree implements ISubscriptionsSource {

    private static final long serialVersionUID = 1L;

    /**
     * Orders model paths by tree position. It walks the shared prefix, and at the first differing
     * component compares the child indexes under the shared parent. Paths that differ at the root
     * compare equal, and a prefix sorts before its extensions. Example: [r,d,c3] vs [r,d,c1] gives
     * 3-1 = 2, so c1 comes first.
     */
    private Comparator<TreePath> mComparator = new Comparator<TreePath>() {

		@Override
		public int compare(TreePath o1, TreePath o2) {
			TreePath p1 = o1;
			TreePath p2 = o2;
			Object parent = null;
			int p1index;
			int p2index;
			int i = 0;
			for (i = 0; i < p1.getPathCount() && i < p2.getPathCount(); i++) {
				if (p1.getPathComponent(i) != p2.getPathComponent(i)) {
					if (parent != null) {
						p1index = mModel.getIndexOfChild(parent, p1.getPathComponent(i));
						p2index = mModel.getIndexOfChild(parent, p2.getPathComponent(i));
						return (p1index - p2index);
					} else {
						return 0;
					}
				} else {
					parent = p1.getPathComponent(i);
				}
			}

			if (i == p1.getPathCount() && i == p2.getPathCount()) {
				return 0;
			} else {
				if (i < p1.getPathCount()) {
					return 1;
				} else {
					return -1;
				}
			}
		}

    };
    
    /**
     * Returns the selected paths, converted in place to model paths and sorted, as an Object
     * array, or null when nothing is selected.
     */
    public Object[] getSelectedItems() {
      TreePath[] paths = getSelectionPaths();

      if (paths == null || paths.length == 0) {
        return null;
      }

      // Convert from the view path to the model path.
      for (int i = 0; i < paths.length; i++) {
        paths[i] = mFilteredTreeModel.changeViewPathToModelPath(paths[i]);
      }
      
      // Sort the selection into tree order
      Arrays.sort(paths, mComparator);

      Object[] items = new Object[paths.length];
      System.arraycopy(paths, 0, items, 0, items.length);
      return items;
    }
    
    
    /**
     * Groups subscriptions by media type, creating each list on first use and keeping insertion
     * order.
     */
    private void addMediaSub(Map<Integer, List<ISubscription>> mediaSubs, int mediaType, ISubscription sub) {
      List<ISubscription> list = mediaSubs.get(mediaType);
      if (list == null) {
        list = new ArrayList<ISubscription>();
        mediaSubs.put(mediaType, list);
      }
      list.add(sub);
    }
    

    /**
     * Returns null rather than an empty map when nothing is selected. Each path's last node is
     * expanded: a channel gives one subscription, a group all its channels, a device its direct
     * and grouped channels, a flow all its slots, and a slot one. Flow and slot entries are
     * produced only while RTP subscriptions are allowed.
     */
    public Map<Integer, List<ISubscription>> getSubscriptions() {

      Map<Integer, List<ISubscription>> mediaSubs = new HashMap<>();

      Object[] items = getSelectedItems();
      if (items == null || items.length == 0) {
          return null;
      }
      
      INode aNode;
      Object o;
      IAES67FlowNode flowNode;
      IAES67FlowSlotNode aes67SlotNode;

      for (Object item : items) {
        if (item instanceof FilteredTreeNode) {
          item = ((FilteredTreeNode)item).getUserObject();
        }

        if (item instanceof TreePath) {
          o = ((TreePath) item).getLastPathComponent();

          if (o instanceof ITxChannelNode) {
            ITxChannelNode channelNode = (ITxChannelNode) o;
            aNode = channelNode.getParent();
            if (aNode instanceof IDeviceNode) {
              IDeviceNode deviceNode = (IDeviceNode) aNode;
              // Dante subscriptions are identified by transmit channel name and transmit device
              // name.
              addMediaSub(mediaSubs, channelNode.getMediaType(),
                          new DanteSubscription(channelNode.getName().toString(),
                                                deviceNode.getName().toString()));

            } else if (aNode instanceof ITxChannelGroupNode) {
              ITxChannelGroupNode channelGroupNode = (ITxChannelGroupNode) aNode;
              addMediaSub(mediaSubs, channelNode.getMediaType(),
                          new DanteSubscription(channelNode.getName().toString(),
                                                channelGroupNode.getDeviceName().toString()));
            }

          } else if (o instanceof ITxChannelGroupNode) {
            ITxChannelGroupNode channelGroupNode = (ITxChannelGroupNode) o;
            for (int i = 0; i < channelGroupNode.numChildren(); i++) {
              // The cast assumes each child of a group is a channel node.
              ITxChannelNode channelNode = (ITxChannelNode) channelGroupNode.childAtIndex(i);
              addMediaSub(mediaSubs, channelNode.getMediaType(),
                         new DanteSubscription(channelNode.getName().toString(),
                                               channelGroupNode.getDeviceName().toString()));
            }

          } else if (o instanceof IDeviceNode) {
            IDeviceNode deviceNode = (IDeviceNode) o;
            for (int i = 0; i < deviceNode.numChildren(); i++) {
              aNode = deviceNode.childAtIndex(i);

              if (aNode instanceof ITxChannelNode) {
                ITxChannelNode channelNode = (ITxChannelNode) aNode;
                addMediaSub(mediaSubs, channelNode.getMediaType(),
                		   new DanteSubscription(channelNode.getName().toString(),
                		                         channelNode.getDeviceName().toString()));
              } else if (aNode instanceof ITxChannelGroupNode) {
                ITxChannelGroupNode channelGroupNode = (ITxChannelGroupNode) aNode;
                for (int j = 0; j < channelGroupNode.numChildren(); j++) {
                  ITxChannelNode channelNode = (ITxChannelNode) channelGroupNode.childAtIndex(j);
                  addMediaSub(mediaSubs, channelNode.getMediaType(),
                              new DanteSubscription(channelNode.getName().toString(),
                                                    channelGroupNode.getDeviceName().toString()));

                }
              }
            }
          }
          else if(o instanceof IAES67FlowNode){
        	if(mCanSubscribeRtp){  
        	  // AES67 mode is read from the router model's device, so a router model must have
        	  // been set before RTP items are expanded.
        	  boolean aes67ModeEnabled = DeviceUtils.isAes67ModeEnabled(mRouterModel.getDevice());
        	  flowNode = (IAES67FlowNode)o;
              INode node;
              for(int i=0; i < flowNode.numChildren(); i++){
        	    node = flowNode.childAtIndex(i);
        	    if(node instanceof IAES67FlowSlotNode){
        	    	aes67SlotNode = (IAES67FlowSlotNode)node;
          	        addRtpMediaSub(mediaSubs,aes67ModeEnabled,aes67SlotNode, flowNode);
        	    }
              }
        	}
          }else if(o instanceof IAES67FlowSlotNode){
        	if(mCanSubscribeRtp){  
        	  boolean aes67ModeEnabled = DeviceUtils.isAes67ModeEnabled(mRouterModel.getDevice());
        	  aes67SlotNode = (IAES67FlowSlotNode)o;
      		  aNode = aes67SlotNode.getParent();
      		  if(aNode instanceof IAES67FlowNode){
      		    flowNode = (IAES67FlowNode)aNode;
      	        addRtpMediaSub(mediaSubs,aes67ModeEnabled,aes67SlotNode, flowNode);
      		  }
        	}
          }
        }
      }
      
      return mediaSubs;
    }

	/**
	 * In AES67 mode only the flow's first destination address is used; otherwise all of its
	 * destination addresses are used. The entry is keyed by the flow's media type, not the slot's.
	 */
	private void addRtpMediaSub(Map<Integer, List<ISubscription>> mediaSubs, boolean aes67ModeEnabled, IAES67FlowSlotNode aes67SlotNode, IAES67FlowNode flowNode) {
		IRtpDestinationAddresses sdpAddrs = null;
		if(aes67ModeEnabled){
			IpSocketAddress[] sockAddrs = new IpSocketAddress[1]; 
			sockAddrs[0] = flowNode.getDestAddresses().getAddress(0);
		    sdpAddrs = new RtpDestinationAddresses(sockAddrs);
		}else{
			sdpAddrs = flowNode.getDestAddresses();
		}
		addMediaSub(mediaSubs, flowNode.getMediaType(),
                new RtpSubscription(aes67SlotNode.getSlotId(), flowNode.getFlowId(), sdpAddrs));
	}
  }

  /**
   * Logical AND of its filters, stopping at the first one that fails; an empty list matches every
   * path.
   */
  public class CompoundTreeFilter extends ArrayList<TreeFilter> implements TreeFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean matches(TreePath path) {
      for(TreeFilter item : this) {
        if (!item.matches(path)) {
          return false;
        }
      }
      return true;
    }
  }
  
  /**
   * Labels the non-zero compatibility codes 1 to 4; any other value gets the unknown-reason text.
   */
  public String getTooltipForMatch(int match){
	  if(match == 1) {
          return "Can't subscribe: sample rates don't match";
      }else if(match == 2){
          return "Can't subscribe: no matching encodings"; 
      }else if(match == 3){
    	  return "Can't subscribe: no matching media channels";
      }else if(match == 4){
    	  return "Can't subscribe: no channels with compatible formats";
      }else{
    	  return "Can't subscribe: unknown reason";
      }
  }

  /**
   * Keeps the bundle and sets the search field's placeholder text from it.
   */
  @Override
  public void localise(ResourceBundle bundle) {
      mBundle = bundle;
      mFilter.setWatermarkText(ResourceBundleUtils.getString(mBundle,
              "device.main.availableChannels.pane.input.filter.watermark.placeholder.title"));
  }
  
  @Override
  public void updateThemeDesign() {
	updateColours();  
  }
  
  /**
   * Reloads every row colour from UIManager keys. The tree background change is deferred to the
   * event thread.
   */
  private void updateColours(){
	mGroupForegroundColor = UIManager.getColor("AvailableChannels.deviceColor");
	mChannelForegroundColor = UIManager.getColor("AvailableChannels.channelColor");
    mVirtualForegroundColour = UIManager.getColor("AvailableChannels.virtualColor");
    mRtpForegroundColor = UIManager.getColor("AvailableChannels.rtpColor");
    
	mDisabledForegroundColour =  UIManager.getColor("AvailableChannels.disabledColor");
    mGroupBackgroundColour = UIManager.getColor("AvailableChannels.elementBackgroundColor");
    mSubelementBackgroundColour = UIManager.getColor("AvailableChannels.subelementBackgroundColor");
    mHoverBackgroundColor = UIManager.getColor("AvailableChannels.hoverBackgroundColor");
    mSelectedBackgroundColor = UIManager.getColor("AvailableChannels.selectedBackground");
	SwingUtilities.invokeLater(() -> mTree.setBackground(UIManager.getColor("TitlePane.background")));
  }
	
}

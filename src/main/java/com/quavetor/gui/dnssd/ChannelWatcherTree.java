package com.quavetor.gui.dnssd;

import com.quavetor.dante.AvailableFormats;
import com.quavetor.dante.IDiscoverer;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dnd.ISubscriptionsSource;
import com.quavetor.gui.dnd.SubscriptionsTransferHandler;
import com.quavetor.gui.dnssd.ChannelWatcherTreeModel.Channel;
import com.quavetor.gui.dnssd.ChannelWatcherTreeModel.Label;
import com.quavetor.gui.dnssd.ChannelWatcherTreeModel.Router;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.Subscription;
import com.quavetor.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Panel showing a tree of dnssd advertised channels.
 */
public class ChannelWatcherTree extends JPanel implements ISubscriptionsSource
{
  
  /*******************************************************
   * /////////////////////////////////////////////////////
   * // Inner Classes  //
   * /////////////////////////////////////////////////////
   * 
   ********************************************************/
  
  /**
   * Extends a default tree selection model to add a single router filter.
   *
   */
  class SingleRouterTreeSelectionModel extends DefaultTreeSelectionModel
  {
    
    /**
     * The current selected router
     */
    private Router mSelectedRouter;

    /**
     * Filter paths based on whether they meet several filtering criteria.  
     * 
     * @param paths paths to check
     * @param allowSet allow the selected router to be set to a different value.  Usually used when select a set of 
     *                 paths versus adding to the set.
     * @return the filtered list of paths (possibly null)
     * 
     */
    private TreePath[] filter(TreePath[] paths, boolean allowSet)
    {
      // Keeps only paths that end in a Channel directly under a Router that is not the filtered
      // device, all from one router. Label paths are always dropped. With allowSet, the first
      // qualifying path picks the router. For example, with paths [A/ch1, B/ch2, A/ch3], A/ch1 and
      // A/ch3 are kept.
      ArrayList all = new ArrayList();
      for (int i = 0; i < paths.length; i++)
      {
        Object[] path = paths[i].getPath();
        if (path.length >= 2 && path[path.length - 1] instanceof Channel && path[path.length - 2] instanceof Router)
        {
          Router r = (Router)path[path.length - 2];
          // Channels of the device named by mFilterName can never be selected.
          if (mFilterName == null || !mFilterName.equals(r.getName()))
          {
            if (mSelectedRouter == null || allowSet)
            {
              mSelectedRouter = (Router)path[path.length - 2];
              all.add(paths[i]);
              // Only the first qualifying path may change the router; the rest must match it.
              allowSet = false;
              continue;
            }
            else if (mSelectedRouter == path[path.length - 2])
            {
              all.add(paths[i]);
              continue;
            }
          }
        }
      }
      if (all.size() == paths.length)
      {
        // Nothing was dropped. An empty input array also ends here and is returned as is, not as
        // null.
        return paths;
      }
      else if (all.size() == 0)
      {
        // Null makes super.setSelectionPaths clear the selection and super.addSelectionPaths do
        // nothing.
        return null;
      }
      return (TreePath[])all.toArray(new TreePath[all.size()]);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.tree.DefaultTreeSelectionModel#addSelectionPaths(javax.swing.tree.TreePath[])
     */
    public void addSelectionPaths(TreePath[] paths)
    {
      // Adding keeps the current router unless none is chosen yet.
      paths = filter(paths, false);
      super.addSelectionPaths(paths);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.tree.DefaultTreeSelectionModel#setSelectionPaths(javax.swing.tree.TreePath[])
     */
    public void setSelectionPaths(TreePath[] paths)
    {
      // Replacing the selection lets the first qualifying path choose a new router.
      paths = filter(paths, true);
      super.setSelectionPaths(paths);
      // An empty selection leaves no router chosen.
      if (super.getSelectionCount() == 0)
      {
        mSelectedRouter = null;
      }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.tree.DefaultTreeSelectionModel#clearSelection()
     */
    public void clearSelection()
    {
      super.clearSelection();
      // Forget the router so the next selection may come from any router.
      mSelectedRouter = null;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.tree.DefaultTreeSelectionModel#removeSelectionPaths(javax.swing.tree.TreePath[])
     */
    public void removeSelectionPaths(TreePath[] paths)
    {
      super.removeSelectionPaths(paths);
      // Once the selection is empty, any router may be chosen again.
      if (super.getSelectionCount() == 0)
      {
        mSelectedRouter = null;
      }
    }
    
  }
  
  /**
   * Extends a default tree cell renderer for specific enabling filtering.
   * 
   */
  class FilterTreeCellRenderer extends DefaultTreeCellRenderer
  {
    /**
     * Construct a default ChannelTree cell renderer without icon images
     * 
     */
    public FilterTreeCellRenderer()
    {
      super();
      setOpenIcon(null);
      setClosedIcon(null);
      setLeafIcon(null);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object,
     * boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row,
        boolean hasFocus)
    {
      String tooltip = null;
      Component comp = super.getTreeCellRendererComponent(tree, value, sel,
          expanded, leaf, row, hasFocus);
      if (value instanceof Router)
      {
        Router router = (Router)value;
        // One renderer component is reused for every cell, so each branch must set font and
        // foreground itself, or the previous cell's style carries over.
        comp.setFont(getFont().deriveFont(Font.BOLD));
        boolean filter = false;
        if (mFilterName != null && router.getName().equals(mFilterName))
        {
          tooltip = "Can't subscribe to own channels";
          filter = true;
        }
        // Checked after the name test, so the format tooltip wins when both apply.
        if (mFilterFormats != null
            && !router.matches(mFilterFormats))
        {
          tooltip = "Can't subscribe: no channels with matching formats";
          filter = true;
        }
        // Greying is display only; the selection model drops paths by device name, not by format.
        setForeground(filter ? Color.GRAY : Color.BLACK);
      }
      else if (value instanceof Channel)
      {
        Channel channel = (Channel)value;
        comp.setFont(getFont().deriveFont(Font.PLAIN));
        boolean filter = false;
        if (mFilterName != null && channel.matches(mFilterName))
        {
          tooltip = "Can't subscribe to own channels";
          filter = true;
        }
        if (mFilterFormats != null)
        {
          // Per the tooltips, 1 means a sample-rate mismatch and 2 means no matching encoding; any
          // other value leaves the node black.
          int match = channel.matches(mFilterFormats);
          if (match == 1)
          {
            tooltip = "Can't subscribe: sample rates don't match";
            filter = true;
          }
          else if (match == 2)
          {
            tooltip = "Can't subscribe: no matching encodings";
            filter = true;
          }
        }
        setForeground(filter ? Color.GRAY : Color.BLACK);
      }
      else if (value instanceof Label)
      {
        Label label = (Label)value;
        comp.setFont(getFont().deriveFont(Font.PLAIN));
        boolean filter = false;
        if (mFilterName != null && label.matches(mFilterName))
        {
          tooltip = "Can't subscribe to own channels";
          filter = true;
        }
        if (mFilterFormats != null)
        {
          int match = label.matches(mFilterFormats);
          if (match == 1)
          {
            tooltip = "Can't subscribe: sample rates don't match";
            filter = true;
          }
          else if (match == 2)
          {
            tooltip = "Can't subscribe: no matching encodings";
            filter = true;
          }
        }
        setForeground(filter ? Color.GRAY : Color.BLACK);
      }
      if (tooltip != null)
      {
        setToolTipText("<HTML>" + tooltip + "</HTML>");
      }
      else
      {
        // Cleared for the same reason: otherwise the reused renderer keeps the previous cell's
        // tooltip.
        setToolTipText(null);
      }
      return comp;
    }
  }
  
  /**
   * Channel tree that implements getSubscription function for the ISubscriptionsSource.
   * 
   */
  class ChannelTree extends JTree implements ISubscriptionsSource, Comparator
  {

    /*
     * (non-Javadoc)
     * @see com.quavetor.gui.dnd.ISubscriptionsSource#getSelectedItems()
     */
    public Object[] getSelectedItems()
    {
      // Returns null, not an empty array, when nothing is selected.
      TreePath[] paths = getSelectionPaths();
      if (paths == null || paths.length == 0)
      {
        return null;
      }
      // Sorted into on-screen tree order, so dropped subscriptions follow the displayed order.
      Arrays.sort(paths, this);
      Object[] items = new Object[paths.length];
      // The items stay TreePaths, which getSubscription expects.
      System.arraycopy(paths, 0, items, 0, items.length);
      return items;
    }
    
    
    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2)
    {
      // Walks the shared prefix. At the first different node, it orders by child index under the
      // common parent; [root, A, ch1] against [root, A, ch3] gives 0 - 2 = -2. A difference at the
      // root gives 0, and a path that is a prefix of the other sorts first.
      TreePath p1 = (TreePath)o1;
      TreePath p2 = (TreePath)o2;
      Object parent = null;
      int i = 0;
      while (i < p1.getPathCount() && i < p2.getPathCount())
      {
        if (p1.getPathComponent(i) != p2.getPathComponent(i))
        {
          if (parent != null)
          {
            int p1index = getModel().getIndexOfChild(parent, p1.getPathComponent(i));
            int p2index = getModel().getIndexOfChild(parent, p2.getPathComponent(i));
            return p1index - p2index;
          }
          else
          {
            return 0;
          }
        }
        parent = p1.getPathComponent(i);
        ++i;
      }
      if (i == p1.getPathCount() && i == p2.getPathCount())
      {
        return 0;
      }
      else if (i < p1.getPathCount())
      {
        return 1;
      }
      else
      {
        return -1;
      }
    }


    /**
     * Get the subscription information from an item in the ChannelTree.  For channels and labels this is
     * built from the channel and device name; for other objects, null is returned.
     * NOTE: uses the last component of a TreePath as the item of interest
     * @param item the item 
     * @return the subscription information
     * 
     * @see com.quavetor.gui.dnd.ISubscriptionsSource#getSubscription(java.lang.Object)
     */
    public Subscription getSubscription(Object item)
    {
      // Router paths and non-TreePath items give null.
      if (item instanceof TreePath)
      {
        Object o = ((TreePath)item).getLastPathComponent();
        if (o instanceof Channel)
        {
          Channel channel = (Channel)o;
          return new Subscription(channel.getChannelName(), channel.getDeviceName());
        }
        else if (o instanceof Label)
        {
          Label label = (Label)o;
          return new Subscription(label.getChannelName(), label.getDeviceName());
        }
      }
      return null;
    }

    /**
     * The subscriptions of the selected channels and labels, all under the audio media type (3);
     * null when nothing is selected.
     *
     * @see com.quavetor.gui.dnd.ISubscriptionsSource#getSubscriptions()
     */
    public Map<Integer, List<ISubscription>> getSubscriptions()
    {
      Object[] items = getSelectedItems();
      if (items == null)
      {
        return null;
      }
      List<ISubscription> subs = new ArrayList<ISubscription>();
      for (int i = 0; i < items.length; i++)
      {
        Subscription s = getSubscription(items[i]);
        if (s != null)
        {
          subs.add(new DanteSubscription(s.getChannel(), s.getDevice()));
        }
      }
      Map<Integer, List<ISubscription>> mediaSubs = new HashMap<Integer, List<ISubscription>>();
      mediaSubs.put(3, subs);
      return mediaSubs;
    }
    
  }
  
  /*******************************************************
   * /////////////////////////////////////////////////////
   * // Member data //
   * /////////////////////////////////////////////////////
   * 
   ********************************************************/
  
  private ChannelWatcherTreeModel mModel;
  private ChannelTree mTree;
  private String mFilterName;
  private AvailableFormats mFilterFormats;
  
  /*******************************************************
   * /////////////////////////////////////////////////////
   * // Constructors //
   * /////////////////////////////////////////////////////
   * 
   ********************************************************/

  /**
   * Constructs a new channel tree object
   * 
   * @param app the application supplying the optional debug log for transfer error messages (may be null)
   */
  public ChannelWatcherTree(ISwingApplication app)
  {
    mModel = new ChannelWatcherTreeModel();
    mTree = new ChannelTree();
    mTree.setModel(mModel);
    // Must replace the default model so selection is limited to one router's channels.
    mTree.setSelectionModel(new SingleRouterTreeSelectionModel());
    mTree.setShowsRootHandles(true);
    // The root is hidden, so root handles are needed to expand the top-level routers.
    mTree.setRootVisible(false);
    mTree.setDragEnabled(true);
    // With no app, the transfer handler gets a null log.
    Log log = app != null ? app.getDebugLog() : null;
    mTree.setTransferHandler(new SubscriptionsTransferHandler(log));
    mTree.setCellRenderer(new FilterTreeCellRenderer());
    setLayout(new BorderLayout());
    add(new JScrollPane(mTree), BorderLayout.CENTER);
    // JTree shows the renderer's tooltips only once it is registered with the ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(mTree);
  }
  
  /*******************************************************
   * /////////////////////////////////////////////////////
   * // Class methods //
   * /////////////////////////////////////////////////////
   * 
   ********************************************************/
  
  /**
   * Set the discoverer that contains the information for the tree.
   * 
   * @param discoverer Channel discoverer object
   * 
   */
  public void setDiscoverer(IDiscoverer discoverer)
  {
    mModel.setDiscoverer(discoverer);
  }
  
  /**
   * A null deviceName or null availableFormats turns off that filter.
   */
  public void setFilter(String deviceName, AvailableFormats availableFormats)
  {
    mFilterName = deviceName;
    mFilterFormats = availableFormats;
    // Clears any selection made under the old filter.
    mTree.clearSelection();
    // The renderer reads the filter fields at paint time, so a repaint updates the greying.
    mTree.repaint();
  }
    
  /*
   * (non-Javadoc)
   * @see com.quavetor.gui.dnd.ISubscriptionsSource#getSelectedItems()
   */
  public Object[] getSelectedItems()
  {
    return mTree.getSelectedItems();
  }
  
  /*
   * (non-Javadoc)
   * @see com.quavetor.gui.dnd.ISubscriptionsSource#getSubscription(java.lang.Object)
   */
  public Subscription getSubscription(Object item)
  {
    return mTree.getSubscription(item);
  }

  /*
   * (non-Javadoc)
   * @see com.quavetor.gui.dnd.ISubscriptionsSource#getSubscriptions()
   */
  public Map<Integer, List<ISubscription>> getSubscriptions()
  {
    return mTree.getSubscriptions();
  }
  
}

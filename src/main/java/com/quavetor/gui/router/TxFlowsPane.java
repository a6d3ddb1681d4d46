/*
 * Lists a device's manual multicast transmit flows and lets the user delete the selected ones.
 * setRouterModel attaches this pane as an observer of a router model; its updates rebuild
 * TxFlowsListModel from every media model, and ListLikePanel draws each flow through
 * TxFlowPanelProvider as a TxFlowPane whose SDP click opens a ViewCopySdpDialog. The delete button
 * and the Delete and Backspace keys both reach doDelete, which rechecks permissions, warns about
 * receivers subscribed to the chosen flows, and asks the router controller to remove them. List
 * changes, selection changes, lock changes and domain changes all re-run updateButton so the
 * button follows canDelete.
 */
package com.quavetor.gui.router;

import com.quavetor.analytics.IAnalyticsReporter;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.awt.WrapLayout;
import com.quavetor.gui.components.ListLikePanel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.IFlowConnection;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterController;
import com.quavetor.router.MediaId;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TxFlowsPane extends JComponent implements IObserver, ActionListener, ILocalisable, ThemeDesignUpdater
{
  private static final long serialVersionUID = 1L;
  
  private static final String ACTION_DELETE  = "Delete";
  
  private static final boolean DEBUG = false;
  
  private ControllerApplication mApplication;
  private Map<Integer, ThemedImage> mMediaIcons;
  private IFlowConnections mFlowConnections;
  private IRouterController mRouterController;
  private IRouterModel mRouterModel;
  private TxFlowsListModel mListModel;
  private ListLikePanel<ITxFlow> mListPanel;
  private TxFlowPanelProvider mPanelProvider;
  private JButton mDeleteButton;
  private JButton mAddButton;
  /**
   * Set by setLockStatus. While true, canDelete refuses deletion.
   */
  private boolean mIsLocked;
  private IDanteDomainHandler mDomainHandler;
  /**
   * Assigned only in localise. Rows created by the panel provider take the value current at their
   * creation, and localise later pushes new bundles to the existing rows.
   */
  private ResourceBundle mBundle;
  private JComponent mButtons;
  
  /**
   * Keeps a single list instance and changes it in place, so the list panel receives precise
   * removed, changed and added events instead of a full reset.
   */
  private class TxFlowsListModel extends AbstractListModel<ITxFlow>
  {
    private static final long serialVersionUID = 1L;
    
    private ArrayList<ITxFlow> mFlows = new ArrayList<ITxFlow>();

    public TxFlowsListModel()
    {}
    
    @Override
    public ITxFlow getElementAt(int index) 
    {
      return mFlows.get(index);
    }
    
    @Override
    public int getSize() 
    {
      return mFlows.size();
    }
    
    /**
     * Updates the list model to use the current router model.
     */
    protected void update()
    {
      ArrayList<ITxFlow> newFlows = new ArrayList<ITxFlow>();
      
      // With no router model, newFlows stays empty and the whole list is cleared.
      if ( mRouterModel != null )
      {
        for ( IRouterMediaModel mediaModel : mRouterModel.getMediaModels() )
        {
          for ( int i = 0; i < mediaModel.numActiveTxFlows(); i++ )
          {
            ITxFlow txFlow = mediaModel.activeTxFlowAtIndex(i);
            // Only flows that are both manual and multicast are listed. Other active flows are
            // skipped.
            if (txFlow.isManual() && txFlow.isMulticast())
            {
              newFlows.add(txFlow);
            }
          }
        }
      }
      
      updateForFlowList(newFlows);
    }

    /**
     * Updates the list model to a new provided list of flows
     * 
     * @param newFlows
     */
    public void updateForFlowList(List<ITxFlow> newFlows) 
    {
      updateListWithSmartDiff(mFlows, newFlows);
      // Every list change re-evaluates the delete button, because canDelete depends on the current
      // selection.
      updateButton();
    }
    
    /**
     * Updates 'oldFlows' to contain the same flows as 'newFlows', but keeping the original list instance.
     */
    private void updateListWithSmartDiff(List<ITxFlow> oldFlows, List<ITxFlow> newFlows)
    {
      // Example: old size 5, new size 3 removes indices 4 and 3 and fires a removal for 3..4, then
      // overwrites 0..2 and fires a change for 0..2. Old size 2, new size 4 overwrites 0..1, then
      // appends and fires an addition for 2..3.
      int oldSize = oldFlows.size();
      int newSize = newFlows.size();
      
      // Remove flows that are no longer used
      if (newSize < oldSize)
      {
        // Removing from the end keeps the indices still to be removed valid.
        for (int i = oldSize - 1; i >= newSize; i --)
          oldFlows.remove(i);
        
        super.fireIntervalRemoved(this, newSize, oldSize - 1);
      }
      
      // Update flows in place for all indices up to the new size
      int minSize = Math.min(oldSize, newSize);
      // This is skipped when either list is empty, so no event is fired with an end index of -1.
      // Every overlapping index is reported as changed, even if it holds the same flow, so each
      // row redraws from the fresh flow object.
      if (minSize > 0)
      {
        for (int i = 0; i < minSize; i ++)
          oldFlows.set(i, newFlows.get(i));
      
        super.fireContentsChanged(this, 0, minSize - 1);
      }
      
      // Add any new flows to the end of the list
      if (newSize > oldSize)
      {
        for (int i = oldSize; i < newSize; i++)
          oldFlows.add(newFlows.get(i));
        
        super.fireIntervalAdded(this, oldSize, newSize - 1);
      }
      
    }
  }
  
  private class TxFlowPanelProvider implements ListLikePanel.PanelProvider<ITxFlow>
  {
    @Override
    public JPanel createPanel() 
    {
      // Every row shares the media icon map. Its SDP action records an analytics event when a
      // reporter exists, then opens the SDP dialog for that row's text.
      return new TxFlowPane(mMediaIcons, (e, sdpText) -> {
        IAnalyticsReporter analyticsRepoter = mApplication != null ? mApplication.getAnalyticsReporter() : null;
        if (analyticsRepoter != null) {
          analyticsRepoter.submitAction("VIEW_FLOW_SDP", e.getSource(), 
            JsonUtil.toJson(Collections.emptyMap()));
        }
        showSdpDialog(sdpText);
      }, mBundle);
    }

    @Override
    public void updatePanel(JPanel panel, ITxFlow flow, int index) 
    {
      // Panels of any other type are left untouched.
      if ( panel instanceof TxFlowPane ) 
      {
        TxFlowPane flowPane = (TxFlowPane) panel;
        flowPane.update(flow);
      }
    }
    
  }
  
  /**
   * Selection changes only affect whether deletion is allowed, so this listener just refreshes the
   * button.
   */
  private class TxFlowsListSelectionListener implements ListSelectionListener
  {
    @Override
    public void valueChanged(ListSelectionEvent e) 
    {
      updateButton();
    }
  }
  
  public TxFlowsPane(ControllerApplication application, IRouterController routerController, Map<Integer, ThemedImage> mediaIcons,
    IFlowConnections flowConnections, IDanteDomainHandler domainHandler, Action multicastAction)
  {
    mApplication = application;
    mRouterController = routerController;
    mMediaIcons = mediaIcons;
    mFlowConnections = flowConnections;
    mDomainHandler = domainHandler;

    // Registers this pane for theme changes, which later arrive at updateThemeDesign.
    ThemeObserver.attach(this);
    
    mListModel = new TxFlowsListModel();
    mPanelProvider = new TxFlowPanelProvider();

    mListPanel = new ListLikePanel<ITxFlow>(mListModel, mPanelProvider);
    mListPanel.addListSelectionListener(new TxFlowsListSelectionListener());
    mListPanel.setOpaque(false);
    
    // WHEN_IN_FOCUSED_WINDOW makes both keys fire DeleteAction from any focused component in the
    // window, so doDelete repeats the canDelete check instead of relying on the button being
    // enabled.
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), ACTION_DELETE);
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_DELETE);
    getActionMap().put(ACTION_DELETE, new DeleteAction());
    setFocusable(true);

    mDeleteButton = new JButton();
    mDeleteButton.setActionCommand(ACTION_DELETE);
    mDeleteButton.addActionListener(this);
    // Starts disabled; updateButton enables it once a permitted selection exists.
    mDeleteButton.setEnabled(false);

    // The button takes its text and enabled state from multicastAction. Its icon is cleared, and
    // the listener clears it again whenever a non-null icon is set later, so the button stays
    // text-only.
    mAddButton = new JButton(multicastAction);
    mAddButton.setIcon(null);
    mAddButton.addPropertyChangeListener("icon", evt -> {
      if (evt.getNewValue() != null)
        mAddButton.setIcon(null);
    });
    
    mButtons = new JPanel(new WrapLayout());
    mButtons.setBorder(new EmptyBorder(0, -4, 40, 0));
    mButtons.add(mAddButton);
    mButtons.add(Box.createHorizontalStrut(8));
    mButtons.add(mDeleteButton);
    mButtons.setOpaque(false);

    setLayout(new BorderLayout());
    
    JScrollPane scrollPane = mListPanel.getScrollPane();
    scrollPane.setBorder(new EmptyBorder(0, 9, 0, 15));	//add spacing for focus border & scrollbar
    JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
    // Scroll speed follows the look-and-feel default unit increment.
    verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
    add(mListPanel, BorderLayout.CENTER);
    add(mButtons, BorderLayout.SOUTH);
    
    // Request focus to the TxFlow pane if there's a click on any of the flow panes
    // so that a focus may be assigned easily to the JList via our own custom keyboard actions
    MouseAdapter mouseListener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        requestFocusInWindow();
      }
    };
    // The same listener goes on the list panel, its scroll pane and the viewport, because a mouse
    // press is delivered only to the component under the pointer.
    mListPanel.addMouseListener(mouseListener);
    JScrollPane scrollPane2 = mListPanel.getScrollPane();
    scrollPane2.addMouseListener(mouseListener);
    scrollPane2.getViewport().addMouseListener(mouseListener);
  }
  
  /**
   * The analytics reporter passed in is null when no application was supplied.
   */
  private void showSdpDialog(String sdpText) {
    ViewCopySdpDialog dialog = new ViewCopySdpDialog(this,
      mApplication != null ? mApplication.getAnalyticsReporter() : null, sdpText, mBundle);
    dialog.setVisible(true);
  }
  
  /**
   * Sets a new router model for this status pane
   */
  public void setRouterModel(IRouterModel routerModel)
  {
    // Setting the same model again does nothing, which avoids registering the observer twice.
    if ( routerModel == mRouterModel )
    {
      return;
    }
    
    if ( mRouterModel != null )
    {
      mRouterModel.removeObserver(this);
    }
    
    mRouterModel = routerModel;

    if (mRouterModel != null)
    {
      mRouterModel.addObserver(this);
    }
    
    // Emptying the list first fires a removal of every old row, so the previous device's flows are
    // never reported as changed rows of the new device before the rebuild.
    mListModel.updateForFlowList(Collections.emptyList());
    mListModel.update();
  }
  
  @Override
  public void update(IObservable o, Object arg)
  {
    // Expects every notification argument to be an IFeatureModel.IUpdate; any other type makes the
    // cast throw ClassCastException.
    IFeatureModel.IUpdate update = (IFeatureModel.IUpdate)arg;
    
    if ( update.getType() == "reset" )
    {
      mListModel.update();
    }
    else if ( update.getType() == "component" )
    {
      // Component 3 holds the TX flows
      if ( update.getComponent() == 3 )
      {
        mListModel.update();
      }
    }
  }
  
  /**
   * All four conditions must hold: the router model sets capability flag 1, the pane is unlocked,
   * the active domain allows configuring TX flows, and at least one row is selected.
   * mDomainHandler must be non-null.
   */
  private Boolean canDelete()
  {
    boolean canEditStatic = mRouterModel != null && mRouterModel.getCapabilityFlag(1);
    boolean canConfigInDomain = mDomainHandler.getActiveDomainCapabilities().canConfigTxFlow();
    return ( canEditStatic && !mIsLocked && canConfigInDomain && (mListPanel.getSelectedIndices().length > 0) );
  }
  
  /**
   * Updates the delete button state and tooltip
   */
  private void updateButton()
  {
    mDeleteButton.setEnabled( canDelete() );
    
    // The tooltip explains the disabled state only when the domain forbids configuration;
    // otherwise it is removed.
    boolean canConfigInDomain = mDomainHandler.getActiveDomainCapabilities().canConfigTxFlow();
    
    if (canConfigInDomain)
    {
      mDeleteButton.setToolTipText(null);
    }
    else
    {
      mDeleteButton.setToolTipText(
        ResourceBundleUtils.getString(mBundle, "device.main.txFlows.pane.action.delete.label.description"));
    }
  }
  
  /**
   * Deletes all currently selected manual multicast flows
   * 
   * @param e the ActionEvent that caused this deletion
   */
  private void doDelete(ActionEvent e)
  {
    // Keyboard deletion can arrive while the button is disabled, so the guards are repeated here.
    if ( mRouterModel == null )
    {
      return;
    }
    
    if (!canDelete())
    {
      return;
    }
    
    int[] selectedIndices = mListPanel.getSelectedIndices();
    
    if ( selectedIndices.length == 0 )
    {
      return;
    }
    
    /*
     * Collect selected flows and their connections
     */
    List<ITxFlow> selectedFlows = new ArrayList<>();
    List<IMediaId> flowsToDelete = new ArrayList<>();
    
    for ( int index : selectedIndices ) 
    {
      // Indices outside the current model are ignored instead of throwing.
      if ( index >= 0 && index < mListModel.getSize() )
      {
        ITxFlow txFlow = mListModel.getElementAt(index);
        if ( txFlow != null )
        {
          selectedFlows.add(txFlow);
          // The controller identifies each flow by its media type and flow id.
          flowsToDelete.add(new MediaId(txFlow.getMediaType(), txFlow.getId()));
        }
      }
    }
    
    if ( selectedFlows.isEmpty() )
    {
      return;
    }
    
    // Gather all receiver connections for affected flows
    List<IFlowConnection> allConnections = new ArrayList<>();
    // If any selected flow is RTP audio, the glitch warnings below are left out for the whole
    // deletion.
    boolean hasRtpAudio = false;
    for ( ITxFlow txFlow : selectedFlows )
    {
      if ( txFlow.isRtpAudio() )
      {
        hasRtpAudio = true;
      }
      
      // Connections from all selected flows go into one list, so a receiver subscribed to two of
      // them is counted twice here. The device-name set below removes such repeats.
      IFlowConnection[] flowConnections = mFlowConnections.getFlowConnections(txFlow);
      
      if ( flowConnections != null )
      {
        allConnections.addAll(Arrays.asList(flowConnections));
      }
    }
    
    /*
     * Build warning popup message
     */
    String html = null;
    
    // When no receiver is connected, html stays null, no confirmation is shown, and deletion
    // proceeds at once.
    if ( !allConnections.isEmpty() )
    {
      // Check if we're deleting multiple flows
      if ( selectedFlows.size() > 1 )
      {
        // Get label for multiple flows
        String multipleFlowsLabel = ResourceBundleUtils.getString(mBundle, 
            "device.main.txFlows.delete.multiple.flows.label", "Deleting " + selectedFlows.size() + " flows");
        html = "<TR><TD>" + multipleFlowsLabel + "</TR></TD>";
      }
      
      // Example: two non-RTP flows with three connections from devices A, A and B produce the
      // flow-count line, the multiple-receivers line, the glitch line, the affected-receivers
      // heading, then A and B once each, and finally the continue question.
      if (allConnections.size() > 1)
      {
        html = (html != null ? html : "");
        
        // Multiple receivers warning
        String multiple = ResourceBundleUtils.getString(mBundle, "device.main.txFlows.delete.multiple.label");
        html += "<TR><TD>" + multiple + "</TR></TD>";
        
        // Glitch warning unless an RTP audio flow is involved
        if (!hasRtpAudio)
        {
          String glitch = ResourceBundleUtils.getString(mBundle, "device.main.txFlows.delete.glitchesNetworkOverload.label");
          html += "<TR><TD>" + glitch + "</TR></TD>";
        }
        
        // List of affected receivers
        html += "<TR><TD>" + ResourceBundleUtils.getString(mBundle, "device.main.txFlows.delete.affectReceivers.label") + ":</TR></TD>";
        
        // Collect unique receiver device names
        Set<String> receiverDevices = new HashSet<>();
        
        for ( IFlowConnection connection : allConnections )
        {
          IRxFlow rxFlow = connection.getRxFlow();
          receiverDevices.add(rxFlow.getDeviceName());          
        }
        
        // The names come from a HashSet, so their display order is not defined.
        for (String deviceName : receiverDevices)
        {
          html += "<TR><TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<B>" + deviceName + "</B></TR></TD>";
        }
      }
      else if (allConnections.size() == 1)
      {
        // Single receiver case
        IRxFlow rxFlow = allConnections.get(0).getRxFlow();
        
        html = (html != null ? html : "");
        String warning = "<B>" + rxFlow.getDeviceName() + "</B> " + 
            ResourceBundleUtils.getString(mBundle, "device.main.txFlows.delete.receiving.label") + ".";
        html += "<TR><TD>" + warning + "</TR></TD>";
        
        // Glitch warning unless an RTP audio flow is involved
        if (!hasRtpAudio)
        {
          String glitch = ResourceBundleUtils.getString(mBundle, "device.main.txFlows.delete.glitches.label");
          html += "<TR><TD>" + glitch + "</TR></TD>";
        }
      }
      
      // Continue deletion question
      html += "<TR><TD>" + ResourceBundleUtils.getString(mBundle, "device.main.txFlows.delete.continue.label") + "</TR></TD>";
    }
    
    // Show warning popup if we have a message
    if ( html != null )
    {
      // The accumulated rows are wrapped into one HTML table for the dialog.
      html = "<HTML><TABLE>" + html + "</TABLE></HTML>";
        
      ControllerApplication application = mApplication;

      // Declining the dialog returns without deleting anything.
      if (!application.getDialogs().queryYesNo(this,
        ResourceBundleUtils.getString(mBundle, "device.main.txFlows.delete.warning.popup.title", "Warning"),
        html))
      {
        return;
      }
    }
    
    // Deletes every collected flow in one call, addressed by the device's name.
    mRouterController.deleteTxFlows(mRouterModel.getDevice().getName(), flowsToDelete);
    
    if (mApplication instanceof ControllerApplication) {
      ControllerApplication app = mApplication;
      // Only the count of deleted flows is reported, not their ids.
      app.getAnalyticsReporter()
        .submitAction("TX_FLOWS_DELETED", e.getSource(),
            JsonUtil.toJson(Map.of("numFlowsDeleted", JsonUtil.toJson(flowsToDelete.size()))));
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent ae)
  {
    // Only the delete button's events lead to deletion; other sources are ignored.
    if ( ae.getSource() == mDeleteButton ) 
    {
      doDelete(ae);
    }
  }
  
  /**
   * Bound to the Delete and Backspace keys in the constructor, so both keys follow the same path
   * as the button.
   */
  private class DeleteAction extends AbstractAction 
  {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
      doDelete(ae);
    }
  }
  
  public void setLockStatus(boolean isLocked)
  {
    mIsLocked = isLocked;
    // Locking or unlocking takes effect on the button immediately.
    updateButton();
  }
  
  public void onDomainUpdate()
  {
    updateButton();
  }

  @Override
  public void localise(ResourceBundle bundle) 
  {
    // Button texts come from the new bundle, which is stored before the rows and tooltip are
    // refreshed.
    mDeleteButton.setText(ResourceBundleUtils.getString(bundle, "device.main.txFlows.pane.action.delete.label.title"));
    mAddButton.setText(ResourceBundleUtils.getString(bundle, "device.main.txFlows.pane.action.add.label.title")); 

    mBundle = bundle;
    
    // Update the pane's localisable content
    if (mListPanel != null) {
      // Existing rows get the new bundle directly, and the list rebuild below fires change events
      // so their headings are redrawn with the new labels.
      for (JPanel panel : mListPanel.getPanels()) {
        if (panel instanceof ILocalisable) {
          ((ILocalisable) panel).localise(bundle);
        }
      }
    }
    
    if (mListModel != null) mListModel.update();
    
    updateButton();
  }

  @Override
  public void updateThemeDesign() {

    // Copying the RGB value into a plain Color means the background is not a UIResource, so Swing
    // treats it as an explicitly set colour rather than a look-and-feel default.
    Color bg = new Color( UIManager.getColor("TitlePane.background").getRGB() );
    
    mButtons.setBackground(bg);
    
    if (mListPanel != null) {
      mListPanel.setBackground(bg);
      mListPanel.updateThemeDesign();
    }
  }
}

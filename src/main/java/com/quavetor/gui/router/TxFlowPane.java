/*
 * Shows one transmit flow as a compact row: a media-type icon, a bold heading with the flow id and
 * its channel names, an optional line of primary and secondary addresses, and a clickable info
 * icon that passes the flow's SDP text to a caller-supplied action. The constructor builds the
 * labels and their GroupLayout once. update(ITxFlow) then refills every label from a flow each
 * time the owning list draws this row. localise and updateThemeDesign refresh the SDP tooltip and
 * icon when the language or theme changes.
 */
package com.quavetor.gui.router;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.svg.ScalableSvgIcon;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TxFlowPane extends JPanel implements ILocalisable, ThemeDesignUpdater
{
  private static final long serialVersionUID = 1L;

  private JLabel mMediaIconLabel;
  private JLabel mFlowNameLabel;
  private JLabel mExtraDetailsLabel;
  private JLabel mSdpLabel;
  private ResourceBundle mBundle;
  /**
   * Maps a flow's media type number to its icon; a type with no entry leaves the icon label empty
   * in update.
   */
  private Map<Integer, ThemedImage> mMediaIcons;
  private ScalableSvgIcon mSdpIcon;
  /**
   * Written by every update and read by the click listener, so a click always reports the SDP of
   * the flow this panel last showed.
   */
  private String mCurrentSdpText;
  private BiConsumer<MouseEvent, String> mShowSdpAction;

  /**
   * Creates a new TX flow panel for viewing manual multicast flows.
   * 
   * @param mediaIcons  icons for each media type
   * @param showSdpAction  action to run when the SDP label is clicked; may be null
   * @param bundle  the resource bundle for localization
   */
  public TxFlowPane(Map<Integer, ThemedImage> mediaIcons, BiConsumer<MouseEvent, String> showSdpAction, ResourceBundle bundle)
  {
    mMediaIcons = mediaIcons;
    mShowSdpAction = showSdpAction;
    mBundle = bundle;
    initializeComponents();
  }
  
  /**
   * Lays the labels out in two rows: icon and name on top, details and SDP icon below, with name
   * and details sharing one column. It reads mBundle through localise, so the constructor must
   * assign the fields before calling it.
   */
  private void initializeComponents() 
  {
    setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

    /*
     * Media Icon Label
     */
    mMediaIconLabel = new JLabel();
    
    /*
     * Flow Name Label
     */
    mFlowNameLabel = new JLabel();
    
    /*
     * Extra Details Label (e.g. Multicast address)
     */
    mExtraDetailsLabel = new JLabel();

    /*
     * SDP Button
     */
    mSdpLabel = new JLabel();
    // Stays hidden until update finds non-empty SDP text for the shown flow.
    mSdpLabel.setVisible(false);
    mSdpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); // Set cursor to hand
    mSdpLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // The action may be null, and no SDP text exists before the first update.
        if (mShowSdpAction != null && mCurrentSdpText != null) {
          mShowSdpAction.accept(e, mCurrentSdpText);
        }
      }
    });

    /*
     * Layout
     */
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setAutoCreateGaps(true);
    layout.setAutoCreateContainerGaps(false);
    
    // The icon keeps its preferred width, while name and details may shrink to zero or stretch to
    // Short.MAX_VALUE, so the SDP icon stays pinned at the right edge of the details row.
    layout.setHorizontalGroup(layout.createSequentialGroup()
      .addComponent(mMediaIconLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addGroup(layout.createParallelGroup(Alignment.LEADING)
          .addComponent(mFlowNameLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addGroup(layout.createSequentialGroup()
            .addComponent(mExtraDetailsLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(mSdpLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          )
        )
    );
    
    layout.setVerticalGroup(layout.createSequentialGroup()
      .addGroup(layout.createParallelGroup(Alignment.CENTER)
        .addComponent(mMediaIconLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addComponent(mFlowNameLabel)
      )
      .addGap(0)
      .addGroup(layout.createParallelGroup(Alignment.CENTER)
        .addComponent(mExtraDetailsLabel)
        .addComponent(mSdpLabel)
      )
    );
    
    // The SDP label is still hidden here, so the icon loads only because mSdpIcon is still null.
    updateSdpIcon();
    
    /*
     * Localise
     */
    localise(mBundle);
  }
  
  /**
   * Expects a non-null flow. Because the list reuses this panel for different flows, each branch
   * below either sets or clears its value, so nothing from the previous flow survives.
   */
  public void update(ITxFlow txFlow)
  {
    /*
     * Icon
     */
    ThemedImage mediaIcon = null;
    int mediaType = txFlow.getMediaType();
    mediaIcon = mMediaIcons.get(Integer.valueOf(mediaType));
    
    if (mediaIcon != null) {
      mMediaIconLabel.setIcon(ImageLibrary.getSafeThemedIcon(mediaIcon));
    }
    else {
      // Clearing matters: otherwise a flow with an unmapped media type would show the previous
      // flow's icon.
      mMediaIconLabel.setIcon(null);
    }
    
    /*
     * Flow Name
     */
    mFlowNameLabel.setText(createFlowNameAndChannelsHtml(txFlow));
    
    /*
     * Extra details
     */
    String extraDetails = createExtraDetailsHtml(txFlow);
    mExtraDetailsLabel.setText(extraDetails);
    // createExtraDetailsHtml returns "" for flows that are not RTP audio, which collapses the
    // second row.
    mExtraDetailsLabel.setVisible(!extraDetails.isEmpty()); // Hide if extra details are not set
    
    /*
     * SDP Button
     */
    mCurrentSdpText = txFlow.getSdpText();
    // Null and empty text both hide the label. The stored text is kept, but a hidden label cannot
    // be clicked.
    mSdpLabel.setVisible(mCurrentSdpText != null && !mCurrentSdpText.isEmpty());

    /*
     * Enable/Disable
     */
    setEnabled(txFlow.isManual());
    mMediaIconLabel.setEnabled(txFlow.isManual());
    mFlowNameLabel.setEnabled(txFlow.isManual());
    mExtraDetailsLabel.setEnabled(txFlow.isManual());

    // Visibility changes alter the layout, so the panel is revalidated before it is repainted.
    revalidate();
    repaint();
  }

  @Override
  public void localise(ResourceBundle bundle) 
  {
    mBundle = bundle;
    mSdpLabel.setToolTipText(ResourceBundleUtils.getString(mBundle, "device.main.txFlows.pane.popup.viewSdp"));
  }

  @Override
  public void updateThemeDesign() {
    updateSdpIcon();
  }
  
  /**
   * Loads the info icon scaled to 24 by 24 on the first call, and afterwards only while the SDP
   * label is visible. A hidden label keeps the icon it already has.
   */
  private void updateSdpIcon() {
    if ( mSdpIcon == null || mSdpLabel.isVisible() ) {
      mSdpIcon = SvgUtils.getUiResourceAsIcon("icon.popup.info").scaleTo(24, 24);
      mSdpLabel.setIcon(mSdpIcon);
    }
  }
  
  /**
   * Returns HTML text that can be used for the flow name label
   */
  private String createFlowNameAndChannelsHtml(ITxFlow txFlow)
  {
    String html = "<HTML>";
    String labelKey;
    // Picks one of four heading keys: RTP audio or not, crossed with multicast or unicast.
    if (txFlow.isRtpAudio()) {
      labelKey = txFlow.isMulticast() ? "device.main.txFlows.pane.multicastFlow.rtp.label" :
          "device.main.txFlows.pane.unicastFlow.rtp.label";
    } else {
      labelKey = txFlow.isMulticast() ? "device.main.txFlows.pane.multicastFlow.label" :
          "device.main.txFlows.pane.unicastFlow.label";
    }
    
    String label = ResourceBundleUtils.getString(mBundle, labelKey);
    
    String strEncrypted = txFlow.isEncrypted() ? " (" + ResourceBundleUtils.getString(mBundle, "device.status.subscription.encrypted.tooltip") + ")" : "";
    // For example, with a label L, flow id 5 and encryption on, this gives "<B>L 5
    // (E)&nbsp;:</B><br/>", where E is the bundle's encrypted text.
    html += "<B>" + label + " " + txFlow.getId() + strEncrypted + "&nbsp;:</B><br/>";
    
    // Lists every slot in order, separated by commas. Empty slots print "-" so later names keep
    // their position.
    for ( int s = 0; s < txFlow.numSlots(); s++ )
    {
      // Append a comma unless first element
      if ( s > 0 ) {
        html += ", ";
      }      
      
      ITxChannel c = txFlow.channelAtIndex(s);
      if ( c != null ) {
        // Spaces become &nbsp; so a channel name never wraps in the middle. Channels "Ch 1", empty
        // and "Ch 2" render as "Ch&nbsp;1, -, Ch&nbsp;2".
        html += c.getName().replace( " ", "&nbsp;" );
      }
      else {
        html += "-";
      }
    }
    
    html += "</HTML>";
    return html;
  }
  
  /**
   * Returns a string of html showing extra details about the provided network addresses
   */
  private String createExtraDetailsHtml( ITxFlow txFlow )
  {
    // Only RTP audio flows carry address details. Other flows return "", which update treats as
    // hidden.
    if ( !txFlow.isRtpAudio() )
    {
      return "";
    }
    
    String html = "<HTML>";
    
    IpSocketAddress primaryAddress = txFlow.addressOnNetwork( 0 );
    IpSocketAddress secondaryAddress = txFlow.addressOnNetwork( 1 );
    // The secondary address is printed only when a primary exists. With a primary on port 5004,
    // this gives "<HTML>label: host:5004</HTML>". With no primary, the result is "<HTML></HTML>",
    // which is not empty, so the label stays visible but blank.
    if (primaryAddress != null){
      String primaryLabel = ResourceBundleUtils.getString(mBundle, "device.main.txFlows.pane.address.primary.label");
      html += primaryLabel + ": ";
      html += primaryAddress.getHost().toString();
      html += ":";
      html += Long.toString(primaryAddress.getPort());

      if (secondaryAddress != null) {
        String secondaryLabel = ResourceBundleUtils.getString(mBundle, "device.main.txFlows.pane.address.secondary.label");
        html += "<BR/> " + secondaryLabel + ": ";
        html += secondaryAddress.getHost().toString();
        html += ":";
        html += Long.toString(secondaryAddress.getPort());
      }
    }

    html += "</HTML>";
    
    return html;
  }

}

/*
 * Paints the router grid: the tx/rx intersection cells, the tree header cells on both axes, the
 * axis titles and the hover tooltips. The grid view calls renderGridCell for each intersection,
 * which fills a background from renderBackground and then overlays expander, diagonal-highlight or
 * subscription icons chosen by comparing the grid value against RouterDevicesUtils constants.
 * renderTreeCell draws one header row: a rounded background, status icons packed by
 * renderStatusIcons, an optional media-type icon and a trimmed name, shrinking the passed bounds
 * as each part takes space. Model tree 0 holds the transmit side and tree 1 the receive side, and
 * isPrimaryHorizontal decides which view axis shows which. Colours are read from UIManager through
 * COLOR_SCHEME, icons are reloaded by updateUI, and tooltips need the bundle handed in by
 * localise.
 */
package com.quavetor.gui.router;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dante.IDanteSwingConstants;
import com.quavetor.gui.grid.GridView;
import com.quavetor.gui.grid.GridViewModel;
import com.quavetor.gui.grid.IGridViewCellRenderer;
import com.quavetor.gui.grid.ITreeEntity;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.svg.ScalableIcon;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssues;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IChannelConnection;
import com.quavetor.router.ISubscription;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Cell renderer for the routing device grid - handles rendering horizontal and vertical device trees, as well
 * as routable/non-routable cells.
 */
public class RouterDevicesGridViewCellRenderer extends JComponent implements IGridViewCellRenderer, IDanteConstants, IDanteSwingConstants, ILocalisable {
	private static final long serialVersionUID = 1L;
	private static final int TEXT_MARGIN = 4;

	/**
	 * UIManager colour keys indexed by the COLOR_* constants below; lookupColor reads
	 * COLOR_SCHEME[index], so the order of this array must stay in step with those constants, e.g.
	 * COLOR_INVALID = 4 resolves to "RouterDevicesGridView.cell.invalidColor". Several indices
	 * share one key, so they follow a single theme entry.
	 */
	public static final String COLOR_SCHEME[] = new String[] {
		"RouterDevicesGridView.cell.elementBackgroundColor",
		"RouterDevicesGridView.cell.subelementBackgroundColor",
		"RouterDevicesGridView.cell.subscribableColor",
		"RouterDevicesGridView.cell.subscribableColor",
		"RouterDevicesGridView.cell.invalidColor",
		"RouterDevicesGridView.cell.hoverColor",
		"RouterDevicesGridView.cell.centreColor",
		"RouterDevicesGridView.virtualColor",
		"RouterDevicesGridView.errorColor",
		"RouterDevicesGridView.warningColor",
		"RouterDevicesGridView.errorColor",
		"RouterDevicesGridView.warningColor",
		"RouterDevicesGridView.rtpColor",
		"RouterDevicesGridView.virtualColor",
		"RouterDevicesGridView.titleColor",
		"RouterDevicesGridView.deviceColor",
		"RouterDevicesGridView.channelColor"
};
	
	/**
	 * Indices into COLOR_SCHEME used by renderBackground, renderTreeCell and renderTitle; they are
	 * positions, not colours, and must lie in 0..NUM_COLORS-1.
	 */
	public static final int COLOR_DEVICE = 0;
	public static final int COLOR_CHANNEL = 1;
	public static final int COLOR_DEVICE_CHANNEL = 2;
	public static final int COLOR_SUBSCRIBABLE = 3;
	public static final int COLOR_INVALID = 4;	
	public static final int COLOR_CROSS_LINE = 5;
	public static final int COLOR_CROSS_CENTER = 6;
	public static final int COLOR_TEXT_DEFAULT = 7;
	public static final int COLOR_TEXT_SAFE = 8;
	public static final int COLOR_TEXT_UPGRADE = 9;
	public static final int COLOR_TEXT_ERROR_ISSUES = 10;
	public static final int COLOR_TEXT_WARNING_ISSUES = 11;
	public static final int COLOR_AES67FLOW_NAME = 12;
	public static final int COLOR_VIRTUAL = 13;
	
	public static final int COLOR_TITLE_TEXT = 14;
	public static final int COLOR_GROUP_TEXT = 15;
	public static final int COLOR_CHANNEL_TEXT = 16;
	/**
	 * Equals the length of COLOR_SCHEME, 17 entries.
	 */
	public static final int NUM_COLORS = 17;
	
	public static final boolean SCALE_TEXT = true;
	/**
	 * Gates drawing of the media-type icon on tx/rx channel and flow-slot header cells in
	 * renderTreeCell.
	 */
	public static final boolean SHOW_MEDIA_ICONS = true;

	/**
	 * Pixels of padding on each side of a media icon; the text area loses iconSize + 2 * 2, e.g.
	 * 16 pixels for a 12-pixel icon.
	 */
	private static final int MEDIA_ICON_PADDING = 2;
	
	private static final int STATUS_ICON_MARGIN = 0;	// padding between status icon and cell border
	private static final int STATUS_ICON_GAP = 5;		// padding between status icons
	
	private static final boolean ADD_STATUS_ICON_PLACEHOLDERS = false;		// every cell should allow width for a status icon, whether present or not
	private static final boolean ADD_SUBSCRIPTION_STATUS_ICON_PLACEHOLDERS = true;

	private static final boolean DEBUG_TREE_CELL_BOUNDS = false;
	private static final boolean DEBUG_TREE_CELL_BOUNDS_EX_STATUS = false; 
	private static final boolean DEBUG_TREE_CELL_TEXT_BOUNDS = false; 
	private static final boolean DEBUG_TREE_CELL_MEDIA_ICONS_BOUNDS = false;
	private static final boolean DEBUG_ICON_POSITIONING = false;

	private static final boolean DEBUG_TREE_CELL_TEXT_SIZING = false;
	
	private static final boolean JLABEL_RENDERING = false;

	/**
	 * Status icons loaded in updateUI and added to a device or tx channel header cell when the
	 * device is locked, supports encryption, or the channel requires encryption.
	 */
	private Icon mLockedStatusImage;
	private Icon mEncryptionSupportedDeviceImage;
	private Icon mTxChannelEncryptedImage;

	
	/**
	 * Subscription status icons keyed 5..10; getSubscriptionImage translates a subscription
	 * summary code into one of these keys, and key 5 also sizes the empty placeholder slot on
	 * receiver header cells.
	 */
	private HashMap<Integer, Icon> mSubscriptionImages;
	/**
	 * Media icons keyed by the media type returned by getMediaType, filled with keys 3, 4 and 5
	 * from UIManager; any other media type finds no icon, and no media icon is drawn.
	 */
	private HashMap<Integer, Icon> mMediaImagesHorizontal;
	/**
	 * Resource bundle is localized at one entry point, and we need it called via that request.
	 * We hold onto the resource bundle locally and access it as required. 
	 */
	private ResourceBundle mBundle;
	/**
	 * Domain handler is injected at initialisation. It is used to check what domain we are on,
	 * and therefore if other devices are on the same domain.
	 */
	private IDanteDomainHandler mDomainHanlder;

	private JLabel mLabel = new JLabel();
		
	
	/**
	 * Both maps are created before updateUI runs, because updateUI clears and refills them and
	 * would otherwise dereference null fields.
	 */
	public RouterDevicesGridViewCellRenderer(ISwingApplication app, IDanteDomainHandler domainHandler) {
		mSubscriptionImages = new HashMap<>();
		mMediaImagesHorizontal = new HashMap<>();
		mDomainHanlder = domainHandler;
		updateUI();
	}

	
	/**
	 * Reloads every icon when the look and feel changes, so subscription, status and media icons
	 * follow the current theme. Each map is cleared first so stale theme icons do not survive; the
	 * subscription icons come from SvgUtils while media icons come from UIManager, which yields
	 * null for a key the theme does not define.
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		mSubscriptionImages.clear();
		mSubscriptionImages.put(5,
				SvgUtils.getUiResourceAsIcon("icon.status.subscription.ok"));
		mSubscriptionImages.put(6,
				SvgUtils.getUiResourceAsIcon("icon.status.subscription.pending"));
		mSubscriptionImages.put(7,
				SvgUtils.getUiResourceAsIcon("icon.status.subscription.warning"));

		mSubscriptionImages.put(8,
				SvgUtils.getUiResourceAsIcon("icon.status.subscription.error"));
		mSubscriptionImages.put(9,
				SvgUtils.getUiResourceAsIcon("icon.status.subscription.initiating"));
		mSubscriptionImages.put(10,
				SvgUtils.getUiResourceAsIcon("icon.status.subscription.encrypted"));

		this.mLockedStatusImage = SvgUtils.getUiResourceAsIcon("icon.status.locked");
		this.mEncryptionSupportedDeviceImage = SvgUtils.getUiResourceAsIcon("icon.status.encryptSupport");
		this.mTxChannelEncryptedImage = SvgUtils.getUiResourceAsIcon("icon.status.encryptRequired");

		mMediaImagesHorizontal.clear();
		mMediaImagesHorizontal.put(Integer.valueOf(3),
				UIManager.getIcon("icon.media.audio"));
		mMediaImagesHorizontal.put(Integer.valueOf(4),
				UIManager.getIcon("icon.media.video"));
		mMediaImagesHorizontal.put(Integer.valueOf(5),
				UIManager.getIcon("icon.media.ancillary"));

	}
	
	
	/**
	 * Fills the cell with a colour chosen from the axis selection and the grid value. Selection
	 * wins over content: both axes selected gives COLOR_CROSS_CENTER, one gives COLOR_CROSS_LINE.
	 * Otherwise the value is compared by identity with the RouterDevicesUtils constants, and
	 * anything not listed falls through to COLOR_INVALID. The two group branches can leave the
	 * colour at -1, in which case no fill is made.
	 */
	private void renderBackground(Graphics2D g, GridViewModel model, int horizontalRow, int verticalRow, Rectangle bounds, boolean horizontalSelected, boolean verticalSelected) {
		Object value = model.getGridEntity(horizontalRow, verticalRow);
		ITreeEntity horizontalValue = model.getTreeEntity(0, horizontalRow);
		ITreeEntity verticalValue = model.getTreeEntity(1, verticalRow);

		// Tree 0 is the transmit tree, so whichever view axis is primary supplies the tx entity
		// and the other the rx entity.
		ITreeEntity txValue = model.isPrimaryHorizontal() ? horizontalValue : verticalValue;
		ITreeEntity rxValue = model.isPrimaryHorizontal() ? verticalValue : horizontalValue;

		int selectedCount = (horizontalSelected ? 1 : 0) + (verticalSelected ? 1 : 0);
		
		// choose a background colour for the current cell
		// based on the axis selection, colour owned cells differently from non-owned cells
		int color = -1;
		if(selectedCount == 2) {
			color = COLOR_CROSS_CENTER;
		} else if(selectedCount == 1) {
			color = COLOR_CROSS_LINE;
		} else if(value == RouterDevicesUtils.ROUTER_ROUTER_OTHER || value == RouterDevicesUtils.ROUTER_ROUTER_SELF_OK) {
			color = COLOR_DEVICE;
		} else if(value == RouterDevicesUtils.ROUTER_ROUTER_SELF_ERROR) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.ROUTER_CHANNEL_OTHER || value == RouterDevicesUtils.ROUTER_CHANNEL_SELF_OK) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.ROUTER_CHANNEL_SELF_ERROR) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_ROUTER_OTHER || value == RouterDevicesUtils.CHANNEL_ROUTER_SELF_OK) {
			// check if we own this channel; if so, depending on capabilities
			color = COLOR_DEVICE_CHANNEL;
		} else if(value == RouterDevicesUtils.CHANNEL_ROUTER_SELF_ERROR) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_GROUP_ROUTER_SELF_ERROR) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_ROUTER_DISABLED) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_OTHER || value == RouterDevicesUtils.CHANNEL_CHANNEL_SELF_OK) {
			color = COLOR_SUBSCRIBABLE;
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_SELF_ERROR) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_RATE) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_ENC) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_DATA) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_DISABLED) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_ALREADY) {
			color = COLOR_SUBSCRIBABLE;
		} else if(value == RouterDevicesUtils.CHANNEL_GROUP_CHANNEL_GROUP_OTHER || value == RouterDevicesUtils.CHANNEL_GROUP_CHANNEL_GROUP_SELF_OK) {
			// check capabilities of the first tx and rx children
			if(txValue.numFilteredChildren(0) > 0 && rxValue.numFilteredChildren(1) > 0) {
				ITreeEntity tx = txValue.filteredChildAtIndex(0, 0);
				ITreeEntity rx = rxValue.filteredChildAtIndex(1, 0);
				if(tx != null && rx != null && tx instanceof RouterDevicesGridModel.TxChannel && rx instanceof RouterDevicesGridModel.RxChannel) {
					RouterDevicesGridModel.TxChannel txc = (RouterDevicesGridModel.TxChannel)tx;
					RouterDevicesGridModel.RxChannel rxc = (RouterDevicesGridModel.RxChannel)rx;
					if(rxc.canSubscribeTo(txc) == 0) {
						color = COLOR_SUBSCRIBABLE;
					} else {
						color = COLOR_INVALID;
					}
				}
			}
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_GROUP) {
			if(rxValue.numFilteredChildren(1) > 0) {
				ITreeEntity rx = rxValue.filteredChildAtIndex(1, 0);
				if(txValue != null && rx != null && txValue instanceof RouterDevicesGridModel.TxChannel && rx instanceof RouterDevicesGridModel.RxChannel) {
					RouterDevicesGridModel.TxChannel txc = (RouterDevicesGridModel.TxChannel)txValue;
					RouterDevicesGridModel.RxChannel rxc = (RouterDevicesGridModel.RxChannel)rx;
					if(rxc.canSubscribeTo(txc) == 0) {
						color = COLOR_SUBSCRIBABLE;
					} else {
						color = COLOR_INVALID;
					}					
				
				}
			}
		} else if(value == RouterDevicesUtils.AES67FLOW_ROUTER) {
			color = COLOR_DEVICE;
		} else if(value == RouterDevicesUtils.AES67FLOW_CHANNEL) {
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.AES67FLOW_CHANNEL_GROUP) {
			// we shouldn't have a selectable cell here
			color = COLOR_INVALID;
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_OK) {
			color = COLOR_SUBSCRIBABLE;
		} else if(value == RouterDevicesUtils.ROUTER_ROUTER_SUBNET_MISMATCH || value == RouterDevicesUtils.DOMAIN_CAPABILITY_ACCESS_DENIED ||
				value == RouterDevicesUtils.VIRTUAL_TO_LEGACY_ACCESS_DENIED) {			
			color = COLOR_INVALID;
		} else {
			// assume invalid color
			color = COLOR_INVALID;
		}

		// A colour of -1 skips the fill, leaving whatever the grid painted beneath.
		if(color >= 0) {
			g.setColor(lookupColor(color));
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		
	}
	

	/**
	 * Reads each axis's selection state and delegates; the private overload is also re-entered
	 * with both flags true to repaint child cells as highlighted.
	 */
	@Override
	public void renderGridCell(GridView view, Graphics2D g, GridViewModel model, int horizontalRow, int verticalRow, Rectangle bounds) {
		boolean horizontalSelected = model.isSelectedRow(0, horizontalRow);
		boolean verticalSelected = model.isSelectedRow(1, verticalRow);
		renderGridCell(view, g, model, horizontalRow, verticalRow, bounds, horizontalSelected, verticalSelected);
	}	
	
	
	/**
	 * When two expanded parents meet, pairs the i-th subscribable node on each side and repaints
	 * those intersections as fully selected, producing a diagonal. calculateSubscribableNodes must
	 * run before the count and index calls that read its result. Nodes whose parent is collapsed
	 * in the view are dropped, and pairing stops at the shorter list, e.g. 3 horizontal and 5
	 * vertical nodes paint 3 cells.
	 */
	private void renderHighlightedDiagonal(GridView view, Graphics2D g, GridViewModel model, int horizontalRow, int verticalRow, Rectangle bounds) {
		ITreeEntity horizontalValue = model.getTreeEntity(0, horizontalRow);
		ITreeEntity verticalValue = model.getTreeEntity(1, verticalRow);

		int horizontalTree = model.viewAxisToModelTree(0);
		int verticalTree = model.viewAxisToModelTree(1);

		horizontalValue.calculateSubscribableNodes(horizontalTree);
		verticalValue.calculateSubscribableNodes(verticalTree);

		ArrayList<ITreeEntity> horizontalEntities = new ArrayList<>();
		ArrayList<ITreeEntity> verticalEntities = new ArrayList<>();

		int numSubscribableHorizontalNodes = horizontalValue.getNumSubscribableNodes(horizontalTree);
		int numSubscribableVerticalNodes = verticalValue.getNumSubscribableNodes(verticalTree);

		for(int i = 0; i < numSubscribableHorizontalNodes; i ++) {
			ITreeEntity horizontalEntity = horizontalValue.subscribableNodeAtIndex(horizontalTree, i);
			if(view.isExpandedEntity(0, horizontalEntity.getParent())) {
				horizontalEntities.add(horizontalEntity);			
			}
		}

		for(int i = 0; i < numSubscribableVerticalNodes; i ++) {
			ITreeEntity verticalEntity = verticalValue.subscribableNodeAtIndex(verticalTree, i);
			if(view.isExpandedEntity(1, verticalEntity.getParent())) {
				verticalEntities.add(verticalEntity);			
			}
		}

		Rectangle b2 = new Rectangle();
		b2.width = bounds.width;
		b2.height = bounds.height;
		// Converts model row locations into the coordinate space of the passed bounds: with
		// bounds.x = 300 and the current row at 100 the offset is 200, so a paired row located at
		// 140 is painted at x = 340.
		int xOffset = bounds.x - model.getRowLocation(0, horizontalRow);
		int yOffset = bounds.y - model.getRowLocation(1, verticalRow);


		int num = Math.min(horizontalEntities.size(), verticalEntities.size());
		for(int i = 0; i < num; i ++) {
			ITreeEntity horizontalEntity = horizontalEntities.get(i);
			ITreeEntity verticalEntity = verticalEntities.get(i);

			int horizontalRowForEntity = model.getRowForEntity(horizontalEntity, 0);
			int verticalRowForEntity = model.getRowForEntity(verticalEntity, 1);

			// Cells are painted only when both looked-up rows are above 0.
			if(horizontalRowForEntity > 0 && verticalRowForEntity > 0) {
				b2.x = xOffset + model.getRowLocation(0, horizontalRowForEntity);
				b2.y = yOffset + model.getRowLocation(1, verticalRowForEntity);

				renderGridCell(view, g, model, horizontalRowForEntity, verticalRowForEntity, b2, true, true);					
			}
		}
		
	}
	
	
	/**
	 * Paints background first, then an overlay chosen by the grid value: expander icon and
	 * diagonal for device or group crossings, recursive highlighting of expanded rx children, or a
	 * subscription icon. The final branch handles plain tx/rx channel crossings that match no
	 * constant.
	 */
	private void renderGridCell(GridView view, Graphics2D g, GridViewModel model, int horizontalRow, int verticalRow, Rectangle bounds, boolean horizontalSelected, boolean verticalSelected) {
		boolean horizontalExpanded = model.isExpandedRow(0, horizontalRow);
		boolean verticalExpanded = model.isExpandedRow(1, verticalRow);
		ITreeEntity horizontalValue = model.getTreeEntity(0, horizontalRow);
		ITreeEntity verticalValue = model.getTreeEntity(1, verticalRow);
		Object value = model.getGridEntity(horizontalRow, verticalRow);

		renderBackground(g, model, horizontalRow, verticalRow, bounds, horizontalSelected, verticalSelected);

		ITreeEntity txValue = model.isPrimaryHorizontal() ? horizontalValue : verticalValue;
		ITreeEntity rxValue = model.isPrimaryHorizontal() ? verticalValue : horizontalValue;

		if(value == RouterDevicesUtils.ROUTER_ROUTER_OTHER || value == RouterDevicesUtils.ROUTER_ROUTER_SELF_OK ||
				value == RouterDevicesUtils.ROUTER_ROUTER_SELF_ERROR || value == RouterDevicesUtils.AES67FLOW_ROUTER ||
				value == RouterDevicesUtils.AES67FLOW_ROUTER_SELF) {
			int numHorizontalChildren = horizontalValue.numFilteredChildren(model.viewAxisToModelTree(0));
			int numVerticalChildren = verticalValue.numFilteredChildren(model.viewAxisToModelTree(1));
			int viewableHorizontalChildren = view.getViewableSubtreeRows(horizontalValue, false, 0);
			int viewableVerticalChildren = view.getViewableSubtreeRows(verticalValue, false, 1);
			
			// The expander icon is shown only when both entities have filtered children on their
			// own trees.
			boolean expander = false;
			expander = numHorizontalChildren > 0 && numVerticalChildren > 0;
			
			if(expander) {
				// && binds tighter than ||, so the first image (index 6) is used when either axis
				// is collapsed; both child counts are already known to be non-zero here, so only
				// the expanded flags decide, and two expanded axes get index 7.
				if(!horizontalExpanded && numHorizontalChildren != 0 || !verticalExpanded && (numVerticalChildren != 0)) {
					renderCellIcon(g, bounds, new ImageIcon(GridView.EXPANDER_IMAGES_STATE[6].getImage()));
								
				} else {
					renderCellIcon(g, bounds, new ImageIcon(GridView.EXPANDER_IMAGES_STATE[7].getImage()));
				}
			}

			// The diagonal is drawn only when both rows are expanded and each has at least one
			// viewable child row.
			if(horizontalExpanded && verticalExpanded) {
				// check to see if children are viewable; if none are visible, show a solid block
				// if there's at least one child viewable, draw the diagonal
				if(viewableHorizontalChildren == 0 || viewableVerticalChildren == 0) {
					// we have an expanded element but no viewable children on one or other axes -
					// guard against an empty subtree and attempting to render children that don't exist
					// (sanity check in case we've somehow missed this in the model update.)
					return;
				}
				renderHighlightedDiagonal(view, g, model, horizontalRow, verticalRow, bounds);
			}
			

		} else if(value == RouterDevicesUtils.CHANNEL_GROUP_CHANNEL_GROUP_OTHER || value == RouterDevicesUtils.CHANNEL_GROUP_CHANNEL_GROUP_SELF_OK) {
		
			if(horizontalExpanded && verticalExpanded) {
				int viewableHorizontalChildren = view.getViewableSubtreeRows(horizontalValue, false, 0);
				int viewableVerticalChildren = view.getViewableSubtreeRows(verticalValue, false, 1);
				// check to see if children are viewable; if none are visible, show a solid block
				// if there's at least one child viewable, draw the diagonal
				if(viewableHorizontalChildren == 0 || viewableVerticalChildren == 0) {
					// we have an expanded element but no viewable children on one or other axes -
					// guard against an empty subtree and attempting to render children that don't exist
					// (sanity check in case we've somehow missed this in the model update.)
					return;
				}
				renderHighlightedDiagonal(view, g, model, horizontalRow, verticalRow, bounds);
			}
		} else if(value == RouterDevicesUtils.CHANNEL_GROUP_ROUTER_OTHER || value == RouterDevicesUtils.CHANNEL_GROUP_ROUTER_SELF_OK) {
		
			if(horizontalExpanded && verticalExpanded) {
				int viewableHorizontalChildren = view.getViewableSubtreeRows(horizontalValue, false, 0);
				int viewableVerticalChildren = view.getViewableSubtreeRows(verticalValue, false, 1);
				// check to see if children are viewable; if none are visible, show a solid block
				// if there's at least one child viewable, draw the diagonal
				if(viewableHorizontalChildren == 0 || viewableVerticalChildren == 0) {
					// we have an expanded element but no viewable children on one or other axes -
					// guard against an empty subtree and attempting to render children that don't exist
					// (sanity check in case we've somehow missed this in the model update.)
					return;
				}
				renderHighlightedDiagonal(view, g, model, horizontalRow, verticalRow, bounds);
			}
		} else if(value== RouterDevicesUtils.ROUTER_CHANNEL_GROUP_OTHER || value== RouterDevicesUtils.ROUTER_CHANNEL_GROUP_SELF_OK
				||value == RouterDevicesUtils.AES67FLOW_CHANNEL_GROUP) {
		
			if(horizontalExpanded && verticalExpanded) {
				int viewableHorizontalChildren = view.getViewableSubtreeRows(horizontalValue, false, 0);
				int viewableVerticalChildren = view.getViewableSubtreeRows(verticalValue, false, 1);
				// check to see if children are viewable; if none are visible, show a solid block
				// if there's at least one child viewable, draw the diagonal
				if(viewableHorizontalChildren == 0 || viewableVerticalChildren == 0) {
					// we have an expanded element but no viewable children on one or other axes -
					// guard against an empty subtree and attempting to render children that don't exist
					// (sanity check in case we've somehow missed this in the model update.)
					return;
				}
				renderHighlightedDiagonal(view, g, model, horizontalRow, verticalRow, bounds);
			}

		} else if(value == RouterDevicesUtils.CHANNEL_ROUTER_OTHER || value == RouterDevicesUtils.CHANNEL_ROUTER_SELF_OK || 
				value == RouterDevicesUtils.CHANNEL_ROUTER_SELF_ERROR) {
			// render the subscribable state of the expanded rx children
			boolean rxExpanded = model.isPrimaryHorizontal() ? verticalExpanded : horizontalExpanded;
			// Only the rx axis expansion matters: each visible child row below the rx channel is
			// repainted as a highlighted cell in the same tx column or row.
			if(rxExpanded) {
				// The loop starts at 1, so offset 0 (this cell) is not repainted; with 4 viewable
				// rows the cells at offsets 1, 2 and 3 are painted, each going back through
				// renderGridCell with both selection flags true.
				int numChildren = model.getViewableSubtreeRows(rxValue, true, model.modelTreeToViewAxis(1));
				Rectangle b2 = new Rectangle();
				b2.x = bounds.x;
				b2.y = bounds.y;
				b2.width = bounds.width;
				b2.height = bounds.height;
				
				if(model.isPrimaryHorizontal()) {
					int yOffset = bounds.y - model.getRowLocation(1, verticalRow);
					for(int i = 1; i < numChildren; i ++) {
						b2.y = yOffset + model.getRowLocation(1, verticalRow + i);
						renderGridCell(view, g, model, horizontalRow, verticalRow + i, b2, true, true);					
					}
				} else {
					int xOffset = bounds.x - model.getRowLocation(0, horizontalRow);
					for(int i = 1; i < numChildren; i ++) {
						b2.x = xOffset + model.getRowLocation(0, horizontalRow + i);
						renderGridCell(view, g, model, horizontalRow + i, verticalRow, b2, true, true);
					}
				}
				
			}
		} else if(value == RouterDevicesUtils.CHANNEL_GROUP_CHANNEL) {
			RouterDevicesGridModel.RxChannel rxc = (RouterDevicesGridModel.RxChannel)rxValue;
			RouterDevicesGridModel.TxChannelGroup txr = (RouterDevicesGridModel.TxChannelGroup)txValue;
			ISubscription sub = rxc.mSubscription;
			if(sub != null && sub instanceof DanteSubscription && rxc.isSubscribedTo(txr.getDevice())
					&& txr.hasTxChannelName(rxc.getMediaType(), ((DanteSubscription)sub).getChannel())) {
				Icon image = getSubscriptionImage(rxc.getSubscriptionSummary());
				renderCellIcon(g, bounds, image);
			}
		} else if(value == RouterDevicesUtils.ROUTER_CHANNEL_OTHER || value == RouterDevicesUtils.ROUTER_CHANNEL_SELF_OK ||
				value == RouterDevicesUtils.ROUTER_CHANNEL_SELF_ERROR) {
			RouterDevicesGridModel.RxChannel rxc = (RouterDevicesGridModel.RxChannel)rxValue;
			RouterDevicesGridModel.Device txr = (RouterDevicesGridModel.Device)txValue;
			if(rxc.isSubscribedTo(txr)) {
				ISubscription sub = rxc.mSubscription;
				// show the subscription here unless it is visible on an expanded tx channel
				if(sub != null && sub instanceof DanteSubscription && (!horizontalExpanded
						|| !txr.hasTxChannelName(rxc.getMediaType(), ((DanteSubscription)sub).getChannel()))) {
					Icon image = getSubscriptionImage(rxc.getSubscriptionSummary());
					renderCellIcon(g, bounds, image);
				}
			}
		} else if(value == RouterDevicesUtils.AES67FLOW_CHANNEL) {
			RouterDevicesGridModel.RxChannel rxc = (RouterDevicesGridModel.RxChannel)rxValue;
			RouterDevicesGridModel.AES67flow txr = (RouterDevicesGridModel.AES67flow)txValue;
			
			if(rxc.isSubscribedTo(txr)) {
				// A flow crossing shows the summary icon only while the horizontal row is
				// collapsed.
				if(!horizontalExpanded) {
					Icon image = getSubscriptionImage(rxc.getSubscriptionSummary());
					renderCellIcon(g, bounds, image);
				}
			}					
			
		} else if(value == RouterDevicesUtils.CHANNEL_CHANNEL_OK) {
			// this cell represents subscription
			RouterDevicesGridModel.RxChannel rxc = (RouterDevicesGridModel.RxChannel)rxValue;
			// A null or unknown summary yields a null icon, which renderCellIcon ignores.
			Icon image = getSubscriptionImage(rxc.getSubscriptionSummary());
			renderCellIcon(g, bounds, image);
		} else if(txValue instanceof RouterDevicesGridModel.TxChannel && rxValue instanceof RouterDevicesGridModel.RxChannel) {
			// if this cell represents a subscription, render it
			ISubscription sub = null;
			RouterDevicesGridModel.TxChannel txc = (RouterDevicesGridModel.TxChannel)txValue;
			RouterDevicesGridModel.RxChannel rxc = (RouterDevicesGridModel.RxChannel)rxValue;

			if(!horizontalExpanded && (txc.getMediaType() == rxc.getMediaType())) {
				sub = rxc.mSubscription;
				if(sub != null && sub instanceof DanteSubscription) {
					DanteSubscription danteSub = (DanteSubscription)sub;
					boolean isRxChannelSubscribedToLocalTx = danteSub.getDevice().equalsIgnoreCase(".") 
																		&& SafeEquals.safeEquals(rxc.getDevice(), txc.getDevice());
					boolean isRxChannelSubscribedToDeviceTx = danteSub.getDevice().equalsIgnoreCase(txc.getDeviceName());

					if((isRxChannelSubscribedToLocalTx || isRxChannelSubscribedToDeviceTx) && 
							txc.hasTxChannelName(((DanteSubscription)sub).getChannel())) {
						Icon image = getSubscriptionImage(rxc.getSubscriptionSummary());
						renderCellIcon(g, bounds, image);
					}
				}
			}
		}

	}

	
	/**
	 * Draws an icon centred in the cell, scaling ScalableIcon instances to the cell size first.
	 * Null icons and icons with a zero or negative dimension are skipped. For a 20x20 cell at
	 * (100, 40) and a 16x16 icon the icon lands at (102, 42).
	 */
	private void renderCellIcon(Graphics2D g, Rectangle bounds, Icon icon) {
		if(icon == null) {
			return;
		}
		if(icon instanceof ScalableIcon) {
			// scale to given bounds
			icon = ((ScalableIcon)icon).scaleTo(bounds.width, bounds.height);
		}

		int imgWidth = icon.getIconWidth();
		int imgHeight = icon.getIconHeight();

		if(imgWidth > 0 && imgHeight > 0) {
			int x, y;

			x = bounds.x + (bounds.width - imgWidth) / 2;
			y = bounds.y + (bounds.height - imgHeight) / 2;
			
			// Clipping to the cell intersected with the current clip keeps an oversized icon from
			// spilling into neighbouring cells; the original clip is put back afterwards.
			Shape origClip = g.getClip();
	  		Rectangle newClip = bounds.intersection(origClip.getBounds());

			g.setClip(newClip);
			icon.paintIcon(null, g, x, y);
			g.setClip(origClip);
		}
	}
	

	/**
	 * Paints one header row: picks text and colours by entity type, fills a rounded background,
	 * lays out status icons, then a media icon, then the trimmed name. The bounds rectangle passed
	 * in is changed in place as each part consumes width, and the graphics clip is restored before
	 * returning.
	 */
	@Override
	public void renderTreeCell(GridView view, Graphics2D g, GridViewModel model, int axis, int row, Rectangle bounds) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		ITreeEntity value = model.getTreeEntity(axis, row);
		IIssues issues = model.getIssues();
		
		// "??" stays as the label when the entity matches none of the handled types.
		int bgColor = COLOR_DEVICE;
		int textColor = -1;
		String str = "??";

		if (value instanceof RouterDevicesGridModel.Device) {
			// this is a device; check to see if the device can be selected and render
			// alternative UI state
			RouterDevicesGridModel.Device d = (RouterDevicesGridModel.Device) value;
			IDevice device = d.getDevice();
			str = device.getName();
			bgColor = COLOR_DEVICE;
			textColor = COLOR_GROUP_TEXT;

			// Text colour priority for devices: safe mode is set first and is overridden by
			// upgrade state, then by issues, then by the virtual flag, because the later checks
			// form a single if/else chain.
			if (device.hasFeature(FEATURE_SAFE_MODE)) {
				textColor = COLOR_TEXT_SAFE;
			}
			if (DeviceUtils.isDeviceUpgrading(device, issues) || DeviceUtils.isDeviceUpgradeDone(device, issues)) {
				textColor = COLOR_TEXT_UPGRADE;
			} else if (issues.numIssues(device) > 0) {
				IIssue[] deviceIssues = issues.issuesForSource(device);
				if (deviceIssues.length > 0) {
					// Any issue with severity 2 or lower turns the name to the error colour;
					// otherwise the warning colour is used. A positive issue count with no issues
					// returned for the source still shows the error colour.
					if (Arrays.stream(deviceIssues).anyMatch(issue -> issue.getSeverity() <= 2)) {
						textColor = COLOR_TEXT_ERROR_ISSUES;
					} else {
						textColor = COLOR_TEXT_WARNING_ISSUES;
					}
				} else {
					textColor = COLOR_TEXT_ERROR_ISSUES;
				}
			} else if (device.isVirtual()) {
				textColor = COLOR_VIRTUAL;
			}
		} else if (value instanceof RouterDevicesGridModel.Subscribable) {
			// this is a channel; check to see if the channel can be selected and render
			// alternative UI state
			str = "";
			RouterDevicesGridModel.Subscribable tx = (RouterDevicesGridModel.Subscribable) value;
			str = tx.getName();

			// Disabled subscribables keep the channel text colour but get the invalid background.
			if (tx.isEnabled()) {
				bgColor = COLOR_CHANNEL;
				textColor = COLOR_CHANNEL_TEXT;
			} else {
				bgColor = COLOR_INVALID;
				textColor = COLOR_CHANNEL_TEXT;
			}

		} else if (value instanceof RouterDevicesGridModel.RxChannel) {
			RouterDevicesGridModel.RxChannel rxc = (RouterDevicesGridModel.RxChannel) value;
			str = rxc.getName();
			bgColor = COLOR_CHANNEL;
			textColor = COLOR_CHANNEL_TEXT;

		} else if (value instanceof RouterDevicesGridModel.ChannelGroup) {
			RouterDevicesGridModel.ChannelGroup group = (RouterDevicesGridModel.ChannelGroup) value;
			str = group.getName();
			bgColor = COLOR_DEVICE;
			textColor = COLOR_GROUP_TEXT;

		} else if (value instanceof RouterDevicesGridModel.AES67flow) {
			RouterDevicesGridModel.AES67flow f = (RouterDevicesGridModel.AES67flow) value;
			IRtpFlow flow = f.getFlow();
			// A flow without a name is labelled with its source IP address string.
			if (flow.getFlowName() != null) {
				str = flow.getFlowName();
			} else {
				str = flow.getSrcIpAddress().toString();
			}
			bgColor = COLOR_DEVICE;
			textColor = COLOR_AES67FLOW_NAME;

		} 

		// if the current cell is highlighted, use highlight color
		if (model.isSelectedRow(axis, row)) {
			bgColor = COLOR_CROSS_LINE;
		}

		if (textColor < 0) {
			textColor = COLOR_TEXT_DEFAULT;
		}
		g.setColor(lookupColor(bgColor));

		// The round rectangle is widened by cornerRadius on one side so those corners fall outside
		// the filled cell and only the other side shows rounding. For bounds x = 10, width = 50:
		// axis 0 gives a rectangle spanning 8..60, rounding the right edge; axis 1 spans 10..62,
		// rounding the left edge, with arcs of diameter 4.
		int cornerRadius = 2;
		Shape origClip = g.getClip();
		Rectangle roundedBounds = (Rectangle)bounds.clone();
		if(axis == 0) {
			roundedBounds.x -= cornerRadius;
		}
		roundedBounds.width += cornerRadius;
		
		RoundRectangle2D roundedClip = new RoundRectangle2D.Float(
			roundedBounds.x, roundedBounds.y, roundedBounds.width,
			roundedBounds.height, cornerRadius * 2, cornerRadius * 2);

		// combine windows clip with rounded corner rectangle
		Area newClip = new Area(roundedClip);
		// Intersecting with the existing clip keeps the fill inside the region the grid allows;
		// origClip is restored at the end of this method.
		if(origClip != null) {
			Area existingClip = new Area(origClip);
			newClip.intersect(existingClip);
		}
		
		g.setClip(newClip);
		g.fill(bounds);

		Icon subscriptionStatusImage = null;

		// Subscription status only appears on the receive tree (model tree 1): rx channels always
		// show theirs, while devices and rx channel groups show a summary only when collapsed,
		// since expanded children show their own.
		if (model.viewAxisToModelTree(axis) == 1) {
			if (value instanceof RouterDevicesGridModel.Device) {
				if(!model.isExpandedEntity(axis, value)) {
					// add subscription icon summary
					Integer subscriptionStatus = ((RouterDevicesGridModel.Device)value).getSubscriptionSummary();
					subscriptionStatusImage = getSubscriptionImage(subscriptionStatus);					
				}
			} else if (value instanceof RouterDevicesGridModel.RxChannel) {
				Integer subscriptionStatus = ((RouterDevicesGridModel.RxChannel)value).getSubscriptionSummary();
				subscriptionStatusImage = getSubscriptionImage(subscriptionStatus);
			} else if (value instanceof RouterDevicesGridModel.RxChannelGroup) {
				if(!model.isExpandedEntity(axis, value)) {
					RouterDevicesGridModel.RxChannelGroup rxChannelGroup = (RouterDevicesGridModel.RxChannelGroup) value;
					Integer subscriptionStatus = rxChannelGroup.getSubscriptionSummary();
					subscriptionStatusImage = getSubscriptionImage(subscriptionStatus);
				}
			}	
		}

		// status icons; a missing subscription status still reserves a placeholder slot
		List<Pair<Icon, Boolean>> imageList = new ArrayList<>();
		// The false flag marks a placeholder: renderStatusIcons reserves its width without
		// painting, so receiver names line up whether or not a status icon is present.
		if (model.viewAxisToModelTree(axis) == 1) {
			if(subscriptionStatusImage != null) {
				imageList.add(new Pair<>(subscriptionStatusImage, true));
			} else {
				imageList.add(new Pair<>(mSubscriptionImages.get(5), false));
			}
		}


		if(value instanceof RouterDevicesGridModel.Device d) {
			if(DeviceUtils.isEncryptionSupported(d.getDevice())){
				imageList.add(new Pair<>(this.mEncryptionSupportedDeviceImage, true));
			}
			if(DeviceUtils.isLocked(d.getDevice())) {
				imageList.add(new Pair<>(mLockedStatusImage, true));
			}
		}

		if(value instanceof RouterDevicesGridModel.TxChannel txc){
			if(txc.mRequiresEncryption) {
				imageList.add(new Pair<>(this.mTxChannelEncryptedImage, true));
			}
		}

		// The returned width is the extent the icons took along the cell; on axis 1 they sit at
		// the right edge so only the width shrinks, while on axis 0 they start at bounds.x, so x
		// moves right as well.
		int statusIconsWidth = 0;
		if (imageList.size() > 0) {
			statusIconsWidth = renderStatusIcons(g, model, axis, (Rectangle) bounds.clone(), imageList);
		}

		bounds.width -= statusIconsWidth;
		if(axis == 0) {
			bounds.x += statusIconsWidth;
		}

		if (str != null) {
			Color colour = textColor >= 0 ? lookupColor(textColor) : null;
			g.setColor(colour);
			
			Icon mediaIcon = null;
			// The media icon is looked up by media type for rx channels, tx channels and RTP flow
			// slots; other entity types get none.
			if (value instanceof RouterDevicesGridModel.RxChannel rxChannel) {
				Integer mediaType = rxChannel.getMediaType();
				mediaIcon = mMediaImagesHorizontal.get(mediaType);
			} else if (value instanceof RouterDevicesGridModel.TxChannel txChannel) {
				Integer mediaType = txChannel.getMediaType();
				mediaIcon = mMediaImagesHorizontal.get(mediaType);
			}else if (value instanceof RouterDevicesGridModel.RtpflowSlot flowSlot) {
				Integer mediaType = flowSlot.getMediaType();
				mediaIcon = mMediaImagesHorizontal.get(mediaType);
			}

			// media type on TX/RX cells
			if (RouterDevicesGridViewCellRenderer.SHOW_MEDIA_ICONS && mediaIcon != null) {
				int mediaIconWidth = mediaIcon.getIconWidth();
				int mediaIconHeight = mediaIcon.getIconHeight();
				
				int iconSize = Math.max(mediaIconWidth, mediaIconHeight);
				
				// On axis 1 the icon is centred iconSize/2 + padding from the left edge and the
				// text area moves right by iconSize + 4, e.g. 16 pixels for a 12-pixel icon.
				if(axis == 1) {
					Point2D midpoint = new Point2D.Double(((double)(bounds.x + (iconSize) / 2)) + MEDIA_ICON_PADDING,
							((double)bounds.y + ((double)bounds.height) / 2.0));
	
					AffineTransform transform = new AffineTransform();
					transform.translate(midpoint.getX(), midpoint.getY());
					transform.translate(-mediaIconWidth / 2.0, -mediaIconHeight / 2.0);

					drawIconWithTransform( g, mediaIcon, transform, 0, 0, null);
					int offset = iconSize + (MEDIA_ICON_PADDING * 2);
					bounds.x += offset;
					bounds.width -= offset;
				} else if(axis == 0) {
					Point2D midpoint = new Point2D.Double(((double)(bounds.width + bounds.x - iconSize / 2)) - MEDIA_ICON_PADDING,
							bounds.y + ((double)bounds.height) / 2.0);

					AffineTransform transform = new AffineTransform();
					transform.translate(midpoint.getX(), midpoint.getY());
					transform.rotate(Math.PI / 2);
					transform.translate(-mediaIconWidth / 2.0, -mediaIconHeight / 2.0);
					
					drawIconWithTransform(g, mediaIcon, transform, 0, 0, null);

					int offset = iconSize + (MEDIA_ICON_PADDING * 2);
					bounds.width -= offset;
				}
			}

			// contract bounds for text label to be painted
			bounds.x += 4;
			bounds.width -= 8;

			if (mediaIcon != null) {
				if(axis == 0) {
					bounds.width += 4;
				} else {
					// push x position left
					bounds.x -= 4;
					bounds.width += 4;
				}
			}
			
			Font oldFont = g.getFont();
			
			// limit string to cell width by trimming it if it's larger
			oldFont = oldFont.deriveFont(Font.PLAIN);
			g.setFont(oldFont);
			FontMetrics newMetrics = g.getFontMetrics(oldFont);
			int sw = newMetrics.stringWidth(str);
			int stringCharsToCut = 1;
			int charsToCutPerIteration = 4;
			// Trimming loop: the first pass cuts 1 character and appends "...", later passes cut 4
			// characters (the 3 dots plus one letter) and re-append "...". "ABCDEFGHIJ" becomes
			// "ABCDEFGHI..." and then "ABCDEFGH...", losing one letter per later pass. It stops
			// once the text fits or the string is no longer than 8 characters, so short names can
			// still overrun.
			while(sw > bounds.width && stringCharsToCut + charsToCutPerIteration < str.length()) {
				str = str.substring(0, str.length() - stringCharsToCut) + "...";
				sw = newMetrics.stringWidth(str);
				stringCharsToCut = charsToCutPerIteration;
			}

	    	// A copy of the graphics carries the text rendering hints so they do not leak back
	    	// into g; it is disposed after drawing.
	    	Graphics2D g2 = (Graphics2D) g.create();
			
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
		        RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			
			// TextLayout glyph bounds centre the text vertically: y = top + (height - glyphHeight)
			// / 2 - glyphTop, where glyphTop is negative above the baseline. For top 0, height 20,
			// glyph height 10 and glyph top -8 the baseline is at 13.
			FontRenderContext frc = g2.getFontRenderContext();
			TextLayout layout = new TextLayout(str, g2.getFont(), frc);
			Rectangle2D layoutBounds = layout.getBounds();

		    double y = bounds.getY() + (bounds.getHeight() - layoutBounds.getHeight()) / 2
		    		+ -layoutBounds.getY();

		    double x;
		    // Axis 0 right-aligns using the FontMetrics width of the trimmed string; axis 1
		    // left-aligns at the text area's start.
		    if(axis == 0) {
			    x = bounds.x + bounds.width - sw;
		    } else {
			    x = bounds.x;
		    }
		    
		    boolean jLabelRendering = row % 2 == 0;
		    
		    jLabelRendering = false;
			if(jLabelRendering) {
			    mLabel.setText(str);

			    mLabel.setFont(oldFont);
				mLabel.setForeground(colour);
				mLabel.setVerticalAlignment(SwingConstants.CENTER);

				mLabel.setHorizontalAlignment(SwingConstants.LEFT);
				mLabel.setHorizontalTextPosition(SwingConstants.LEFT);

				if(axis == 0) {
					mLabel.setHorizontalAlignment(SwingConstants.RIGHT);
					mLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
				}
				
				mLabel.setBounds(0, 0, bounds.width, bounds.height);
				mLabel.setBorder(BorderFactory.createDashedBorder(Color.CYAN));
				mLabel.setSize(bounds.width,  bounds.height);
				
				g2.translate(bounds.x, bounds.y);
				if(axis == 0) {
					g2.translate(-mLabel.getInsets().right, 0);				
				}
				
				mLabel.paint(g2);
			} else {
				// The layout is drawn at the computed baseline using the font and hints of the
				// copied graphics.
				layout.draw(g2, (float)x, (float)y);
			}
			
			g2.dispose();

	    }
		
		// Restores the clip replaced by the rounded background clip.
		g.setClip(origClip);
		
	}
	
	/**
	 * Packs status icons along the cell and returns the length they occupy, which renderTreeCell
	 * subtracts from the text area. Drawing is clipped to the given bounds. Null icons take no
	 * space; placeholders take space but are not painted. Axis 1 packs right to left; axis 0 packs
	 * from bounds.x with each icon turned a quarter turn.
	 */
	private int renderStatusIcons(Graphics2D g, GridViewModel model, int axis, Rectangle bounds, List<Pair<Icon, Boolean>> icons) {
		Shape origClip = g.getClip();
		Area newClip = new Area(bounds);
		if(origClip != null) {
			Area existingClip = new Area(origClip);
			newClip.intersect(existingClip);
		}
		g.setClip(newClip);
		int returnValue = 0;
		if(axis == 1) {
			int totalWidth = 0;
			Iterator<Pair<Icon, Boolean>> iterator = icons.iterator();
			while(iterator.hasNext()) {
				Pair<Icon, Boolean> iconItem = iterator.next();
				Icon statusImage = iconItem.getFirst();
				if(statusImage == null) {
					continue;
				}
				boolean placeholder = !iconItem.getSecond();

				if(statusImage instanceof ScalableIcon) {
					// Icons are scaled to the cell height with the width argument left null.
					statusImage = ((ScalableIcon)statusImage).scaleTo(null, bounds.height);
				}
				int imgWidth = statusImage.getIconWidth();
				int imgHeight = statusImage.getIconHeight();
				// Each icon occupies a square slot of its larger dimension, so icons of different
				// aspect line up.
				int iconSize = Math.max(imgHeight, imgWidth);
				
				totalWidth += iconSize;
				
				if(!placeholder) {
					// Worked layout for bounds x = 0, width = 200 and two 16-pixel icons: the
					// first takes totalWidth 16 and is drawn at 184; the gap brings it to 21; the
					// second reaches 37 and is drawn at 163; 37 is returned, as STATUS_ICON_MARGIN
					// adds 0.
					int left = bounds.x + (bounds.width - totalWidth) + (iconSize - imgWidth) / 2;
					int top = bounds.y + (bounds.height - imgHeight) / 2;
	
					statusImage.paintIcon(null, g, left, top);
				}
				if(iterator.hasNext()) {
					totalWidth += STATUS_ICON_GAP;
				}
			}		
			if(!icons.isEmpty()) {
				totalWidth += STATUS_ICON_MARGIN;
			}
			returnValue = totalWidth;
		} else if(axis == 0) {
			int totalHeight = 0;
			Iterator<Pair<Icon, Boolean>> iterator = icons.iterator();
			while(iterator.hasNext()) {
				Pair<Icon, Boolean> iconItem = iterator.next();
				Icon statusImage = iconItem.getFirst();
				if(statusImage == null) {
					continue;
				}
				if(statusImage instanceof ScalableIcon) {
					statusImage = ((ScalableIcon)statusImage).scaleTo(null, bounds.height);
				}
				boolean placeholder = !iconItem.getSecond();
				int imgWidth = statusImage.getIconWidth();
				int imgHeight = statusImage.getIconHeight();
				int iconSize = Math.max(imgHeight, imgWidth);
			
				if(!placeholder) {
					// The midpoint advances by the space already used plus half the slot, and sits
					// halfway down the cell; translating back by half the unrotated size turns the
					// icon about its own centre.
					Point2D midpoint = new Point2D.Double(
							((double)totalHeight + (double)bounds.x + iconSize / 2.0),
							((double)bounds.height / 2.0) + bounds.y);
					
					// rotate the icon a quarter turn around its midpoint
					AffineTransform t = new AffineTransform();
					t.translate(midpoint.getX(), midpoint.getY());
					t.rotate(Math.PI / 2);
					t.translate(-imgWidth / 2.0, -imgHeight / 2.0);

					drawIconWithTransform(g, statusImage, t, 0, 0, null);

				}				
				totalHeight += iconSize;
				if(iterator.hasNext()) {
					// Icons on this axis are separated by 6 pixels rather than STATUS_ICON_GAP.
					totalHeight += 6;
				}
			}		
			if(!icons.isEmpty()) {
				totalHeight += STATUS_ICON_MARGIN;
			}
			returnValue = totalHeight;
		}
		g.setClip(origClip);
		return returnValue;
	}

	/**
	 * Translates a subscription summary code into a key of mSubscriptionImages: 1 to 5, 2 to 10, 3
	 * to 6, 4 to 7, 5 to 8 and 6 to 9. A null summary or any other code returns null, which
	 * callers treat as no icon.
	 */
	private Icon getSubscriptionImage(Integer subscriptionSummary) {
		if (subscriptionSummary != null) {
			// map the subscription summary to its status icon
			switch (subscriptionSummary) {
			case 1:
				return mSubscriptionImages.get(5);
			case 2:
				return mSubscriptionImages.get(10);
			case 3:
				return mSubscriptionImages.get(6);
			case 4:
				return mSubscriptionImages.get(7);
			case 5:
				return mSubscriptionImages.get(8);
			case 6:
				return mSubscriptionImages.get(9);
			}
		}
		return null;
	}
	
	/**
	 * Both this and deriveSubtitleFont return the view's title font, so title and subtitle are
	 * measured and drawn in one font; calculateTitleSize and renderTitle depend on both returning
	 * the same fonts for their sizes to agree.
	 */
	private Font deriveTitleFont(GridView view) {
		return view.getTitleFont();
	}
	
	private Font deriveSubtitleFont(GridView view) {
		return view.getTitleFont();
	}
	
	/**
	 * The reported size must match what renderTitle draws: width is the title plus " " + subtitle,
	 * height the taller line height of the two fonts.
	 */
	@Override
	public Dimension calculateTitleSize(GridView view, Graphics2D g, GridViewModel model, String title, String subtitle, boolean leftJustified) {
		// calculate width of string using components otherwise it will mess with kerning across the string.
		Font subtitleFont = deriveSubtitleFont(view);
		Font titleFont = deriveTitleFont(view);
		
		int titleWidth = g.getFontMetrics(titleFont).stringWidth(title);
		int subtitleWidth = g.getFontMetrics(subtitleFont).stringWidth(" " + subtitle);
		int totalWidth = titleWidth + subtitleWidth;
		
		int textHeight = Math.max(g.getFontMetrics(titleFont).getHeight(), g.getFontMetrics(subtitleFont).getHeight());

		return new Dimension(totalWidth, textHeight);
	}	


	/**
	 * Draws the title and then the subtitle right after the title's width, on a shared baseline.
	 * Left-justified titles start 1 pixel in; otherwise the pair is centred. Baseline example:
	 * bounds y = 0, height 30, text height 16, ascent 12 gives 7 + 12 - 1 = 18. The font is
	 * restored afterwards but the colour is left set.
	 */
	@Override
	public void renderTitle(GridView view, Graphics2D g, GridViewModel model, String title, String subtitle, boolean leftJustified, Rectangle bounds) {
		
		Font originalFont = g.getFont();
		g.setColor(lookupColor(RouterDevicesGridViewCellRenderer.COLOR_TITLE_TEXT));

		String subtitleWithSpace = " " + subtitle;
		Font subtitleFont = deriveSubtitleFont(view);
		Font titleFont = deriveTitleFont(view);

		g.setFont(titleFont);
		int titleWidth = g.getFontMetrics().stringWidth(title);
		g.setFont(subtitleFont);
		int subtitleWidth = g.getFontMetrics().stringWidth(subtitleWithSpace);
		int totalWidth = titleWidth + subtitleWidth;

		int xStart;
		if(leftJustified) {
			xStart = bounds.x + 1;
		} else {
			xStart = bounds.x + (bounds.width - totalWidth) / 2;
		}
		
		
		int textHeight = Math.max(g.getFontMetrics(titleFont).getHeight(), g.getFontMetrics(subtitleFont).getHeight());
		int textAscent = Math.max(g.getFontMetrics(titleFont).getAscent(), g.getFontMetrics(subtitleFont).getAscent());
		int yPosition = bounds.y + (bounds.height - textHeight) / 2 + textAscent - 1;
		
		// set title font before rendering
		g.setFont(titleFont);
		g.drawString(title, xStart, yPosition);
		// set subtitle font before rendering
		g.setFont(subtitleFont);
		g.drawString(subtitleWithSpace, xStart + titleWidth, yPosition);

		// restore original font
		g.setFont(originalFont);
	}	
	
	/**
	 * UIManager returns null for a key the theme does not define; an index outside 0..16 throws.
	 */
	private Color lookupColor(int color) {
		return UIManager.getColor(COLOR_SCHEME[color]);
	}


	/**
	 * Builds the tooltip for a hovered header or cell. A negative row means that axis is not
	 * hovered, so header rows have one side null. Rows are mapped to tx and rx by the primary
	 * axis, then dispatch goes by rx type and then tx type; combinations not listed leave the
	 * tooltip null, which turns the view's tooltip off. mBundle must have been supplied by
	 * localise.
	 */
	@Override
	public void renderToolTip(GridView view, GridViewModel model, int horizontalRow, int verticalRow) {
		RouterDevicesGridModel rdgm = (RouterDevicesGridModel)model.getModel();

		RouterDevicesGridModel.TreeEntity rowValue = null;
		RouterDevicesGridModel.TreeEntity colValue = null;
		Object gridValue = null;
		IIssues issues = model.getIssues();

		String tooltip = null;
		
		if(verticalRow >= 0) {
			rowValue = (RouterDevicesGridModel.TreeEntity) model.getTreeEntity(1, verticalRow);
		}
		if(horizontalRow >= 0) {
			colValue = (RouterDevicesGridModel.TreeEntity) model.getTreeEntity(0, horizontalRow);	
		}
		if(verticalRow >= 0 && horizontalRow >= 0) {
			gridValue = model.getGridEntity(horizontalRow, verticalRow);
		}

		RouterDevicesGridModel.TreeEntity txValue = model.isPrimaryHorizontal() ? colValue : rowValue;	
		RouterDevicesGridModel.TreeEntity rxValue = model.isPrimaryHorizontal() ? rowValue : colValue;	

		if (rxValue == null) {
			if (txValue instanceof RouterDevicesGridModel.Device d) {
				tooltip = RouterDevicesGridViewToolTips.txTreeDevice(d, mDomainHanlder.getActiveUuid(), issues, mBundle);
			} else if (txValue instanceof RouterDevicesGridModel.TxChannel txChannel) {
				tooltip = RouterDevicesGridViewToolTips.txTreeChannel(txChannel, mBundle);
			} else if (txValue instanceof RouterDevicesGridModel.AES67flow txFlow) {
				tooltip = RouterDevicesGridViewToolTips.txTreeAES67Flow(txFlow, issues, mBundle);
			}
		} else if (rxValue instanceof RouterDevicesGridModel.Device rxd) {
			if(txValue == null) {
				tooltip = RouterDevicesGridViewToolTips.rxTreeDevice(rxd, mDomainHanlder.getActiveUuid(), issues, mBundle);
			} else if(txValue instanceof RouterDevicesGridModel.Device txd) {
				tooltip = RouterDevicesGridViewToolTips.cellDeviceDevice(txd, rxd, gridValue, mBundle);
			} else if(txValue instanceof RouterDevicesGridModel.TxChannel txc) {
				tooltip = RouterDevicesGridViewToolTips.cellChannelDevice(txc, rxd, gridValue, mBundle);
			} else if (txValue instanceof RouterDevicesGridModel.TxChannelGroup txChannelGroup) {
				tooltip = RouterDevicesGridViewToolTips.cellChannelGroupDevice(txChannelGroup, rxd, gridValue, mBundle);
			} else if (txValue instanceof RouterDevicesGridModel.AES67flow txf) {
				tooltip = RouterDevicesGridViewToolTips.cellAES67FlowDevice(txf, rxd, gridValue, mBundle);
			}
		} else if (rxValue instanceof RouterDevicesGridModel.RxChannel rxc) {
			// A summary of 6, the code getSubscriptionImage draws with the initiating icon,
			// replaces every other rx channel tooltip with the in-progress text.
			if(rxc.getSubscriptionSummary().intValue() == 6) {
				tooltip = ResourceBundleUtils.getString(mBundle, "controller.status.subscription.grid.inProgress.desc.tooltip");
			}
			else if(txValue == null) {
				// An rx header with a subscription gets a tooltip built from its connection; a
				// missing connection passes a null target.
				if (rxc.getRxChannel().getSubscription() != null) {
					IChannelConnection connection = rdgm.getChannelConnection(rxc.getRxChannel());
					ISubscribable subscriptionTarget = connection != null ? connection.getSubscriptionTarget() : null;
					tooltip = SubscriptionTooltipRenderer.generateTooltip(rxc.getRxChannel(), subscriptionTarget, rdgm.getSubscriptionConnections(), mBundle);								
				} else {
					tooltip = RouterDevicesGridViewToolTips.rxTreeChannel(rxc, mBundle);
				}
			} else if(txValue instanceof RouterDevicesGridModel.Device txd) {
				tooltip = RouterDevicesGridViewToolTips.cellDeviceChannel(txd, rxc, gridValue, rdgm.getSubscriptionConnections(), mBundle);
			} else if(txValue instanceof RouterDevicesGridModel.TxChannel txc) {
				tooltip = RouterDevicesGridViewToolTips.cellChannelChannel(txc, rxc, gridValue, rdgm.getSubscriptionConnections(), mBundle);
			} else if (txValue instanceof RouterDevicesGridModel.TxChannelGroup txChannelGroup) {
				tooltip = RouterDevicesGridViewToolTips.cellChannelGroupChannel(txChannelGroup, rxc, gridValue, rdgm.getSubscriptionConnections(), mBundle);
			} else if (txValue instanceof RouterDevicesGridModel.AES67flow txf) {
				tooltip = RouterDevicesGridViewToolTips.cellAES67FlowChannel(txf, rxc, gridValue, rdgm.getSubscriptionConnections(), mBundle);
			} else if (txValue instanceof RouterDevicesGridModel.RtpflowSlot txFlowSlot) {
				tooltip = RouterDevicesGridViewToolTips.cellAES67FlowSlotChannel(txFlowSlot, rxc, gridValue, rdgm.getSubscriptionConnections(), mBundle);
			}
		} else if (rxValue instanceof RouterDevicesGridModel.RxChannelGroup rxcg) {
			if(txValue instanceof RouterDevicesGridModel.Device txd) {
				tooltip = RouterDevicesGridViewToolTips.cellDeviceChannelGroup(txd, rxcg, gridValue, mBundle);
			} else if (txValue instanceof RouterDevicesGridModel.TxChannelGroup txChannelGroup) {
				tooltip = RouterDevicesGridViewToolTips.cellChannelGroupChannelGroup(txChannelGroup, rxcg, gridValue, mBundle);
			}
		}
		
		view.setToolTipText(tooltip);
	}

	
	/**
	 * Concatenates the given transform onto the copy's current transform, so the icon is placed
	 * relative to the grid's existing coordinate space rather than the device origin. Working on a
	 * copy and disposing it leaves the caller's transform and clip untouched; a null transform
	 * paints the icon untransformed at (x, y).
	 */
	public static void drawIconWithTransform( Graphics g, Icon icon, AffineTransform transform, int x, int y, ImageObserver observer) {
	    Graphics2D g2d = (Graphics2D) g.create();
	    if(transform != null) {
			AffineTransform combined = g2d.getTransform(); 
			combined.concatenate(transform); 
			g2d.setTransform(combined);
	    }
	    icon.paintIcon(null, g2d, x, y);
	    g2d.dispose();
	}

	/**
	 * Stores the bundle that renderToolTip passes to every tooltip builder.
	 */
	@Override
	public void localise(ResourceBundle bundle) {
		mBundle = bundle;		
	}
}

/*
 * Builds a Swing table of per-device clocking status, one row per device and one column per
 * COLUMN_ constant. Each cell is derived from the device's conmon clocking, versions and
 * interfaces components, plus PTPv2 values read through DeviceUtils. CellEditorRenderer draws
 * every cell and, in the preferred-leader and external-sync columns, returns a checkbox;
 * ClockingTableModel.setValueAt turns an edited checkbox into a controller call. ColumnComparator
 * sorts with the same static helpers that rendering uses (getSyncSummary, isMuted and the
 * port-state lookups), so sort order follows what is shown. cellToString produces copy text from
 * the same render methods with HTML removed, and relies on localise having filled the status
 * strings and on updateUI having loaded the icons.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.dante.DanteFieldRenderer;
import com.quavetor.gui.dante.DeviceNameRenderer;
import com.quavetor.gui.dante.DevicesTableModel;
import com.quavetor.gui.dante.DevicesTableModelCellRenderer;
import com.quavetor.gui.dante.DevicesTablePane;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.svg.ScalableIcon;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.health.IIssues;
import com.quavetor.ptp.PtpUtils;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * <p>A view on the Conmon Clocking entries for Dante devices.</p>
 */

public class DevicesClockingView extends DevicesTablePane {
    
    /////////////////////////////////////////////////////////////////////////
    // Data
    
    // columns
    public static final int COLUMN_NAME                             = 0;
    /**
     * These indexes are the model column numbers used by the renderer, editor, comparator and copy
     * switches; they must follow the row order of COLUMN_NAMES_BASE, whose 13 entries match
     * COLUMN_COUNT.
     */
    public static final int COLUMN_SYNC                             = 1;
    public static final int COLUMN_MUTE                             = 2;
    public static final int COLUMN_CLOCK_SOURCE                     = 3;
    public static final int COLUMN_STATE_DOMAIN                     = 4;
    public static final int COLUMN_STATE_V1_MULTICAST_PRIMARY       = 5;
    public static final int COLUMN_STATE_V2_MULTICAST_PRIMARY       = 6;
    public static final int COLUMN_STATE_V1_MULTICAST_SECONDARY     = 7;
    public static final int COLUMN_STATE_V2_MULTICAST_SECONDARY     = 8;
    public static final int COLUMN_V2_DOMAIN_NUMBER                 = 9;
    public static final int COLUMN_V2_PRIORITIES                    = 10;
    public static final int COLUMN_PRIORITY                         = 11;
    public static final int COLUMN_SOURCE                           = 12;
    public static final int COLUMN_COUNT                            = 13;
    
    /**
     * Each entry holds the header words for one column in COLUMN_ constant order; localise later
     * passes this table to localizeHeaders with the table header key prefix, so adding a column
     * means adding an entry here and a key there.
     */
    public static final String[][] COLUMN_NAMES_BASE = {
        { "Device", "Name" },
        { "Sync" },
        { "Mute" },
        { "Clock", "Source" },
        { "Domain", "Status" },
        { "Primary", "v1 Multicast" },
        { "Primary", "v2 Multicast" },
        { "Secondary", "v1 Multicast" },
        { "Secondary", "v2 Multicast" },
        { "PTPv2", "Domain Number"},
        { "PTPv2", "Priority 1 / Priority 2" },
        { "Preferred", "Leader" },
        { "Enable Sync", "To External" }
    };
    /**
     * COLUMN_NAMES.length is also passed to ClockingTableModel as its column count in the
     * constructor, so the two must stay consistent with COLUMN_COUNT.
     */
    public static final String[] COLUMN_NAMES = TableUtils.createColumnNames( COLUMN_NAMES_BASE );
    private static final long serialVersionUID = 1L;
    // Controlers, models and view status
    private ISwingDevicesController     mDevicesController;             // for routing actions up to the controller
    private IConmonController           mConmonController;              // to assert the actions
    /**
     * Passed to DeviceNameRenderer.getName when the name column is drawn.
     */
    private IIssues                     mIssues;
    private IPullupSubdomainScheme      mScheme;                        // used to describe the PTP subdomains
    /**
     * Handed to ClockingTableModel when the constructor creates the model.
     */
    private ISchedulableTimers          mTimers;
    
    // Localized status strings
    private String  mStatusSynced;
    
    /**
     * Like mStatusSynced, each status string stays null until localise runs; cellToString returns
     * these fields directly, so copied text before localisation holds nulls.
     */
    private String  mStatusNotSynced;
    
    private String  mStatusNotAvailable;

    /**
     * Returned by cellToString for the mute column when isMuted is true; unmuted rows copy as an
     * empty string.
     */
    private String  mStatusMuted;

    /**
     * mStatusTrue and mStatusFalse are the copy text for the checkbox columns, chosen from the
     * clock's preferred flag or its source value.
     */
    private String  mStatusTrue;

    private String  mStatusFalse;
   
    /**
     * Copy text for the priority column when getClockPriorityMode returns 2.
     */
    private String  mStatusSlaveOnly;
    
    /**
     * Indexed by the getSyncSummary value; updateUI fills five slots from UIManager keys, and the
     * renderer draws only summaries other than 0, so slot 0 is never shown.
     */
    private Icon[] mLedIcons;
    
    /**
     * Loaded by updateUI from the "icon.muted" resource and drawn, scaled to the row, in the mute
     * column.
     */
    private Icon mMuteIcon;
	
    // UI components

    public DanteFieldRenderer mFieldRenderer = new DanteFieldRenderer();
    
    /////////////////////////////////////////////////////////////////////////
    // Private and protected methods
	
    private static final int ROW_ICON_MARGIN = 2;
	
    // ---------------------------------------------------------------------
	// Static
	
    // Sort rank of a port state; lower values sort first
    public static final int getPortStatePriorityInternal( int state ) {
		// Maps a port state to a sort rank where lower sorts first: state 6 ranks 0, 9 ranks 1, 7
		// ranks 2, down to state 2 at 9. Any other value, including the 11 that the port-state
		// lookups return when nothing matches, ranks 10 and so sorts after all known states.
		switch (state) {
			case 0:  return 8;
			case 1:  return 7;
			case 2:  return 9;
			case 3:  return 6;
			case 4:  return 5;
			case 5:  return 3;
			case 6:  return 0;
			case 7:  return 2;
			case 8:  return 4;
			case 9:  return 1;
			default: return 10;
		}
	}
    
    /**
     * A null port ranks 10 like an unknown state, so a device lacking the port for a column sorts
     * to the end.
     */
    public static final int getPortStatePriority( IConmonModel.IClock.IPort port) {
        return ( port != null ) ? getPortStatePriorityInternal( port.getState() ) : 10;
    }
    
    /**
     * In a managed domain the suffix is always empty. Otherwise the PtpUtils.describe text is
     * prefixed with one space; a null or empty description also gives an empty suffix, so no stray
     * space is appended.
     */
    private static String getSuffixString( String subdomain, IPullupSubdomainScheme scheme, String indent, boolean managed ) {
        if ( managed ) {
            return "";
        } else {
            final String desc = PtpUtils.describe( scheme, subdomain, indent );
            return ( desc != null && desc.length() != 0 ) ? ( " " + desc ) : "";
        }
    }
    
    /**
     * One instance per sort column, created by getColumnComparator. compare casts both rows to
     * DeviceRow, so it expects device rows only; each case breaks ties as shown there, some by
     * name and some not at all.
     */
    private class ColumnComparator implements Comparator<DevicesTableModel.Row> {

    	private int mColumn;
    	
    	public ColumnComparator( int column ) {
    	    mColumn = column;
    	}
    	
        @Override
        public int compare( DevicesTableModel.Row o1, DevicesTableModel.Row o2 ) {
            final DevicesTableModel.DeviceRow device1 = (DevicesTableModel.DeviceRow) o1;
            final DevicesTableModel.DeviceRow device2 = (DevicesTableModel.DeviceRow) o2;
            final IConmonModel model1 = device1.getConmon();
            final IConmonModel model2 = device2.getConmon();
            // Clocking is looked up only when the conmon model exists; a missing model counts the
            // same as a missing clock below.
            final IConmonModel.IClock clock1 = model1 != null ? (IConmonModel.IClock) model1.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
            final IConmonModel.IClock clock2 = model2 != null ? (IConmonModel.IClock) model2.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
            
            // Handle device with null clock
            if ( mColumn != COLUMN_NAME ) {
                // For every column except the name, rows without clocking sort after rows with it
                // and two such rows tie, which lets the later cases dereference clock1 and clock2
                // without checks.
                if ( clock1 == null && clock2 == null ) {
                    return 0;
                }
                if ( clock1 == null ) {
                    return 1;
                }
                if ( clock2 == null ) {
                    return -1;
                }
            }
            
            // Handle device with valid clock
        	switch ( mColumn ) {
        	    case COLUMN_NAME:
        	        // The name column ignores case, unlike the name tie-breakers in the sync and
        	        // mute cases.
        	        return device1.getName().compareToIgnoreCase( device2.getName() );
        	    
        	    case COLUMN_SYNC:
        	        // Summary 0 means no PTP data and always sorts last; otherwise rows order by
        	        // summary value, so 1 precedes 3. Example: summaries 3 and 1 give 3 - 1 = 2,
        	        // putting the row with summary 1 first. Equal summaries fall back to a
        	        // case-sensitive name comparison.
        	        final int summary1 = DevicesClockingView.getSyncSummary( device1 );
        	        final int summary2 = DevicesClockingView.getSyncSummary( device2 );
        	        if ( summary1 == summary2 ) {
        	            return device1.getName().compareTo( device2.getName() );
        	        }
        	        else {
        	            if ( summary1 == 0 ) {
        	                return 1;
        	            }
        	            if ( summary2 == 0 ) {
        	                return -1;
        	            }
        	            return summary1 - summary2;
        	        }
        	    
        	    case COLUMN_MUTE:
        	        // Unmuted rows come before muted ones; rows with the same mute state are
        	        // ordered by case-sensitive name.
        	        final boolean muted1 = DevicesClockingView.isMuted( device1 );
                    final boolean muted2 = DevicesClockingView.isMuted( device2 );
                    if ( muted1 == muted2 ) {
                        return device1.getName().compareTo( device2.getName() );
                    }
                    else {
                        if ( muted1 ) {
                            return 1;
                        }
                        else {
                            return -1;
                        }
                    }
        	        
        	    case COLUMN_CLOCK_SOURCE:
                    // The clock source column sorts by name only, not by the source text the
                    // renderer shows.
                    return device1.getName().compareToIgnoreCase( device2.getName() );
                    
        	    case COLUMN_STATE_DOMAIN:
        	    case COLUMN_STATE_V2_MULTICAST_PRIMARY:
        	        // Both state columns need the versions component; rows without it sort last
        	        // and two such rows tie.
        	        IConmonModel.IVersions versions1 = model1 != null ? (IConmonModel.IVersions) model1.componentAtIndex( IConmonConstants.COMPONENT_VERSIONS ) : null;
        	        IConmonModel.IVersions versions2 = model2 != null ? (IConmonModel.IVersions) model2.componentAtIndex( IConmonConstants.COMPONENT_VERSIONS ) : null;
                    if ( versions1 == null && versions2 == null ) {
                        return 0;
                    }
                    if ( versions1 == null ) {
                        return 1;
                    }
                    if ( versions2 == null ) {
                        return -1;
                    }
                    
                    // For the v2 primary column, devices that are not AES67 capable sort last, and
                    // capable ones order by port-state rank. Example: states 6 and 0 rank 0 and 8,
                    // so 0 - 8 = -8 puts the state-6 device first.
                    if ( mColumn == COLUMN_STATE_V2_MULTICAST_PRIMARY ) {
                        if ( !versions1.isAES67Capable() && !versions2.isAES67Capable() ) {
                            return 0;
                        }
                        if ( !versions1.isAES67Capable() ) {
                            return 1;
                        }
                        if ( !versions2.isAES67Capable() ) {
                            return -1;
                        }
                        final int v2state1 = DevicesClockingView.getV2MulticastPrimaryPortState( clock1 );
                        final int v2state2 = DevicesClockingView.getV2MulticastPrimaryPortState( clock2 );
                        return DevicesClockingView.getPortStatePriorityInternal( v2state1 ) - DevicesClockingView.getPortStatePriorityInternal( v2state2 );
                    }
                    else {
                        // The domain status column uses isDomainSupported as its gate and the
                        // path-type-2 port state from getDomainPortState as its key.
                        if ( !versions1.isDomainSupported() && !versions2.isDomainSupported() ) {
                            return 0;
                        }
                        if ( !versions1.isDomainSupported() ) {
                            return 1;
                        }
                        if ( !versions2.isDomainSupported() ) {
                            return -1;
                        }
                        final int dState1 = DevicesClockingView.getDomainPortState( clock1 );
                        final int dState2 = DevicesClockingView.getDomainPortState( clock2 );
                        return DevicesClockingView.getPortStatePriorityInternal( dState1 ) - DevicesClockingView.getPortStatePriorityInternal( dState2 );
                    }
                    
        	    case COLUMN_STATE_V1_MULTICAST_PRIMARY:
        	    case COLUMN_STATE_V1_MULTICAST_SECONDARY:
        	        // Network 0 is the primary interface and 1 the secondary. A clock with too few
        	        // ports leaves the port null, which ranks 10 and sorts after every real state.
        	        final int network = mColumn == COLUMN_STATE_V1_MULTICAST_SECONDARY ? 1 : 0;
        	        IConmonModel.IClock.IPort port1 = null;
        	        IConmonModel.IClock.IPort port2 = null;
        	        if ( network < clock1.numPorts() ) {
        	            port1 = clock1.portAtIndex( network );
        	        }
        	        if ( network < clock2.numPorts() ) {
        	            port2 = clock2.portAtIndex( network );
        	        }
        	        final int priority1 = DevicesClockingView.getPortStatePriority( port1 );
        	        final int priority2 = DevicesClockingView.getPortStatePriority( port2 );
        	        return priority1 - priority2;
        	    
        	    case COLUMN_V2_DOMAIN_NUMBER:
        	        // Both domains present compare numerically; when at least one is null, the
        	        // reference check on the next branch is true only if both are null, and a
        	        // single null sorts last.
        	        Integer v2Domain1 = DeviceUtils.getPtpV2ClockDomain( device1.getDevice() );
        	        Integer v2Domain2 = DeviceUtils.getPtpV2ClockDomain( device2.getDevice() );
        	        if ( v2Domain1 != null && v2Domain2 != null ) {
        	            if ( v2Domain1.equals( v2Domain2 ) ) {
        	                return 0;
        	            }
        	            else {
        	                return v2Domain1.compareTo( v2Domain2 );
        	            }
        	        }
                    else {
                        return v2Domain1 == v2Domain2 ? 0 : ( v2Domain1 == null ? 1 : -1 );
                    }
        	    
        	    case COLUMN_V2_PRIORITIES:
        	        // Priority 1 decides first and priority 2 breaks ties, with nulls last at each
        	        // level. Example: 128/127 against 128/128 ties on priority 1, then 127 < 128
        	        // puts the first device ahead.
        	        Integer v2Priority1_1 = DeviceUtils.getPtpV2Priority1( device1.getDevice() );
                    Integer v2Priority2_1 = DeviceUtils.getPtpV2Priority1( device2.getDevice() );
                    if ( v2Priority1_1 != null && v2Priority2_1 != null ) {
                        if ( v2Priority1_1.equals( v2Priority2_1 ) ) {
                            Integer v2Priority1_2 = DeviceUtils.getPtpV2Priority2( device1.getDevice() );
                            Integer v2Priority2_2 = DeviceUtils.getPtpV2Priority2( device2.getDevice() );
                            if ( v2Priority1_2 != null && v2Priority2_2 != null ) {
                                if ( v2Priority1_2.equals( v2Priority2_2 ) ) {
                                    return 0;
                                }
                                else {
                                    return v2Priority1_2.compareTo( v2Priority2_2 );
                                }
                            }
                            else {
                                return v2Priority1_2 == v2Priority2_2 ? 0 : ( v2Priority1_2 == null ? 1 : -1 );
                            }
                        }
                        else {
                            return v2Priority1_1.compareTo( v2Priority2_1 );
                        }
                    }
                    else {
                        return v2Priority1_1 == v2Priority2_1 ? 0 : ( v2Priority1_1 == null ? 1 : -1 );
                    }
        	    
        	    case COLUMN_PRIORITY:
        	        // If either stratum is 255 the plain stratum difference decides, so a
        	        // stratum-255 clock sorts after any lower stratum whatever its preferred flag.
        	        // Example: 255 and 10 give 245, placing the stratum-10 device first. Otherwise
        	        // preferred clocks come first, then lower stratum.
        	        final int stratum1 = clock1.getStratum();
        	        final int stratum2 = clock2.getStratum();
                    final int stratumCompare = stratum1 - stratum2;
                    if ( stratum1 == 255 || stratum2 == 255) {
                        return stratumCompare;
                    }
        	        final boolean preferred1 = clock1.isPreferred();
        	        final boolean preferred2 = clock2.isPreferred(); 
        	        if ( preferred1 && !preferred2 ) {
        	            return -1;
        	        }
        	        if ( !preferred1 && preferred2 ) {
        	            return 1;
        	        }
        	        return stratumCompare;
        	        
        	    case COLUMN_SOURCE:
        	        // Rows in word-clock mode 2, the mode in which isCellEditable allows editing
        	        // this column, sort first. Two such rows order by clock source descending:
        	        // sources 1 and 0 give 0 - 1 = -1, so the enabled one leads. Other pairs order
        	        // by mode ascending.
        	        int raw1 = mFieldRenderer.getExtWordClockMode( device1, mDomainHandler );
        	        int raw2 = mFieldRenderer.getExtWordClockMode( device2, mDomainHandler );
        	        if (    raw1 == 2
        	             && raw2 == 2 ) {
        	            raw1 = clock1.getSource();
        	            raw2 = clock2.getSource();
        	            return raw2 - raw1;
        	        }
        	        else {
            	        if ( raw1 == 2 ) {
            	            return -1;
            	        }
            	        if ( raw2 == 2 ) {
            	            return 1;
            	        }
            	        return raw1 - raw2;
        	        }
        	        
        	    // Columns without a case, such as the v2 multicast secondary column, compare equal
        	    // for every pair.
        	    default:
        	        return 0;
        	}

        }
       
    }
    
    //----------------------------------------------------------------------
    // Renderer that handles the checkbox for edition
    
    public class CellRenderer extends DevicesTableModelCellRenderer {
        private static final long serialVersionUID = 1L;
        
        /**
         * The CellEditorRenderer that created this renderer; the two hold references to each
         * other, and device cells are drawn by that object's per-column switch.
         */
        CellEditorRenderer mCellEditorRenderer;

        public CellRenderer( CellEditorRenderer cellEditorRenderer ) {
            super( COLUMN_COUNT, COLUMN_NAME );
            mCellEditorRenderer = cellEditorRenderer;
        }
        
        @Override
        public Component getDeviceTableCellRendererComponent(   JTable table
                                                                , DevicesTableModel.DeviceRow value
                                                                , boolean isSelected
                                                                , boolean hasFocus
                                                                , int row // actual row
                                                                , int col // actual col
                                                            ) {
            // Overrides the base renderer's device-row hook so every device cell is produced by
            // CellEditorRenderer, which may return its checkbox instead of this label.
            return mCellEditorRenderer.getDeviceTableCellRendererComponent( table, value, isSelected, hasFocus, row, col );
        }
    }

    //----------------------------------------------------------------------
    // Table renderer and editor
    
    class CellEditorRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ItemListener, ThemeDesignUpdater
    {
        private static final long serialVersionUID = 1L;
        /**
         * One checkbox is reused for every checkbox cell that is drawn; it is reconfigured on each
         * call, as Swing renderers are painted immediately and not kept.
         */
        private JCheckBox mRenderCheckBox;
        /**
         * Only this checkbox takes part in editing; its item listener stops editing on every
         * toggle, and getCellEditorValue reads its state.
         */
        private JCheckBox mEditorCheckBox;
        /**
         * The label renderer for all non-checkbox cells; it also supplies the colours and label
         * that the switch adjusts.
         */
        private CellRenderer mCellRenderer;
        
        // For the cell renderers    
        public CellEditorRenderer() {
            
            // Built first because setCheckBoxDesign and the colour setup rely on nothing else,
            // while the constructor later gives mCellRenderer's label its alignment per cell.
            mCellRenderer = new CellRenderer( this );
            // Registers this ThemeDesignUpdater with ThemeObserver so updateThemeDesign can
            // refresh both checkboxes when the theme changes.
            ThemeObserver.attach( this );
            
            mRenderCheckBox = new JCheckBox();
            setCheckBoxDesign( mRenderCheckBox );
            mEditorCheckBox = new JCheckBox();
            setCheckBoxDesign( mEditorCheckBox );
            // The listener is added after the design is set; a toggle then calls itemStateChanged,
            // which ends editing so JTable reads getCellEditorValue and passes it to setValueAt.
            mEditorCheckBox.addItemListener( this );
        }
        
        /**
         * Centred and opaque so the background colour set by setColors fills the cell; the
         * one-pixel empty top border nudges the box down within the row.
         */
        private void setCheckBoxDesign( JCheckBox checkbox ) {
        	checkbox.setHorizontalAlignment( SwingConstants.CENTER );
        	checkbox.setOpaque( true );
        	checkbox.setBorder( BorderFactory.createEmptyBorder( 1, 0, 0, 0 ) );
        }

        @Override
        public Component getTableCellRendererComponent(
                                                          JTable table
                                                        , Object value  // value to render
                                                        , boolean isSelected
                                                        , boolean hasFocus
                                                        , int row // actual row
                                                        , int col // actual col
                                                      ) {
            // JTable calls this for every cell; the label renderer passes device rows back through
            // CellRenderer to the per-column method below.
            return mCellRenderer.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, col );
        }
        
        public Component getDeviceTableCellRendererComponent(
                                                                JTable table
                                                                , DevicesTableModel.DeviceRow value
                                                                , boolean isSelected
                                                                , boolean hasFocus
                                                                , int row // actual row
                                                                , int col // actual col
                                                            ) {
            // A null text leaves the cell empty and a null icon clears any icon, so each branch
            // sets only what its column needs.
            String t = null;
            Icon icon = null;
            
            // Colours are applied to the render checkbox on every call so it matches the selection
            // and focus whenever a checkbox branch returns it.
            mCellRenderer.setColors( table, mRenderCheckBox, isSelected, hasFocus );
            // The shared label is reset to left alignment because a previous sync or mute cell may
            // have centred it.
            mCellRenderer.getLabel().setHorizontalAlignment( SwingConstants.LEFT );
             
            switch ( col ) {
                case COLUMN_NAME:
                    t = DeviceNameRenderer.getName( value.getDevice(), mIssues );
                    break;
 
                case COLUMN_SYNC:
                {
                    // Summary 0 draws nothing; 1 and 3 pick the "led.green" and "led.red" slots of
                    // mLedIcons, scaled to fit the row, with the icon centred.
                    final int summary = DevicesClockingView.getSyncSummary( value );
                    if ( summary != 0 ) {
                        icon =  getRowScaledIcon( mLedIcons[summary] );
                        mCellRenderer.getLabel().setHorizontalAlignment( SwingConstants.CENTER );
                    }
                    break;
                }
                
                case COLUMN_MUTE:
                {
                    final boolean mute = DevicesClockingView.isMuted( value );
                    if ( mute ) {
                        icon = getRowScaledIcon( mMuteIcon );
                        mCellRenderer.getLabel().setHorizontalAlignment( SwingConstants.CENTER );
                    }
                    break;
                }
                
                case COLUMN_CLOCK_SOURCE:
                    t = mFieldRenderer.getClockSource( value );
                    break;
                    
                case COLUMN_STATE_DOMAIN:
                    t = renderDomainStatusColumn( value, col, isSelected );
                    break;

                case COLUMN_STATE_V1_MULTICAST_PRIMARY:
                case COLUMN_STATE_V1_MULTICAST_SECONDARY:
                    t = renderPrimaryAndSecundaryV1MulticastColumns( value, col, isSelected );
                    break;

                case COLUMN_STATE_V2_MULTICAST_PRIMARY:
                    t = renderV2MulticastPrimaryColumn( value, col, isSelected );
                    break;

                case COLUMN_STATE_V2_MULTICAST_SECONDARY:
                    t = renderV2MulticastSecondaryColumn( value, col, isSelected );
                    break;

                case COLUMN_V2_DOMAIN_NUMBER:
                    t = renderV2DomainNumberColumn( value, col, isSelected );
                    break;

                case COLUMN_V2_PRIORITIES:
                    t = renderV2PrioritiesColumn( value, col, isSelected );
                    break;

                case COLUMN_PRIORITY:
                {
                	// renderClockPriority returns either a String to show as text or a Boolean for
                	// the checkbox, and may fill the tooltip buffer. The checkbox is enabled only
                	// in priority mode 3, the same condition ClockingTableModel.isCellEditable
                	// uses.
                	StringBuffer tooltip = new StringBuffer();
                    Object priority = mFieldRenderer.renderClockPriority( value, mDomainHandler, tooltip, isSelected );
                	if ( priority instanceof String ) {
                		t = priority.toString();
                	}
                	else {
                	    // Boolean.TRUE.equals treats any non-TRUE value as unchecked.
                	    mRenderCheckBox.setSelected( Boolean.TRUE.equals( priority ) );
                	    mRenderCheckBox.setEnabled( mFieldRenderer.getClockPriorityMode( value, mDomainHandler ) == 3 );
                	    mRenderCheckBox.setToolTipText( tooltip.length() > 0 ? tooltip.toString() : null );
                        return mRenderCheckBox;
                	}
                	break;
                }
                    
                case COLUMN_SOURCE:
                {
                	StringBuffer tooltip = new StringBuffer();
                    // Same pattern as the priority column: a String is shown as text, otherwise
                    // the checkbox shows the Boolean and is enabled only in word-clock mode 2,
                    // matching isCellEditable.
                    Object enable = mFieldRenderer.renderExtClockMode( value, mDomainHandler, tooltip, isSelected );
                	if ( enable instanceof String ) {
                		t = enable.toString();
                	}
                	else {
                	    mRenderCheckBox.setSelected( Boolean.TRUE.equals( enable ) );
                	    mRenderCheckBox.setEnabled( mFieldRenderer.getExtWordClockMode( value, mDomainHandler ) == 2 );
                	    mRenderCheckBox.setToolTipText( tooltip.length() > 0 ? tooltip.toString() : null );
                        return mRenderCheckBox;
                	}
                    break;
                }
            }
            
            // Set on every call, including to null, so an icon from a sync or mute cell does not
            // carry over to the next cell drawn with this shared label.
            mCellRenderer.getLabel().setIcon( icon );
            
            if ( t != null ) {
                // Pad the text by 6 pixels on both sides
                return mCellRenderer.getTableCellRendererComponent( table, "<HTML><body style='padding-left: 6px; padding-right: 6px'>" + t + "</body></HTML>", isSelected, hasFocus, row, col );
            }
            else {
                // A null text still goes through the label renderer so the empty cell gets the
                // same colours and selection look.
                return mCellRenderer.getTableCellRendererComponent( table, "", isSelected, hasFocus, row, col );
            }
        }
                    
        @Override
        public Component getTableCellEditorComponent(
                                                          JTable table
                                                        , Object value  // value to render
                                                        , boolean isSelected
                                                        , int row // actual row
                                                        , int col // actual col
                                                    ) {
            // Only device rows get an editor; the checkbox is preloaded from the live clock so an
            // edit starts from the current value, and null is returned for any other row or
            // column.
            if ( value instanceof DevicesTableModel.DeviceRow ) {
                final DevicesTableModel.DeviceRow device = (DevicesTableModel.DeviceRow) value;
                final IConmonModel conmon = device.getConmon();
                final IConmonModel.IClock clock = conmon != null ? (IConmonModel.IClock) conmon.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
                
                mCellRenderer.setColors( table, mEditorCheckBox, isSelected, true );
                
                switch ( col ) {
                    case COLUMN_PRIORITY:
                        // No editor when the clock is missing or reports stratum 255, even if the
                        // model marked the cell editable.
                        if ( clock == null || clock.getStratum() == 255 ) {
                            return null;
                        }
                        mEditorCheckBox.setSelected( clock.isPreferred() );
                        return mEditorCheckBox;

                    case COLUMN_SOURCE:
                        if ( clock == null ) {
                            return null;
                        }
                        // A source above 0 shows as checked, mirroring setValueAt, which writes 1
                        // for checked and 0 for unchecked.
                        mEditorCheckBox.setSelected( clock.getSource() > 0 );
                        return mEditorCheckBox;

                    default:
                        break;
                }
            }
            return null;
        }
        
        @Override
        public boolean isCellEditable( EventObject e ) {
        	// mSuppressEdits comes from DevicesTablePane; while it is set no edit can start,
        	// whatever the model allows.
        	if ( mSuppressEdits ) {
        		return false;
        	}
        	return super.isCellEditable( e );
        }

        @Override
        public Object getCellEditorValue() {
            // Returned as a Boolean because ClockingTableModel.setValueAt casts the value to
            // Boolean for both editable columns.
            return mEditorCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        }

        @Override
        public void itemStateChanged( ItemEvent e ) {
            // Each toggle of the editor checkbox ends editing at once, so one click commits the
            // change without a separate confirm step.
            fireEditingStopped();
        }
        
        @Override
        public void updateThemeDesign() {
            // The checkboxes are used as renderer and editor components rather than permanent
            // children of the table, so a look-and-feel change is applied to them explicitly here.
            SwingUtilities.updateComponentTreeUI( mRenderCheckBox );
            SwingUtilities.updateComponentTreeUI( mEditorCheckBox );
        }
    };
    
    /**
     * Decides which cells can be edited and turns committed checkbox values into controller calls;
     * it stores no cell values itself.
     */
    class ClockingTableModel extends DevicesTableModel
    {
        
        private static final long serialVersionUID = 1L;

        public ClockingTableModel( ISchedulableTimers timers, String[] columnNames, int length ) {
            // The base model receives the timers, a name string, the column names and the column
            // count.
            super( timers, "ClockingTableModel", columnNames, length );
        }

        @Override
        public boolean isCellEditable( int row, int col ) {
            final DevicesTableModel.Row _row = getRow( row );
            if ( _row instanceof DevicesTableModel.DeviceRow ) {
                final DevicesTableModel.DeviceRow device = (DevicesTableModel.DeviceRow) _row;
                switch ( col ) {
                    case COLUMN_PRIORITY:
                        // Only priority mode 3 is editable; mode 4 is shown and copied like mode 3
                        // but cannot be changed here.
                        return mFieldRenderer.getClockPriorityMode( device, mDomainHandler ) == 3;
                    
                    case COLUMN_SOURCE:
                        // Only word-clock mode 2 is editable; cellToString treats modes 2 and 3
                        // alike, but mode 3 stays read-only.
                        return mFieldRenderer.getExtWordClockMode( device, mDomainHandler ) == 2;
                }
            }
            return false;
        }

        @Override
        public void setValueAt( Object value, int row, int col ) {
            
            final DevicesTableModel.Row _row = getRow( row );
            if ( _row instanceof DevicesTableModel.DeviceRow ) {
                final String deviceName = ((DevicesTableModel.DeviceRow) _row).getName();
                
                switch ( col ) {
                    case COLUMN_PRIORITY:
                    {
                        // The Boolean from getCellEditorValue is sent to the controller by device
                        // name; fireTableCellUpdated then repaints the cell, which still draws
                        // from the device's conmon data.
                        final Boolean preferred = (Boolean) value;
                        mConmonController.setClockPreferred( deviceName, preferred );
                        this.fireTableCellUpdated( row, col );
                        return;
                    }
                    
                    case COLUMN_SOURCE:
                    {
                        final Boolean enable = (Boolean) value;
                        // true selects source 1 and false source 0, matching the editor, which
                        // shows a source above 0 as checked.
                        mConmonController.setClockSource( deviceName, enable ? 1 : 0 );
                        this.fireTableCellUpdated( row, col );
                        return;
                    }
                }
            }
        }
    }
    
    // ---------------------------------------------------------------------
    // Instance
    
    public DevicesClockingView( IDanteDomainHandler domainHandler, ISchedulableTimers timers, final ISwingDevicesController devicesController, IConmonController conmonController, IIssues issues ) {
    	// The base pane receives the domain handler that the comparator, renderer and model
    	// consult as mDomainHandler.
    	super( domainHandler );
    	
        mDevicesController = devicesController;
        mConmonController = conmonController;
        mIssues = issues;
        mTimers = timers;
        
        { // for Device Subscription
            // These flags are handed to the model to select the feature models and components it
            // needs: model index 1, and components 0, 2 and 7 of a 21-entry array; the indexes
            // stand as written.
            boolean[] featureModelsNeeded = new boolean[ 4 ];
            featureModelsNeeded[ 1 ] = true;
            
            boolean[][] featureModelComponentsNeeded = new boolean[ 4 ][];
            featureModelComponentsNeeded[ 1 ] = new boolean[ 21 ];
            featureModelComponentsNeeded[ 1 ][ 0 ] = true;
            featureModelComponentsNeeded[ 1 ][ 2 ] = true;
            featureModelComponentsNeeded[ 1 ][ 7 ] = true;
            
            // The model is created and configured before initialise() runs, and mTable is used
            // only after that call.
            mModel = new ClockingTableModel( mTimers, COLUMN_NAMES, COLUMN_NAMES.length );
            mModel.setFeatureModelsNeeded( featureModelsNeeded, featureModelComponentsNeeded);
        }
        
        initialise();
        
        // Relies on mCellRenderer holding the CellEditorRenderer that getCellRenderer creates; the
        // checkbox width sizes the priority column.
        final JCheckBox checkbox = ((CellEditorRenderer)mCellRenderer).mEditorCheckBox;
        // Minimum and preferred widths are both set to the checkbox's preferred width plus 50
        // pixels, so the column cannot be shrunk below that.
        mTable.getColumnModel().getColumn( COLUMN_PRIORITY ).setMinWidth( checkbox.getPreferredSize().width + 50 );
        mTable.getColumnModel().getColumn( COLUMN_PRIORITY ).setPreferredWidth( checkbox.getPreferredSize().width + 50 );
        
        // mouse listener
        mTable.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // Only right clicks on a real cell open a menu; rowAtPoint and columnAtPoint
                // return -1 outside the rows, which the next check filters out.
                if ( SwingUtilities.isRightMouseButton( e ) ) {
                    int row = mTable.rowAtPoint( e.getPoint() );
                    int col = mTable.columnAtPoint( e.getPoint() );
                    if ( row >= 0 && col >= 0 ) {
                        // The model's cell values are the row objects themselves, so any column
                        // yields the row, which is cast and then checked for being a device row.
                        DevicesTableModel.Row tableRow = (DevicesTableModel.Row) mTable.getValueAt( row, col );
                        if (tableRow instanceof DevicesTableModel.DeviceRow) {
                            IDevice device = (( DevicesTableModel.DeviceRow ) tableRow).getDevice();
                            int validMenuItems = 0;
                            JPopupMenu menu = new JPopupMenu();
                            String domain = DeviceUtils.getClockSubdomain(device);
                            boolean v1Multicast = DeviceUtils.isPtpV1MulticastEnabled(device);
                            Long pullups = DeviceUtils.getPullups(device);
                            // Offer to reset a non-default PTPv1 subdomain when no pullups are configured
                            if (!mDomainHandler.getActiveUuid().isManagedDomain()
                                    && pullups.longValue() == 0 && v1Multicast && domain != null && !"_DFLT".equals(domain)) {
                                // The reset item is offered only outside a managed domain, with
                                // zero pullups, PTPv1 multicast enabled and a subdomain other than
                                // "_DFLT".
                                JMenuItem menuItem = new JMenuItem(ResourceBundleUtils.getString(
                                        mBundle, "controller.clockStatus.resetClockDomain"));
                                menuItem.addActionListener(e1 -> {
                                    // The device name is read when the item is chosen and the
                                    // subdomain is set back to "_DFLT" through the conmon
                                    // controller.
                                    mConmonController.setClockSubdomainName(device.getName(), "_DFLT");
                                });
                                menu.add(menuItem);
                                ++validMenuItems;
                            }
                            // validMenuItems counts the added items so an empty popup is never
                            // shown.
                            if (validMenuItems > 0) {
                                menu.show(e.getComponent(), e.getX(), e.getY());
                            }
                        }
                    }
                }
            }
        });
    };
    
    @Override
    protected Comparator getColumnComparator( int column ) {
    	// A new comparator is created for each request, bound to the column it sorts.
    	return new ColumnComparator( column );
    }

    @Override
    protected TableCellRenderer getCellRenderer() {
    	// Each call creates a new CellEditorRenderer, and each one registers itself with
    	// ThemeObserver in its constructor.
    	return new CellEditorRenderer();
    }
   
    @Override
    protected void cellClicked( final DevicesTableModel.Row row, int col ) {
        // Only the name column reacts to a click, and only for device rows, by asking the devices
        // controller to show that device.
        switch ( col ) {
            case COLUMN_NAME:
                if ( row instanceof DevicesTableModel.DeviceRow ) {
                    final String name = ((DevicesTableModel.DeviceRow) row).getName();
                    mDevicesController.showDevice( name );
                }
                break;
        }
    }
            
    /**
     * The scheme feeds getSuffixString through the v1 multicast columns; fireTableDataChanged
     * makes every cell render again with it.
     */
    public void setPullupSubdomainScheme( IPullupSubdomainScheme scheme ) {
        mScheme = scheme;
        
        // Force a repaint
        mModel.fireTableDataChanged();
    }
    
    private String renderPrimaryAndSecundaryV1MulticastColumns(
                                                                 final DevicesTableModel.DeviceRow device
                                                                , final int column
                                                                , final boolean selected
                                                              ) {
        
        final IConmonModel conmon = device.getConmon();
        final IConmonModel.IClock clock = conmon != null ? (IConmonModel.IClock) conmon.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
        
        // Device types 3 and 4 always show not-available in the v1 columns, before any clock or
        // interface data is read.
        if ( device.getDeviceType() == 3 || device.getDeviceType() == 4 ) {
            return mFieldRenderer.renderNotAvailable( selected );
        }
        else {
            // The column picks the interface and port index: 0 for primary, 1 for secondary.
            final int network = column == COLUMN_STATE_V1_MULTICAST_SECONDARY ? 1 : 0;
            
            IConmonModel.IInterfaces interfaces = null;
            IConmonModel.IClock.IPort port = null;
            IConmonModel.IInterfaces.IInterface netIf = null;
            
            if ( conmon != null ) {
                interfaces = (IConmonModel.IInterfaces) conmon.componentAtIndex( IConmonConstants.COMPONENT_INTERFACES );
            }
            
            // Text is built only when clock, interfaces and the interface at this index all exist
            // and the clock has a port at the same index; every other case falls through to
            // not-available.
            if ( clock != null && interfaces != null && network < interfaces.numInterfaces() ) {
                    netIf = interfaces.interfaceAtIndex( network );
                    final String subdomain = clock.getSubdomainName();
                    if ( clock.numPorts() > network ) {
                        port = clock.portAtIndex( network );
                        return getPortString( subdomain, port, netIf, mScheme, mDomainHandler.getActiveUuid().isManagedDomain(), selected );
                    }
            }
            
            return mFieldRenderer.renderNotAvailable( selected );
        }

    }


    //----------------------------------------------------------------
    // V1 and V2 unicast state
    
    public String getPortString( String subdomain, IConmonModel.IClock.IPort port, IConmonModel.IInterfaces.IInterface netIf, IPullupSubdomainScheme scheme, boolean managed, boolean selected ) {
		// Checks run in a fixed order: a missing port gives empty text, a down link beats any port
		// state, and state 4 shows as listening. Other states look up
		// "controller.clockStatus.multicast." plus the lowercased PtpUtils state string plus
		// ".label"; state 6 is wrapped in bold HTML and state 3 gets no subdomain suffix.
		final StringBuilder sb = new StringBuilder();

        if ( port == null ) {
            return "";
        }
        if ( netIf != null && !netIf.isUp())  {
            return mFieldRenderer.renderLinkDown( selected );
        }
		
		if ( port.getState() == 4 ) {
			return mFieldRenderer.renderListening( selected );
		}
		
		
		if ( port.getState() == 6 ) {
			sb.append( "<HTML><B>" );
		}
		sb.append( ResourceBundleUtils.getString( mBundle, "controller.clockStatus.multicast." + PtpUtils.getPortStateString( port.getState() ).toLowerCase() + ".label" ) );
		if ( port.getState() != 3 ) {
			sb.append( getSuffixString( subdomain, scheme, "&nbsp;", managed ) );
		}
		if ( port.getState() == 6 ) {
			sb.append( "</B></HTML>" );
		}
		return sb.toString();
	}
    
    /**
     * Returns the state of the first extended port with PTP version 2 and path type 2, the path
     * type renderV2State treats as unicast. 11 means no such port; getv2PortString turns it into
     * empty text, and getPortStatePriorityInternal ranks it 10.
     */
    public static int getDomainPortState( IConmonModel.IClock clock ) {
        for ( IConmonModel.IClock.IPortExt2 port : clock.getPortsExt2() ) {
            if ( port.getPtpVersion() == 2 && port.getPathType() == 2 ) {
                return port.getState();
            }
        }
        return 11;
    }
	
	/**
	 * Reads the network index of the port at the same position in the ext3 list, so the ext2 and
	 * ext3 lists are taken as parallel. An empty ext3 list yields 65535, which the primary lookup
	 * accepts as network 0; the assert is checked only when assertions are enabled.
	 */
	private static int getPortIndex( IConmonModel.IClock clock , int index ) {
	    if ( clock.getPortsExt3().isEmpty() ) {
            return 65535;
	    }
	    else {
	        assert ( clock.getPortsExt3().size() >= (index + 1) ) : "size mismatch";
	        final IConmonModel.IClock.IPortExt3 port = clock.getPortsExt3().get( index );
	        return port.getNetworkIndex();
	    }
	}
	
	/**
	 * index counts every ext2 port, matching or not, so it stays aligned with the ext3 list. The
	 * first v2 multicast port, path type 1, on network 0 or with no network data wins; otherwise
	 * 11.
	 */
	public static int getV2MulticastPrimaryPortState( IConmonModel.IClock clock ) {
	    int index = 0;
        for ( IConmonModel.IClock.IPortExt2 port : clock.getPortsExt2() ) {
            if ( port.getPtpVersion() == 2 && port.getPathType() == 1 ) {
                final int networkIndex = getPortIndex( clock, index );
                if ( networkIndex == 65535 || networkIndex == 0 ) {
                    return port.getState();
                }
            }
            ++index;
        }
        return 11;
	}
	
    /**
     * Unlike the primary lookup, only a network index of exactly 1 matches, so a clock with no
     * ext3 data never yields a secondary state and returns 11.
     */
    public static int getV2MulticastSecondaryPortState( IConmonModel.IClock clock ) {
        int index = 0;
        for ( IConmonModel.IClock.IPortExt2 port : clock.getPortsExt2() ) {
            if ( port.getPtpVersion() == 2 && port.getPathType() == 1 ) {
                final int networkIndex = getPortIndex( clock, index );
                if ( networkIndex == 1 ) {
                    return port.getState();
                }
            }
            ++index;
        }
        return 11;
    }
    
	/**
	 * A missing clock gives empty text and a down link wins over any state. The state comes from
	 * the unicast lookup or, for multicast, the primary or secondary lookup by networkIndex. 11
	 * gives empty text, which renderV2State shows as not-available; state 3 is a plain label, 4 is
	 * listening, and 6 is bold.
	 */
	public String getv2PortString( 
	                                 IConmonModel.IClock clock
	                                , int networkIndex
	                                , IConmonModel.IInterfaces.IInterface netIf
	                                , String subdomainName
	                                , int domainNumber
	                                , boolean isUnicast
	                                , IPullupSubdomainScheme scheme
	                                , boolean managedDomain 
	                                , boolean selected 
	                             ) {
	    
	    if ( clock == null ) {
	        return "";
	    }
	    if ( netIf != null && !netIf.isUp() ) {
	        return mFieldRenderer.renderLinkDown( selected );
	    }
	    
	    final int state;
	    if ( isUnicast ) {
	        state = getDomainPortState( clock );
	    }
	    else {
	        if ( networkIndex == 1 ) {
	            state = getV2MulticastSecondaryPortState( clock );
	        }
	        else {
	            state = getV2MulticastPrimaryPortState( clock );
	        }
	    }
	    
	    if ( state == 11 ) {
	        return "";
	    }
	    else if ( state == 3 ) {
	        return ResourceBundleUtils.getString( mBundle, "controller.clockStatus.multicast." + PtpUtils.getPortStateString( state ).toLowerCase() + ".label" );
	    }
	    else if ( state == 4 ) {
	        return mFieldRenderer.renderListening( selected );
	    }

        final StringBuilder sb = new StringBuilder();
        
        if ( state == 6 ) {
            sb.append( "<HTML><B>" );
        }
        sb.append( ResourceBundleUtils.getString( mBundle, "controller.clockStatus.multicast." + PtpUtils.getPortStateString( state ).toLowerCase() + ".label" ) );
        if ( state == 6 ) {
            sb.append( "</B></HTML>" );
        }

        return sb.toString();
    }
    
    private String renderDomainStatusColumn( final DevicesTableModel.DeviceRow device, final int column, final boolean selected ) {
        // Domain status reads network 0 with path type 2, which renderV2State treats as unicast.
        return renderV2State( device, column, selected, 0, 2 );
    }

    private String renderV2MulticastPrimaryColumn( final DevicesTableModel.DeviceRow device, final int column, final boolean selected ) {
        // v2 multicast primary: network 0, path type 1.
        return renderV2State( device, column, selected, 0, 1 );
    }

    private String renderV2MulticastSecondaryColumn( final DevicesTableModel.DeviceRow device, final int column, final boolean selected ) {
        // v2 multicast secondary: network 1, path type 1.
        return renderV2State( device, column, selected, 1, 1 );
    }
    
    /**
     * Text needs an interface at networkIndex. Outside a managed domain the unicast path always
     * shows not-available. An empty or null description from getv2PortString, or missing data,
     * also ends in not-available.
     */
    private String renderV2State( final DevicesTableModel.DeviceRow device, final int column, final boolean selected, final int networkIndex, final int pathType ) {
        IConmonModel conmon = device.getConmon();
        IConmonModel.IInterfaces interfaces = conmon != null ? (IConmonModel.IInterfaces)conmon.componentAtIndex( IConmonConstants.COMPONENT_INTERFACES ) : null;
        IConmonModel.IClock clock = conmon != null ? (IConmonModel.IClock)conmon.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
        
        if ( interfaces != null && interfaces.numInterfaces() > networkIndex ) {
            final IConmonModel.IInterfaces.IInterface netIf = interfaces.interfaceAtIndex( networkIndex );
            final boolean managedDomain = mDomainHandler.getActiveUuid().isManagedDomain();
            final boolean isUnicast = pathType == 2;
            
            if ( !managedDomain && isUnicast ) {
                return mFieldRenderer.renderNotAvailable( selected );
            }
            
			if ( netIf != null && clock != null ) {
			    String subdomain = clock.getSubdomainName();
			    int domainNumber = clock.getV2DomainNumber();
				final String desc = getv2PortString( clock, networkIndex, netIf, subdomain, domainNumber, isUnicast, mScheme, managedDomain, selected );
				if ( !"".equals( desc ) && desc != null ) {
					return desc;
				}
			}
        }
		return mFieldRenderer.renderNotAvailable( selected );
    }    
    
    private String renderV2DomainNumberColumn( final DevicesTableModel.DeviceRow device, final int column, final boolean selected ) {
        // Shows the domain as a plain number, or not-available when DeviceUtils has none.
        Integer domain = DeviceUtils.getPtpV2ClockDomain( device.getDevice() );
        return domain != null ? String.valueOf( domain ) : mFieldRenderer.renderNotAvailable( selected );
    }

    private String renderV2PrioritiesColumn( final DevicesTableModel.DeviceRow device, final int column, final boolean selected ) {
        Integer v2Priority1 = DeviceUtils.getPtpV2Priority1( device.getDevice() );
        Integer v2Priority2 = DeviceUtils.getPtpV2Priority2( device.getDevice() );
        if ( v2Priority1 != null && v2Priority2 != null ) {
            // Both priorities must be present; for example 128 and 127 give "128/127". If either
            // is missing, not-available is shown.
            return v2Priority1 + "/" + v2Priority2;
        }
        else {
            return mFieldRenderer.renderNotAvailable( selected );
        }
    }
    
    
    // --------------------------------------------------------------
    // Localise
    
	@Override
	public void localise( ResourceBundle bundle ) {
        // The base pane and the field renderer are localised before the headers and status
        // strings, using the same bundle.
        super.localise( bundle );
        mFieldRenderer.localise( bundle );
        
        // Header text keys share this prefix and are resolved for the entries of
        // COLUMN_NAMES_BASE.
        super.localizeHeaders( COLUMN_NAMES_BASE, "controller.main.deviceClocking.view.tab.table.header" );

        // These strings are used only by cellToString for copied text; the table cells are drawn
        // from the field renderer and resource lookups instead.
        mStatusSynced = ResourceBundleUtils.getString( bundle, "deviceTablePane.copyMethod.synced" );
        mStatusNotSynced = ResourceBundleUtils.getString( bundle, "deviceTablePane.copyMethod.notSynced" );
        mStatusNotAvailable = ResourceBundleUtils.getString( bundle, "deviceTablePane.copyMethod.notAvailable" );
        mStatusMuted = ResourceBundleUtils.getString( bundle, "deviceTablePane.copyMethod.muted" );
        mStatusTrue = ResourceBundleUtils.getString( bundle, "deviceTablePane.copyMethod.true" );
        mStatusFalse = ResourceBundleUtils.getString( bundle, "deviceTablePane.copyMethod.false" );
        mStatusSlaveOnly = ResourceBundleUtils.getString( bundle, "deviceFieldRenderer.slaveOnly" );
	}
	
    @Override
    public void updateThemeDesign() {
        // A one-pixel top and bottom border in the theme's tab separator colour, taken again from
        // UIManager on each theme update.
        mPane.setBorder(new MatteBorder( 1, 0, 1, 0, UIManager.getColor( "TabbedPane.tabSeparatorColor" ) ));
    }
    
    // ---------------------------------------------------------------------
	// Device Info Copy
    
    private static boolean isMuted( DevicesTableModel.DeviceRow deviceRow ) {
        // Any nonzero mute flag counts as muted; a device without conmon data or clocking is
        // reported as not muted.
        boolean muted = false;
        
        final IConmonModel conmon = deviceRow.getConmon();
        final IConmonModel.IClock clock = conmon != null ? (IConmonModel.IClock) conmon.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
        
        if ( clock != null && clock.getMuteFlags() != 0 ) {
            muted = true;
        }
        
        return muted;
    }
    
    /**
     * Returns 0 when versions report no PTP or when there is no clock; a device without versions
     * data but with a clock is still judged. Clock state 3 gives 1 only with servo state 3 and 3
     * otherwise; state 2 gives 1; any other state gives 3. Example: state 3 with servo 1 gives 3.
     */
    private static int getSyncSummary( DevicesTableModel.DeviceRow deviceRow ) {
        int summary = 0;
        
        IConmonModel conmon = deviceRow.getConmon();
        final IConmonModel.IClock clock = conmon != null ? (IConmonModel.IClock) conmon.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
        final IConmonModel.IVersions versions = conmon != null ? (IConmonModel.IVersions) conmon.componentAtIndex( IConmonConstants.COMPONENT_VERSIONS ) : null;
        if ( versions != null && !versions.hasPtp() ) {
            return summary;
        }

        if ( clock != null ) {
            if ( clock.getState() == 3 ) {
                if ( clock.getServoState() == 3 ) {
                    summary = 1;
                }
                else {
                    summary = 3;
                }
            }
            else if ( clock.getState() == 2 ) {
                summary = 1;
            }
            else {
                summary = 3;
            }
        }
        
        return summary;
    }

    @Override
    protected String cellToString( DevicesTableModel.Row row, int col ) {
        // selected is false so the render methods produce their unselected variants;
        // removeHtmlTags then strips markup such as the bold and padding wrappers from the copied
        // text.
        if ( row instanceof DevicesTableModel.DeviceRow ) {

            final DevicesTableModel.DeviceRow deviceRow = (DevicesTableModel.DeviceRow)row;
            final boolean selected = false;
            
            switch ( col ) {
                case COLUMN_NAME:
                    return deviceRow.getName();
                    
                case COLUMN_SYNC:
                {
                    final int summary = getSyncSummary( deviceRow );
                    // Summary 1 copies as synced, 0 as not available and 3 as not synced.
                    switch ( summary ) {
                        case 1:  return mStatusSynced;
                        case 0:  return mStatusNotAvailable;
                        case 3:  return mStatusNotSynced;
                    }
                }
                
                case COLUMN_MUTE:
                    if ( isMuted( deviceRow ) ) {
                        return mStatusMuted;
                    }
                    else {
                        return "";
                    }
                
                case COLUMN_CLOCK_SOURCE:
                    return mFieldRenderer.getClockSource( deviceRow );
                    
                case COLUMN_STATE_DOMAIN:
                    return removeHtmlTags( renderDomainStatusColumn( deviceRow, col, selected ) );
                    
                case COLUMN_STATE_V1_MULTICAST_PRIMARY:
                case COLUMN_STATE_V1_MULTICAST_SECONDARY:
                    return removeHtmlTags( renderPrimaryAndSecundaryV1MulticastColumns( deviceRow, col, selected ) );

                case COLUMN_STATE_V2_MULTICAST_PRIMARY:
                    return removeHtmlTags( renderV2MulticastPrimaryColumn( deviceRow, col, selected ) );

                case COLUMN_STATE_V2_MULTICAST_SECONDARY:
                    return removeHtmlTags( renderV2MulticastSecondaryColumn( deviceRow, col, selected ) );
                    
                case COLUMN_V2_DOMAIN_NUMBER:
                    return removeHtmlTags( renderV2DomainNumberColumn( deviceRow, col, selected ) );

                case COLUMN_V2_PRIORITIES:
                    return removeHtmlTags( renderV2PrioritiesColumn( deviceRow, col, selected ) );
                    
                case COLUMN_PRIORITY:
                    // Mode 2 copies the slave-only text; modes 3 and 4 copy true or false from the
                    // clock's preferred flag; every other mode copies not available.
                    final int priorityMode = mFieldRenderer.getClockPriorityMode( deviceRow, mDomainHandler );
                    switch( priorityMode ) {
                        case 2:
                            return mStatusSlaveOnly;

                        case 3:
                        case 4:
                            final IConmonModel conmon = deviceRow.getConmon();
                            final IConmonModel.IClock conmonClock = conmon != null ? (IConmonModel.IClock) conmon.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
                            if (conmonClock.isPreferred()) {
                                return mStatusTrue;
                            } 
                            else {
                                return mStatusFalse;
                            }
                    }
                    
                    return mStatusNotAvailable;
                case COLUMN_SOURCE:
                    // Modes 2 and 3 copy true when the clock source is above 0 and false
                    // otherwise; other modes copy not available.
                    final int extWordClockMode = mFieldRenderer.getExtWordClockMode( deviceRow, mDomainHandler );
                    switch ( extWordClockMode ) {
                        case 2:
                        case 3:
                            final IConmonModel conmon = deviceRow.getConmon();
                            final IConmonModel.IClock conmonClock = conmon != null ? (IConmonModel.IClock) conmon.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING ) : null;
                            if (conmonClock.getSource() > 0) {
                                return mStatusTrue;
                            }
                            else {
                                return mStatusFalse;
                            }
                    }
                    return mStatusNotAvailable;
            }
        }
        else if ( row instanceof DevicesTableModel.SubnetRow ) {
            DevicesTableModel.SubnetRow subnetRow = (DevicesTableModel.SubnetRow)row;
            switch ( col ) {
                case COLUMN_NAME:
                    // A subnet row copies only its name column, using the row's string form; all
                    // other cells copy as an empty string.
                    return String.valueOf( subnetRow );
            }
        }
        return "";
    }
    
    private Icon getRowScaledIcon( Icon icon ) {
        // The target height is the row height less a two-pixel margin; for example a 20-pixel row
        // gives 18, so a 24-pixel scalable icon is scaled to 18. Non-scalable icons, or icons
        // already short enough, are returned unchanged.
        int height = mTable.getRowHeight() - ROW_ICON_MARGIN;
        if ( icon instanceof ScalableIcon && icon.getIconHeight() > height ) {
            return ((ScalableIcon)icon).scaleTo( null, height );
        }
        return icon;
    }

    @Override
    public void updateUI() {
        // The base update runs first; the icons are then reloaded so a theme change picks up new
        // resources before the next repaint.
        super.updateUI();
        
        mMuteIcon = SvgUtils.getUiResourceAsIcon( "icon.muted" );

        // Five slots in the order grey, green, amber, red and black, indexed by the sync summary
        // value in the renderer.
        mLedIcons = new Icon[5];
        mLedIcons[0] = UIManager.getIcon( "led.grey" );
        mLedIcons[1] = UIManager.getIcon( "led.green" );
        mLedIcons[2] = UIManager.getIcon( "led.amber" );
        mLedIcons[3] = UIManager.getIcon( "led.red" );
        mLedIcons[4] = UIManager.getIcon( "led.black" );
    }
    
}

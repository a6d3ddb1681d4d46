/*
 * Combo box model and cell renderer for the domains of an observed domain handler. It lists their
 * UUIDs sorted by domain name, ignoring case, and draws each one as a readable label.
 * setDomainHandler moves the observer registration from the old handler to the new one and
 * rebuilds the list, and every later handler notification rebuilds it again. Picking an item
 * writes it back to the handler as the active domain. The inner renderer and the comparator both
 * read whichever handler is current.
 */
package com.quavetor.gui.dante;

import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class DomainHandlerComboBoxModel extends AbstractListModel implements ComboBoxModel, ListCellRenderer, IObserver {
    private static final long serialVersionUID = 1L;
    /**
     * Single renderer instance that the outer class's own renderer method delegates to.
     */
    private Renderer mRenderer = new Renderer();
    private IDanteDomainHandler mHandler;
    /**
     * Replaced with a fresh list on every rebuild, so it is never null once the constructor has
     * run.
     */
    private ArrayList<DanteDomainUuid> mElements;
    private DanteDomainUuid mSelectedElement;

    class Renderer extends DefaultListCellRenderer{
        private static final long serialVersionUID = 1L;

        public Renderer() {
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            DanteDomainUuid uuid = (DanteDomainUuid)value;
            // Swaps the UUID for its label before DefaultListCellRenderer draws it, so the cell
            // shows the domain name rather than the UUID's toString.
            value = getLabelForUuid(uuid);            
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
    
    public DomainHandlerComboBoxModel() {
        // With no handler yet, this leaves an empty list and a null selection.
        update();
    }

    public void setDomainHandler(IDanteDomainHandler pHandler) {
        // Unregistering first stops the old handler from triggering rebuilds of this model.
        if (mHandler != null) {
            mHandler.removeObserver(this);
        }        
        mHandler = pHandler;
        if (mHandler != null) {
            mHandler.addObserver(this);
        }
        update();
    }

    private void update() {
        if (mHandler != null) {
            mElements = new ArrayList<DanteDomainUuid>();
            for (int i = 0; i < mHandler.numDomains(); i++) {
                mElements.add(mHandler.domainAtIndex(i).getUuid());
            }
            mSelectedElement = mHandler.getActiveUuid();
            // Sorting happens only in this branch because the comparator looks up names through
            // mHandler.
            Collections.sort(mElements, mDomainNameComparator);
        } else {
            mElements = new ArrayList<DanteDomainUuid>();
            mSelectedElement = null;
        }
        // Reports the whole list as changed, for example indexes 0 to 2 for three domains.
        fireContentsChanged(this, 0, mElements.size()-1);
    }

    /**
     * Any notification rebuilds everything; the argument is ignored.
     */
    public void update(IObservable pObservable, Object arg) {
        update();
    }

    public Object getElementAt(int index) {
        return mElements.get(index);
    }

    public int getSize() {
        return mElements.size();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return mRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    public Object getSelectedItem() {
        return mSelectedElement;
    }

    public void setSelectedItem(Object anItem) {
        // An item that is not a DanteDomainUuid throws ClassCastException here.
        DanteDomainUuid uuid = (DanteDomainUuid)anItem;
        // Without a handler the selection request is dropped and the selection does not change.
        if (mHandler != null) {
            mHandler.setActiveDomain(uuid);
            mSelectedElement = uuid;
            // The -1 index range is the convention DefaultComboBoxModel uses to report a selection
            // change.
            fireContentsChanged(this, -1, -1);
        }
    }

    /**
     * Checks in order: null, the none constant, the ad hoc constant, then a name lookup, and falls
     * back to the UUID text. With no handler, a regular UUID keeps "<unknown>".
     */
    public String getLabelForUuid(DanteDomainUuid pUuid) {
        String label = "<unknown>";
        
        if (pUuid == null) {
            label = "<????>";
        } else if (pUuid.equals(IDanteDomainConstants.DOMAIN_UUID_NONE)) {
            label = "<none>";
        } else if (pUuid.equals(IDanteDomainConstants.DOMAIN_UUID_ADHOC)) {
            label = "<unmanaged>";
        } else if (mHandler != null) {
            DanteDomainInfo info = mHandler.domainWithUuid(pUuid);
            if (info != null) {
                label = info.getName();
            } else {
                label = pUuid.toString();
            }
        }
        
        return label;
    }
        
        private Comparator<DanteDomainUuid> mDomainNameComparator = new Comparator<DanteDomainUuid>() {
    
    // Two unnamed UUIDs compare equal, and Collections.sort is stable, so they keep the handler's
    // order.
    public int compare(DanteDomainUuid obj1, DanteDomainUuid obj2) {
        
        DanteDomainInfo info1 = mHandler.domainWithUuid(obj1);
        DanteDomainInfo info2 = mHandler.domainWithUuid(obj2);
        // Domains without info sort ahead of named ones
        if (info1 == null) return info2 == null ? 0 : -1;
        if (info2 == null) return 1;
        // For example "alpha" and "Beta" give a negative result, so alpha is listed first.
        return info1.getName().compareToIgnoreCase(info2.getName());
    }
};    

}

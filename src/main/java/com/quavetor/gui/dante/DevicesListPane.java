/*
 * Shows a scrollable, multi-select list of devices inside a rounded decorator panel, with All and
 * None buttons underneath. setDevices loads an IDevices into a DevicesComboBoxModel and selects
 * every entry. Callers then read the choice through getSelectedDevices or by listening with
 * addListSelectionListener. Button clicks reach actionPerformed, which rewrites the list
 * selection. localise sets the title, the button labels and, where the renderer supports it, the
 * cell text, and updateThemeDesign re-applies colours and borders.
 */
package com.quavetor.gui.dante;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.RouterDevicesListCellRenderer;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.CustomRoundedPanelDecorator;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;

public class DevicesListPane extends JPanel implements ActionListener, ILocalisable, ThemeDesignUpdater
{
    private static final long serialVersionUID = 1L;

    private DevicesComboBoxModel    mModel;
    private JList                   mList;
    public JScrollPane              mListScrollPane;
    private JPanel                  mButtons;
    private ListCellRenderer<IDevice>  mCellRenderer;

    private CustomRoundedPanelDecorator   mListCustomRoundedPanelDecorator;

    private JButton                 mAllButton;
    private JButton                 mNoneButton;
    private GroupLayout             mLayout;

    public DevicesListPane()
    {
        this(new RouterDevicesListCellRenderer(null));
    }

    public DevicesListPane(ListCellRenderer<IDevice> listCellRenderer)
    {

        setLayout(new BorderLayout());

        mModel = new DevicesComboBoxModel();
        mList = new JList(mModel);
        mList.setBorder(new EmptyBorder(0, 12, 0, 12));
        // Gives the list the title pane colour, the same colour the buttons panel gets below, so
        // the two read as one surface.
        mList.setBackground(UIManager.getColor("TitlePane.background"));

        mCellRenderer = listCellRenderer;

        mList.setCellRenderer(mCellRenderer);

        // Registers this pane with ThemeObserver; updateThemeDesign is the ThemeDesignUpdater hook
        // that re-applies the colour and borders set in this constructor.
        ThemeObserver.attach(this);

        mButtons = new JPanel();
        mButtons.setBackground(UIManager.getColor("TitlePane.background"));
        mButtons.setBorder(new EmptyBorder(27, 0, 32, 0));
        mAllButton = new JButton();
        // A zero minimum width client property, read by the look and feel, lets the button width
        // follow the label text instead of a default minimum.
        mAllButton.putClientProperty("JComponent.minimumWidth", 0);
        mAllButton.addActionListener(this);
        mNoneButton = new JButton();
        mNoneButton.putClientProperty("JComponent.minimumWidth", 0);
        mNoneButton.addActionListener(this);

        mLayout = new GroupLayout(mButtons);
        mButtons.setLayout(mLayout);
        mLayout.setHorizontalGroup(
            mLayout.createSequentialGroup()
                .addComponent(mAllButton)
                .addGap(8)
                .addComponent(mNoneButton)
        );
        mLayout.setVerticalGroup(
            mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(mAllButton)
                .addComponent(mNoneButton)
        );
        // Linking the horizontal sizes gives both buttons the width of the wider one, whatever the
        // localised labels are.
        mLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { mAllButton, mNoneButton });


        mListScrollPane = new JScrollPane(mList);
        // Keeping the vertical scroll bar always visible stops the list width from shifting when
        // the device count grows past the visible height.
        mListScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        mListScrollPane.getViewport().setBorder(null);
        mListScrollPane.setBorder(null);
        JScrollBar  verticalScrollBar = mListScrollPane.getVerticalScrollBar();
        verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));

        mListCustomRoundedPanelDecorator = new CustomRoundedPanelDecorator(mListScrollPane);
        mListCustomRoundedPanelDecorator.addButtonsPanel(mButtons);

        add(mListCustomRoundedPanelDecorator, BorderLayout.CENTER);

    }

    public void addListSelectionListener(ListSelectionListener listener)
    {
        mList.addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener)
    {
        mList.removeListSelectionListener(listener);
    }

    public void setDevices(IDevices devices)
    {
        mModel.setDevices(devices);
        // Selects every row after loading, so all devices start chosen; the interval ends at size
        // minus one, the last valid index.
        mList.setSelectionInterval(0, mModel.getSize() - 1);

    }

    /**
     * Maps each selected index back to its device through the model, in the ascending order JList
     * returns them. Returns null rather than an empty array when nothing is selected, so callers
     * must check for null.
     */
    public IDevice[] getSelectedDevices()
    {
        int[] indexes;
        IDevice[] devices;

        indexes = mList.getSelectedIndices();
        if (indexes == null || indexes.length == 0)
        {
            return null;
        }

        devices = new IDevice[indexes.length];
        for (int i = 0; i < devices.length; i++)
        {
            devices[i] = mModel.getElementAt(indexes[i]);
        }

        return devices;
    }

    public boolean isSelectionEmpty()
    {
        // getMinSelectionIndex returns -1 when no row is selected, so any negative value means the
        // selection is empty.
        return mList.getMinSelectionIndex() < 0;
    }

    public JList getList()
    {
        return mList;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Both buttons share this listener, so the event source tells them apart; All selects from
        // index 0 through the last row.
        if (ae.getSource() == mAllButton)
        {
            mList.setSelectionInterval(0, mModel.getSize() - 1);
        }
        else if(ae.getSource() == mNoneButton)
        {
           mList.clearSelection();
        }
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        mListCustomRoundedPanelDecorator.addTitle(ResourceBundleUtils.getString(bundle, "presetSaveDialog.devices.border.title"));
        mAllButton.setText(ResourceBundleUtils.getString(bundle, "preset.main.devicesList.pane.action.all.label.title"));
        mNoneButton.setText(ResourceBundleUtils.getString(bundle, "preset.main.devicesList.pane.action.none.label.title"));

        // Only a renderer that implements ILocalisable carries its own text; repaint makes the
        // visible cells redraw with the new strings.
        if (mCellRenderer instanceof ILocalisable)
        {
            ((ILocalisable) mCellRenderer).localise(bundle);
            mList.repaint();
        }
    }

    @Override
    public void updateThemeDesign()
    {
        // Re-reads the title pane colour so the buttons panel follows the current theme, and
        // clears the scroll pane borders again after the theme is applied.
        mButtons.setBackground(UIManager.getColor("TitlePane.background"));
        mListScrollPane.getViewport().setBorder(null);
        mListScrollPane.setBorder(null);

    }
}

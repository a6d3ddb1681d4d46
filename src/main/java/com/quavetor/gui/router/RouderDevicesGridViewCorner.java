/*
 * Places two labelled text fields in a grid view's corner, whose text filters the grid's rows. Any
 * edit to the transmitter field passes its full text to the grid model as filter 0, and any edit
 * to the receiver field passes it as filter 1. Enter moves focus to the grid, and Page Up and Page
 * Down are forwarded to it so it can scroll while a field has focus. Label text comes from
 * localise, and insets and background come from the UIManager.
 */
package com.quavetor.gui.router;

import com.quavetor.gui.grid.GridView;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RouderDevicesGridViewCorner extends JPanel implements ILocalisable {
    private static final long serialVersionUID = 1L;
    /**
     * Sizes in pixels passed to GroupLayout as preferred sizes; with PREFERRED_SIZE as the
     * maximum, the labels and fields don't stretch past them.
     */
    private static final int FILTER_LABEL_HEIGHT = 21;
    private static final int FILTER_FIELD_HEIGHT = 34;
    private static final int FILTER_FIELD_WIDTH = 224;

    private final GridView mView;
    private JTextField mTxFilter;
    private JTextField mRxFilter;
    private JLabel mFilterTransmitterLabel;
    private JLabel mFilterReceiverLabel;

    public RouderDevicesGridViewCorner(final GridView view) {
        mView = view;

        mFilterTransmitterLabel = new JLabel();
        mTxFilter = new JTextField();
        mTxFilter.getDocument().addDocumentListener(createDocumentListener());
        mTxFilter.addKeyListener(createKeyListener());

        mFilterReceiverLabel = new JLabel();
        mRxFilter = new JTextField();
        mRxFilter.getDocument().addDocumentListener(createDocumentListener());
        mRxFilter.addKeyListener(createKeyListener());

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Both groups stack the transmitter label, its field, the receiver label and its field in
        // that order.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mFilterTransmitterLabel)
                .addComponent(mTxFilter, GroupLayout.DEFAULT_SIZE, FILTER_FIELD_WIDTH, GroupLayout.PREFERRED_SIZE).addComponent(mFilterReceiverLabel)
                .addComponent(mRxFilter, GroupLayout.DEFAULT_SIZE, FILTER_FIELD_WIDTH, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)).addComponent(mFilterTransmitterLabel, GroupLayout.DEFAULT_SIZE, FILTER_LABEL_HEIGHT, GroupLayout.PREFERRED_SIZE)
                .addComponent(mTxFilter, GroupLayout.DEFAULT_SIZE, FILTER_FIELD_HEIGHT, GroupLayout.PREFERRED_SIZE).addComponent(mFilterReceiverLabel, GroupLayout.DEFAULT_SIZE, FILTER_LABEL_HEIGHT,
                        GroupLayout.PREFERRED_SIZE)
                .addComponent(mRxFilter, GroupLayout.DEFAULT_SIZE, FILTER_FIELD_HEIGHT, GroupLayout.PREFERRED_SIZE));

        // JPanel's constructor already calls updateUI once before the fields are set; this second
        // call applies the border and background again now that everything exists.
        updateUI();
    }

    @Override
    public void updateUI() {
        super.updateUI();

        Object value = UIManager.get("GridView.CornerInsets");
        Insets insets = null;
        if (value instanceof Insets) {
            insets = (Insets) value;
        }
        if (insets == null) {
            insets = new Insets(57, 25, 0, 0);
        }
        setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        setBackground(UIManager.getColor("GridBackground"));
    }

    @Override
    public void setBounds(final Rectangle bounds) {
        super.setBounds(bounds);
    }

    /**
     * All three document callbacks, including attribute changes, refilter, so the grid follows
     * every keystroke and deletion.
     */
    private DocumentListener createDocumentListener() {
        return new DocumentListener() {
            @Override
            public void changedUpdate(final DocumentEvent de) {
                updateFilters(de);
            }

            @Override
            public void insertUpdate(final DocumentEvent de) {
                updateFilters(de);
            }

            @Override
            public void removeUpdate(final DocumentEvent de) {
                updateFilters(de);
            }
        };
    }

    private KeyListener createKeyListener() {
        return new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                case KeyEvent.VK_ENTER: {
                    // Enter ends typing by moving focus to the grid, without changing the filter
                    // text.
                    mView.requestFocusInWindow();
                    break;

                }
                case KeyEvent.VK_PAGE_DOWN:
                case KeyEvent.VK_PAGE_UP: {
                    // pass page up / page down events to the table to allow
                    // scrolling
                    mView.keyPressed(e);
                    break;
                }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // do nothing
            }

            @Override
            public void keyTyped(KeyEvent e) {
                // do nothing
            }
        };
    }

    /**
     * Tells the fields apart by their documents. Any document that isn't the transmitter field's
     * is treated as the receiver field, which holds as long as only these two fields register this
     * listener. The whole current text is sent each time, so an empty field sends an empty filter
     * string.
     */
    private void updateFilters(final DocumentEvent de) {
        if (de.getDocument() == mTxFilter.getDocument()) {
            final String str = mTxFilter.getText();
            mView.getGridModel().setFilterString(0, str);
        } else {
            final String str = mRxFilter.getText();
            mView.getGridModel().setFilterString(1, str);
        }
    }

    @Override
    public void localise(final ResourceBundle bundle) {
        mFilterTransmitterLabel.setText(ResourceBundleUtils.getString(bundle,
                "controller.main.routing.view.tab.devices.filter.transmitter.label.title"));
        mFilterReceiverLabel.setText(
                ResourceBundleUtils.getString(bundle, "controller.main.routing.view.tab.devices.filter.receiver.label.title"));
    }
}

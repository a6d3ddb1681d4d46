/*
 * Shows a toolbar row with a domain label, a filterable combo box of domains and a user button
 * whose popup menu holds the logout action. The panel observes the domain handler, and each
 * notification reruns updatePanel. updatePanel shows and enables the controls only while the
 * handler reports state 6, and otherwise hides the whole panel. The combo box, its editor and its
 * renderer all read one DomainHandlerComboBoxModel wrapped in a filtering model, so domain labels
 * come from the handler. Language and theme changes arrive through localise and setIcons.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.components.FilterableComboBox;
import com.quavetor.gui.dante.DomainHandlerComboBoxEditor;
import com.quavetor.gui.dante.DomainHandlerComboBoxModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.FilterableComboBoxModel;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.ToolbarButton;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class DomainSelectionPanel extends JPanel
        implements IObserver, ActionListener, ILocalisable, ThemeIconsChanger {
    private static final long serialVersionUID = 1L;
    /**
     * Pixel limit on the user button's preferred width; above it, updatePanel drops the role from
     * the visible text.
     */
    private static final int MAX_USER_BUTTON_WIDTH = 200;

    private IDanteDomainHandler mDomainHandler;
    private DomainHandlerComboBoxModel mAvailableDomainsModel;

    private JButton mUserDropdownButton;
    /**
     * Text last put on the user button, kept in full even when the visible text was shortened;
     * read through getUserNameFullText.
     */
    private String mUserNameFullText;

    private JComboBox mAvailableDomains;
    private JLabel mDomainString;

    private JPopupMenu mUserPopupMenu;
    private JMenuItem mLogoutMenuItem;
    private Action mLogoutAction;
    private ResourceBundle mBundle;

    public DomainSelectionPanel(
            ControllerApplication application,
            IDanteDomainHandler domainHandler,
            ControllerFrame controllerFrame) {
        mDomainHandler = domainHandler;
        mLogoutAction = controllerFrame.getLogoutAction();

        mAvailableDomainsModel = new DomainHandlerComboBoxModel();
        FilterableComboBoxModel<DanteDomainUuid> fcbm =
            new FilterableComboBoxModel<DanteDomainUuid>(mAvailableDomainsModel);
        // Filtering matches case-insensitively on the label the model shows for each uuid, not on
        // the uuid itself; for example the filter "STu" keeps a domain labelled "Studio A".
        fcbm.setFilterPredicate((uuid, filter) -> {
                return mAvailableDomainsModel.getLabelForUuid(uuid).toLowerCase().contains(filter.toLowerCase());
            });
        mAvailableDomains = new FilterableComboBox<DanteDomainUuid>(fcbm);
        mAvailableDomains.setEditor(new DomainHandlerComboBoxEditor(mAvailableDomainsModel));
        mAvailableDomains.setRenderer(mAvailableDomainsModel);
        // The model takes its domain list and labels from this handler, and the filtering model,
        // editor and renderer all read through it.
        mAvailableDomainsModel.setDomainHandler(domainHandler);

        // From here on, every change the handler reports reruns updatePanel through update.
        mDomainHandler.addObserver(this);

        mUserDropdownButton = new ToolbarButton();
        mUserDropdownButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        mUserDropdownButton.setHorizontalAlignment(SwingConstants.LEFT);
        mUserDropdownButton.setEnabled(true);
        mUserDropdownButton.addActionListener(this);

        mUserPopupMenu = new JPopupMenu();
        // Building the item from the frame's logout action makes its text, enabled state and
        // behaviour follow that action.
        mLogoutMenuItem = new JMenuItem(mLogoutAction);
        mUserPopupMenu.add(mLogoutMenuItem);

        mDomainString = new JLabel();
        // Placeholder text until localise supplies the translated label.
        mDomainString.setText("Domain:");
        mDomainString.setHorizontalAlignment(SwingConstants.RIGHT);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(false);
        // The three controls sit in one row at their preferred sizes, so the combo box and button
        // do not stretch with the panel.
        layout.setHorizontalGroup(
            layout
                .createSequentialGroup()
                .addComponent(mDomainString)
                .addComponent(mAvailableDomains, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addComponent(mUserDropdownButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE));

        // Flexible gaps above and below, each able to grow to Short.MAX_VALUE, centre the row
        // vertically when the panel is taller than the controls.
        layout.setVerticalGroup(
            layout
                .createSequentialGroup()
                .addPreferredGap(
                    LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(
                    layout
                        .createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(mDomainString)
                        .addComponent(mAvailableDomains, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(mUserDropdownButton, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(
                    LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // Icons and the initial text and visibility are set last, once every component these two
        // calls touch exists.
        setIcons(application.getImageLibrary());
        updatePanel();
    }

    /**
     * Rebuilds the user button text, tooltip, enabled state and panel visibility from the handler.
     * Any state other than 6 clears the text and tooltip, disables both controls and hides the
     * panel.
     */
    private void updatePanel() {
        if (mDomainHandler.getState() == 6) {
            final String user = mDomainHandler.getUser();
            if (user != null && !user.isEmpty()) {
                // The role comes from the entry of the currently active domain.
                String role = mDomainHandler.domainWithUuid(mDomainHandler.getActiveUuid()).getRole();
                final String fullText = role.length() > 0 ? user + " (" + role + ")" : user;
                String displayText = fullText;
                String tooltipText = null;
                // The full text is set first only so that getPreferredSize can measure it.
                mUserDropdownButton.setText(fullText);

                int preferredWidth = mUserDropdownButton.getPreferredSize().width;
                // Only a role can be dropped, so with an empty role a wide name stays as it is.
                // Example: "alice (Administrator)" measuring 240 px exceeds 200, so the button
                // shows "alice" and the tooltip holds the full text.
                if (preferredWidth > MAX_USER_BUTTON_WIDTH && role.length() > 0) {
                    displayText = user;
                    tooltipText = fullText;
                }

                mUserDropdownButton.setText(displayText);
                mUserDropdownButton.setToolTipText(tooltipText);
            } else {
                mUserDropdownButton.setText("");
                mUserDropdownButton.setToolTipText(null);
            }

            mAvailableDomains.setEnabled(true);
            mUserDropdownButton.setEnabled(true);
            setVisible(true);
        } else {
            mUserDropdownButton.setText("");
            mUserDropdownButton.setToolTipText(null);
            mAvailableDomains.setEnabled(false);
            mUserDropdownButton.setEnabled(false);
            this.setVisible(false);
        }
        // This records the full user text. When the role was dropped, the button shows the user
        // name alone, and the full text is in the tooltip.
        mUserNameFullText = mUserDropdownButton.getToolTipText() != null
            ? mUserDropdownButton.getToolTipText() : mUserDropdownButton.getText();
    }

    /**
     * The null check guards notifications that arrive without a handler; the constructor sets the
     * handler before registering.
     */
    @Override
    public void update(IObservable o, Object arg) {
        if (mDomainHandler != null) {
            updatePanel();
        }
    }


    @Override
    public void actionPerformed(ActionEvent ae) {
        // Events from the domain combo box make the selected uuid the handler's active domain.
        if (ae.getSource() == mAvailableDomains) {
            mDomainHandler.setActiveDomain((DanteDomainUuid) mAvailableDomains.getSelectedItem());
        } else if (ae.getSource() == mUserDropdownButton) {
            // The popup opens directly below the button with its right edge lined up with the
            // button's right edge; a 150 px button and a 90 px menu give x = 60 and y = the button
            // height.
            mUserPopupMenu.show(
                mUserDropdownButton,
                mUserDropdownButton.getWidth() - mUserPopupMenu.getPreferredSize().width,
                mUserDropdownButton.getHeight());
        }
    }

    /**
     * Returns the user button itself, not its text, so callers can read or change the button
     * directly.
     */
    public JButton getUserName() {
        return mUserDropdownButton;
    }

    /**
     * Sets the button text directly and records the same string as the full text, with no width
     * check and no tooltip change; the next updatePanel overwrites both.
     */
    public void setUserName(String userName) {
        mUserDropdownButton.setText(userName);
        mUserNameFullText = userName;
    }

    public String getUserNameFullText() {
        return mUserNameFullText;
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // The identity comparison skips the relabel when the same bundle object is passed again.
        if (mBundle != bundle) {
            mBundle = bundle;

            mDomainString.setText(ResourceBundleUtils.getString(bundle, "controllerFrame.domainLabel"));
        }
    }

    @Override
    public void setIcons(ImageLibrary imageLibrary) {
        ThemedImage image = imageLibrary.getImage("DDM_USER_16");
        mUserDropdownButton.setIcon(ImageLibrary.getSafeThemedIcon(image));
        // updateUI reinstalls the look-and-feel delegates of the popup and its item so they pick
        // up the current theme.
        mUserPopupMenu.updateUI();
        mLogoutMenuItem.updateUI();
    }
}

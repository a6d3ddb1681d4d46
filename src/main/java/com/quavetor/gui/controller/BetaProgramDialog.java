/*
 * Modal dialog with an HTML text block, two mutually exclusive radio options and an OK button; the
 * initial option mirrors the controller config's beta-program flag. Pressing OK writes the
 * selected option back to the config, reports a CONFIGURE_BETA_PROGRAM analytics action carrying
 * the flag as JSON, and disposes the dialog; radio clicks only change the selection. All visible
 * text comes from the resource bundle, so the labels stay empty until localise is called with a
 * bundle.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

/**
 * Dialog presented to the user allowing them to opt-in or opt-out of the Beta Program.
 */
public class BetaProgramDialog extends IconImageDialog implements ActionListener, ILocalisable {

    private static final long serialVersionUID = 1L;

    private ResourceBundle mBundle;

    private JRadioButton mOptInRadioButton;
    private JRadioButton mOptOutRadioButton;

    private JButton mOkButton;

    private JTextPane mTextPane;

    /**
     * Source of the controller config, which is read once in the constructor and written on OK,
     * and of the analytics reporter.
     */
    private ControllerApplication mApplication;

    public BetaProgramDialog(JFrame parent, ControllerApplication application) {
        super(parent);
        mApplication = application;
        setModal(true);
        JPanel contentPanel = new JPanel();
        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        mTextPane = new JTextPane();
        mTextPane.setContentType("text/html");
        mTextPane.setEditable(false);
        mTextPane.setOpaque(false);

        // Read only at construction; the radio buttons are not re-synced if the config changes
        // while the dialog is open.
        boolean isBetaEnabled = mApplication.getControllerConfig().isBetaProgramEnabled();
        mOptInRadioButton = new JRadioButton();
        mOptInRadioButton.addActionListener(this);
        mOptInRadioButton.setSelected(isBetaEnabled);
        mOptOutRadioButton = new JRadioButton();
        mOptOutRadioButton.addActionListener(this);
        mOptOutRadioButton.setSelected(!isBetaEnabled);

        // The group deselects one button when the other is selected, so the OK handler only needs
        // to check the opt-in button.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(mOptInRadioButton);
        radioGroup.add(mOptOutRadioButton);

        mOkButton = new JButton();
        mOkButton.addActionListener(this);

        // All components are aligned to the left edge, except the OK button, which two equally
        // stretchable gaps keep centred.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mTextPane)
            .addComponent(mOptInRadioButton)
            .addComponent(mOptOutRadioButton)
            .addGroup(layout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(mOkButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
            );
        // Top to bottom: text, a larger gap, both radio buttons, another larger gap, then OK.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(mTextPane)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(mOptInRadioButton)
            .addComponent(mOptOutRadioButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(mOkButton)
        );
        setContentPane(contentPanel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The radio buttons also send events here because of their listeners, but only the OK
        // button triggers a save.
        if (e.getSource() == mOkButton) {
            // The buttons are in one group, so opt-in not selected means opt-out, which gives
            // false.
            boolean betaProgramEnabled = mOptInRadioButton.isSelected();
            mApplication.getControllerConfig().setBetaProgramEnabled(betaProgramEnabled);
            // The flag is turned into JSON first and then nested under the betaProgram key of a
            // map that is serialised again.
            mApplication.getAnalyticsReporter().submitAction("CONFIGURE_BETA_PROGRAM", e.getSource(), JsonUtil.toJson(Map.of("betaProgram", JsonUtil.toJson(betaProgramEnabled))));
            // Disposed only after the config and analytics calls, so the choice is stored before
            // the dialog goes away.
            dispose();
        }
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // Compares by identity: passing the same bundle again does nothing, and a first call with
        // null matches the initial null field and is skipped.
        if (mBundle != bundle) {
            mBundle = bundle;
            update();
            // Revalidating and packing resize the dialog to fit the new text, whose length depends
            // on the language.
            revalidate();
            pack();
        }
    }

    private void update() {
        setTitle(ResourceBundleUtils.getString(mBundle, "betaProgramDialog.title"));
        StringBuilder html = new StringBuilder();
        // The fixed 480px body width sets the wrap width, so pack gets its height from the wrapped
        // text.
        html.append("<html><body style='width: 480px; font-family: sans-serif;'>")
        .append("<p>").append(ResourceBundleUtils.getString(mBundle, "betaProgramDialog.text.part1")).append("</p>")
        .append("<p>").append(ResourceBundleUtils.getString(mBundle, "betaProgramDialog.text.part2")).append("</p>")
        .append("<p>").append(ResourceBundleUtils.getString(mBundle, "betaProgramDialog.text.part3")).append("</p>")
        .append("<p>").append(ResourceBundleUtils.getString(mBundle, "betaProgramDialog.text.part4")).append("</p>")
        .append("</body></html>");
        mTextPane.setText(html.toString());
        // Moves the caret back to the start so the pane shows the beginning of the text after
        // setText.
        mTextPane.setCaretPosition(0);

        mOptInRadioButton.setText(ResourceBundleUtils.getString(mBundle, "betaProgramDialog.optIn.button"));
        mOptOutRadioButton.setText(ResourceBundleUtils.getString(mBundle, "betaProgramDialog.optOut.button"));

        mOkButton.setText(ResourceBundleUtils.getString(mBundle, "ok"));
    }
}

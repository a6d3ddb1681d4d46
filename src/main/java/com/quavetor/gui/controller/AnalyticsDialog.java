/*
 * Presents a modal dialog asking whether to share data. Two radio buttons are preselected from the
 * current data-sharing setting, and an OK button stores the choice. The constructor builds the
 * widgets with empty text, and localise fills in the title, HTML body and button labels from a
 * resource bundle and repacks. This class positions the dialog over its parent only in the
 * constructor.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class AnalyticsDialog extends IconImageDialog implements ActionListener, ILocalisable {

    private static final long serialVersionUID = 1L;

    private ResourceBundle mBundle;

    private JRadioButton mShareRadioButton;
    private JRadioButton mDontShareRadioButton;
    private JButton mOkButton;
    private JLabel mHtmlText;

    private ControllerApplication mApplication;

    public AnalyticsDialog(JFrame parent, ControllerApplication application) {
        super(parent);

        mApplication = application;

        setLayout(new BorderLayout());
        setModal(true);

        mHtmlText = new JLabel();
        // Shared margin of 10 pixels on the left, bottom and right with none on top, applied to
        // both the text label and the radio panel.
        Border margin = new EmptyBorder(0, 10, 10, 10);
        mHtmlText.setBorder(margin);
        add(mHtmlText, BorderLayout.NORTH);

        // Initial selection from the current data sharing setting
        boolean isAnalyticsEnabled = mApplication.getDanteUpdaterFirmwareDatabase().isDuhDataSharing();

        mShareRadioButton = new JRadioButton();
        mShareRadioButton.addActionListener(this);
        mShareRadioButton.setSelected(isAnalyticsEnabled);

        mDontShareRadioButton = new JRadioButton();
        mDontShareRadioButton.addActionListener(this);
        mDontShareRadioButton.setSelected(!isAnalyticsEnabled);

        // The group makes the two choices exclusive, so the share button's state alone decides the
        // stored setting.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(mShareRadioButton);
        radioGroup.add(mDontShareRadioButton);

        JPanel radioButtonLayout = new JPanel(new GridLayout(2, 1));
        radioButtonLayout.add(mShareRadioButton);
        radioButtonLayout.add(mDontShareRadioButton);
        radioButtonLayout.setBorder(margin);

        mOkButton = new JButton();
        mOkButton.addActionListener(this);
        JPanel okButtonLayout = new JPanel(new FlowLayout());
        okButtonLayout.add(mOkButton);
        add(radioButtonLayout, BorderLayout.CENTER);
        add(okButtonLayout, BorderLayout.SOUTH);

        pack();

        // Centres on the parent's midpoint: a parent at (100, 100) sized 800x600 gives a midpoint
        // of (500, 400), and a 300x200 dialog is then placed at (350, 300). Without a parent the
        // location is left unchanged.
        if (parent != null) {
            Point mid = new Point(parent.getX() + parent.getWidth() / 2, parent.getY() + parent.getHeight() / 2);
            setLocation(mid.x - getWidth() / 2, mid.y - getHeight() / 2);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The radio buttons also report here, but only the OK button applies the choice and closes
        // the dialog.
        if (e.getSource() == mOkButton) {
            // accept the current settings
            mApplication.setAnalyticsEnabled(mShareRadioButton.isSelected());
            dispose();
        }
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // Calling again with the same bundle object does nothing; a different bundle rewrites all
        // the text and repacks, because the label widths change.
        if (mBundle != bundle) {
            mBundle = bundle;

            update();
            pack();
        }
    }

    private void update() {

        setTitle(ResourceBundleUtils.getString(mBundle, "analyticsDialog.title"));

        StringBuilder html = new StringBuilder();
        // Starts with one line break, then separates the three body paragraphs with blank lines
        // made from paired breaks.
        html.append("<HTML>")
                .append("<BR>")
                .append(ResourceBundleUtils.getString(mBundle, "analyticsDialog.text.part1"))
                .append("<BR>")
                .append("<BR>")
                .append(ResourceBundleUtils.getString(mBundle, "analyticsDialog.text.part2"))
                .append("<BR>")
                .append("<BR>")
                .append(ResourceBundleUtils.getString(mBundle, "analyticsDialog.text.part3"))
                .append("</HTML>");

        mHtmlText.setText(html.toString());

        mShareRadioButton.setText(ResourceBundleUtils.getString(mBundle, "analyticsDialog.share.button"));
        mDontShareRadioButton.setText(ResourceBundleUtils.getString(mBundle, "analyticsDialog.dont.share.button"));
        mOkButton.setText(ResourceBundleUtils.getString(mBundle, "ok"));

    }
}

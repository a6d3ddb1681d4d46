/*
 * Draws each IIssue in a Swing list as an HTML table. The first row holds the description, an
 * optional second row lists possible causes and an optional third row lists additional
 * information. All text comes from the describer, using the bundle last passed to localise. The
 * text colour comes from UIManager, and the error colour is used when the issue is in the
 * highlighted list. The severity code picks the icon from the icon array.
 */
package com.quavetor.gui.health;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssueDescriber;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.UIManager;

public class IssuesListCellRenderer extends DefaultListCellRenderer implements ILocalisable
{
	private static final long	serialVersionUID	= 1L;

	private IIssueDescriber		mDescriber;

	private Icon[]				mSeverityIcons;

	/**
	 * Issues drawn in the error colour; membership is tested with contains, so it follows the
	 * issues' equals method.
	 */
	private ArrayList			mHighlightedIssues;

	private ResourceBundle		mBundle;


	public IssuesListCellRenderer(IIssueDescriber describer, Icon[] severityIcons)
	{
		mDescriber = describer;
		mSeverityIcons = severityIcons;
	}


	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
												  boolean cellHasFocus)
	{
		// The value must be an IIssue; any other type fails this cast.
		IIssue issue = (IIssue) value;

		String desc = mDescriber.getDescription(mBundle, issue);
		String[] causes = mDescriber.getCauses(mBundle, issue);
		String[] additional = mDescriber.getAdditionalInformation(mBundle, issue);

		Color color = UIManager.getColor("IssuesList.defaultColor");

		boolean isHighlighted = (mHighlightedIssues != null && mHighlightedIssues.contains(issue));
		if (isHighlighted)
		{
			color = UIManager.getColor("IssuesList.errorColor");
		}

		String html = "<HTML><TABLE>";

		Insets borderInsets = new Insets(0, 12, 4, 12);
		// The cell width leaves room for the side border insets plus 3 pixels; for example, a 400
		// pixel list gives 400 - (12 + 12 + 3) = 373.
		int width = list.getWidth() - (borderInsets.left + borderInsets.right + 3);

		html += "<TR><TD width=" + width + ">";
		// Formats the colour as a hex string, for example (255, 0, 0) becomes #ff0000.
		html += "<font color='" + String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue())
				+ "'>";
		html += desc;
		html += "</font>";
		html += "</TD></TR>";

		// The causes row is added only when there is at least one cause, so a null array and an
		// empty array give the same result.
		if (causes != null && causes.length > 0)
		{
			html += "<TR><TD width=" + width + ">";
			html += "<font color='" + String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue())
					+ "'>";
			html += ResourceBundleUtils.getString(mBundle, "device.frame.device.possible.issues.include.html.text");
			html += ":<BR><UL>";
			for (int i = 0; i < causes.length; i++)
			{
				html += "<LI>" + causes[i];
			}
			html += "</UL>";
			html += "</font>";
			html += "</TD></TR>";
		}

		if (additional != null && additional.length > 0)
		{
			html += "<TR><TD width=" + width + ">";
			html += "<font color='" + String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue())
					+ "'>";
			html += ResourceBundleUtils
					.getString(mBundle, "device.frame.device.possible.issues.include.device.html.text");
			html += ":<BR><UL>";
			for (int i = 0; i < additional.length; i++)
			{
				html += "<LI>" + additional[i];
			}
			html += "</UL>";
			html += "</font>";
			html += "</TD></TR>";
		}

		html += "</TABLE></HTML>";

		// The superclass sets the selection colours and the border from the focus state, so the
		// custom border has to be set after this call to take effect.
		super
				.getListCellRendererComponent(list, html, index, isSelected, cellHasFocus);

		setBorder(BorderFactory.createEmptyBorder(borderInsets.top, borderInsets.left, borderInsets.bottom,
				borderInsets.right));

		int severity = issue.getSeverity();
		// A severity outside the icon array, or a missing array, clears the icon; the same
		// component draws every cell, so the previous cell's icon would stay without this.
		if (mSeverityIcons != null && severity >= 0 && severity < mSeverityIcons.length)
		{
			setIcon(mSeverityIcons[severity]);
		}
		else
		{
			setIcon(null);
		}

		return this;
	}


	public void setHighlightedIssues(ArrayList issues)
	{
		mHighlightedIssues = issues;
	}


	@Override
	public void localise(ResourceBundle bundle)
	{
		// Only stores the bundle; the list has to be repainted elsewhere before the new text
		// appears.
		if (mBundle != bundle)
		{
			mBundle = bundle;
		}
	}
}

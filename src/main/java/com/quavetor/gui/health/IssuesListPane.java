/*
 * A titled panel that shows issues in a scrolling list, with a rounded decorator drawn around it.
 * The model and the renderer are created together. setIssues passes the data to the model.
 * Highlighting and localisation change only the renderer, so each is followed by a repaint.
 */
package com.quavetor.gui.health;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.CustomRoundedPanelDecorator;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssueDescriber;
import com.quavetor.health.IIssues;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

public class IssuesListPane extends JPanel implements ILocalisable
{
	private static final long				serialVersionUID	= 1L;

	private IssuesListModel					mModel;

	private JList<IIssue>					mList;

	private IssuesListCellRenderer			mCellRenderer;

	private ResourceBundle					mBundle;

	private CustomRoundedPanelDecorator		mElementsCustomRoundedPanelDecorator;

	public static final int					PADDING				= 10;


	public IssuesListPane(IIssueDescriber issueDescriber)
	{
		mModel = new IssuesListModel();

		// With a null icon array, the renderer clears the icon for every cell.
		mCellRenderer = new IssuesListCellRenderer(issueDescriber, null);

		mList = new JList<IIssue>(mModel);
		mList.setCellRenderer(mCellRenderer);

		setLayout(new BorderLayout());

		JScrollPane elementsScrollPane = new JScrollPane(mList);
		elementsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		elementsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		elementsScrollPane.getViewport().setBorder(null);
		elementsScrollPane.setBorder(null);
		// Asks for a 390 by 390 pixel scroll area; the actual size is set by the BorderLayout of
		// the parent.
		elementsScrollPane.setPreferredSize(new Dimension(390, 390));

		JScrollBar verticalScrollBar = elementsScrollPane.getVerticalScrollBar();
		verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));

		mElementsCustomRoundedPanelDecorator = new CustomRoundedPanelDecorator(elementsScrollPane);
		add(mElementsCustomRoundedPanelDecorator, BorderLayout.CENTER);
	}


	public void setIssues(IIssues issues)
	{
		mModel.setIssues(issues);
	}


	public void setHighlightedIssues(ArrayList issues)
	{
		mCellRenderer.setHighlightedIssues(issues);
		// The model does not change, so no list event fires; the repaint is what redraws the cells
		// in their new colours.
		mList.repaint();
	}


	public void componentMoved(ComponentEvent e)
	{

	}


	public void componentShown(ComponentEvent e)
	{

	}


	public void componentHidden(ComponentEvent e)
	{

	}


	@Override
	public void localise(ResourceBundle bundle)
	{
		// Work happens only when the bundle reference changes. Setting the same bundle again does
		// not add the title again or repaint.
		if (mBundle != bundle)
		{
			mBundle = bundle;

			mElementsCustomRoundedPanelDecorator.addTitle(ResourceBundleUtils.getString(mBundle,
					"preset.main.loadDialog.pane.issues.table.label"));
			mCellRenderer.localise(mBundle);
			// The renderer builds its text from the bundle at paint time, so the list must repaint
			// to show the new language.
			mList.repaint();
		}
	}
}

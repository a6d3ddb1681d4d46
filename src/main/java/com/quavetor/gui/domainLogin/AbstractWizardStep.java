/*
 * Builds one wizard page: content from the subclass above a row of Abort, Back, Next and Finish
 * buttons. A button click first runs the matching onX hook, then every listener registered for
 * that button. All four buttons start hidden; registering a listener or setting a non-null action
 * shows one. localise and configureButton share mBundle to pick default labels. Each time the
 * panel is shown, it chooses the root pane's default button.
 */
package com.quavetor.gui.domainLogin;

import com.quavetor.gui.i18n.ILocalisable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Base class for one step in the domain login wizard.
 *
 */
public abstract class AbstractWizardStep extends JPanel implements ILocalisable
{
	private static final long serialVersionUID = 1L;

	private final JButton mAbortButton = new JButton();
	private final JButton mBackButton = new JButton();
	private final JButton mNextButton = new JButton();
	private final JButton mFinishButton = new JButton();
	private JPanel mButtonRow;
	/**
	 * Built once by createStepContent and placed above the button row.
	 */
	private JComponent mContentPanel;

	/**
	 * One list per button; listeners fire in the order they were added, after the hook.
	 */
	private final List<ActionListener> mAbortListeners = new ArrayList<>();
	private final List<ActionListener> mBackListeners = new ArrayList<>();
	private final List<ActionListener> mNextListeners = new ArrayList<>();
	private final List<ActionListener> mFinishListeners = new ArrayList<>();

	/**
	 * Last bundle passed to localise. It is null until then, so earlier default labels are the
	 * English fallbacks.
	 */
	private ResourceBundle mBundle;

	/**
	 * Sets up the panel, the navigation buttons and the layout manager.
	 */
	public AbstractWizardStep()
	{
		// Runs each time this panel becomes visible, so the default button is chosen again for
		// every showing.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				onPanelSelected();
			}
		});
		// Transparent, so the parent's background shows through.
		setBackground(null);
		setOpaque(false);

		mAbortButton.addActionListener(e ->
		{
			// The subclass hook runs before any registered listener sees the event.
			onAbort();
			fireListeners(mAbortListeners, e);
		});

		mBackButton.addActionListener(e -> {
			onBack();
			fireListeners(mBackListeners, e);
		});

		mNextButton.addActionListener(e -> {
			onNext();
			fireListeners(mNextListeners, e);
		});

		mFinishButton.addActionListener(e -> {
			onFinish();
			fireListeners(mFinishListeners, e);
		});
		// These run from the base constructor, before subclass field initialisers. Overrides of
		// initialize and createStepContent must not depend on subclass fields.
		initialize();
		layoutComponents();
	}

	/**
	 * Creates the displayed content for this wizard step. Called once during
	 * object construction.
	 */
	protected abstract JComponent createStepContent();

	/**
	 * Initialises common state. Inheritors can override to customise further,
	 * but should always call super first.
	 */
	protected void initialize()
	{
		// The content must exist before layoutComponents adds it.
		mContentPanel = createStepContent();
		createButtonLayout();
		mAbortButton.setVisible(false);
		mBackButton.setVisible(false);
		mNextButton.setVisible(false);
		// All four buttons start hidden until a listener or action is supplied.
		setFinishVisible(false);
	}

	protected void layoutComponents()
	{
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(false);

		// The content takes all spare height; the button row is fixed at its preferred height.
		layout.setVerticalGroup(layout.createSequentialGroup().addComponent(mContentPanel, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(mButtonRow, GroupLayout.PREFERRED_SIZE,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

		// Both span the panel's width, aligned to the leading edge.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mContentPanel)
				.addComponent(mButtonRow));
	}

	protected void onAbort()
	{
		// Default empty implementation.
	}

	protected void onBack()
	{
		// Default empty implementation.
	}

	protected void onNext()
	{
		// Default empty implementation.
	}

	protected void onFinish()
	{
		// Default empty implementation.
	}

	public void addAbortListener(ActionListener listener)
	{
		mAbortListeners.add(listener);
		// Adding a listener shows the button. Nothing here removes listeners, so the button stays
		// shown unless it is hidden explicitly.
		mAbortButton.setVisible(true);
	}

	public void addBackListener(ActionListener listener)
	{
		mBackListeners.add(listener);
		mBackButton.setVisible(true);
	}

	public void addNextListener(ActionListener listener)
	{
		mNextListeners.add(listener);
		mNextButton.setVisible(true);
	}

	public void addFinishListener(ActionListener listener)
	{
		mFinishListeners.add(listener);
		mFinishButton.setVisible(true);
	}

	public void setAbortAction(Action action)
	{
		configureButton(mAbortButton, action, this::getAbortText);
	}

	public void setBackAction(Action action)
	{
		configureButton(mBackButton, action, this::getBackText);
	}

	public void setNextAction(Action action)
	{
		configureButton(mNextButton, action, this::getNextText);
	}

	public void setFinishAction(Action action)
	{
		configureButton(mFinishButton, action, this::getFinishText);
	}

	private void configureButton(JButton button, Action action, Function<ResourceBundle, String> defaultTextSupplier)
	{
		// Assign null first to clear any previous action.
		button.setAction(null);
		if (action != null)
		{
			button.setAction(action);
			// An action without a NAME gets a default label instead; before localise has run, that
			// label is the English fallback, such as "Next".
			if (action.getValue(Action.NAME) == null)
			{
				button.setText(defaultTextSupplier.apply(mBundle));
			}
			button.setVisible(true);
		}
		else
		{
			// A null action hides the button, even if listeners were added.
			button.setVisible(false);
		}
	}

	public void setNavigationEnabled(boolean enabled)
	{
		// Hidden buttons are skipped, so a button shown later keeps whatever enabled state it had.
		if (mAbortButton.isVisible())
		{
			mAbortButton.setEnabled(enabled);
		}

		if (mBackButton.isVisible())
		{
			mBackButton.setEnabled(enabled);
		}

		if (mNextButton.isVisible())
		{
			mNextButton.setEnabled(enabled);
		}

		if (mFinishButton.isVisible())
		{
			mFinishButton.setEnabled(enabled);
		}
	}

	private void fireListeners(List<ActionListener> listeners, ActionEvent e)
	{
		for (ActionListener listener : listeners)
		{
			listener.actionPerformed(e);
		}
	}

	public void setAbortVisible(boolean visible)
	{
		mAbortButton.setVisible(visible);
	}

	public void setBackVisible(boolean visible)
	{
		mBackButton.setVisible(visible);
	}

	public void setNextVisible(boolean visible)
	{
		mNextButton.setVisible(visible);
	}

	public void setFinishVisible(boolean visible)
	{
		mFinishButton.setVisible(visible);
	}

	private void createButtonLayout()
	{
		mButtonRow = new JPanel();
		mButtonRow.setBackground(null);
		mButtonRow.setOpaque(false);

		GroupLayout layout = new GroupLayout(mButtonRow);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(false);
		mButtonRow.setLayout(layout);

		// The stretchable gap pins Abort to the left and pushes Back, Next and Finish to the
		// right. GroupLayout by default leaves hidden buttons out of the layout.
		layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(mAbortButton)
				.addGap(0, 0, Short.MAX_VALUE).addComponent(mBackButton).addComponent(mNextButton)
				.addComponent(mFinishButton));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(mAbortButton)
				.addComponent(mBackButton).addComponent(mNextButton).addComponent(mFinishButton));
		mButtonRow.revalidate();
		mButtonRow.repaint();
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		// Kept so that actions set later can take their default labels from the same bundle.
		mBundle = bundle;
		updateButtonTextIfDefault(mAbortButton, getAbortText(bundle));
		updateButtonTextIfDefault(mBackButton, getBackText(bundle));
		updateButtonTextIfDefault(mNextButton, getNextText(bundle));
		updateButtonTextIfDefault(mFinishButton, getFinishText(bundle));
	}

	private void updateButtonTextIfDefault(JButton button, String defaultText)
	{
		Action action = button.getAction();
		// Labels that come from an action's NAME are left alone; only buttons showing default text
		// are relabelled.
		if (action == null || action.getValue(Action.NAME) == null)
		{
			button.setText(defaultText);
		}
	}

	protected String getAbortText(ResourceBundle bundle)
	{
		// A missing bundle or key falls back to the English text.
		return bundle != null && bundle.containsKey("wizard.abort") ? bundle.getString("wizard.abort") : "Abort";
	}

	protected String getBackText(ResourceBundle bundle)
	{
		return bundle != null && bundle.containsKey("wizard.back") ? bundle.getString("wizard.back") : "Back";
	}

	protected String getNextText(ResourceBundle bundle)
	{
		return bundle != null && bundle.containsKey("wizard.next") ? bundle.getString("wizard.next") : "Next";
	}

	protected String getFinishText(ResourceBundle bundle)
	{
		return bundle != null && bundle.containsKey("wizard.finish") ? bundle.getString("wizard.finish") : "Finish";
	}
	
	/**
	 * Called when this step becomes visible. Default implementation configures
	 * the primary button as the default on the root pane.
	 */
	protected void onPanelSelected()
	{
		JRootPane rootPane = SwingUtilities.getRootPane(this);
		if (rootPane != null)
		{
			// Next takes priority over Finish when both are visible. With neither visible, no
			// default button is set and Enter does not trigger a button.
			if (mNextButton.isVisible())
			{
				rootPane.setDefaultButton(mNextButton);
			}
			else if (mFinishButton.isVisible())
			{
				rootPane.setDefaultButton(mFinishButton);
			}
			else
			{
				rootPane.setDefaultButton(null);
			}
		}
	}
}

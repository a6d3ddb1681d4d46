/*
 * Swing action that keeps a boolean selected state under Action.SELECTED_KEY and reacts whenever
 * it changes. Each of the three constructors registers a property-change listener that routes
 * every selection change to onSelectedChanged. The default onSelectedChanged swaps the small and
 * large icons between the on and off sets supplied through the setters.
 */
package com.quavetor.gui.app;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Simple extension to AbstractAction to support toggles.
 * <p>
 * To use, extend and implement either one of {@link #onSelectedChanged(boolean)} or
 * {@link #actionPerformed(java.awt.event.ActionEvent)}, as desired.
 * <p>
 * Default implementation of {@link #onSelectedChanged(boolean)} also sets icons.
 */
public abstract class AbstractToggleAction extends AbstractAction implements ToggleAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Icons for the unselected and selected states in both sizes; a setter only stores the icon,
     * so it appears at the next selection change and does not refresh the icon now shown.
     */
    protected Icon mIconOffSmall;
    protected Icon mIconOnSmall;
    protected Icon mIconOffLarge;
    protected Icon mIconOnLarge;

    public AbstractToggleAction()
    {
        super();
        init();
    }

    public AbstractToggleAction(String name, Icon icon)
    {
        super(name, icon);
        init();
    }

    public AbstractToggleAction(String name)
    {
        super(name);
        init();
    }

    /**
     * Called once per instance; without this listener, putValue on SELECTED_KEY would change the
     * state but never reach onSelectedChanged.
     */
    private void init()
    {
        addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Other action properties, such as the icon keys set in onSelectedChanged, also
                // fire events here and are skipped by this check.
                if (evt.getPropertyName() == Action.SELECTED_KEY)
                {
                    Object newValue = evt.getNewValue();
                    // A null or non-Boolean value, as when the key is cleared, is treated as
                    // unselected.
                    if (newValue instanceof Boolean)
                        onSelectedChanged(((Boolean)newValue).booleanValue());
                    else
                        onSelectedChanged(false);
                }
            }
        });
    }

    public boolean isSelected()
    {
        Object i = getValue(Action.SELECTED_KEY);
        // A key that was never set reads as false, so a new action starts out unselected.
        return i instanceof Boolean ? (Boolean)i : false;
    }

    public void setIconOffSmall(Icon iconOffSmall)
    {
        mIconOffSmall = iconOffSmall;
    }

    public void setIconOnSmall(Icon iconOnSmall)
    {
        mIconOnSmall = iconOnSmall;
    }

    public void setIconOffLarge(Icon iconOffLarge)
    {
        mIconOffLarge = iconOffLarge;
    }

    public void setIconOnLarge(Icon iconOnLarge)
    {
        mIconOnLarge = iconOnLarge;
    }

    @Override
    public void setSelected(boolean enabled)
    {
        // Goes through putValue so the listener fires and onSelectedChanged updates the icons.
        putValue(Action.SELECTED_KEY, enabled);
    }

    /**
     * An override that does not call super loses the icon swap. A null icon for a state clears
     * that icon key.
     */
    protected void onSelectedChanged(boolean selected)
    {
        putValue(Action.SMALL_ICON, selected ? mIconOnSmall : mIconOffSmall);
        putValue(Action.LARGE_ICON_KEY, selected ? mIconOnLarge : mIconOffLarge);
        putValue(Action.SELECTED_KEY, selected);
    }
}

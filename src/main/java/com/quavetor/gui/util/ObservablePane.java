package com.quavetor.gui.util;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import javax.swing.JPanel;

/**
 * Base class for UI elements that may be observed and are not inherently part of a top-level window.
 */

public class ObservablePane extends JPanel implements IObservable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every observer call goes through this, with this pane as the source.
	 */
	protected DefaultObservable mObservable;
	
	public ObservablePane() {
		super();
		mObservable = new DefaultObservable(this);
	}

	public boolean addObserver(IObserver observer) {
		return mObservable.addObserver(observer);
	}
	public boolean hasObserver(IObserver observer) {
		return mObservable.hasObserver(observer);
	}
	public boolean removeObserver(IObserver observer) {
		return mObservable.removeObserver(observer);
	}
	protected void notifyObservers(Object arg) {
		mObservable.notifyObservers(arg);
	}
}

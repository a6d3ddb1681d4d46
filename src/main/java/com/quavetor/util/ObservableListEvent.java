/*
 * Holds the kind of list change and the inclusive first and last indexes it covers, as read by
 * observers through the getters.
 */
package com.quavetor.util;

public class ObservableListEvent implements IObservableList.IObservableListEvent {

	private EventType mEventType;
	private int mIndex0;
	private int mIndex1;

	public ObservableListEvent(EventType eventType, int index0, int index1) {
		mEventType = eventType;
		mIndex0 = index0;
		mIndex1 = index1;
	}
	
	/**
	 * Both indexes stay 0 here.
	 */
	public ObservableListEvent(EventType eventType) {
		mEventType = eventType;
	}
	
	@Override
	public EventType getEventType() {
		return mEventType;
	}

	@Override
	public int getIndex0() {
		return mIndex0;
	}

	@Override
	public int getIndex1() {
		return mIndex1;
	}

}

package com.quavetor.model.json;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * A structure has at most one parent at a time. It keeps the key it sits under in that parent so
 * that update paths can be rebuilt as events travel up.
 */
public abstract class AbstractJsonStructure extends JsonElement
{
	/** Called when a child structure is added or removed to update its reference to it's new parent. */
	protected void attachParent(String parentKey, AbstractJsonStructure parent)
	{
		// Adding a structure that is already attached somewhere else throws here, so clone it
		// before putting it in a second place.
		if (parentKey == null || parent == null)
		{
			throw new IllegalArgumentException("Invalid arguments");
		}
		else if (mParent != null)
		{
			throw new IllegalStateException("Cannot attach - already attached.");
		}
		
		mParent = parent;
		mParentKey = parentKey;
	}
	
	/** Called when the parent adjusts it's children but does not remove this child */
	protected void reattachParent(String parentKey, AbstractJsonStructure parent)
	{
		if (parentKey == null || parent == null)
		{
			throw new IllegalArgumentException("Invalid arguments");
		}
		// The key has to change: reattaching at the same key throws.
		if (mParent != parent)
		{
			throw new IllegalStateException("Cannot reattach - not attached to the structure.");
		}
		else if (mParentKey.equals(parentKey))
		{
			throw new IllegalStateException("Already attached at this key.");
		}
		
		mParentKey = parentKey;
	}

	protected void detachParent(String parentKey, AbstractJsonStructure parent)
	{
		// Only the parent is checked; parentKey is ignored.
		if (mParent == null)
		{
			throw new IllegalStateException("Cannot attach - not attached.");
		}
		else if (mParent != parent)
		{
			throw new IllegalStateException("Cannot detach - not attached to the structure.");
		}
		
		mParent = null;
		mParentKey = null;
	}
	
	public void addJsonUpdateListener(JsonUpdateListener l) {
		mListenerList.add(JsonUpdateListener.class, l);
	}
	
	public void removeJsonUpdateListener(JsonUpdateListener l) {
		mListenerList.remove(JsonUpdateListener.class, l);
	}
	
    /**
     * Returns an array of all the event listeners
     * registered on this structure.
     *
     * @return all of the <code>JsonUpdateListener</code>s added
     *         or an empty array if no listeners have been added
     */	
	public JsonUpdateListener[] getJsonUpdateListeners() {
        return mListenerList.getListeners(
                JsonUpdateListener.class);
    }
	
	public abstract void processUpdate(JsonUpdateEvent update);
	
	protected void fireJsonUpdate(JsonUpdateEvent.Type type, List<String> path, JsonElement value) {
		// TODO: Pass in a source either for this or all the parents.
		// to allow listeners to choose to ignore / respond to events
		Object[] listeners = mListenerList.getListenerList();
		JsonUpdateEvent e = null;
		// EventListenerList keeps class and listener pairs in a flat array, so the loop steps by
		// two and notifies the most recently added listener first.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==JsonUpdateListener.class) {
				// The event is built only if a matching listener exists, and one clone is shared
				// by all listeners at this level.
				if (e == null) {
					e = new JsonUpdateEvent(type, path, cloneIfStruct(value));
				}
				((JsonUpdateListener)listeners[i+1]).handleJsonEvent(e);
			}
		}
		
		if (mParent != null)
		{
			// The parent sees the path prefixed with this structure's key: path ["3"] under key
			// "items" arrives as ["items","3"]. Each level clones the value again for its own
			// listeners.
			final LinkedList<String> parentPath = new LinkedList<String>(path);
			parentPath.add(0, mParentKey);
			mParent.fireJsonUpdate(type, parentPath, value);
		}
	}
	
	// Only JSON structures are cloned for listeners; other values are passed on as they are.
	private JsonElement cloneIfStruct(JsonElement value) {
		if (value instanceof AbstractJsonStructure) {
			return value.clone();
		} else {
			return value;
		}
	}
	
	protected void dettachChild(Object key, JsonElement existing)
	{
		if (existing instanceof AbstractJsonStructure)
		{
			AbstractJsonStructure existingStructure = (AbstractJsonStructure) existing;
			existingStructure.detachParent(key.toString(), this);
		}			
	}
	
	protected void attachChild(Object key, JsonElement value)
	{
		if (value instanceof AbstractJsonStructure)
		{
			AbstractJsonStructure newStructure = (AbstractJsonStructure) value;
			newStructure.attachParent(key.toString(), this);
		}	
	}
	
	protected void reattachChild(Object key, JsonElement value)
	{
		if (value instanceof AbstractJsonStructure)
		{
			AbstractJsonStructure newStructure = (AbstractJsonStructure) value;
			newStructure.reattachParent(key.toString(), this);
		}	
	}

	private String mParentKey;
	private AbstractJsonStructure mParent;
	
	protected EventListenerList mListenerList = new EventListenerList();
}

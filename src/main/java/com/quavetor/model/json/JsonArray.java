/*
 * Mutable JSON array that keeps child structures linked to it by index and fires update events for
 * each change. Every mutator locks the backing vector and goes through one of four private
 * helpers. The helpers adjust parent links and then fire SET, INSERT, REMOVE or CLEAR with a
 * one-key path. processUpdate replays such events by path, and assignFrom merges another array in
 * place.
 */
package com.quavetor.model.json;

import com.quavetor.util.SafeEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class JsonArray extends AbstractJsonStructure implements Iterable<JsonElement>
{
	public JsonArray() {
	}

	public JsonArray(JsonArray value)
	{
		// Adds clones through add so each copied structure is attached to this new array.
		for (JsonElement loop : value.asArray().mValues)
		{
			add(loop.clone());
		}
	}
	
	public int size()
	{
		return mValues.size();
	}
	
	public JsonElement get(int index)
	{
		return mValues.get(index);
	}
	
	/**
	 * Null is stored as JsonNull; returns the element that was replaced.
	 */
	public JsonElement set(int index, JsonElement element)
	{
		if (element == null)
		{
			element = JsonNull.VALUE;
		}
		
		synchronized(mValues)
		{
			return setElementAt(element, index);
		}
	}
	
	/** @see Vector */
	public boolean add(JsonElement element)
	{
		if (element == null)
		{
			element = JsonNull.VALUE;
		}
		
		synchronized(mValues)
		{
			insertElementAt(element, mValues.size());
		}
		
		return true;
	}
	
	/** @see Vector */
	public void add(int index, JsonElement element)
	{
		if (element == null)
		{
			element = JsonNull.VALUE;
		}
		
		synchronized (mValues)
		{
			insertElementAt(element, index);
		}
	}
	
	public JsonElement remove(int index)
	{
		synchronized (mValues)
		{
			return removeElementAt(index);
		}
	}
	
	public void clear()
	{
		synchronized (mValues)
		{
			clearAllElements();
		}
	}
	
	public boolean isEmpty()
	{
		synchronized (mValues)
		{
			return mValues.isEmpty();
		}
	}

	@Override
	public Iterator<JsonElement> iterator() {
		return mValues.iterator();
	}

	@Override
	public void processUpdate(JsonUpdateEvent update) {
		// The first path entry is the index at this level. A non-numeric path makes the whole
		// update a no-op.
		if (update.size() > 0) {
			int index = 0;
			// Process the next level of updates.
			try {
				index = Integer.parseUnsignedInt(update.getPath().get(0));
			} catch (NumberFormatException ex) {
				// Invalid value in the path.
				return;
			}
			if (update.size() == 1 && update.getType() != JsonUpdateEvent.Type.CLEAR) {
				// A SET exactly one past the end first appends a slot, so the set below has an
				// index to replace.
				if (update.getType() == JsonUpdateEvent.Type.SET && index == size()) {
					add(index, update.getValue().clone());
				}
				// Replace the values.
				if (update.getType() == JsonUpdateEvent.Type.SET) {
					set(index, update.getValue().clone());
				} else if (update.getType() == JsonUpdateEvent.Type.REMOVE) {
					remove(index);
				} else if (update.getType() == JsonUpdateEvent.Type.DELETE) {
					remove(index);
				} else if (update.getType() == JsonUpdateEvent.Type.INSERT) {
					add(index, update.getValue().clone());
				}
			} else {
				// Deeper paths go to the child structure at the index; leaf children ignore them.
				JsonElement childValue = mValues.get(index);
				if (childValue instanceof AbstractJsonStructure) {
					AbstractJsonStructure childStructure = (AbstractJsonStructure) childValue;
					childStructure.processUpdate(new JsonUpdateEvent(update, 1));
				}
			}
		} else {
			// This array is the root of the update.
			if (update.getType() == JsonUpdateEvent.Type.CLEAR) {
				this.clear();
			} else if (update.getType() == JsonUpdateEvent.Type.SET &&
					update.getValue() instanceof JsonArray) {
				clear();
				JsonArray arrayToMatch = (JsonArray) update.getValue();
				for (JsonElement item : arrayToMatch.mValues) {
					add(size(), item.clone());
				}
			}
		}
	}

	/**
	 * Merges obj into this array while keeping matching nested structures, and their listeners, in
	 * place. Take this as 5 items and obj as 3. Indices 4 and 3 are removed from the end so lower
	 * indices stay put. Items 0 to 2 are then merged recursively, or replaced with a clone only
	 * when unequal. If this had 2 items and obj 4, clones of obj items 2 and 3 would be appended.
	 */
	public void assignFrom(JsonArray obj)
	{
		// Purge any extra objects.
		for (int i = mValues.size() - 1; i >= obj.size(); --i) {
			remove(i); 
		}
		
		// Update the rest.
		for (int i = 0; i < mValues.size(); ++i) {
			JsonElement oldValue = mValues.get(i);
			JsonElement newValue = obj.get(i);
			if (newValue instanceof JsonObject && oldValue instanceof JsonObject) {
				((JsonObject) oldValue).assignFrom((JsonObject) newValue);
			} else if (newValue instanceof JsonArray && oldValue instanceof JsonArray) {
				((JsonArray) oldValue).assignFrom((JsonArray) newValue);
			} else if (!SafeEquals.safeEquals(oldValue, newValue)) {
				set(i, newValue.clone()); 
			}
		}
		
		// Add more items if the other list has more items.
		for (int i = mValues.size(); i < obj.size(); ++i) {
			add(obj.get(i).clone());
		}		
	}
	
	/**
	 * Commas go only between elements, so two booleans give [true,false] and an empty array gives
	 * [].
	 */
	@Override
	public void toString(StringBuilder sb)
	{
		sb.append("[");
		int i = 0;
		for (JsonElement jsonValue : mValues)
		{
			jsonValue.toString(sb);
			++i;
			if (i < mValues.size()) {
				sb.append(",");
			}
		}
		sb.append("]");
	}

	@Override
	public JsonArray clone()
	{
		return new JsonArray(this);
	}

	/**
	 * The old value is detached before the new one is attached. Setting the same structure at its
	 * own index therefore does not trip the already-attached check.
	 */
	private JsonElement setElementAt(JsonElement newValue, int index)
	{
		JsonElement oldValue = mValues.set(index, newValue);
		String key = String.valueOf(index);
		
		dettachChild(key, oldValue);
		attachChild(key, newValue);
		
		fireJsonUpdate(JsonUpdateEvent.Type.SET, Arrays.asList(key), newValue);
		return oldValue;
	}
	
	private void insertElementAt(JsonElement newValue, int index)
	{
		// For example, inserting x at 1 into [a,b,c] moves b to key "2" and c to "3". The loop
		// below updates their parent keys.
		mValues.insertElementAt(newValue, index);
		String key = String.valueOf(index);
		
		attachChild(key, newValue);
		
		// Inserting shifts the other elements up by one. So we need to reattach all the elements at higher indexes
		for (int i = index + 1; i < mValues.size(); i++)
		{
			reattachChild(i, mValues.get(i));
		}
		
		fireJsonUpdate(JsonUpdateEvent.Type.INSERT, Arrays.asList(key), newValue);
	}
	
	private JsonElement removeElementAt(int index)
	{
		JsonElement oldValue = mValues.remove(index);
		
		String key = String.valueOf(index);
		dettachChild(key, oldValue);
		
		// Removing shifts the other elements down by one. So we need to reattach all the elements at higher indexes
		for (int i = index; i < mValues.size(); i++)
		{
			reattachChild(i, mValues.get(i));
		}
		
		fireJsonUpdate(JsonUpdateEvent.Type.REMOVE, Arrays.asList(key), null);
		return oldValue;
	}
	
	/**
	 * Each structure child is detached, then a single CLEAR event with an empty path is fired.
	 */
	private void clearAllElements()
	{
		int i = 0;
		for (JsonElement value : mValues)
		{
			String key = String.valueOf(i);
			dettachChild(key, value);
			i++;
		}
		
		mValues.clear();
		fireJsonUpdate(JsonUpdateEvent.Type.CLEAR, Collections.<String>emptyList(), null);
	}

	private Vector<JsonElement> mValues = new Vector<JsonElement>();
}

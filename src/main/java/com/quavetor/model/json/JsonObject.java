/*
 * Maps string keys to JSON elements and reports changes as update events. put, remove and clear
 * attach or detach children and fire SET, DELETE or CLEAR with the key as the path. processUpdate
 * replays such events and descends by key into nested structures. assignFrom merges another object
 * in place so that only differing entries change.
 */
package com.quavetor.model.json;

import com.quavetor.model.json.JsonUpdateEvent.Type;
import com.quavetor.util.SafeEquals;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JsonObject extends AbstractJsonStructure
{

    public JsonObject()
    {
    }
    /**
     * Deep copy: each value is cloned and stored through put, so every child is attached to the
     * new object rather than shared.
     */
    public JsonObject(JsonObject jsonObject)
    {
        for(Map.Entry<String,JsonElement> loop : jsonObject.mProps.entrySet())
        {
            put(loop.getKey(), loop.getValue().clone());
        }
    }
    public JsonElement get(String key) { return mProps.get(key); }
    public boolean containsKey(String key) { return mProps.containsKey(key); }
    /**
     * Fires DELETE with the key as the path even when the key was absent, in which case null is
     * returned.
     */
    public JsonElement remove(String key)
    {
        JsonElement existing = mProps.remove(key);
        dettachChild(key, existing);
                
        fireJsonUpdate(Type.DELETE, Arrays.asList(key), null);
        return existing;
    }
    /**
     * Children are detached while their entries can still be reached, then the map is emptied and
     * a single CLEAR with an empty path follows.
     */
    public void clear()
    {
        for(Map.Entry<String,JsonElement> entry : mProps.entrySet())
        {
            dettachChild(entry.getKey(), entry.getValue());
        }
        mProps.clear();
        fireJsonUpdate(Type.CLEAR, Collections.emptyList(), null);
    }
    /**
     * A null value is stored as JsonNull.VALUE, so the map never holds null and a null from get
     * means the key is absent. The new value is attached before the old one is detached, and the
     * previous value or null is returned.
     */
    public JsonElement put(String key, JsonElement value)
    {
        if(value == null)
            value = JsonNull.VALUE;
        
        attachChild(key, value);
        JsonElement existing = mProps.put(key,value);
        dettachChild(key, existing);
        
        fireJsonUpdate(Type.SET, Arrays.asList(key), value);
        
        return existing;
    }
    /**
     * keySet and values return the map's live views, and changes made through them skip
     * attachChild, dettachChild and events.
     */
    public Set<String> keySet() { return mProps.keySet(); }
    public Collection<JsonElement> values() { return mProps.values(); }
    public boolean isEmpty() { return mProps.isEmpty(); }
    
    /**
     * Applies an event whose path is relative to this object. A path of one key with SET or DELETE
     * acts on that key. Longer paths and other types descend into the child named by the first
     * key, creating an object for SET or an array for INSERT when it is missing. An empty path
     * clears, or with SET and an object value replaces every entry with a clone. Example: SET at
     * [a, b] on {} creates a = {} and passes SET at [b] to it.
     */
    @Override
    public void processUpdate(JsonUpdateEvent update)
    {
        if(update.size() > 0)
        {
            String key = update.getPath().get(0);
            if(update.size() == 1 && (update.getType() == Type.SET || update.getType() == Type.DELETE))
            {
                if(update.getType() == Type.SET)
                {
                    // The value is cloned so this tree shares no nodes with the event's source;
                    // put fires its own event, so a target that has listeners passes the change
                    // on.
                    put(key, update.getValue().clone());
                }
                else if(update.getType() == Type.DELETE)
                {
                    remove(key);
                }
            }
            else
            {
                JsonElement childValue = mProps.get(key);
                if(childValue == null)
                {
                    if(update.getType() == Type.SET)
                    {
                        childValue = new JsonObject();
                        put(key, childValue);
                    }
                    else if(update.getType() == Type.INSERT)
                    {
                        childValue = new JsonArray();
                        put(key, childValue);
                    }
                }
                
                // When the child is a scalar, or is missing for any type other than SET or INSERT,
                // the event is not applied.
                if(childValue instanceof AbstractJsonStructure)
                {
                    AbstractJsonStructure childStructure = (AbstractJsonStructure)childValue;
                    childStructure.processUpdate(new JsonUpdateEvent(update, 1));
                }
            }
        }
        else if(update.getType() == Type.CLEAR)
        {
            clear();
        }
        else if(update.getType() == Type.SET  && update.getValue() instanceof JsonObject)
        {
            clear();
            JsonObject objectToMatch = (JsonObject)update.getValue();
            for(Map.Entry<String,JsonElement> entry : objectToMatch.mProps.entrySet())
            {
                put(entry.getKey(), entry.getValue().clone());
            }
        }
    }
    
    /**
     * Keys found only here are removed first, so the loop over mProps sees only shared keys. Those
     * are merged recursively or replaced by a clone when unequal, and keys found only in obj are
     * added last. Replacing the value of an existing key is not a structural change to a HashMap,
     * so calling put inside the entry loop does not break iteration.
     */
    public void assignFrom(JsonObject obj)
    {
        Set<String> keysToBeAdded = new HashSet<String>(obj.keySet());
        Set<String> keysToBeRemoved = new HashSet<String>(mProps.keySet());
        keysToBeAdded.removeAll(mProps.keySet());
        keysToBeRemoved.removeAll(obj.keySet());
        
        for(String key : keysToBeRemoved)
        {
            remove(key);
        }
        for(Map.Entry<String,JsonElement> entry : mProps.entrySet())
        {
            String key = entry.getKey();
            JsonElement oldValue = entry.getValue();
            JsonElement newValue = obj.get(key);
            
            if(newValue instanceof JsonObject && oldValue instanceof JsonObject)
            {
                ((JsonObject)oldValue).assignFrom((JsonObject)newValue);
            }
            else if(newValue instanceof JsonArray && oldValue instanceof JsonArray)
            {
                ((JsonArray)oldValue).assignFrom((JsonArray)newValue);
            }
            else if(!SafeEquals.safeEquals(oldValue, newValue))
            {
                put(key,newValue.clone());
            }
        }
        for(String key : keysToBeAdded)
        {
            put(key, obj.get(key).clone());
        }
    }    
    
    
    @Override
    public void toString(StringBuilder sb)
    {
        sb.append("{");
        Set<Map.Entry<String, JsonElement>> entrySet = mProps.entrySet();
        // A countdown places the commas: with two entries the first leaves 1 and gets a comma, and
        // the last reaches 0 and gets none. Entries come out in HashMap order, which is
        // unspecified.
        int nEntriesRemaining = entrySet.size();
        for(Map.Entry<String, JsonElement> entry : entrySet)
        {
            sb.append('"');
            JsonUtil.encode(sb, entry.getKey());
            sb.append("\":");
            JsonElement jsonValue = entry.getValue();
            jsonValue.toString(sb);
            if(--nEntriesRemaining > 0)
                sb.append(",");
        }
        sb.append("}");
    }
    @Override
    public JsonObject clone()
    {
        return new JsonObject(this);
    }
    private HashMap<String,JsonElement> mProps = new HashMap<String,JsonElement>();
}

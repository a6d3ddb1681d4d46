/*
 * Callback that receives each JsonUpdateEvent from a structure it is registered with.
 */
package com.quavetor.model.json;

import java.util.EventListener;

public interface JsonUpdateListener extends EventListener
{
    void handleJsonEvent(JsonUpdateEvent event);
}

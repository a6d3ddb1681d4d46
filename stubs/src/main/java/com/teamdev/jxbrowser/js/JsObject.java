package com.teamdev.jxbrowser.js;

import java.util.Optional;

/**
 * Stands in for the browser engine's handle on a script object. The stand-in runs no scripts, so
 * nothing hands one out.
 */
public interface JsObject
{
    <T> Optional<T> property(String name);

    void putProperty(String name, Object value);
}

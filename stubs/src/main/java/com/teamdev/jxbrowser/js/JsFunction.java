package com.teamdev.jxbrowser.js;

/**
 * Stands in for the browser engine's handle on a script function. The stand-in runs no scripts,
 * so nothing hands one out.
 */
public interface JsFunction
{
    Object invoke(JsObject thisObject, Object... args);
}

package com.teamdev.jxbrowser.js;

/**
 * Stands in for the browser engine's script console message. The stand-in runs no scripts, so no
 * message is ever made.
 */
public interface ConsoleMessage
{
    String source();

    int lineNumber();

    String message();
}

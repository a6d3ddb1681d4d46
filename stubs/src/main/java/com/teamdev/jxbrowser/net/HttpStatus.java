package com.teamdev.jxbrowser.net;

/**
 * Stands in for the browser engine's HTTP status codes, given to an intercepted request's answer.
 */
public enum HttpStatus
{
    OK
}

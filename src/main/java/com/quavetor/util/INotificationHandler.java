/*
 * Callback interface for reporting an error message to a handler.
 */
package com.quavetor.util;

public interface INotificationHandler {
    public void onError(
            String errorMessage);
}

package com.quavetor.util;

import com.quavetor.dante.IDeviceRequestHandler;
import com.quavetor.dante.IRequestHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestHandlerUtils {

    /**
     * Convert an IRequestHandler to a CompletableFuture
     *
     * @param handler The request handler to convert
     * @return A CompletableFuture that completes when the request finishes successfully
     *         or completes exceptionally if the request fails or times out;
     *         an already completed future if handler is null
     */
    
    public static CompletableFuture<Void> toCompletableFuture(IRequestHandler handler) {
        if (handler == null) {
            // A null handler counts as immediate success.
            return CompletableFuture.completedFuture(null);
        }

        CompletableFuture<Void> future = new CompletableFuture<>();
        AtomicBoolean completed = new AtomicBoolean(false);
        
        // Check if request is already complete (state 6)
        if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE) {
            // A handler already in state 6 completes the future at once, with no observer
            // attached.
            completeBasedOnResult(handler, future);
            return future;
        }
        
        IObserver observer = new IObserver() {
            @Override
            public void update(IObservable o, Object arg) {
            	// The state is read from the handler on every notification; arg is not used.
            	int requestState = handler.getRequestState();
            	// process send for Device Request Handlers
            	if (handler instanceof IDeviceRequestHandler) {
            		IDeviceRequestHandler deviceRequestHandler = (IDeviceRequestHandler) handler;
            		if (requestState == IRequestHandler.REQUEST_STATE_INCOMPLETE) {
            			// retry scheduled; do NOT allow process to notify once again
            			deviceRequestHandler.retrySendNoNotify();
            		} else if (requestState == IRequestHandler.REQUEST_STATE_NONE) {
            			// queued; do NOT allow process to notify once again
            			deviceRequestHandler.trySendNoNotify();
            		}
            	}
                if (requestState == IRequestHandler.REQUEST_STATE_COMPLETE) {
                    // The observer removes itself before completing, so later notifications don't
                    // complete or dispose twice through it.
                    handler.removeObserver(this);
                    if (completed.compareAndSet(false, true)) {
                        completeBasedOnResult(handler, future);
                    }
                }
            }
        };

        // Registering before the second check means a finish in between is not missed. If both
        // paths see state 6, only the first one to claim completion reads and disposes the handler.
        handler.addObserver(observer);
        
        // Double-check in case request completed between initial check and observer registration
        if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE) {
            handler.removeObserver(observer);
            if (completed.compareAndSet(false, true)) {
                completeBasedOnResult(handler, future);
            }
        }

        return future;
    }

    /**
     * Convert an array of IRequestHandlers to an array of CompletableFutures
     *
     * @param handlers Array of request handlers to convert
     * @return Array of CompletableFutures corresponding to each request handler,
     *         or null if handlers array is null
     */
    
    public static CompletableFuture<Void>[] toCompletableFutureArray(IRequestHandler[] handlers) {
        if (handlers == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
		CompletableFuture<Void>[] futures = new CompletableFuture[handlers.length];
        for (int i = 0; i < handlers.length; i++) {
            // Null entries give already-completed futures, so the result keeps the same length and
            // order as handlers.
            futures[i] = toCompletableFuture(handlers[i]);
        }
        return futures;
    }

    /**
     * Runs only after state 6 has been seen. The handler's results are read before it is disposed.
     */
    private static void completeBasedOnResult(IRequestHandler handler, CompletableFuture<Void> future) {
        
    	// If request failed, complete exceptionally with appropriate exception
        if (handler.getError() != IRequestHandler.REQUEST_ERROR_NONE) {
            Exception exception;
            // Errors 1 to 5 map to fixed messages, and any other nonzero code is reported as
            // unknown. Code 3 uses the handler's own send exception when one exists.
            switch (handler.getError()) {
                case IRequestHandler.REQUEST_ERROR_REQUEST_TIMEOUT:
                    exception = new RuntimeException("Request timeout");
                    break;
                case IRequestHandler.REQUEST_ERROR_REPLY_TIMEOUT:
                    exception = new RuntimeException("Reply timeout");
                    break;
                case IRequestHandler.REQUEST_ERROR_SEND_EXCEPTION:
                    Exception sendException = handler.getSendException();
                    exception = sendException != null ? sendException : new RuntimeException("Send exception occurred");
                    break;
                case IRequestHandler.REQUEST_ERROR_REQUEST_RESULT:
                    exception = new RuntimeException("Request failed with result: " + handler.getRequestResult());
                    break;
                case IRequestHandler.REQUEST_ERROR_NO_COMMS:
                    exception = new RuntimeException("No communications available");
                    break;
                default:
                    exception = new RuntimeException("Unknown error: " + handler.getError());
            }
            // Callers using join() see this wrapped in a CompletionException.
            future.completeExceptionally(exception);
        } else {
            future.complete(null);
        }
        
        // Cleanup disposable handlers
        if (handler instanceof IDisposable) {
            ((IDisposable) handler).dispose();
        }
    }

}

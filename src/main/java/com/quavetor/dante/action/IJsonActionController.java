package com.quavetor.dante.action;

import java.util.concurrent.CompletableFuture;

/**
 * A controller for dispatching JSON actions.
 */
public interface IJsonActionController {
    
    /**
     * Action the given JSON request.
     * 
     * <p>If the corresponding action is supported, it will be dispatched to a controller and will
     * complete asynchronously.</p>
     * 
     * <p>In one simple implementation, {@code null} is returned to indicate that the action is not
     * supported.</p>
     * 
     * @param jsonAction a JSON string describing the action to take, which may correspond to a routing,
     *          sync, unicast or conmon command.
     * @return A {@link CompletableFuture}, which will complete when the action completes.
     */
    
    CompletableFuture<Void> doAction(String jsonAction);
}

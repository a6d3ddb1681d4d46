package com.quavetor.controller;

import java.util.EventListener;

/**
 * A listener for events from the Domain Handler controller.
 */
public interface DdhControllerListener extends EventListener
{
    /**
     * Callback on event from the Domain Handler controller.
     * @param e Event from the Domain Handler controller.
     */
    public void onEvent(DdhControllerEvent e);
}

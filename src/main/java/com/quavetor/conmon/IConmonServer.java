/*
 * Runs a conmon server: initialise it with conmonShmPort and a plug-in library, then start, stop
 * or terminate it.
 */
package com.quavetor.conmon;

import com.quavetor.exception.QuavetorException;

/**
 * Implements the server for conmon communication
 *
 */
public interface IConmonServer {

    void initialise(int conmonShmPort, String conmonPlugInLib) throws QuavetorException;
    
    void start(boolean legacy) throws QuavetorException;
    
    void stop();
    
    void terminate();

    int getCmmClientPort();

    int getConmonClientPort();
}

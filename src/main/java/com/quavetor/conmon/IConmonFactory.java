/*
 * Creates conmon servers, clients and per-device comms, and turns vendor conmon messages into
 * bytes and back. A comms object is made from a device and a client; connectConmonComms then ties
 * it to a model and a stats holder. Message methods come in sets per vendor: create builds a
 * message from a type and an id, read parses bytes, and write serialises a message.
 */
package com.quavetor.conmon;

import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.avid.IAvidMessageConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureFactory;
import com.quavetor.exception.QuavetorException;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.util.INotificationHandler;
import com.quavetor.util.Version;

import java.util.ResourceBundle;

/**
 * Creates conmon servers, clients and comms, and reads and writes Quavetor and Avid conmon
 * messages as byte arrays.
 */
public interface IConmonFactory extends IConmonConstants, IQuavetorMessageConstants, IAvidMessageConstants, IFeatureFactory {

    IConmonServer createConmonServer() throws QuavetorException;

    IConmonServer createConmonServer(String localName, boolean useAes67) throws QuavetorException;

    IConmonClient createConmonClient(String localName, IpSocketAddress destinationAddress, Version localVersion, Long deviceTime, boolean interop, boolean initiateKeepAlives, INotificationHandler monitor, ResourceBundle bundle) throws QuavetorException;

    /**
     * Passes a null destination address, version and device time, turns keep-alives on, and passes
     * no resource bundle.
     */
    default IConmonClient createConmonClient(String localName, boolean interop, INotificationHandler monitor) throws QuavetorException {
        return createConmonClient(localName, null, null, null, interop, true, monitor, null);
    }

    /**
     * The same defaults as the shorter overload, except that the caller chooses whether to start
     * keep-alives and which bundle to use.
     */
    default IConmonClient createConmonClient(String localName, boolean interop, boolean initiateKeepAlives, INotificationHandler monitor, ResourceBundle bundle) throws QuavetorException {
        return createConmonClient(localName, null, null, null, interop, initiateKeepAlives, monitor, bundle);
    }

    IConmonComms createConmonComms(IDevice device, IConmonClient client);

    void connectConmonComms(IConmonComms comms, IConmonModel model, IConmonStats stats);

    /**
     * Returns only the type from raw bytes, separately from readQuavetorMessage, which returns the
     * whole parsed message.
     */
    int readQuavetorMessageType(byte[] data);

    IQuavetorMessage createQuavetorMessage(int messageType, long messageId);

    IQuavetorMessage readQuavetorMessage(byte[] data);

    byte[] writeQuavetorMessage(IQuavetorMessage message);

    IAvidMessage readAvidMessage(byte[] data);

    byte[] writeAvidMessage(IAvidMessage message);

    IAvidMessage createAvidMessage(int messageType, long messageId);
}

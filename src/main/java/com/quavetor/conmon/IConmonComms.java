/*
 * Declares the command set sent to one device over conmon. Query and action methods take only a
 * timeout. Configure methods take boxed settings, arrays or parameter objects. Each method returns
 * the IAsyncRequest for the command it issues and may throw QuavetorException. It also inherits
 * the feature-comms contract and three constant sets, so implementers and callers can use those
 * constants unqualified.
 */
package com.quavetor.conmon;

import com.quavetor.client.IAsyncRequest;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.conmon.avid.IAvidMessageConstants;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.exception.QuavetorException;
import com.quavetor.net.INetworkInterfaceAddresses;

import java.util.List;

/**
 * Defines the API for Dante Conmon commands to feature modules.
 *
 */
public interface IConmonComms extends IFeatureComms, IConmonConstants, IQuavetorMessageConstants, IAvidMessageConstants {

    /**
     * Every request takes its timeout in milliseconds in the last argument and returns the
     * IAsyncRequest for the command sent.
     */
    IAsyncRequest queryVersions(int requestTimeoutMs) throws QuavetorException;

    /**
     * Settings are boxed so a caller may pass null for them; the trailing timeout is a primitive
     * int and must always be given.
     */
    IAsyncRequest configureInterfaces(Boolean ipEnabled, Integer addressMode, INetworkInterfaceAddresses addresses,
            int requestTimeoutMs) throws QuavetorException;

    /**
     * The VLAN id is boxed, so the signature lets a caller pass null.
     */
    IAsyncRequest configureSwitchVlan(Integer vlan, int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest queryIfStats(Boolean clear, int requestTimeoutMs) throws QuavetorException;

    /**
     * The flags value is a bitmask of the INTEROP_INFO_FLAG_* constants: AES67 is 1 << 0 = 1,
     * ST2110 is 1 << 1 = 2, and both together are 3.
     */
    IAsyncRequest configureInterop(Boolean enabled, Integer flags, Boolean aes67Compat, int requestTimeoutMs)
            throws QuavetorException;

    /**
     * Sixteen settings come before the timeout, and per-port values travel in v2Ports as
     * PortConfig objects. The names and positions differ from IConmonController.configureClocking,
     * whose second argument is preferredMaster rather than useCustomSettings. Map each argument by
     * meaning, never by position.
     */
    IAsyncRequest configureClocking(Boolean useCustomSettings, Integer clockPort, String domainName,
            Boolean v1Delay, Integer v2TosDscp, Boolean v2Delay, Boolean v1Multicast, Boolean v2Multicast,
            Integer v2Announce, Integer v2DomainNumber, Integer v2Local,
            Integer v2Priority1, Boolean v1Similar, Boolean v2Similar, Boolean v2Similar2, List<PortConfig> v2Ports,
            int requestTimeoutMs) throws QuavetorException;

    /**
     * The sample rate is passed as a boxed Long rather than an Integer.
     */
    IAsyncRequest configureSampleRate(Long samplingRate, int requestTimeoutMs) throws QuavetorException;

    /**
     * The pullup amount is sent together with a name string in the same request.
     */
    IAsyncRequest configureSampleRatePullup(Long samplingRatePullup, String frequencyRPTName, int requestTimeoutMs)
            throws QuavetorException;

    /**
     * Model, output padding, digital input mode and SRC sync all go in one request, so one call
     * can change any mix of them.
     */
    IAsyncRequest configureBaseboard(Integer model, Integer outputPadding, Integer digitalInputMode, Boolean srcSync,
            int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest configureHaRemote(Integer bridgeMode, int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest configureEncoding(Long encoding, int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest configureCodec(CodecControlParams params, int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest queryLeds(int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest queryManufacturerVersions(int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest identify(int requestTimeoutMs) throws QuavetorException;

    /**
     * Like reboot, factoryReset and identify, this takes only the timeout and carries no settings.
     */
    IAsyncRequest reboot(int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest factoryReset(int requestTimeoutMs) throws QuavetorException;

    /**
     * configMask is a mask selecting which config to clear.
     */
    IAsyncRequest clearConfig(int configMask, int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest queryUpgrade(int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest configureAvidDanteCard(Integer config, Integer src, Integer id, int requestTimeoutMs)
            throws QuavetorException;

    IAsyncRequest queryAvidDanteInfo(int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest queryAvidRackInfo(int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest queryMillauLockStatus(int requestTimeoutMs) throws QuavetorException;

    IAsyncRequest queryCodec(int requestTimeoutMs) throws QuavetorException;

    /**
     * The port is a primitive int, so unlike the boxed settings elsewhere it must always be given.
     * The networks go in as an array.
     */
    IAsyncRequest configureArgoBootstrap(ConmonNetwork[] networks, int port, int requestTimeoutMs)
            throws QuavetorException;

    /**
     * All enrolment settings travel in one EnrolConfigParams object.
     */
    IAsyncRequest configureEnrolConfig(EnrolConfigParams params, int requestTimeoutMs) throws QuavetorException;

}

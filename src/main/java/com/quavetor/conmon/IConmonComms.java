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
     * Every request names its target component in the last argument and returns the IAsyncRequest
     * for the command sent.
     */
    IAsyncRequest queryVersions(int component) throws QuavetorException;

    /**
     * Settings are boxed so a caller may pass null for them; the trailing component is a primitive
     * int and must always be given.
     */
    IAsyncRequest configureInterfaces(Boolean ipEnabled, Integer addressMode, INetworkInterfaceAddresses addresses,
            int component) throws QuavetorException;

    IAsyncRequest configureSwitchVlan(Integer vlan, int component) throws QuavetorException;

    IAsyncRequest queryIfStats(Boolean clear, int component) throws QuavetorException;

    IAsyncRequest configureInterop(Boolean enabled, Integer flags, Boolean aes67Compat, int component)
            throws QuavetorException;

    /**
     * This parameter list differs in order and content from IConmonController.configureClocking,
     * so arguments must follow this signature, not the controller's.
     */
    IAsyncRequest configureClocking(Boolean useCustomSettings, Integer clockPort, String domainName,
            Boolean v1Delay, Integer v2TosDscp, Boolean v2Delay, Boolean v1Multicast, Boolean v2Multicast,
            Integer v2Announce, Integer v2DomainNumber, Integer v2Local,
            Integer v2Priority1, Boolean v1Similar, Boolean v2Similar, Boolean v2Similar2, List<PortConfig> v2Ports,
            int component) throws QuavetorException;

    IAsyncRequest configureSampleRate(Long samplingRate, int component) throws QuavetorException;

    IAsyncRequest configureSampleRatePullup(Long samplingRatePullup, String frequencyRPTName, int component)
            throws QuavetorException;

    IAsyncRequest configureBaseboard(Integer model, Integer outputPadding, Integer digitalInputMode, Boolean srcSync,
            int component) throws QuavetorException;

    IAsyncRequest configureHaRemote(Integer bridgeMode, int component) throws QuavetorException;

    IAsyncRequest configureEncoding(Long encoding, int component) throws QuavetorException;

    IAsyncRequest configureCodec(CodecControlParams params, int component) throws QuavetorException;

    IAsyncRequest queryLeds(int component) throws QuavetorException;

    IAsyncRequest queryManufacturerVersions(int component) throws QuavetorException;

    IAsyncRequest identify(int component) throws QuavetorException;

    IAsyncRequest reboot(int component) throws QuavetorException;

    IAsyncRequest factoryReset(int component) throws QuavetorException;

    /**
     * configMask is a mask selecting which config to clear, unlike the single component id that
     * follows it.
     */
    IAsyncRequest clearConfig(int configMask, int component) throws QuavetorException;

    IAsyncRequest queryUpgrade(int component) throws QuavetorException;

    IAsyncRequest configureAvidDanteCard(Integer config, Integer src, Integer id, int component)
            throws QuavetorException;

    IAsyncRequest queryAvidDanteInfo(int component) throws QuavetorException;

    IAsyncRequest queryAvidRackInfo(int component) throws QuavetorException;

    IAsyncRequest queryMillauLockStatus(int component) throws QuavetorException;

    IAsyncRequest queryCodec(int component) throws QuavetorException;

    /**
     * Takes the networks as an array together with one port number shared by all of them.
     */
    IAsyncRequest configureArgoBootstrap(ConmonNetwork[] networks, int port, int component)
            throws QuavetorException;

    IAsyncRequest configureEnrolConfig(EnrolConfigParams params, int component) throws QuavetorException;

}

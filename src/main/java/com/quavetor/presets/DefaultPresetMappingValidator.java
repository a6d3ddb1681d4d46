/*
 * Checks a network preset against the devices it is mapped onto, records each problem in a shared
 * DefaultIssues collection, and collects the device mappings whose application would need a
 * reboot. validate walks every device and calls getIssues for its per-device checks. It then runs
 * cross-device checks: name clashes, several devices sharing one DevicePreset, and static address
 * clashes. A BitSet mask selects which preset elements are checked, and the active domain's
 * capabilities can flag elements that cannot be set there. Every issue passes through the
 * five-argument setIssue, which keeps only the first issue per mapping and issue type.
 */
package com.quavetor.presets;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AudioFormats;
import com.quavetor.dante.DanteValidationRegex;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.health.DefaultIssues;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds no state apart from one constant, so every result leaves through the issues and list
 * arguments, and one instance can serve repeated validations.
 */
public class DefaultPresetMappingValidator implements IPresetMappingValidator {
    /**
     * Kept true, so each `!VALIDATE_CONMON || ...` guard reduces to its second operand, and
     * getIssues stops early with issue 46 whenever the versions component is absent.
     */
    private static final boolean VALIDATE_CONMON = true;

    /**
     * A device with no conmon model or no versions counts as not supporting a static IP, which
     * keeps it out of the static address clash count in validate.
     */
    private boolean hasStaticIp(IDevice device) {
        IConmonModel model = (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON);
        if (model != null){
            IConmonModel.IVersions versions = model.getVersions();

            if (versions != null) {
                return versions.hasStaticIp();
            }
        }

        return false;
    }



    /**
     * The caller owns issues and mappingsNeedingReboot, and this method only adds to them, so
     * earlier content stays. The mapping returned for each device is passed on without a null
     * check, so networkPresetMapping must supply one for every device.
     */
    @Override
    public void validate(NetworkPresetMapping networkPresetMapping, BitSet presetElementsMask, DefaultIssues issues, ArrayList<DevicePresetMapping> mappingsNeedingReboot, IDanteDomainHandler domainHandler) {
        // check each device
        IDevices devices = networkPresetMapping.getDevices();

        // First pass: per-device checks, reboot bookkeeping and friendly name checks. The index i
        // lets the inner clash loop skip the device itself.
        for (int i = 0; i < devices.numDevices(); i++) {
            IDevice device = devices.deviceAtIndex(i);
            DevicePresetMapping devicePresetMapping = networkPresetMapping.getDevicePresetMapping(device);

            // getIssues records its own issues, and its return value decides whether this mapping
            // joins mappingsNeedingReboot.
            boolean rebootNeeded = getIssues(devicePresetMapping, devices, issues, presetElementsMask, domainHandler);

            // Other pending changes on the device are examined only when the preset itself forces
            // a reboot.
            if (rebootNeeded) {
                mappingsNeedingReboot.add(devicePresetMapping);

                // Each term counts a change already pending on the device only for an element the
                // mask leaves out. For example, with mask bit 4 set, a pending sample rate change
                // is not counted.
                boolean pendingReboot = false;
                // may be other pending updates we also need to apply at reboot
                pendingReboot |= !presetElementsMask.get(1) && DeviceUtils.hasRedundancyPendingReboot(device);
                pendingReboot |= !presetElementsMask.get(2) && DeviceUtils.hasSwitchVlanPendingReboot(device);
                pendingReboot |= !presetElementsMask.get(3) && DeviceUtils.hasAddressesPendingReboot(device);
                pendingReboot |= !presetElementsMask.get(4) && DeviceUtils.hasSampleRatePendingReboot(device);
                pendingReboot |= !presetElementsMask.get(6) && DeviceUtils.hasEncodingPendingReboot(device);
                pendingReboot |= !presetElementsMask.get(5) && DeviceUtils.hasClockPullupPendingReboot(device);
                pendingReboot |= !presetElementsMask.get(8) && DeviceUtils.hasRtpModePendingReboot(device);

                // Issue 32 records that the reboot will also carry at least one change that was
                // already pending on the device.
                if (pendingReboot) {
                    setIssue(issues, devicePresetMapping, 32);
                }
            }

            // Null when no preset is assigned to the device; getIssues then returns early, and the
            // name checks below are skipped.
            DevicePreset devicePreset = devicePresetMapping.getDevicePreset();

            // check device name clashes
            if (devicePreset != null) {
                // Bit 0 gates the friendly name element. The new name is compared with each other
                // device's default name, not its current name. Every clash calls setIssue with
                // type 6, but because the key ignores the other device, only the first clashing
                // device is kept.
                if (presetElementsMask.get(0) && devicePreset.isSetFriendlyName()) {
                    String friendlyName = devicePreset.getFriendlyName();

                    for (int j = 0; j < devices.numDevices(); j++) {
                        if (i == j)
                            continue;

                        IDevice otherDevice = devices.deviceAtIndex(j);
                        String otherDefaultName = otherDevice.getDefaultName();

                        if (friendlyName.equals(otherDefaultName)) {
                            setIssue(issues, devicePresetMapping, 6, otherDevice);
                        }
                    }

                    // new device name valid chars, must start and end with alphanumerical
                    // with optional char hyphen in middle
                    Pattern validDeviceNameRegex = DanteValidationRegex.DEVICE_NAME_REGEX_C;
                    // The name raises issue 4 unless DEVICE_NAME_REGEX_C matches it as a whole,
                    // because matches() is used rather than find().
                    if (!validDeviceNameRegex.matcher(friendlyName).matches()) {
                        setIssue(issues, devicePresetMapping, 4);
                    }
                }
            }

        }

        // The second pass works per DevicePreset rather than per device, to find presets mapped
        // onto more than one device.
        NetworkPreset networkPreset = networkPresetMapping.getNetworkPreset();

        // check duplicate devices
        for (int dpi = 0; dpi < networkPreset.devices.size(); dpi++) {
            DevicePreset devicePreset = networkPreset.devices.get(dpi);
            // Every mapping that uses this preset; null or a single mapping means no sharing
            // conflict is possible.
            List<DevicePresetMapping> devicePresetMappings = networkPresetMapping.getDevicePresetMappings(devicePreset);

            // only consider devices with 2 or more mappings
            if (devicePresetMappings == null || devicePresetMappings.size() < 2) {
                continue;
            }

            // all devices with the same DevicePreset have the same friendly name so compare all devices in devicePresetMappings
            if (presetElementsMask.get(0) && devicePreset.getFriendlyName() != null) {
                for (int dpmi = 0; dpmi < devicePresetMappings.size(); dpmi++) {
                    DevicePresetMapping devicePresetMapping = devicePresetMappings.get(dpmi);
                    // Picks a partner device for the report: the first mapping points to the
                    // second, and every later mapping points to the first. With mappings A, B and
                    // C, A names B's device, while B and C both name A's device.
                    DevicePresetMapping otherDevicePresetMapping = devicePresetMappings.get(dpmi > 0 ? 0 : 1);
                    IDevice otherDevice = otherDevicePresetMapping.getDevice();

                    setIssue(issues, devicePresetMapping, 5, otherDevice);
                }
            }


            // check static address clashes
            if (presetElementsMask.get(3)) {
                // Bit 3 gates interface addresses. A shared preset holding a static IPv4 address
                // could give that same address to several devices.
                boolean hasStatic = false;
                // Stops at the first interface that has a network, an IPv4 address and STATIC
                // mode; other modes and interfaces with an unset mode do not count.
                for (int ipi = 0; ipi < devicePreset.getInterfaces().size(); ipi++) {
                    InterfacePreset interfacePreset = devicePreset.getInterfaces().get(ipi);
                    // only check static Addresses
                    if (!interfacePreset.isSetNetwork() || !interfacePreset.isSetIpv4Address())
                        continue;

                    InterfaceIpv4AddressPreset ipv4 = interfacePreset.getIpv4Address();
                    if (ipv4.isSetMode()) {
                        AddressModePreset addressModePreset = ipv4.getMode();

                        if (addressModePreset == AddressModePreset.STATIC) {
                            hasStatic = true;
                            break;
                        }
                    }
                }

                if (hasStatic) {
                    // Counts only devices that report static IP support, since hasStaticIp treats
                    // every other device as unable to take the address.
                    int numSupporting = 0;
                    for (int j = 0; j < devicePresetMappings.size(); j++) {
                        DevicePresetMapping devicePresetMapping = devicePresetMappings.get(j);
                        IDevice device = devicePresetMapping.getDevice();

                        if (hasStaticIp(device)) {
                            numSupporting++;
                        }
                    }

                    // Example: three mappings where two devices support static IP give
                    // numSupporting 2, so those two get issue 19 and the third gets nothing.
                    if (numSupporting > 1) {
                        // can only apply to one device. Set all devices that can apply as issues as we don't know which will be picked
                        for (int j = 0; j < devicePresetMappings.size(); j++) {
                            DevicePresetMapping devicePresetMapping = devicePresetMappings.get(j);
                            IDevice device = devicePresetMapping.getDevice();

                            if (hasStaticIp(device)) {
                                setIssue(issues, devicePresetMapping, 19);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs every per-device check selected by the mask for one mapping and returns whether
     * applying its preset would need a reboot. The element type passed with missing-data and
     * capability issues always equals that element's mask bit. Because issues are keyed only by
     * mapping and type, only the first element reporting a given issue type, such as 37 or missing
     * data, is stored.
     */
    public boolean getIssues(DevicePresetMapping devicePresetMapping, IDevices devices, DefaultIssues issues, BitSet presetElementsMask, IDanteDomainHandler domainHandler) {

        boolean rebootNeeded = false;

        IDevice device = devicePresetMapping.getDevice();
        DevicePreset devicePreset = devicePresetMapping.getDevicePreset();

        // A device without a preset has nothing to apply, so it gets no issue and no reboot.
        if (devicePreset == null) {
            return rebootNeeded;
        }

        IConmonModel conmonModel = ((IConmonModel)device.getModel(IDanteConstants.FEATURE_CONMON));
        IRouterModel routerModel = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);

        // Each conmon component is looked up once. All of them stay null when the device has no
        // conmon model, and the checks below still test each one before using it.
        IConmonModel.IVersions versions = conmonModel != null ?
                (IConmonModel.IVersions) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS)
                : null;


        IConmonModel.IInterfaces interfaces = conmonModel != null ?
                (IConmonModel.IInterfaces)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES)
                : null;

        IConmonModel.ISwitchVlan switchVlan = conmonModel != null ?
                (IConmonModel.ISwitchVlan)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SWITCH_VLAN)
                : null;

        IConmonModel.ISampleRatePullup sampleRatePullups = conmonModel != null ?
                (IConmonModel.ISampleRatePullup)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATE_PULLUPS)
                : null;

        IConmonModel.IUint32 samplerate = conmonModel != null ?
                (IConmonModel.IUint32)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATES)
                : null;

        IConmonModel.IUint32 encodings = conmonModel != null ?
                (IConmonModel.IUint32)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_ENCODING)
                : null;

        IConmonModel.IHaRemote haremote = conmonModel != null ?
                (IConmonModel.IHaRemote)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_HAREMOTE)
                : null;

        IConmonModel.ICodec codec = conmonModel != null ?
                (IConmonModel.ICodec)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CODEC)
                : null;

        // Interop status comes from DeviceUtils rather than from the component list. The RTP
        // element reports it as missing data when it is null.
        IConmonModel.IInteropStatus interopStatus = DeviceUtils.getInteropStatus(device);

        // Set only by the redundancy check when the device goes from one interface to two; the
        // address checks later use it to choose between issues 20 and 21.
        boolean switchingToRedundant = false;

        // These two checks run before the versions guard, so router status flag 1 and a locked
        // device are reported even when conmon data is absent.
        if (routerModel != null) {
            if (routerModel.getStatusFlag(1)) {
                setIssue(issues, devicePresetMapping, 47);
            }
        }
        if (DeviceUtils.isLocked(device)) {
            setIssue(issues, devicePresetMapping, 34);
        }

        // Without the versions component none of the element checks below run. The caller gets
        // issue 46 and a false return, even when later elements are in the mask.
        if (!VALIDATE_CONMON || versions == null) {
            setIssue(issues, devicePresetMapping, 46);
            return rebootNeeded;
        }


        // Bit 1 gates redundancy. Unsupported or read-only switch redundancy raises issue 1.
        // Otherwise the current interface count is compared with the preset count, which is 2 when
        // redundancy is on and 1 when it is off.
        if (presetElementsMask.get(1) && devicePreset.isSetRedundancy()) {
            if (!VALIDATE_CONMON || versions != null) {

                if (!versions.hasSwitchRedundancy() || versions.isReadOnlySwitchRedundancy()) {
                    // redundancy isn't supported
                    setIssue(issues, devicePresetMapping, 1);
                } else {
                    if (interfaces != null) {
                        int n_old = interfaces.numInterfaces();
                        // Example: one current interface and a preset enabling redundancy give
                        // n_old 1 and n_new 2, so a reboot is needed and switchingToRedundant
                        // becomes true. Two interfaces with redundancy off also need a reboot but
                        // leave the flag false.
                        int n_new = devicePreset.getRedundancy().isValue() ? 2 : 1;

                        if (n_old != n_new) {
                            rebootNeeded = true;
                        }
                        if (n_old == 1 && n_new == 2) {
                            switchingToRedundant = true;
                        }
                    } else {
                        setIssueMissingData(issues, devicePresetMapping, 1);
                    }
                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 1);
            }

            // The domain capability check runs whatever the device supports, so an element can
            // raise both its device issue and issue 37.
            if (!domainHandler.getActiveDomainCapabilities().canSetInterfaceRedundancy()) {
                setIssueElementType(issues, devicePresetMapping, 37, 1);
            }
        }


        // Bit 2 gates switch VLAN. The preset value must match a config the device lists, or issue
        // 3 is raised; a valid id that differs from the current id needs a reboot.
        if (presetElementsMask.get(2) && devicePreset.isSetSwitchVlan()) {
            if (!VALIDATE_CONMON || versions != null) {

                if (!versions.hasSwitchVlan()) {
                    setIssue(issues, devicePresetMapping, 2);
                } else {
                    if (switchVlan != null) {

                        int switchVlanPreset = devicePreset.getSwitchVlan().getValue();

                        // A null result means the preset id is not one of the device's VLAN
                        // configs.
                        if (switchVlan.configWithId(switchVlanPreset) != null) {
                            if (switchVlan.getCurrentId() != switchVlanPreset) {
                                rebootNeeded = true;
                            }
                        } else {
                            setIssue(issues, devicePresetMapping, 3);
                        }
                    } else {
                        setIssueMissingData(issues, devicePresetMapping, 2);
                    }
                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 2);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetSwitchVlan()) {
                setIssueElementType(issues, devicePresetMapping, 37, 2);
            }
        }


        // Bit 11 gates the external word clock. Mode 0 is reported as missing data, any mode other
        // than 0 or 2 raises issue 8, and mode 2 passes. This element never sets the reboot flag.
        if (presetElementsMask.get(11) && devicePreset.isSetExternalWordClock()) {
            int extWordClockMode = DeviceUtils.getExtWordClockMode(device);

            if (extWordClockMode == 0) {
                setIssueMissingData(issues, devicePresetMapping, 11);
            } else if (extWordClockMode != 2) {
                setIssue(issues, devicePresetMapping, 8);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetExternalWC()) {
                setIssueElementType(issues, devicePresetMapping, 37, 11);
            }
        }


        // Bit 5 gates clock pullup. A pullup the device does not list raises issue 10. A listed
        // pullup that differs from the current one needs a reboot only when the component's update
        // mode is 1. A null pullup component adds no issue here.
        if (presetElementsMask.get(5) && devicePreset.isSetClockPullup()) {
            if (!VALIDATE_CONMON || versions != null) {

                if (!versions.canSetSampleRatePullups()) {
                    setIssue(issues, devicePresetMapping, 9);
                } else {
                    if (sampleRatePullups != null) {

                        int clockPullupPreset = devicePreset.getClockPullup().getValue();

                        if (sampleRatePullups.hasAvailable(clockPullupPreset)) {
                            if (sampleRatePullups.getCurrent() != clockPullupPreset) {
                                if (sampleRatePullups.getUpdateMode() == 1) {
                                    rebootNeeded = true;
                                }
                            }
                        } else {
                            setIssue(issues, devicePresetMapping, 10);
                        }
                    }
                }

            } else {
                setIssueMissingData(issues, devicePresetMapping, 5);
            }

            // Unlike the other elements, a domain that cannot set pullups raises issue 38 with no
            // element type.
            if (!domainHandler.getActiveDomainCapabilities().canSetSampleRatePullup()) {
                setIssue(issues, devicePresetMapping, 38);
            }
        }


        // Bit 4 gates sample rate, checked like pullup but with a long value. An unlisted rate
        // raises issue 12 only when it also differs from the current rate, so a preset equal to
        // the present rate passes even if it is unlisted.
        if (presetElementsMask.get(4) && devicePreset.isSetSamplerate()) {
            if (!VALIDATE_CONMON || versions != null) {

                if (!versions.canSetSampleRate()) {
                    setIssue(issues, devicePresetMapping, 11);
                } else {
                    if (samplerate != null) {

                        long sampleratePreset = devicePreset.getSamplerate();

                        if (samplerate.hasAvailable(sampleratePreset)) {
                            if (samplerate.getCurrent() != sampleratePreset) {
                                if (samplerate.getUpdateMode() == 1) {
                                    rebootNeeded = true;
                                }
                            }
                        } else {
                            if (samplerate.getCurrent() != sampleratePreset) {
                                setIssue(issues, devicePresetMapping, 12);
                            }
                        }
                    } else {
                        setIssueMissingData(issues, devicePresetMapping, 4);
                    }

                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 4);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetSampleRate()) {
                setIssueElementType(issues, devicePresetMapping, 37, 4);
            }
        }


        // Bit 6 gates encoding, checked like sample rate, except that an unlisted encoding always
        // raises issue 14, even when it equals the current encoding.
        if (presetElementsMask.get(6) && devicePreset.isSetEncoding()) {
            if (!VALIDATE_CONMON || versions != null) {

                if (!versions.canSetEncoding()) {
                    setIssue(issues, devicePresetMapping, 13);
                } else {
                    if (encodings != null) {

                        long encodingPreset = devicePreset.getEncoding();

                        if (encodings.hasAvailable(encodingPreset)) {
                            if (encodings.getCurrent() != encodingPreset) {
                                if (encodings.getUpdateMode() == 1) {
                                    rebootNeeded = true;
                                }
                            }
                        } else {
                            setIssue(issues, devicePresetMapping, 14);
                        }
                    } else {
                        setIssueMissingData(issues, devicePresetMapping, 6);
                    }
                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 6);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetEncoding()) {
                setIssueElementType(issues, devicePresetMapping, 37, 6);
            }
        }


        // Bit 7 gates unicast latency. A null or non-positive maximum is reported as missing data.
        // Otherwise the preset must lie between min and max, and a null min is not checked.
        // Example: min 250 and max 5000 with preset 100 or 6000 gives issue 15, while 1000 passes.
        if (presetElementsMask.get(7) && devicePreset.isSetUnicastLatency()) {
            if (routerModel != null) {
                Long minRxLatency = routerModel.getMinRxLatency();
                Long maxRxLatency = routerModel.getMaxRxLatency();

                if (maxRxLatency == null || maxRxLatency <= 0) {
                    setIssueMissingData(issues, devicePresetMapping, 7);
                } else {
                    long unicastLatency = devicePreset.getUnicastLatency();

                    if (minRxLatency != null && minRxLatency > unicastLatency) {
                        setIssue(issues, devicePresetMapping, 15);
                    } else if (maxRxLatency < unicastLatency) {
                        setIssue(issues, devicePresetMapping, 15);
                    }
                }

                // Separate from the range check: issue 36 is raised for a device type that
                // DeviceUtils says cannot have its latency set.
                if(!DeviceUtils.deviceTypeSupportsSetLatency(routerModel.getDevice())) {
                    setIssue(issues, devicePresetMapping, 36);
                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 7);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetLatency()) {
                setIssueElementType(issues, devicePresetMapping, 37, 7);
            }
        }


        // Bit 12 gates the bridge mode, which must be one the device reports through
        // hasBridgeMode, or issue 17 is raised. No reboot is derived from it.
        if (presetElementsMask.get(12) && devicePreset.isSetHaremoteBridgeMode()) {
            if (!VALIDATE_CONMON || versions != null) {

                if (!versions.hasHaRemote()) {
                    setIssue(issues, devicePresetMapping, 16);
                } else {
                    if (haremote != null) {
                        int haRemoteBridgeModePreset = devicePreset.getHaremoteBridgeMode().getValue();

                        if (!haremote.hasBridgeMode(haRemoteBridgeModePreset)) {
                            setIssue(issues, devicePresetMapping, 17);
                        }
                    } else {
                        setIssueMissingData(issues, devicePresetMapping, 12);
                    }
                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 12);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetHARemoteBridgeMode()) {
                setIssueElementType(issues, devicePresetMapping, 37, 12);
            }
        }


        // Bit 13 gates codec parameters. Each CodecPreset gets at most one issue from this chain:
        // missing mode, missing type, no values, then type, mode, value count, and each value
        // checked against the device's CodecStatusParams for that type.
        if (presetElementsMask.get(13) && devicePreset.isSetCodecParams()) {
            // Confirm the IP codec parameters can be applied
            if (versions.isCodecCapable() && codec != null) {
                for (int i = 0; i < devicePreset.getCodecParams().size(); i++) {
                    CodecPreset codecPreset = devicePreset.getCodecParams().get(i);

                    if (!codecPreset.isSetCodecMode()) {
                        setIssue(issues, devicePresetMapping, 41);
                    } else if (!codecPreset.isSetCodecType()) {
                        setIssue(issues, devicePresetMapping, 43);
                    } else if (codecPreset.getCodecValues().isEmpty() || !codecPreset.isSetCodecValues()) {
                        setIssue(issues, devicePresetMapping, 39);
                    } else {
                        byte type = codecPreset.getCodecType();
                        CodecStatusParams paramOfType = codec.getParamOfType(type);

                        // Type 0, any type above 2, and any type the device has no params for
                        // raise issue 44.
                        if (type > 2 ||
                                type == 0 ||
                                paramOfType == null) {
                            setIssue(issues, devicePresetMapping, 44);
                        } else {
                            // validate codec mode
                            byte mode = codecPreset.getCodecMode();
                            // The mode must equal the device's mode for that type, and any mode
                            // above 2 is rejected outright with issue 42.
                            if (mode > 2 || mode != paramOfType.getMode()) {
                                setIssue(issues, devicePresetMapping, 42);
                            } else {
                                // validate codec number of values
                                int numOfValues = paramOfType.getNumOfParamValues();

                                // The value count must equal the device's count. A mismatch raises
                                // issue 45, and the break ends the loop over codec presets, so
                                // later presets go unchecked.
                                if (numOfValues != codecPreset.getCodecValues().size()) {
                                    setIssue(issues, devicePresetMapping, 45);
                                    break;
                                } else {
                                    // make sure each value is valid
                                    for (int valIndex = 0; valIndex < codecPreset.getCodecValues().size(); valIndex++) {
                                        CodecValuePreset codecValue = codecPreset.getCodecValues().get(valIndex);
                                        // Each value must lie in 1 to 5. The first value out of
                                        // range raises issue 40, and its break leaves only this
                                        // value loop.
                                        Byte val = codecValue.getCodecValue();
                                        if (val > 5 ||
                                                val <= 0 || // must be > 0
                                                val > 5 ||
                                                val <= 0) {
                                            setIssue(issues, devicePresetMapping, 40);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 13);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetCodec()) {
                setIssueElementType(issues, devicePresetMapping, 37, 13);
            }
        }

        // Bit 3 gates interface addresses. Each preset interface with a network index and an IPv4
        // address is checked: an index beyond the device's interface count is an issue, and a
        // STATIC address on a device without static IP support raises issue 18. A static address
        // that differs from the current one needs a reboot.
        if (presetElementsMask.get(3) && devicePreset.isSetInterfaces()) {
            // Confirm the IP addresses can be applied
            for (int i = 0; i < devicePreset.getInterfaces().size(); i++) {
                InterfacePreset interfacePreset = devicePreset.getInterfaces().get(i);
                if (!interfacePreset.isSetNetwork())
                    continue;

                int network = interfacePreset.getNetwork();

                if (interfacePreset.isSetIpv4Address()) {
                    if (VALIDATE_CONMON && interfaces != null) {
                        if (network < interfaces.numInterfaces()) {
                            InterfaceIpv4AddressPreset ipv4 = interfacePreset.getIpv4Address();

                            if (ipv4.isSetMode()) {
                                AddressModePreset addressModePreset = ipv4.getMode();

                                if (addressModePreset == AddressModePreset.STATIC) {
                                    if (versions.hasStaticIp()) {
                                        // Builds the preset's addresses as a
                                        // DefaultNetworkInterfaceAddresses so that equals can
                                        // compare them with the interface's current addresses; any
                                        // difference means a reboot.
                                        DefaultNetworkInterfaceAddresses addressesPreset = new DefaultNetworkInterfaceAddresses(
                                                true,
                                                ipv4.getAddress(),
                                                ipv4.getNetmask(),
                                                ipv4.getDnsserver(),
                                                ipv4.getGateway());

                                        // The preset's network number indexes the device's
                                        // interfaces directly, already bounded by numInterfaces
                                        // above.
                                        IConmonModel.IInterfaces.IInterface iface = interfaces.interfaceAtIndex(network);

                                        if (!addressesPreset.equals(iface.getAddresses())) {

                                            rebootNeeded = true;
                                        }

                                    } else {
                                        // can't apply a static address
                                        setIssue(issues, devicePresetMapping, 18);
                                    }
                                }
                            }
                        } else {
                            // After a switch from one interface to two, index 1 does not exist
                            // yet, so it raises issue 20 instead of issue 21. Example: one current
                            // interface, redundancy going on and a preset for network 1 gives
                            // issue 20, while network 2 gives issue 21.
                            if (switchingToRedundant && network == 1) {
                                setIssue(issues, devicePresetMapping, 20);
                            } else {
                                setIssue(issues, devicePresetMapping, 21);
                            }
                        }
                    } else {
                        setIssueMissingData(issues, devicePresetMapping, 3);
                    }

                    // Raised once per IPv4 interface, but the key keeps a single issue 37 per
                    // mapping.
                    if (!domainHandler.getActiveDomainCapabilities().canSetInterfaceIpv4Address()) {
                        setIssueElementType(issues, devicePresetMapping, 37, 3);
                    }
                }
            }
        }


        // Bit 14 gates tx channels. Each preset channel with a Dante id and a media type is
        // compared with that media type's channel count. An id above numTxChannels raises issue
        // 22, while an id equal to the count passes.
        if (presetElementsMask.get(14)) {
            if (routerModel != null) {
                // check channels exist
                for (int i = 0; i < devicePreset.getTxChannels().size(); i++) {
                    TxChannelPreset txChannelPreset = devicePreset.getTxChannels().get(i);
                    if (!txChannelPreset.isSetDanteId() || !txChannelPreset.isSetMediaType())
                        continue;

                    IRouterMediaModel mediaModel = routerModel.getMediaModel(PresetUtils.presetToMediaType(txChannelPreset.getMediaType()));

                    int id = txChannelPreset.getDanteId();

                    if (id > mediaModel.numTxChannels()) {
                        setIssue(issues, devicePresetMapping, 22);
                    }
                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 14);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetTxChannelLabels()) {
                setIssueElementType(issues, devicePresetMapping, 37, 14);
            }
        }


        // Computed once and reused by the tx flow, rx flow and clock checks below.
        boolean deviceInOrGoingToRtpMode = isDeviceInOrGoingToRtpMode(device, devicePreset, presetElementsMask);

        // Bit 15 gates tx flows. An id above maxTxFlows raises issue 23 and skips that flow's slot
        // checks. Too many slots raise issue 24. Otherwise each slot's channel id is bounded by
        // numTxChannels (issue 25), transport type 2 needs the device in or going to RTP mode
        // (issue 30), and more than one destination address needs redundancy (issue 31).
        if (presetElementsMask.get(15)) {
            if (routerModel != null) {
                // check flows
                for (int i = 0; i < devicePreset.getTxFlows().size(); i++) {
                    TxFlowPreset txFlowPreset = devicePreset.getTxFlows().get(i);
                    if (!txFlowPreset.isSetMediaType())
                        continue;

                    IRouterMediaModel mediaModel = routerModel.getMediaModel(PresetUtils.presetToMediaType(txFlowPreset.getMediaType()));

                    // check tx flow id
                    if (txFlowPreset.isSetDanteId()) {
                        int id = txFlowPreset.getDanteId();
                        if (id > mediaModel.maxTxFlows()) {
                            setIssue(issues, devicePresetMapping, 23);
                            continue;
                        }
                    }

                    // check tx channels
                    if (txFlowPreset.isSetSlots()) {
                        List<TxFlowPreset.Slot> slots = txFlowPreset.getSlots();

                        if (slots.size() > mediaModel.maxTxFlowSlots()) {
                            setIssue(issues, devicePresetMapping, 24);
                        } else {
                            for (int j = 0; j < slots.size(); j++) {
                                TxFlowPreset.Slot slot = slots.get(j);

                                Integer id = slot.getChannelId();

                                if (id > mediaModel.numTxChannels()) {
                                    setIssue(issues, devicePresetMapping, 25);
                                }
                            }

                            // The transport and address checks sit inside the slots branch, so a
                            // flow with no slots set or with too many slots skips them.
                            if (txFlowPreset.isSetTransportType() && txFlowPreset.getTransportType() == 2) {
                                if (!deviceInOrGoingToRtpMode) {
                                    setIssue(issues, devicePresetMapping, 30);
                                }
                            }

                            if (txFlowPreset.isSetDestinationAddresses() && txFlowPreset.getDestinationAddresses().size() > 1) {
                                if (!isDeviceInOrGoingToRedundantMode(device, devicePreset, presetElementsMask)) {
                                    setIssue(issues, devicePresetMapping, 31);
                                }
                            }
                        }
                    }

                }

            } else {
                setIssueMissingData(issues, devicePresetMapping, 15);
            }
            if (!domainHandler.getActiveDomainCapabilities().canConfigTxFlow()) {
                setIssueElementType(issues, devicePresetMapping, 37, 15);
            }
        }


        // Bits 16 and 17 gate rx channel names and subscriptions and share one loop. Missing
        // router data is recorded only under element 16.
        if (presetElementsMask.get(16) ||
                presetElementsMask.get(17)) {

            if (routerModel != null) {
                // check channels and subscriptions
                for (int i = 0; i < devicePreset.getRxChannels().size(); i++) {
                    RxChannelPreset rxChannelPreset = devicePreset.getRxChannels().get(i);

                    if (!rxChannelPreset.isSetDanteId() || !rxChannelPreset.isSetMediaType())
                        continue;

                    IRouterMediaModel mediaModel = routerModel.getMediaModel(PresetUtils.presetToMediaType(rxChannelPreset.getMediaType()));

                    int id = rxChannelPreset.getDanteId();

                    if (id > mediaModel.numRxChannels()) {
                        setIssue(issues, devicePresetMapping, 26);
                    } else {
                        IChannelList<IRxChannel> channels = mediaModel.getRxChannels();
                        // A channel id that is in range but unknown to the channel list is skipped
                        // without an issue.
                        IRxChannel rxc = channels.FindById(id);

                        if (rxc != null) {
                            if (presetElementsMask.get(17) && rxChannelPreset.isSetSubscribedDevice()) {
                                String subscribedDevice = rxChannelPreset.getSubscribedDevice();
                                // A subscribed device of "." means this device; any other name is
                                // looked up among all devices.
                                IDevice txDevice = subscribedDevice.equals(".") ? device : devices.deviceWithName(subscribedDevice);
                                // Self-subscription is judged against the name the device will
                                // have after the preset. Example: with preset name "stage", a
                                // subscription to "stage" counts as self, and issue 33 is raised
                                // unless the router can subscribe to itself.
                                String newFriendlyName = devicePreset.getFriendlyName() != null ? devicePreset.getFriendlyName() : device.getName();

                                boolean selfSubscribe = subscribedDevice.equals(".") || subscribedDevice.equals(newFriendlyName);
                                if (selfSubscribe && !routerModel.canSubscribeSelf()) {
                                    setIssue(issues, devicePresetMapping, 33);
                                } else {
                                    // Issue 35 is raised when the transmitting device is locked.
                                    if (DeviceUtils.isLocked(txDevice)) {
                                        setIssue(issues, devicePresetMapping, 35);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            else {
                setIssueMissingData(issues, devicePresetMapping, 16);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetRxChannelNames()) {
                setIssueElementType(issues, devicePresetMapping, 37, 16);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetRxChannelSubscriptions()) {
                setIssueElementType(issues, devicePresetMapping, 37, 17);
            }
        }


        // Bit 18 gates rx flows, checked like tx flows. An id above maxRxFlows raises issue 27 and
        // skips the flow, too many slots raise issue 28, and channel ids above numRxChannels raise
        // issue 29. The transport and address checks raise issues 30 and 31.
        if (presetElementsMask.get(18)) {
            if (routerModel != null) {

                // check flows
                for (int i = 0; i < devicePreset.getRxFlows().size(); i++) {
                    RxFlowPreset rxFlowPreset = devicePreset.getRxFlows().get(i);

                    if (!rxFlowPreset.isSetMediaType()) continue;

                    IRouterMediaModel mediaModel = routerModel.getMediaModel(PresetUtils.presetToMediaType(rxFlowPreset.getMediaType()));

                    // check rx flow id
                    if (rxFlowPreset.isSetDanteId()) {
                        int id = rxFlowPreset.getDanteId();
                        if (id > mediaModel.maxRxFlows()) {
                            setIssue(issues, devicePresetMapping, 27);
                            continue;
                        }
                    }

                    // check rx channels
                    if (rxFlowPreset.isSetSlots()) {

                        // Null when the flow sets no encoding, which skips the per-channel format
                        // check.
                        Integer encoding = null;

                        if (rxFlowPreset.isSetEncoding()) {
                            encoding = rxFlowPreset.getEncoding();
                        }

                        List<RxFlowPreset.Slot> slots = rxFlowPreset.getSlots();

                        if (slots.size() > mediaModel.maxRxFlowSlots()) {
                            setIssue(issues, devicePresetMapping, 28);
                        } else {
                            for (int j = 0; j < slots.size(); j++) {
                                RxFlowPreset.Slot slot = slots.get(j);

                                if (slot.isSetRxChannels()) {
                                    List<RxFlowPreset.RxChannel> slotChannels = slot.getRxChannels();

                                    for (RxFlowPreset.RxChannel rxChannel: slotChannels) {
                                        Integer id = rxChannel.getChannelId();

                                        // When the flow has an encoding and the device cannot
                                        // change its own, each channel must already offer that
                                        // encoding. A missing channel model, or formats that are
                                        // not AudioFormats, count as not offering it and raise
                                        // issue 49.
                                        if (id > mediaModel.numRxChannels()) {
                                            setIssue(issues, devicePresetMapping, 29);
                                        } else if (encoding != null) {
                                            // check encoding available if encoding cant be set
                                            if (versions == null || !versions.canSetEncoding()) {
                                                IRxChannel rxChannelModel = mediaModel.rxChannelWithId(id);
                                                IAvailableFormats availableFormats = rxChannelModel != null ? rxChannelModel.getAvailableFormats() : null;

                                                AudioFormats audioFormats = availableFormats != null && availableFormats instanceof AudioFormats ? (AudioFormats)availableFormats : null;
                                                if (audioFormats == null || !audioFormats.hasEncoding(encoding)) {
                                                    // rx channel does not have this encoding
                                                    setIssue(issues, devicePresetMapping, 49);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (rxFlowPreset.isSetTransportType() && rxFlowPreset.getTransportType() == 2) {
                                if (!deviceInOrGoingToRtpMode) {
                                    setIssue(issues, devicePresetMapping, 30);
                                }
                            }

                            if (rxFlowPreset.isSetAddresses() && rxFlowPreset.getAddresses().size() > 1) {
                                if (!isDeviceInOrGoingToRedundantMode(device, devicePreset, presetElementsMask)) {
                                    setIssue(issues, devicePresetMapping, 31);
                                }
                            }
                        }
                    }
                }
            } else {
                setIssueMissingData(issues, devicePresetMapping, 18);
            }

            if (!domainHandler.getActiveDomainCapabilities().canSetRxChannelSubscriptions()) {
                setIssueElementType(issues, devicePresetMapping, 37, 18);
            }
        }

        // Bit 8 gates the RTP preset. A managed domain, or one that cannot set a preferred master,
        // raises issue 37 for element 8.
        if (presetElementsMask.get(8) && devicePreset.isSetRtpPreset()) {
            if (interopStatus == null) {
                setIssueMissingData(issues, devicePresetMapping, 8);
            }

            if (domainHandler.getActiveUuid().isManagedDomain() || !domainHandler.getActiveDomainCapabilities().canSetPreferredMaster()) {
                setIssueElementType(issues, devicePresetMapping, 37, 8);
            }

            // Field restrictions and reboot decisions below apply only to legacy interop devices.
            // Other devices get only the missing-data and domain checks above.
            if (DeviceUtils.isLegacyInterop(device)) {
                RtpPreset rtpPreset = devicePreset.getRtpPreset();
                if (rtpPreset != null && (rtpPreset.isSetEncoding() || rtpPreset.isSetLatency() || rtpPreset.isSetPayloadId() || rtpPreset.isSetUnicastPort())) {
                    setIssueElementType(issues, devicePresetMapping, 48, 8);
                }

                // A mode change needs a reboot only when the interop info flags are 0 and the
                // device supports neither unmanaged ST 2110 nor domain audio RTP. In that case
                // "aes67" reboots if AES67 is off, "none" reboots if interop is on, and other
                // modes never reboot.
                if (rtpPreset != null && rtpPreset.isSetInteropMode() && interopStatus != null && interopStatus.getInfoFlags() == 0 && !versions.supportsSt2110InUnmanaged() && !versions.isDomainAudioRTPSupported()) {
                    if ("aes67".equalsIgnoreCase(rtpPreset.getInteropMode())) {
                        if (!DeviceUtils.isAes67ModeEnabled(device)) {
                            rebootNeeded = true;
                        }
                    } else if("none".equalsIgnoreCase(rtpPreset.getInteropMode())) {
                        if (DeviceUtils.isInteropEnabled(device)) {
                            rebootNeeded = true;
                        }

                    }
                }

                // "st2110-30" raises issue 48 when the device lacks supportsSt2110InUnmanaged, or
                // when a non-null interop status says RTP cannot be enabled. The && binds before
                // the ||, so a null status never triggers the second case.
                if (rtpPreset != null && "st2110-30".equalsIgnoreCase(rtpPreset.getInteropMode())) {
                    if (!versions.supportsSt2110InUnmanaged() || interopStatus != null && !interopStatus.isCanSetRtpEnabled()) {
                        setIssueElementType(issues, devicePresetMapping, 48, 8);
                    }
                }
            }
        }

        // Bit 9 gates the clock preset. The else-if chain stops at the first unsupported field,
        // and any such field raises a single issue 48 for element 9.
        if (presetElementsMask.get(9) && devicePreset.isSetClockPreset()) {

            IConmonModel.IClock clock = DeviceUtils.getClock(device);

            // A missing clock is reported, but the domain check still runs; the field checks below
            // require the clock.
            if (clock == null) {
                setIssueMissingData(issues, devicePresetMapping, 9);
            }

            if (domainHandler.getActiveUuid().isManagedDomain() || !domainHandler.getActiveDomainCapabilities().canSetPreferredMaster()) {
                setIssueElementType(issues, devicePresetMapping, 37, 9);
            }

            ClockPreset clockPreset = devicePreset.getClockPreset();
            if (clockPreset != null && clock != null) {
                boolean unsupportedField = false;
                // True when the device is in or going to RTP mode and the preset sets any of these
                // v2 fields. It counts only when no earlier field in the chain was unsupported.
                boolean requireLicenseInRtp = deviceInOrGoingToRtpMode && (
                        clockPreset.isSetDantenessDisabled() ||
                        clockPreset.isSetPriorityMapping() ||
                        clockPreset.isSetV2DomainNumber() ||
                        clockPreset.isSetV2SyncInterval() ||
                        clockPreset.isSetV2AnnounceInterval());

                if ((clockPreset.isSetDantenessDisabled() || clockPreset.isSetPriorityMapping()) && !clock.hasV2Priorities()) {
                    unsupportedField = true;
                }
                else if (clockPreset.isSetPriorityMapping() && !clock.hasV2Priorities()) {
                    unsupportedField = true;
                }
                else if (clockPreset.isSetUnicastDelayRequests() && !clock.hasPerPortUnicastDelayRequests()) {
                    unsupportedField = true;
                }
                else if (clockPreset.isSetV2Dscp() && !clock.hasV2McastDscp()) {
                    unsupportedField = true;
                }
                else if (clockPreset.isSetV2DomainNumber() && !clock.hasV2DomainNumber()) {
                    unsupportedField = true;
                }
                else if ((clockPreset.isSetV2SyncInterval() || clockPreset.isSetV2AnnounceInterval()) && !clock.hasV2Intervals()) {
                    unsupportedField = true;
                }
                else if (clockPreset.isSetMulticastTTL() && !clock.hasPortTtl()) {
                    unsupportedField = true;
                } else if (requireLicenseInRtp && !interopStatus.isCanSetRtpEnabled()) {
                    unsupportedField = true;
                }

                if (unsupportedField) {
                    setIssueElementType(issues, devicePresetMapping, 48, 9);
                }
            }
        }
        // Bit 10 gates clock priorities. Setting preferred or v2 priorities, or changing the
        // follower-only state, needs clock priority mode 3, or issue 7 is raised; both checks
        // share one key, so only one issue 7 is stored.
        if (presetElementsMask.get(10) && devicePreset.isSetClockPriorityPreset()) {

            ClockPriorityPreset clockPriorityPreset = devicePreset.getClockPriorityPreset();
            IConmonModel.IClock clock = DeviceUtils.getClock(device);

            if (clock == null) {
                setIssueMissingData(issues, devicePresetMapping, 10);
            }

            if (domainHandler.getActiveUuid().isManagedDomain() || !domainHandler.getActiveDomainCapabilities().canSetPreferredMaster()) {
                setIssueElementType(issues, devicePresetMapping, 37, 10);
            }

            // A follower-only preset skips this priority mode check and is handled by the
            // follower-only checks below.
            if (clockPriorityPreset.isSetFollowerOnly() && clockPriorityPreset.getFollowerOnly()) {
                // priorities are not checked for follower-only presets
            } else if (clockPriorityPreset.isSetPreferred() ||
                    clockPriorityPreset.isSetV2Priority1() ||
                    clockPriorityPreset.isSetV2Priority2()) {

                int priorityMode = DeviceUtils.getClockPriorityMode(device);

                if (priorityMode != 3) {
                    setIssue(issues, devicePresetMapping, 7);
                }
            }

            if (clockPriorityPreset.isSetFollowerOnly()) {
                // Only a change of follower-only state needs mode 3. Example: a preset of true on
                // a device that is already follower-only raises no issue.
                if (clockPriorityPreset.getFollowerOnly() != DeviceUtils.isPtpFollowerOnlyEnabled(device)) {
                    int priorityMode = DeviceUtils.getClockPriorityMode(device);

                    if (priorityMode != 3) {
                        setIssue(issues, devicePresetMapping, 7);
                    }
                }
            }

            // Because && binds before ||, this reads as a known clock without v2 priorities, or
            // RTP mode without the ability to enable RTP; either way, v2 priority fields raise
            // issue 48.
            if (clock != null && !clock.hasV2Priorities() || deviceInOrGoingToRtpMode && !interopStatus.isCanSetRtpEnabled()) {
                if (clockPriorityPreset.isSetV2Priority1() || clockPriorityPreset.isSetV2Priority2()) {
                    setIssueElementType(issues, devicePresetMapping, 48, 10);
                }
            }

            // Follower-only on is accepted only for a device in or going to RTP mode that
            // DeviceUtils says can set it. Otherwise issue 48 is raised for element 10, unless an
            // issue 48 is already stored.
            if (clockPriorityPreset.isSetFollowerOnly() && clockPriorityPreset.getFollowerOnly()) {
                    if (!deviceInOrGoingToRtpMode || !DeviceUtils.canSetFollowerOnly(device)) {
                        setIssueElementType(issues, devicePresetMapping, 48, 10);
                    }
            }
        }
        // True when any redundancy, VLAN, pullup, sample rate, encoding, address or RTP mode
        // change needs a reboot; recording an issue never changes it.
        return rebootNeeded;
    }

    /**
     * Records an issue with element type 0 and no other device.
     */
    public void setIssue(DefaultIssues issues, DevicePresetMapping devicePresetMapping, int presetIssueType) {
        setIssue(issues, devicePresetMapping, presetIssueType, 0, null);
    }

    /**
     * Missing data is issue type 0, and the element type says which element lacks data. Since the
     * key ignores element type, a mapping keeps only the first missing-data element recorded.
     */
    public void setIssueMissingData(DefaultIssues issues, DevicePresetMapping devicePresetMapping, int missingElementType) {
        setIssue(issues, devicePresetMapping, 0, missingElementType, null);
    }

    /**
     * Records an issue that names the clashing device, as the name checks in validate do.
     */
    public void setIssue(DefaultIssues issues, DevicePresetMapping devicePresetMapping, int presetIssueType, IDevice otherDevice) {
        setIssue(issues, devicePresetMapping, presetIssueType, 0, otherDevice);
    }

    /**
     * Every overload ends here. The key holds only the mapping and the issue type, so the first
     * issue of a type for a mapping wins. Later issues of that type are dropped, even when their
     * element type or other device differs.
     */
    public void setIssue(DefaultIssues issues, DevicePresetMapping devicePresetMapping, int presetIssueType, int elementType, IDevice otherDevice) {
        PresetIssue issue = new PresetIssue(devicePresetMapping, presetIssueType, elementType, otherDevice);
        PresetIssueKey key = new PresetIssueKey(devicePresetMapping, presetIssueType);

        // Checking before setting keeps the earliest issue instead of letting the last one replace
        // it.
        if (issues.get(key) != null) {
            // already exists
            return;
        }
        issues.set(key, issue);
    }


    /**
     * Used for issues 37 and 48, where the element type says which preset element is affected.
     */
    public void setIssueElementType(DefaultIssues issues, DevicePresetMapping devicePresetMapping, int presetIssueType, int elementType) {
        setIssue(issues, devicePresetMapping, presetIssueType, elementType, null);
    }

    /**
     * An RTP preset in the mask decides on its own: any interop mode other than "none" counts as
     * RTP mode, and a preset without a mode gives false even when the device has interop on.
     * Without such a preset, the device's current interop state decides.
     */
    private boolean isDeviceInOrGoingToRtpMode(IDevice device, DevicePreset devicePreset, BitSet presetElementsMask) {
        if (presetElementsMask.get(8) && devicePreset.isSetRtpPreset()) {
            RtpPreset rtpPreset = devicePreset.getRtpPreset();

            if (rtpPreset.isSetInteropMode()) {
                String rtpMode = rtpPreset.getInteropMode();
                return !"none".equalsIgnoreCase(rtpMode);
            }
        } else if (DeviceUtils.isInteropEnabled(device)) {
            return true;
        }
        return false;
    }

    /**
     * Same shape for redundancy: a redundancy preset in the mask decides, an unset value gives
     * false, and otherwise DeviceUtils.isRedundant reports the current state.
     */
    private boolean isDeviceInOrGoingToRedundantMode(IDevice device, DevicePreset devicePreset, BitSet presetElementsMask) {
        if (presetElementsMask.get(1) && devicePreset.isSetRedundancy()) {
            DevicePreset.Redundancy redundancyPreset = devicePreset.getRedundancy();
            if (redundancyPreset.isSetValue()) {
                return redundancyPreset.isValue();
            }
        } else if (DeviceUtils.isRedundant(device)) {
            return true;
        }
        return false;
    }



}

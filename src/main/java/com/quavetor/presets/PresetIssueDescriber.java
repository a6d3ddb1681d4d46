/*
 * Turns a preset health-check issue into the text shown to the user, looked up in a
 * caller-supplied ResourceBundle. Each method reads the issue's numeric preset issue type and
 * picks a title key or a description key for it. Descriptions also need the issue's source, a
 * DevicePresetMapping, to fill message placeholders with the device name and preset values through
 * MessageFormat. The long description is the short one, and there are no causes or additional
 * information. Any type number not handled falls back to an "unknown" text, and the fallback
 * description embeds the title.
 */
package com.quavetor.presets;

import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssueDescriber;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Holds no fields, so one instance can describe any number of issues and calls need no particular
 * order.
 */
public class PresetIssueDescriber implements IIssueDescriber
{

    /**
     * Maps the preset issue type straight to a bundle key ending in ".title"; no placeholder is
     * filled, so titles never go through MessageFormat.
     */
    @Override
    public String getTitle(ResourceBundle bundle, IIssue issue)
    {
        // The issue must be a PresetIssue; any other IIssue implementation makes this cast throw
        // ClassCastException before any lookup.
        PresetIssue pi = (PresetIssue)issue; 
        // Types 0 to 49 each have a case here, so every number in that range gets its own title,
        // while descriptions below leave some of them to the default.
        switch (pi.getPresetIssueType())
        {
            case 0:
                return ResourceBundleUtils.getString(bundle, "presetIssue.missingElementData.title");
            case 1:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noRedundency.title");
            case 2:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noSwitchVlan.title");
            case 3:
                return ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedSwitchVlan.title");
            case 4:
                return ResourceBundleUtils.getString(bundle, "presetIssue.invalidFriendlyName.title");
            case 5:
                return ResourceBundleUtils.getString(bundle, "presetIssue.nameConflictFriendlyName.title");
            case 6:
                return ResourceBundleUtils.getString(bundle, "presetIssue.nameConflictDefaultName.title");
            case 7:
                return ResourceBundleUtils.getString(bundle, "presetIssue.slaveOnly.title");
            case 8:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noExtWordClock.title");
            case 9:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noClockPullups.title");
            case 10:
                return ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedClockPullup.title");
            case 11:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noSampleRates.title");
            case 12:
                return ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedSampleRate.title");
            case 13:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noEncodings.title");
            case 14:
                return ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedEncoding.title");
            case 15:
                return ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedUnicastLatency.title");
            case 16:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noHaRemote.title");
            case 17:
                return ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedHaRemote.title");
            case 18:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noStaticIp.title");
            case 19:
                return ResourceBundleUtils.getString(bundle, "presetIssue.sameStaticIp.title");
            case 20:
                return ResourceBundleUtils.getString(bundle, "presetIssue.secondaryAddressOnSwitched.title");
            case 21:
                return ResourceBundleUtils.getString(bundle, "presetIssue.insufficientInterfaces.title");
            case 22:
                return ResourceBundleUtils.getString(bundle, "presetIssue.insufficientTxChannels.title");
            case 23:
                return ResourceBundleUtils.getString(bundle, "presetIssue.insufficientTxFlows.title");
            case 24:
                return ResourceBundleUtils.getString(bundle, "presetIssue.insufficientTxFlowSlots.title");
            case 25:
                return ResourceBundleUtils.getString(bundle, "presetIssue.invalidTxFlowSlots.title");
            case 26:
                return ResourceBundleUtils.getString(bundle, "presetIssue.insufficientRxChannels.title");
            case 27:
                return ResourceBundleUtils.getString(bundle, "presetIssue.insufficientRxFlows.title");
            case 28:
                return ResourceBundleUtils.getString(bundle, "presetIssue.insufficientRxFlowSlots.title");
            case 29:
                return ResourceBundleUtils.getString(bundle, "presetIssue.invalidRxFlowSlots.title");
            case 30:
                return ResourceBundleUtils.getString(bundle, "presetIssue.rtpFlowRequiresRtpMode.title");
            case 31:
                return ResourceBundleUtils.getString(bundle, "presetIssue.redundantFlowRequiresRedundantMode.title");
            case 32:
                return ResourceBundleUtils.getString(bundle, "presetIssue.devicePendingReboot.title");
            case 33:
                return ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedSubscribeSelf.title");
            case 34:
                return ResourceBundleUtils.getString(bundle, "presetIssue.deviceLocked.title");
            case 35:
                return ResourceBundleUtils.getString(bundle, "presetIssue.rxChannelTxLocked.title");
            case 36:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noUnicastLatency.title");
            case 37:
                return ResourceBundleUtils.getString(bundle, "presetIssue.insufficientPermissions.title");
            case 38:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noPullupsInDomains.title");
            case 39:
                return ResourceBundleUtils.getString(bundle, "presetIssue.missingCodecValue.title");
             case 40:
                  return ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedCodecValue.title");
             case 41:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noCodecMode.title");
             case 42:
                return ResourceBundleUtils.getString(bundle, "presetIssue.invalidCodecMode.title");
             case 43:
                return ResourceBundleUtils.getString(bundle, "presetIssue.noCodecType.title");
             case 44:
                return ResourceBundleUtils.getString(bundle, "presetIssue.invalidCodecType.title");
             case 45:
                return ResourceBundleUtils.getString(bundle, "presetIssue.missingCodecChannelValue.title");
             case 46:
                return ResourceBundleUtils.getString(bundle, "presetIssue.missingConmonVersions.title");
             case 47:
                 return ResourceBundleUtils.getString(bundle, "presetIssue.unlicensed.title");
             case 48:
                 return ResourceBundleUtils.getString(bundle, "preset.issue.unsupportedOptions.title");
             case 49:
                 return ResourceBundleUtils.getString(bundle, "presetIssue.rxFlowEncodingMismatch.title");
             // Negative numbers and anything above 49 land here. getShortDescription's fallback
             // also calls this method, so the title it embeds depends on these cases.
             default:
                 return ResourceBundleUtils.getString(bundle, "presetIssue.unknown.title");
        }
    }

    /**
     * Reads everything it might need up front, then picks a description key by issue type and
     * fills its numbered placeholders. Argument {0} is usually the device name, and some types add
     * a second or third value taken from the preset or the issue.
     */
    @Override
    public String getShortDescription(ResourceBundle bundle, IIssue issue) {
        // The issue's source must be a DevicePresetMapping, and the issue must be a PresetIssue;
        // otherwise these casts throw before the switch. This holds for every type, including
        // those whose text uses no device data.
        DevicePresetMapping dpm = (DevicePresetMapping) issue.getSource();
        IDevice dev = dpm.getDevice();
        DevicePreset dp = dpm.getDevicePreset();
        PresetIssue pi = (PresetIssue) issue;

        int issueType = pi.getPresetIssueType();

        // elementType is used only by types 0, 37 and 48, and otherDevice only by types 5 and 6.
        // Reading them for every type is harmless because nothing else here depends on them.
        int elementType = pi.getElementType();
        IDevice otherDevice = pi.getOtherDevice();

        switch (issueType) {
            case 0:
                // Argument {1} is the localized element name, looked up in the same bundle, so the
                // whole message comes out in one language.
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.missingElementData.description"), dev.getName(), IPresetConstants.getElementName(bundle, elementType));
            case 1:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noRedundency.description"), dev.getName());
            case 2:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noSwitchVlan.description"), dev.getName());
            case 3:
                // The raw int goes to MessageFormat. Without an explicit format in the pattern it
                // is shown as a locale number, so a VLAN value of 1200 would appear as "1,200" in
                // an English locale.
                int switchVlan = dp.getSwitchVlan().getValue();
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedSwitchVlan.description"), dev.getName(), switchVlan);
            case 4:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.invalidFriendlyName.description"), dev.getName(), dp.getFriendlyName());
            case 5:
                // Types 5 and 6 name the other device in argument {2}, so a PresetIssue of these
                // types needs a non-null other device.
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.nameConflictFriendlyName.description"), dev.getName(), dp.getFriendlyName(), otherDevice.getName());
            case 6:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.nameConflictDefaultName.description"), dev.getName(), dp.getFriendlyName(), otherDevice.getName());
            case 7:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.slaveOnly.description"), dev.getName());
            case 8:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noExtWordClock.description"), dev.getName());
            case 9:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noClockPullups.description"), dev.getName());
            case 10:
                int pullup = dp.getClockPullup().getValue();
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedClockPullup.description"), dev.getName(), pullup);
            case 11:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noSampleRates.description"), dev.getName());
            case 12:
                // The sample rate is turned into text by DanteUtils before formatting, so its
                // wording comes from that helper rather than from MessageFormat's number
                // formatting.
                long samplerate = dp.getSamplerate();
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedSampleRate.description"), dev.getName(), DanteUtils.getSampleRateString(samplerate));
            case 13:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noEncodings.description"), dev.getName());
            case 14:
                int encoding = dp.getEncoding();
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedEncoding.description"), dev.getName(), DanteUtils.getEncodingString(encoding));
            case 15:
                long latency = dp.getUnicastLatency();
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedUnicastLatency.description"), dev.getName(), DanteUtils.getLatencyString(latency));
            case 16:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noHaRemote.description"), dev.getName());
            case 17:
                // The bridge mode is passed as its bare int value, so the message shows the number
                // rather than a name for the mode.
                int value = dp.getHaremoteBridgeMode().getValue();
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedHaRemote.description"), dev.getName(), value);
            case 18:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noStaticIp.description"), dev.getName());
            case 19:
                // Argument {1} here is the preset's own name, not a second device, unlike the
                // name-conflict types above.
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.sameStaticIp.description"), dev.getName(), dp.getName());
            case 20:
                // Returned without MessageFormat, so this text must not rely on placeholders, and
                // its single quotes are shown literally instead of being treated as MessageFormat
                // escapes.
                return ResourceBundleUtils.getString(bundle, "presetIssue.secondaryAddressOnSwitched.description");
            case 21:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.insufficientInterfaces.description"), dev.getName());
            case 22:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.insufficientTxChannels.description"), dev.getName());
            case 23:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.insufficientTxFlows.description"), dev.getName());
            case 24:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.insufficientTxFlowSlots.description"), dev.getName());
            case 25:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.invalidTxFlowSlots.description"), dev.getName());
            case 26:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.insufficientRxChannels.description"), dev.getName());
            case 27:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.insufficientRxFlows.description"), dev.getName());
            case 28:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.insufficientRxFlowSlots.description"), dev.getName());
            case 29:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.invalidRxFlowSlots.description"), dev.getName());
            case 30:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.rtpFlowRequiresRtpMode.description"), dev.getName());
            case 31:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.redundantFlowRequiresRedundantMode.description"), dev.getName());
            case 32:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.devicePendingReboot.description"), dev.getName());
            case 33:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedSubscribeSelf.description"), dev.getName());
            // Types 34 and 35 have no case here, so they reach the default branch. For example,
            // type 34 gets the unknown description with the device-locked title inserted as
            // argument {1}.
            case 36:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noUnicastLatency.description"), dev.getName());
            case 37:
                // The only description whose argument list leaves out the device name: {0} is the
                // element name.
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.insufficientPermissions.description"), IPresetConstants.getElementName(bundle, elementType));
            case 38:
                // Not passed through MessageFormat, like types 20 and 45, so the bundle text is
                // returned unchanged.
                return ResourceBundleUtils.getString(bundle, "presetIssue.noPullupsInDomains.description");
            case 39:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.missingCodecValue.description"), dev.getName());
            case 40:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unsupportedCodecValue.description"), dev.getName());
            case 41:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noCodecMode.description"), dev.getName());
            case 42:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.invalidCodecMode.description"), dev.getName());
            case 43:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.noCodecType.description"), dev.getName());
            case 44:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.invalidCodecType.description"), dev.getName());
            case 45:
                return ResourceBundleUtils.getString(bundle, "presetIssue.missingCodecChannelValue.description");
            case 46:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.missingConmonVersions.description"), dev.getName());
            // Type 47 has no case here and falls to the default branch, which inserts its specific
            // title.
            case 48:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "preset.issue.unsupportedOptions.description"), dev.getName(), IPresetConstants.getElementName(bundle, elementType));
            case 49:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.rxFlowEncodingMismatch.description"), dev.getName());
            // Arguments are the device name, the title from getTitle and the preset name. Types
            // that getTitle knows, such as 47, therefore still carry a specific title inside the
            // generic text.
            default:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "presetIssue.unknown.description"), dev.getName(), getTitle(bundle, issue), dp.getName());
        }
    }

    /**
     * Delegates entirely, so changing a short description also changes the full one.
     */
    @Override
    public String getDescription(ResourceBundle bundle, IIssue issue) {
        return getShortDescription(bundle, issue);
    }

    /**
     * Returns null rather than an empty array, so callers must handle null when no causes are
     * given.
     */
    @Override
    public String[] getCauses(ResourceBundle bundle, IIssue issue) {
        return null;
    }

    /**
     * Also returns null, for every issue type.
     */
    @Override
    public String[] getAdditionalInformation(ResourceBundle bundle, IIssue issue) {
        return null;
    }

}

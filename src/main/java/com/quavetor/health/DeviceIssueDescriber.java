/*
 * Turns device issues into localized text: a long description, a list of causes, extra information
 * lines, a short text and a title. Each one is picked by switching on the device issue type and,
 * for address and pullup issues, on a sub-code. All five describing methods cast the incoming
 * issue to IDeviceIssue and look up a bundle key through ResourceBundleUtils. Descriptions and
 * titles fill placeholders with MessageFormat, with the device name first, while the extra lines
 * use the issue's own argument list. The only shared state is the optional pullup scheme, which
 * getDescription and getShortDescription read, so it must be set before those calls for
 * scheme-specific pullup texts.
 */
package com.quavetor.health;

import com.quavetor.conmon.ConmonUtils;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.dante.IDevice;
import com.quavetor.net.NetworkInterface;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Turns device issues into localized text by switching on the device issue type, and for some
 * types on a sub-code. Some branches cast the issue to a concrete subclass, so type 0 must be a
 * DeviceIssueAddressError, type 4 a DeviceIssuePullupError and type 12 a DeviceIssueSlowLinkSpeed.
 */
public class DeviceIssueDescriber implements IIssueDescriber {
    /**
     * Starts null and stays so until setScheme is called. getDescription and getShortDescription
     * read it to choose between generic and scheme-specific pullup texts, while getTitle and
     * getAdditionalInformation ignore it.
     */
    private IPullupSubdomainScheme mScheme;

    /**
     * Without a scheme, pullup issues get only the generic pullup description and short text.
     */
    public void setScheme(IPullupSubdomainScheme scheme) {
        // Replaces any earlier scheme. Passing null sends pullup issues back to the generic
        // description and short text on later calls.
        mScheme = scheme;
    }

    /**
     * Builds the long description with MessageFormat, so the device name is {0} in every branch
     * and some branches add a second or third argument. Every path through the nested switches
     * ends in a return, and the pullup codes that break out of the inner switch reach the return
     * after it.
     */
    @Override
    public String getDescription(ResourceBundle bundle, IIssue issue) {
        // An issue that is not an IDeviceIssue fails here with a ClassCastException before any
        // text is looked up.
        IDeviceIssue deviceIssue = (IDeviceIssue) issue;
        IDevice device = deviceIssue.getDevice();
        // Values with no case of their own, such as 99, reach the final default, which puts the
        // raw number into the unknown text.
        int issueType = deviceIssue.getDeviceIssueType();

        switch (issueType) {
            case 0: {
                NetworkInterface localInterface = ((DeviceIssueAddressError) issue).getLocalInterface();
                int addressError = ((DeviceIssueAddressError) issue).getAddressError();
                // Every inner case returns, including the default, so control never falls out of
                // this block into the pullup case below. Any new case added here must also return,
                // or it would run into that case's pullup cast.
                switch (addressError) {
                    case 0:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.resolveSecondaryLL.description"), device.getName());
                    case 3:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.errorDuplicateSubnets.description"), device.getName());
                    // Codes 1, 6 and 7 share one text, which names the local interface as well as
                    // the device.
                    case 1:
                    case 6:
                    case 7:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.subnetMismatch.description"), device.getName(), localInterface.getName());
                    case 2:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.errorOtherInterfaces.description"), device.getName());
                    case 4:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.resolveSecondaryDhcp.description"), device.getName());
                    case 5:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.resolvePrimaryDhcp.description"), device.getName());
                    // Only this branch checks for a missing local interface, and then falls back
                    // to the bare device name. The raw address error code goes into the text as an
                    // argument.
                    default:
                        // The device.onInterface text is formatted first and then passed whole as
                        // {0} of the generic address text. For address code 8 on an interface
                        // named eth1, the device text is built from the name and eth1, and 8
                        // becomes {1}.
                        String devInfo = localInterface != null ?
                                MessageFormat.format(ResourceBundleUtils.getString(bundle, "device.onInterface"), device.getName(), localInterface.getName()) :
                                device.getName();
                        // MessageFormat formats a bare Integer argument with the locale's number
                        // format. A code of 8 prints as "8", and a code such as 1234 would show
                        // grouping, as "1,234" in an English locale.
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.addrGeneric.description"), devInfo, addressError);
                }
            }
            case 4: {
                int pullupError = ((DeviceIssuePullupError) issue).getPullupError();
                // Subdomain names and pullup descriptions need the scheme, so this check must stay
                // before any mScheme call.
                if (mScheme == null) {
                    return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.pullupGeneric.description"), device.getName());
                }
                // Computed for every pullup code once a scheme is set, although only code 1 uses
                // the subdomain name.
                String actual = ConmonUtils.getSubdomainName(device);
                // Code 0 turns this value into a subdomain name and a description through the
                // scheme. The pullupUnknown text further down shows it only as a number.
                int currentPullup = ((DeviceIssuePullupError) issue).getCurrentPullup();
                switch (pullupError) {
                    case 0:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.pullupMismatchSubdomains.description"),
                                device.getName(),
                                mScheme.subdomainNameForPullup(currentPullup),
                                mScheme.describe(currentPullup));
                    case 1: {
                        // A negative result means the scheme has no pullup for this subdomain. The
                        // code then breaks out to the pullupUnknown text instead of suggesting
                        // one.
                        long suggested = mScheme.pullupForSubdomainName(actual);
                        // Zero counts as a real pullup and is described; only negative results
                        // fall through.
                        if (suggested >= 0) {
                            return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.pullupNoneWithSubdomain.description"),
                                    device.getName(),
                                    actual,
                                    mScheme.describe(suggested));
                        }
                        // Leaves the inner switch, not the method, so control reaches the
                        // pullupUnknown return after it.
                        break;
                    }
                    case 2:
                        // Code 2 skips every scheme lookup and goes straight to the raw-number
                        // text below.
                        break;
                    default:
                        // Unrecognised pullup errors are described as unlicensed
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.unlicensed.description"), device.getName());
                }
                // Reached by code 2, and by code 1 when no pullup matches. It shows the current
                // pullup as a raw number.
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.pullupUnknown.description"), device.getName(), currentPullup);
            }
            case 5:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.unlicensed.description"), device.getName());
            case 1:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.safeMode.description"), device.getName());
            case 2:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.upgrading.description"), device.getName());
            case 3:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.upgradeDone.description"), device.getName());
            case 6:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.corruptedCapabilityPartition.description"), device.getName());
            case 7:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.corruptedUserPartition.description"), device.getName());
            case 9:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.corruptedSwitchPartition.description"), device.getName());
            case 10:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.fpgaCapMismatchError.description"), device.getName());
            case 8:
                 return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.configStoreError.description"), device.getName());
            case 11:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.counterfeitMatch.title"), device.getName());
            case 12:
                // The same object as issue. The cast throws if a type-12 issue is not a
                // DeviceIssueSlowLinkSpeed.
                final DeviceIssueSlowLinkSpeed slowLinkSpeedIssue = (DeviceIssueSlowLinkSpeed) deviceIssue;
                // Both speed strings come from the issue itself and fill {1} and {2} after the
                // device name.
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.slowLinkSpeed.description"),
                                device.getName(), slowLinkSpeedIssue.getLinkSpeedString(), slowLinkSpeedIssue.getPreferredLinkSpeedString());
            default:
                // The issue type fills {1}, so the text can show which type was not recognised.
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.unknown.description"), device.getName(), issueType);
        }

    }

    /**
     * Returns plain localized strings with no placeholders filled. Each path returns an array, and
     * types or address codes without a list of causes get an empty one rather than null.
     */
    @Override
    public String[] getCauses(ResourceBundle bundle, IIssue issue) {
        IDeviceIssue deviceIssue = (IDeviceIssue) issue;
        int issueType = deviceIssue.getDeviceIssueType();

        switch (issueType) {
            case 0: {
                // Only address codes 0 to 7 have causes. Codes from 8 up reach the empty array in
                // the inner default.
                int addressError = ((DeviceIssueAddressError) issue).getAddressError();
                switch (addressError) {
                    // Duplicate subnets and secondary link-local (code 0) share their first three
                    // causes and differ only in the last.
                    case 3:
                        return new String[]{
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.device_secondary_on_primary"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.device_primary_on_secondary"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.primary_secondary_joined"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.same_dhcp_subnets")
                        };
                    case 1:
                        return new String[]{
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.multiple_dhcp"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.dante_interface_static_wrong_subnet")
                        };
                    case 2:
                        return new String[]{
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.multiple_link_local_interfaces"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.other_interface_static_same_subnet")
                        };
                    case 0:
                        return new String[]{
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.device_secondary_on_primary"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.device_primary_on_secondary"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.primary_secondary_joined"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.controller_on_wrong_interface")
                        };
                    // The two DHCP codes mirror each other. Secondary DHCP (4) lists the
                    // secondary-on-primary cause and primary DHCP (5) lists primary-on-secondary,
                    // and both add the joined-network and wrong-controller-interface causes.
                    case 4:
                        return new String[]{
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.device_secondary_on_primary"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.primary_secondary_joined"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.controller_on_wrong_interface")
                        };
                    case 5:
                        return new String[]{
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.device_primary_on_secondary"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.primary_secondary_joined"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.controller_on_wrong_interface")
                        };
                    // Both link-local mismatch codes give the same two causes, although
                    // getAdditionalInformation gives them different texts.
                    case 6:
                    case 7:
                        return new String[]{
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.link_local_dante_interface_subnet_mismatch"),
                                ResourceBundleUtils.getString(bundle, "deviceIssueCauses.link_local_device_subnet_mismatch")
                        };
                    default:
                        return new String[0];
                }
            }
            // Capability, user and switch partition corruption and safe mode all list the same
            // upgrade-failure causes.
            case 6:
            case 7:
            case 9:
            case 1:
                return new String[] {
                        ResourceBundleUtils.getString(bundle, "deviceIssueCauses.power_failure_during_upgrade"),
                        ResourceBundleUtils.getString(bundle, "deviceIssueCauses.network_failure_during_upgrade"),
                        ResourceBundleUtils.getString(bundle, "deviceIssueCauses.upgrading_with_corrupted_image")
                };
            default:
                // Pullup, unlicensed, upgrade, config store, FPGA, counterfeit and slow-link
                // issues, as well as unknown types, all list no causes.
                return new String[0];
        }
    }

    /**
     * Formats the matched text with the issue's own arguments and splits the result on '|' into
     * separate lines. For example, a text "Check {0}|Restart" with arguments [eth0] gives "Check
     * eth0|Restart" and then the two lines "Check eth0" and "Restart". Only address and pullup
     * issues have extra lines, and everything else returns null, not an empty array, so callers
     * must check for null.
     */
    @Override
    public String[] getAdditionalInformation(ResourceBundle bundle, IIssue issue) {
        IDeviceIssue deviceIssue = (IDeviceIssue) issue;
        // Fetched for every issue type, even those that end in null. The list order maps straight
        // onto {0}, {1} and so on, because toArray fills the varargs array.
        List<Object> arguments = deviceIssue.getArguments();
        int issueType = deviceIssue.getDeviceIssueType();

        switch (issueType) {
            case 4: {
                // Unlike getDescription, this path does not depend on mScheme, so a pullup issue
                // gets its extra lines whether or not a scheme is set.
                int pullupError = ((DeviceIssuePullupError) issue).getPullupError();
                switch (pullupError) {
                    case 0:
                        // The pipe is escaped because split takes a regex, and a bare "|" would
                        // match the empty string and split between every character. A text with no
                        // pipe gives a one-element array, and trailing empty pieces are dropped.
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.pullupMismatchSubdomains.additional"), arguments.toArray()).split("\\|");
                    case 1:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.pullupNoneWithSubdomain.additional"), arguments.toArray()).split("\\|");
                    case 2:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.pullupUnknown.additional"), arguments.toArray()).split("\\|");
                }
                // Other pullup codes and issue types fall through to the null at the end.
                break;
            }
            case 0: {
                // Codes 0 to 7 each have an additional text. Codes 6 and 7 use separate A and B
                // texts, while code 1 uses the subnet mismatch text.
                int addressError = ((DeviceIssueAddressError) issue).getAddressError();
                switch (addressError) {
                    case 1:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.subnetMismatch.additional"), arguments.toArray()).split("\\|");
                    case 4:
                    case 5:
                        // Both DHCP codes share one additional text. Their descriptions and short
                        // texts differ.
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.resolveDhcp.additional"), arguments.toArray()).split("\\|");
                    case 3:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.errorDuplicateSubnets.additional"), arguments.toArray()).split("\\|");
                    case 2:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.errorOtherInterfaces.additional"), arguments.toArray()).split("\\|");
                    case 0:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.resolveSecondaryLL.additional"), arguments.toArray()).split("\\|");
                    case 6:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.linkLocalSubnetMismatchA.additional"), arguments.toArray()).split("\\|");
                    case 7:
                        return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.linkLocalSubnetMismatchB.additional"), arguments.toArray()).split("\\|");
                }
                // Address codes from 8 up leave the switch here and end at the null below.
                break;
            }
        }
        return null;
    }

    /**
     * Returns the bundle text as it stands, without MessageFormat, so no device name is filled in
     * and any braces in the text stay literal.
     */
    @Override
    public String getShortDescription(ResourceBundle bundle, IIssue issue) {
        IDeviceIssue deviceIssue = (IDeviceIssue) issue;
        int issueType = deviceIssue.getDeviceIssueType();

        switch (issueType) {
            case 0: {
                int addressError = ((DeviceIssueAddressError) issue).getAddressError();
                // Codes 6 and 7 share a link-local short text rather than the subnet mismatch text
                // that their long description uses. Codes from 8 up get the generic address text.
                switch (addressError) {
                    case 3:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.errorDuplicateSubnets.short");
                    case 1:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.subnetMismatch.short");
                    case 2:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.errorOtherInterfaces.short");
                    case 0:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.resolveSecondaryLL.short");
                    case 4:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.resolveSecondaryDhcp.short");
                    case 5:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.resolvePrimaryDhcp.short");
                    case 6:
                    case 7:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.linkLocalSubnetMismatch.short");
                    default:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.addrGeneric.short");
                }
            }
            case 4: {
                // The sub-code is read before the scheme check, so the cast to
                // DeviceIssuePullupError happens even when the generic text is returned.
                int pullupError = ((DeviceIssuePullupError) issue).getPullupError();
                // This matches getDescription: with no scheme, every pullup code gets the generic
                // text.
                if (mScheme == null) {
                    return ResourceBundleUtils.getString(bundle, "deviceIssues.pullupGeneric.short");
                }
                switch (pullupError) {
                    case 0:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.pullupMismatchSubdomains.short");
                    case 1:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.pullupNoneWithSubdomain.short");
                    case 2:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.pullupUnknown.short");
                    // Unknown pullup codes share the counterfeit-match short text with issue type
                    // 11. Their long description is the unlicensed text instead.
                    default:
                        return ResourceBundleUtils.getString(bundle, "deviceIssues.counterfeitMatch.short");
                }
            }
            // This key is also the one the default pullup branch above returns.
            case 11:
                return ResourceBundleUtils.getString(bundle, "deviceIssues.counterfeitMatch.short");
            case 1:
                return ResourceBundleUtils.getString(bundle, "deviceIssues.safeMode.short");
            // Upgrading and upgrade-done share one short text and one title.
            case 2:
            case 3:
                return ResourceBundleUtils.getString(bundle, "deviceIssues.upgrade.short");
            case 12:
                return ResourceBundleUtils.getString(bundle, "deviceIssues.slowLinkSpeed.short");
            default:
                // Types 5 to 10 have no short text of their own and land here, just like truly
                // unknown types.
                return ResourceBundleUtils.getString(bundle, "deviceIssues.unknown.short");
        }
    }

    /**
     * Every title puts the device name in {0}. Slow link speed adds the current and preferred
     * speeds, and unknown types add the type number.
     */
    @Override
    public String getTitle(ResourceBundle bundle, IIssue issue) {
        IDeviceIssue deviceIssue = (IDeviceIssue) issue;

        // Only types 0 to 8, 11 and 12 have titles of their own. Address issues share one generic
        // title whatever the sub-code, so the title never needs the DeviceIssueAddressError cast.
        switch (deviceIssue.getDeviceIssueType()) {
            case 0:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.addrGeneric.title"), deviceIssue.getDevice().getName());
            case 2:
            case 3:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.upgrade.title"), deviceIssue.getDevice().getName());
            case 1:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.safeMode.title"), deviceIssue.getDevice().getName());
            case 5:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.unlicensed.title"), deviceIssue.getDevice().getName());
            case 11:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.counterfeitMatch.title"), deviceIssue.getDevice().getName());
            // The pullup title is the same whatever the pullup code and whether or not a scheme is
            // set.
            case 4:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.pullupGeneric.title"), deviceIssue.getDevice().getName());
            case 6:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.corruptedCapabilityPartition.title"), deviceIssue.getDevice().getName());
            case 7:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.corruptedUserPartition.title"), deviceIssue.getDevice().getName());
            case 8:
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.configStoreError.title"), deviceIssue.getDevice().getName());
            case 12:
                // Reads both speeds from the issue, as getDescription does, so the title and
                // description show the same values.
                final DeviceIssueSlowLinkSpeed slowLinkSpeedIssue = (DeviceIssueSlowLinkSpeed) deviceIssue;
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.slowLinkSpeed.title"),
                        deviceIssue.getDevice().getName(), slowLinkSpeedIssue.getLinkSpeedString(), slowLinkSpeedIssue.getPreferredLinkSpeedString());
            // Types 9 and 10 have descriptions but no title of their own, so they end up here.
            default:
                // The issue type is read again here and passed as {1}. For type 10 the title
                // therefore shows the number 10 beside the device name.
                return MessageFormat.format(ResourceBundleUtils.getString(bundle, "deviceIssues.unknown.title"), deviceIssue.getDevice().getName(), deviceIssue.getDeviceIssueType());
        }
    }


}

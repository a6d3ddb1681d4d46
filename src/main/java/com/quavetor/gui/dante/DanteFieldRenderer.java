/*
 * Turns a device table row into the text, HTML or Boolean shown in its cells: interface status and
 * speed, link utilisation, clock source and the clock priority and word clock modes. Each getter
 * reads a component of the row's conmon model (interfaces, interface statistics, versions or
 * clocking) and, for interfaces, falls back to the device's inferred info when conmon data is
 * missing. The render methods combine these getters and wrap the results in HTML using colours
 * looked up from UIManager. Fixed labels are built lazily from mBundle and cached once for
 * unselected and once for selected rows, so localise must supply a bundle before anything is
 * rendered; a different bundle clears the caches.
 */
package com.quavetor.gui.dante;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.conmon.model.IConmonModel.IClock;
import com.quavetor.conmon.model.IConmonModel.IInterfaces;
import com.quavetor.conmon.model.IConmonModel.IInterfaces.IInterface;
import com.quavetor.conmon.model.IConmonModel.IInterfacesStats;
import com.quavetor.conmon.model.IConmonModel.IInterfacesStats.IInterfaceStats;
import com.quavetor.conmon.model.IConmonModel.IVersions;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IInferredInfo;
import com.quavetor.gui.dante.DevicesTableModel.DeviceRow;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.UIManager;

/**
 * A class for rendering objects associated with DevicesTableModel objects
 */
public class DanteFieldRenderer implements ILocalisable
{
	/**
	 * Set only by localise; every label lookup in this class reads it.
	 */
	private ResourceBundle mBundle;

	/**
	 * Cached plain label, shared by selected and unselected rows because it carries no colour.
	 */
	private String mLinkDown;

	/**
	 * Each label below is cached twice, plain and "Selected", because the two use different
	 * UIManager colours; null means it is built on next use.
	 */
	private String mNotAvailable;

	private String mNotSupported;

	private String mSlaveOnly;

	private String mAccessDenied;

	private String mNotAvailableSelected;

	private String mNotSupportedSelected;

	private String mSlaveOnlySelected;

	private String mAccessDeniedSelected;

	private String mListening;

	private String mListeningSelected;

	/**
	 * Wraps the text in a FONT colour tag and then a B tag, closing them in reverse order; only
	 * the BOLD bit of style is tested and a null colour omits the FONT tag, e.g. BOLD with no
	 * colour turns "x" into "<B>x</B>". The text is not escaped, so callers may pass markup such
	 * as "&lt;".
	 */
	protected static String getHtmlString(int style, Color color,
		String renderString)
	{
		StringBuilder sb = new StringBuilder();

		if (color != null)
			sb.append("<FONT color=\"" + SwingUtils.toHtmlColor(color) + "\">");

		if ((style & Font.BOLD) != 0)
			sb.append("<B>");

		sb.append(renderString);

		if ((style & Font.BOLD) != 0)
			sb.append("</B>");

		if (color != null)
			sb.append("</FONT>");

		return sb.toString();
	}

	/**
	 * Multiplies the byte count by 8 and scales it down with integer division, then left-pads with
	 * pad once below 100 and twice below 10 so up to three digits line up. Example: 250000 gives
	 * 2,000,000 bits, so "Mbps" with value 2 and the result pad+pad+"2 Mbps"; 1000 gives 8000
	 * bits, so "8 Kbps" with two pads.
	 */
	public String getLinkUtilisationString(long utilisation, String pad)
	{
		long bps = utilisation * 8;

		String units = "bps";

		// The test is strict, so exactly 1,000,000 bits takes the Kbps branch and shows 1000 Kbps.
		if (bps > 1000 * 1000)
		{
			bps /= (1000 * 1000);
			units = "Mbps";
		}
		else
		{
			bps /= 1000;
			units = "Kbps";
		}

		if (bps >= 100)
			return bps + " " + units;
		else if (bps >= 10)
			return pad + bps + " " + units;
		else
			return pad + pad + bps + " " + units;
	}

	/**
	 * Prefers the conmon interfaces component; if conmon exists but lacks that component, it falls
	 * through to the inferred network count, and returns 0 when neither is known.
	 */
	public int numInterfaces(DeviceRow row)
	{
		IConmonModel cmodel = row.getConmon();

		if (cmodel != null)
		{
			IInterfaces interfaces = (IInterfaces) cmodel
				.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);

			if (interfaces != null)
				return interfaces.numInterfaces();
		}

		IInferredInfo info = row.getDevice().getInferredInfo();
		if (info != null)
			return info.numNetworks();

		return 0;
	}

	/**
	 * A conmon interface in range reports its real state; without it, any index below the inferred
	 * network count counts as up, and anything else as down.
	 */
	public boolean isLinkUp(DeviceRow row, int network)
	{
		IConmonModel cmodel = row.getConmon();

		if (cmodel != null)
		{
			IInterfaces interfaces = (IInterfaces) cmodel
				.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);

			if (interfaces != null && network < interfaces.numInterfaces())
			{
				IInterface iface = interfaces.interfaceAtIndex(network);
				return iface.isUp();
			}
		}

		IInferredInfo info = row.getDevice().getInferredInfo();
		if (info != null && network < info.numNetworks())
			return true;

		return false;
	}

	/**
	 * Speeds are in Mbps, matching getLinkSpeedString; 0 means unknown and is returned when
	 * neither conmon nor inferred info covers the index.
	 */
	public long getLinkSpeed(DeviceRow row, int network)
	{
		// Device types 3 and 4 always report 100 Mbps on network 0
		if ((row.getDeviceType() == 3)
			|| (row.getDeviceType() == 4))
		{
			if (network == 0)
				return 100;
		}

		IConmonModel cmodel = row.getConmon();

		if (cmodel != null)
		{
			IInterfaces interfaces = (IInterfaces) cmodel
				.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);

			if (interfaces != null && network < interfaces.numInterfaces())
			{
				IInterface iface = interfaces.interfaceAtIndex(network);
				return iface.getLinkSpeed();
			}
		}

		IInferredInfo info = row.getDevice().getInferredInfo();
		if (info != null && network < info.numNetworks())
			return info.networkAtIndex(network).getLinkSpeed();

		return 0;
	}

	/**
	 * A result of 0 means no preferred speed is known; since no speed is below 0, callers then
	 * raise no slow-link warning.
	 */
	public long getPreferredSpeed(DeviceRow row)
	{
		IConmonModel cmodel = row.getConmon();

		if (cmodel != null)
		{
			IVersions versions = (IVersions) cmodel
				.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS);

			if (versions != null)
				return versions.getPreferredLinkSpeed();
		}

		return 0;
	}

	/**
	 * Returns null for a down link or one at or above the preferred speed; an unknown speed (0)
	 * gets its own message, and a slower link gets a message formatted with the preferred speed
	 * string, e.g. preferred 1000 gives "1Gbps".
	 */
	public String getInterfaceSpeedTooltip(ResourceBundle bundle, boolean isUp,
		long linkSpeed, long preferredSpeed)
	{
		if (!isUp)
			return null;

		if (linkSpeed == 0)
		{
			return ResourceBundleUtils.getString(bundle,
				"deviceFieldRenderer.interfacesSpeedUnknown.tooltip");
		}
		else if (linkSpeed < preferredSpeed)
		{
			return MessageFormat.format(
				ResourceBundleUtils.getString(bundle,
					"deviceFieldRenderer.interfacesBelowPreferredSpeed.tooltip"),
				getLinkSpeedString(bundle, preferredSpeed));
		}
		else
			return null;
	}

	/**
	 * Integer division truncates to whole gigabits, so 2500 renders as "2Gbps" while 100 renders
	 * as "100Mbps".
	 */
	public String getLinkSpeedString(ResourceBundle bundle, long speed)
	{
		if (speed == 0)
			return ResourceBundleUtils.getString(bundle,
				"deviceFieldRenderer.interfacesSpeedUnknown.label");
		else if (speed < 1000)
			return Long.toString(speed) + "Mbps";
		else
			return Long.toString(speed / 1000) + "Gbps";
	}

	/**
	 * Returns -1 when there is no conmon model, no statistics component, no statistics entry for
	 * the index or the link is down; renderLinkUtilisation shows an empty cell for any negative
	 * value.
	 */
	public long getLinkUtilisation(DeviceRow row, int network, boolean tx)
	{
		IConmonModel ct = row.getConmon();

		if (ct == null)
			return -1;

		IInterfacesStats stats = (IInterfacesStats) ct
			.componentAtIndex(IConmonConstants.COMPONENT_INTERFACE_STATISTICS);

		if (stats == null)
			return -1;

		if (network >= stats.numInterfaceStats())
			return -1;

		boolean up = isLinkUp(row, network);
		if (!up)
			return -1;

		IInterfaceStats istats = stats.interfaceStatsAtIndex(network);

		return (tx ? istats.getTxUtilisation() : istats.getRxUtilisation());
	}

	/**
	 * Mode 3 without the domain's preferred-master capability becomes 4 and returns at once,
	 * skipping the override below. Otherwise, when versions report RTP audio info flags and the
	 * clock's priority setting is off, the mode is replaced with 2 for a follower-only clock or 1
	 * otherwise.
	 */
	public int getClockPriorityMode(DeviceRow row, IDanteDomainHandler dhc)
	{
		int mode = DeviceUtils.getClockPriorityMode(row.getDevice());

		if (mode == 3
			&& (!dhc.getActiveDomainCapabilities().canSetPreferredMaster()))
			return 4;

		// The model comes from DeviceUtils here rather than row.getConmon, unlike the other
		// getters.
		IConmonModel cmodel = DeviceUtils.getConmonModel(row.getDevice());
		IVersions versions = null;
		if (cmodel != null)
			versions = (IVersions) cmodel
				.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS);
		IClock clock = DeviceUtils.getClock(row.getDevice());

		if (versions != null && clock != null && versions.hasRtpAudioInfoFlags()
			&& !clock.isPriorityDantenessEnabled())
		{
			if (clock.isFollowerOnly())
				mode = 2;
			else
				mode = 1;
		}

		return mode;
	}

	/**
	 * Mode 2 becomes 3 when the active domain cannot set the external word clock;
	 * renderExtClockMode accepts both values.
	 */
	public int getExtWordClockMode(DeviceRow row, IDanteDomainHandler dhc)
	{
		int mode = DeviceUtils.getExtWordClockMode(row.getDevice());

		if (mode == 2
			&& (!dhc.getActiveDomainCapabilities().canSetExternalWC()))
			mode = 3;

		return mode;
	}

	/**
	 * Stays empty when there is no conmon clocking component; "external" needs a non-zero source
	 * and a word clock state other than 1.
	 */
	public String getClockSource(DeviceRow row)
	{
		String clock = "";

		IConmonModel cmodel = row.getConmon();
		IClock cc = null;
		if (cmodel != null)
			cc = (IClock) cmodel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);

		if (cc != null)
		{
			if ((cc.getSource() != 0)
				&& (cc.getWordClockState() != 1))
				clock = ResourceBundleUtils.getString(mBundle,
					"deviceFieldRenderer.clockSource.external");
			else
				clock = ResourceBundleUtils.getString(mBundle,
					"deviceFieldRenderer.clockSource.internal");
		}

		return clock;
	}

	/**
	 * Only a known speed (non-zero) below the preferred speed is drawn bold in the error colour,
	 * so a preferred speed of 0 never flags anything.
	 */
	public String renderInterfaceSpeed(boolean isUp, long linkSpeed,
		long preferredSpeed, boolean isSelected)
	{
		if (!isUp)
			return renderLinkDown(isSelected);
		else
		{
			int renderFlags = Font.PLAIN;
			Color foreground = null;

			if (linkSpeed != 0 && linkSpeed < preferredSpeed)
			{
				renderFlags = Font.BOLD;
				foreground = isSelected
					? UIManager.getColor("FieldRenderer.error[selected]")
					: UIManager.getColor("FieldRenderer.error");
			}

			return getHtmlString(renderFlags, foreground,
				getLinkSpeedString(mBundle, linkSpeed));
		}
	}

	/**
	 * The tooltip buffer is overwritten only when a non-empty tooltip is produced, so the caller's
	 * text survives otherwise; devices of types 3 and 4 never touch it.
	 */
	public String renderInterfaceStatus(DeviceRow row, int network,
		StringBuffer tooltip, boolean isSelected)
	{
		String html = "";

		if ((row.getDeviceType() == 3)
			|| (row.getDeviceType() == 4))
		{
			if (network == 1)
			{
				if (row.getDeviceType() == 3)
					html = renderNotSupported(isSelected);
				else
					html = renderNotAvailable(isSelected);
			}
			else
			{
				// No interface data for these devices; the link is shown as up at 100 Mbps
				html = renderInterfaceSpeed(true, 100, 0, isSelected);
			}
		}
		else
		{
			// A device with no known interfaces gets an empty cell rather than a "not available"
			// label.
			int numNetworks = numInterfaces(row);
			if (numNetworks > 0)
			{
				if (network >= numNetworks)
					html = renderNotAvailable(isSelected);
				else
				{
					boolean isUp = isLinkUp(row, network);
					long linkSpeed = getLinkSpeed(row, network);
					long preferredSpeed = getPreferredSpeed(row);

					html = renderInterfaceSpeed(isUp, linkSpeed,
						preferredSpeed, isSelected);

					if (tooltip != null)
					{
						String newTooltip = getInterfaceSpeedTooltip(mBundle,
							isUp, linkSpeed, preferredSpeed);

						if (newTooltip != null && newTooltip.length() > 0)
						{
							tooltip.setLength(0);
							tooltip.append(newTooltip);
						}
					}
				}
			}
		}

		return html;
	}

	/**
	 * Converts the byte count to whole Mbps, e.g. 12,500,000 becomes 100,000,000 bits and then
	 * 100; anything below 1 Mbps shows "&lt; 1 Mbps", escaped because the cell is HTML.
	 */
	public String renderLinkUtilisation(DeviceRow row, int network, boolean tx,
		boolean isSelected)
	{
		String value;

		long bps = getLinkUtilisation(row, network, tx);

		if (bps < 0)
			return "";

		bps *= 8;
		bps /= (1000 * 1000);

		if (bps < 1)
			value = "&lt; 1 Mbps";
		else if (bps >= 100)
			value = bps + " Mbps";
		else if (bps >= 10)
			value = bps + " Mbps";
		else
			value = bps + " Mbps";

		// Comparing bps*10 with linkSpeed*9 or *7 tests above 90% or above 70% of link speed
		// without fractions: on a 100 Mbps link, 91 gives 910 > 900 (error colour), 75 gives 750 >
		// 700 (warning) and 70 stays plain. An unknown speed of 0 skips both tests.
		long linkSpeed = getLinkSpeed(row, network);
		if (linkSpeed > 0 && (bps * 10) > (linkSpeed * 9))
			value = getHtmlString(Font.BOLD, isSelected
				? UIManager.getColor("FieldRenderer.error[selected]")
				: UIManager.getColor("FieldRenderer.error"), value);

		else if (linkSpeed > 0 && (bps * 10) > (linkSpeed * 7))
			value = getHtmlString(Font.BOLD, isSelected
				? UIManager.getColor("FieldRenderer.warning[selected]")
				: UIManager.getColor("FieldRenderer.warning"), value);

		return value;
	}

	/**
	 * Returns either an HTML String or a Boolean, so the caller must handle both: mode 2 gives the
	 * slave-only label, modes 3 and 4 give the clock's preferred flag, and any other mode gives
	 * "not available". When sb is non-null it may receive access-denied markup.
	 */
	public Object renderClockPriority(DeviceRow row, IDanteDomainHandler dhc,
		StringBuffer sb, boolean isSelected)
	{
		int mode = getClockPriorityMode(row, dhc);

		switch (mode)
		{
			case 2:
				return renderSlaveOnly(isSelected);

			case 3:
			case 4:
				IConmonModel cmodel = row.getConmon();
				IClock cc = null;
				if (cmodel != null)
					cc = (IClock) cmodel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);

				if (mode == 3
					&& !dhc.getActiveDomainCapabilities()
						.canSetPreferredMaster()
					&& sb != null)
					sb.append(renderAccessDenied(isSelected));

				return cc.isPreferred();

			default:
				return renderNotAvailable(isSelected);
		}
	}

	/**
	 * Like renderClockPriority, this returns a Boolean for modes 2 and 3, true when the clock
	 * source is positive, and an HTML label for any other mode.
	 */
	public Object renderExtClockMode(DeviceRow row, IDanteDomainHandler dhc,
		StringBuffer sb, boolean isSelected)
	{
		int mode = getExtWordClockMode(row, dhc);

		switch (mode)
		{
			case 2:
			case 3:
				IConmonModel cmodel = row.getConmon();
				IClock cc = null;
				if (cmodel != null)
					cc = (IClock) cmodel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);

				if (mode == 2
					&& !dhc.getActiveDomainCapabilities().canSetExternalWC()
					&& sb != null)
					sb.append(renderAccessDenied(isSelected));

				return (cc.getSource() > 0);

			default:
				return renderNotAvailable(isSelected);
		}
	}

	/**
	 * The label is built on first use for each selection state with the UIManager colour of that
	 * moment; later colour changes show only after localise clears the cache with a different
	 * bundle.
	 */
	public String renderNotAvailable(boolean isSelected)
	{
		if (isSelected)
		{
			if (mNotAvailableSelected == null)
				mNotAvailableSelected = getHtmlString(Font.PLAIN,
					UIManager.getColor("FieldRenderer.disabled[selected]"),
					ResourceBundleUtils.getString(mBundle,
						"device.main.deviceVersions.pane.model.empty.label.title"));

			return mNotAvailableSelected;
		}
		else
		{
			if (mNotAvailable == null)
				mNotAvailable = getHtmlString(Font.PLAIN,
					UIManager.getColor("FieldRenderer.disabled"),
					ResourceBundleUtils.getString(mBundle,
						"device.main.deviceVersions.pane.model.empty.label.title"));

			return mNotAvailable;
		}
	}

	public String renderNotSupported(boolean isSelected)
	{
		if (isSelected)
		{
			if (mNotSupportedSelected == null)
				mNotSupportedSelected = getHtmlString(Font.PLAIN,
					UIManager.getColor("FieldRenderer.disabled[selected]"),
					ResourceBundleUtils.getString(mBundle,
						"deviceFieldRenderer.notSupported"));

			return mNotSupportedSelected;
		}
		else
		{
			if (mNotSupported == null)
				mNotSupported = getHtmlString(Font.PLAIN,
					UIManager.getColor("FieldRenderer.disabled"),
					ResourceBundleUtils.getString(mBundle,
						"deviceFieldRenderer.notSupported"));

			return mNotSupported;
		}
	}

	public String renderAccessDenied(boolean isSelected)
	{
		if (isSelected)
		{
			if (mAccessDeniedSelected == null)
				mAccessDeniedSelected = getHtmlString(Font.PLAIN,
					UIManager.getColor("FieldRenderer.disabled[selected]"),
					ResourceBundleUtils.getString(mBundle,
						"errors.accessDenied"));

			return mAccessDeniedSelected;
		}
		else
		{
			if (mAccessDenied == null)
				mAccessDenied = getHtmlString(Font.PLAIN,
					UIManager.getColor("FieldRenderer.disabled"),
					ResourceBundleUtils.getString(mBundle,
						"errors.accessDenied"));

			return mAccessDenied;
		}
	}

	/**
	 * isSelected is ignored and the label is not wrapped in HTML, so one cached string serves both
	 * states.
	 */
	public String renderLinkDown(boolean isSelected)
	{
		if (mLinkDown == null)
			mLinkDown = ResourceBundleUtils.getString(mBundle,
				"controller.clockStatus.interface.down.label");

		return mLinkDown;
	}

	public String renderSlaveOnly(boolean isSelected)
	{
		if (isSelected)
		{
			if (mSlaveOnlySelected == null)
				mSlaveOnlySelected = getHtmlString(Font.PLAIN,
					UIManager.getColor("FieldRenderer.disabled[selected]"),
					ResourceBundleUtils.getString(mBundle,
						"deviceFieldRenderer.slaveOnly"));

			return mSlaveOnlySelected;
		}
		else
		{
			if (mSlaveOnly == null)
				mSlaveOnly = getHtmlString(Font.PLAIN,
					UIManager.getColor("FieldRenderer.disabled"),
					ResourceBundleUtils.getString(mBundle,
						"deviceFieldRenderer.slaveOnly"));

			return mSlaveOnly;
		}
	}

	/**
	 * Unlike the disabled-coloured labels, this one is bold in the error colour.
	 */
	public String renderListening(boolean isSelected)
	{
		if (isSelected)
		{
			if (mListeningSelected == null)
				mListeningSelected = getHtmlString(Font.BOLD,
					UIManager.getColor("FieldRenderer.error[selected]"),
					ResourceBundleUtils.getString(mBundle,
						"controller.clockStatus.multicast.listening.label"));

			return mListeningSelected;
		}
		else
		{
			if (mListening == null)
				mListening = getHtmlString(Font.BOLD,
					UIManager.getColor("FieldRenderer.error"),
					ResourceBundleUtils.getString(mBundle,
						"controller.clockStatus.multicast.listening.label"));

			return mListening;
		}
	}

	/**
	 * Compares bundles by identity, so passing the same instance again keeps every cached label.
	 */
	@Override
	public void localise(ResourceBundle bundle)
	{
		if (mBundle != bundle)
		{
			mBundle = bundle;

			// clear all the cached strings
			mLinkDown = null;
			mNotAvailable = null;
			mNotSupported = null;
			mSlaveOnly = null;
			mAccessDenied = null;

			mNotAvailableSelected = null;
			mNotSupportedSelected = null;
			mSlaveOnlySelected = null;
			mAccessDeniedSelected = null;

			mListening = null;
			mListeningSelected = null;
		}
	}
}

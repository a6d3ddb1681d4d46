package com.quavetor.gui.dante;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssues;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.UIManager;

public class DeviceNameRenderer
{
	/**
	 * Calculate the device table cell value
	 */
	public static String getName(IDevice device, IIssues issues)
	{
		// Red styling is used where failures have been observed: health issues.
		Color redColor = UIManager.getColor("DeviceNameRenderer.error");
		Color orangeColor = UIManager.getColor("DeviceNameRenderer.warning");

		String redColorStr = SwingUtils.toHtmlColor(redColor);
		String orangeColorStr = SwingUtils.toHtmlColor(orangeColor);

		String val = null;
		if (device != null
			&& (DeviceUtils.isDeviceUpgrading(device, issues)
				|| DeviceUtils.isDeviceUpgradeDone(device, issues)))
		{
			// Device is in Fw upgrade state
			// so color it in orange
			val = new StringBuilder().append("<font color=\"")
				.append(orangeColorStr).append("\">").append(device.getName())
				.append("</font>").toString();
		}
		else if (issues != null && issues.numIssues(device) > 0)
		{
			// related "special" color styling
			IIssue[] deviceIssues = issues.issuesForSource(device);
			if (deviceIssues.length > 0)
			{
				// Severity 2 or lower counts as serious and shows red; lower-severity issues alone
				// show orange.
				if (Arrays.stream(deviceIssues).anyMatch(i -> i.getSeverity() <= 2))
				{
					// an issue with level <= 2 was found, show in red
					val = new StringBuilder().append("<font color=\"")
						.append(redColorStr).append("\">").append(device.getName())
						.append("</font>").toString();
				}
				else
				{
					// only lower level issue, show text in orange
					val = new StringBuilder().append("<font color=\"")
						.append(orangeColorStr).append("\">")
						.append(device.getName()).append("</font>")
						.toString();
				}
			}
			else
			{
				// Issues are counted but no details are available, show device name in red
				val = new StringBuilder().append("<font color=\"")
					.append(redColorStr).append("\">").append(device.getName())
					.append("</font>").toString();
			}
		}
		else
		{
			// device is not in any "special" state, show device name as regular.
			val = device.getName();
		}

		return val;
	}
}

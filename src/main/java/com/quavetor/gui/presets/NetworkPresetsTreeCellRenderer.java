/*
 * Draws each preset tree node as an HTML label whose colour and style come from the node's
 * applicability and from whether applying it would change the model. getTreeCellRendererComponent
 * picks a branch by the node's class: the network root, rx channel, tx channel, tx flows, any
 * other AbstractPreset, or plain toString. It builds a fragment with the static html helpers,
 * wraps it in HTML tags and hands it to DefaultTreeCellRenderer. The specific preset classes are
 * tested before the AbstractPreset catch-all.
 */
package com.quavetor.gui.presets;

import com.quavetor.presets.legacy.AbstractPreset;
import com.quavetor.presets.legacy.LegacyNetworkPreset;
import com.quavetor.presets.legacy.LegacyRxChannelPreset;
import com.quavetor.presets.legacy.LegacyTxChannelPreset;
import com.quavetor.presets.legacy.LegacyTxFlowsPreset;
import com.quavetor.router.IRouterModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class NetworkPresetsTreeCellRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Hex colour strings are inserted unquoted into FONT COLOR attributes.
	 */
	public static final String COLOR_MISSING = "#FF8080";
	public static final String COLOR_FILTERED = "#C0C0C0";
	
	public static final String COLOR_CHANGES = "#00A000";
	public static final String COLOR_ADDED = "#00A000";
	public static final String COLOR_REMOVED = "#000000";
	public static final String COLOR_UNCHANGED = "#808080";

	public static final String SIZE_UNCHANGED = "-2";
	
	/**
	 * The message is inserted as raw HTML, so callers must escape "<" themselves, as the "&lt;-"
	 * arrows below do.
	 */
	public static final String htmlMissing (String msg)
	{
		// For example, htmlMissing("Rx 1") gives <FONT COLOR=#FF8080><I>Rx 1</I></FONT>.
		return "<FONT COLOR="+COLOR_MISSING+"><I>"+msg+"</I></FONT>";
	}
	public static final String htmlFiltered (String msg)
	{
		return "<FONT COLOR="+COLOR_FILTERED+">"+msg+"</FONT>";
	}
	
	public static final String htmlChanged (String msg)
	{
		return "<FONT COLOR="+COLOR_CHANGES+"><B>"+msg+"</B></FONT>";
	}
	public static final String htmlAdded (String msg)
	{
		return "<FONT COLOR="+COLOR_ADDED+"><B>"+msg+"</B></FONT>";
	}
	public static final String htmlRemoved (String msg)
	{
		// Removed values are struck through, so old and new values can sit side by side in one
		// label.
		return "<FONT COLOR="+COLOR_REMOVED+"><STRIKE>"+msg+"</STRIKE></FONT>";
	}
	public static final String htmlUnchanged (String msg)
	{
		return "<FONT COLOR="+COLOR_UNCHANGED+">"+msg+"</FONT>";
	}
	
	/**
	 * Joins with commas and no spaces, so {"a","b"} becomes "a,b". A null array gives an empty
	 * string, not null.
	 */
	private String getLabelsString (Object[] labels)
	{
		String str = "";
		if (labels != null)
		{
			for (int i=0; i<labels.length; i++)
			{
				if (i>0) str += ",";
				str += labels[i];
			}
		}
		return str;
	}
	
	/**
	 * Live router flow: one entry per slot, showing the channel id or "_" for an empty slot. For
	 * example, 3 slots holding 4, nothing and 7 give "[4,_,7]".
	 */
	private String getTxFlowString (IRouterModel.ITxFlow flow)
	{
		String str = "[";
		for (int s=0; s<flow.numSlots(); s++)
		{
			if (s>0) str += ",";
			IRouterModel.ITxChannel tx = flow.channelAtIndex (s);
			if (tx != null)
			{
				str += tx.getId();
			}
			else
			{
				str += "_";
			}
		}
		str += "]";
		return str;
	}

	/**
	 * Preset flow: only ids above zero are printed, and 0 or negative ids show as "_". For
	 * example, {5,0,2} gives "[5,_,2]".
	 */
	private String getTxFlowString (LegacyTxFlowsPreset.TxFlow flow)
	{
		String str = "[";
		int[] ids = flow.getTxChannelIds();
		for (int s=0; s<ids.length; s++)
		{
			if (s>0) str += ",";
			if (ids [s]>0)
			{
				str += ids [s];
			}
			else
			{
				str += "_";
			}
		}
		str += "]";
		return str;
	}
	
	/**
	 * The list may hold both preset flows and live router flows. Any element that is not a
	 * LegacyTxFlowsPreset.TxFlow is cast to ITxFlow.
	 */
	private String getTxFlowsString (ArrayList flows)
	{
		String str = "";
		if (flows != null)
		{
			for (int i=0; i<flows.size(); i++)
			{
				// Flows are joined by commas, so two flows read like "[1,2],[_,3]". A null list
				// gives an empty string.
				if (i > 0) str += ",";
				Object o = flows.get(i);
				if (o instanceof LegacyTxFlowsPreset.TxFlow)
				{
					str += getTxFlowString ((LegacyTxFlowsPreset.TxFlow)o);
				}
				else
				{
					str += getTxFlowString ((IRouterModel.ITxFlow)o);
				}
			}
		}
		return str;
	}
	/**
	 * Array form used for the unchanged view, with the same comma join as the list form.
	 */
	private String getTxFlowsString (LegacyTxFlowsPreset.TxFlow[] flows)
	{
		String str = "";
		if (flows != null)
		{
			for (int i=0; i<flows.length; i++)
			{
				if (i > 0) str += ",";
				str += getTxFlowString (flows [i]);
			}
		}
		return str;
	}
	public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		String html;
		
		if (value instanceof LegacyNetworkPreset)
		{
			// The root is always labelled "Devices", whatever it holds.
			html = "Devices";
		}
		else if (value instanceof LegacyRxChannelPreset)
		{
			LegacyRxChannelPreset preset = (LegacyRxChannelPreset)value;
			String applicability = preset.getApplicability();

			// Filtered is checked before missing, and both before willChangeModel, so an
			// inapplicable preset never gets change styling.
			if (applicability == "filtered")
			{
				html = htmlFiltered (preset.getName());
			}
			else if (applicability == "missing")
			{
				html = htmlMissing (preset.getName());
			}
			else if (preset.willChangeModel())
			{
				// A changed subscription shows the name and an arrow in changed style, then the
				// new subscription as added and any old one struck through.
				if (preset.getSubscription() != null)
				{
					if (preset.getOldSubscription() != null)
					{
						html = htmlChanged (preset.getName()+"&lt;-") + 
								htmlAdded (preset.getSubscription().toString()) +
								htmlRemoved (preset.getOldSubscription().toString());
					}
					else
					{
						html = htmlChanged (preset.getName()+"&lt;-") + 
								htmlAdded (preset.getSubscription().toString());
					}
				}
				else
				{
					// Here there is no new subscription, so only the old one is shown, struck
					// through after the arrow.
					html = htmlChanged (preset.getName())+
							htmlRemoved ("&lt;-"+preset.getOldSubscription());
				}
			}
			else if (preset.getSubscription() != null)
			{
				// Unchanged channels with a subscription still show it, all in grey at normal
				// weight.
				html = htmlUnchanged (preset.getName()+"&lt;-"+preset.getSubscription());
			}
			else
			{
				html = htmlUnchanged (preset.getName()); 
			}
		}

		else if (value instanceof LegacyTxChannelPreset)
		{
			LegacyTxChannelPreset preset = (LegacyTxChannelPreset)value;
			String applicability = preset.getApplicability();
			String name = preset.getName();
			
			if (applicability == "filtered")
			{
				html = htmlFiltered (name);
			}
			else if (applicability == "missing")
			{
				html = htmlMissing (name);
			}
			else if (preset.willChangeModel())
			{
				// filteredString is read at indices 0, 1 and 2, which are styled as unchanged,
				// removed and added. The label then orders them old, new, both, with spaces
				// between.
				String[] strs = new String[3];
				for (int i=0; i<strs.length; i++)
				{
					String[] labels = preset.filteredString(i);
					strs [i] = getLabelsString (labels);
				}
				
				String bothHtml = strs [0] != null ? htmlUnchanged (strs [0]) : "";
				String newHtml = strs [2] != null ? htmlAdded (strs [2]) : ""; 
				String oldHtml = strs [1] != null ? htmlRemoved (strs [1]) : "";
				
				html = htmlChanged (name+": ") + oldHtml + " " + newHtml + " " + bothHtml;
			}
			else
			{
				String[] labels = preset.getLabels();
				String str;
				if (labels != null && labels.length > 0)
				{
					// Arrays.toString gives brackets and comma-space separators, for example "Tx
					// 1: [a, b]". This differs from the plain comma format of getLabelsString.
					str = name+": "+Arrays.toString(labels);
				}
				else
				{
					str = name;
				}
				html = htmlUnchanged (str);
				
			}
		}
		
		else if (value instanceof LegacyTxFlowsPreset)
		{
			LegacyTxFlowsPreset preset = (LegacyTxFlowsPreset)value;
			String applicability = preset.getApplicability();
			String name = preset.getName();
			if (applicability == "filtered")
			{
				html = htmlFiltered (name);
			}
			else if (applicability == "missing")
			{
				html = htmlMissing (name);
			}
			else if(preset.willChangeModel())
			{
				String[] strs  = new String [3];
				for (int i=0; i<strs.length; i++)
				{
					// Same three groups as for tx channels, taken from getFiltered. Each may mix
					// preset and router flows, which getTxFlowsString(ArrayList) handles.
					ArrayList filtered = preset.getFiltered (i);
					strs [i] = getTxFlowsString (filtered);
				}
				
				String bothHtml = strs [0] != null ? htmlUnchanged (strs [0]) : "";
				String newHtml = strs [2] != null ? htmlAdded (strs [2]) : "";
				String oldHtml = strs [1] != null ? htmlRemoved (strs [1]) : "";
				
				// Unlike the tx channel label, the groups are joined here with no spaces.
				html = htmlChanged (name+": ")+oldHtml+newHtml+bothHtml;
			}
			else
			{
				LegacyTxFlowsPreset.TxFlow[] flows = preset.getTxFlows();
				String str;
				if (flows != null && flows.length > 0)
				{
					str = name+": "+getTxFlowsString (flows);
				}
				else
				{
					str = name;
				}
				html = htmlUnchanged (str);
			}
		}
		
		else if (value instanceof AbstractPreset)
		{
			AbstractPreset preset = (AbstractPreset)value;
			String applicability = preset.getApplicability();
			if (applicability == "filtered")
			{
				html = htmlFiltered (preset.getName());
			}
			else if (applicability == "missing")
			{
				html = htmlMissing (preset.getName());
			}
			else if (preset.willChangeModel()) html = htmlChanged (preset.getName());
			else if (preset.hasMissingChildren()) html = htmlMissing (preset.getName());
			else html = htmlUnchanged (preset.getName()); 
		}
		
		else
		{
			// Values that are not presets fall back to toString but are still wrapped as HTML
			// below.
			html = value.toString();
		}

		// The HTML string replaces the node as the value, so the superclass label renders the
		// markup instead of the node's own text.
		value = "<HTML>" + html + "</HTML>";
		
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
}

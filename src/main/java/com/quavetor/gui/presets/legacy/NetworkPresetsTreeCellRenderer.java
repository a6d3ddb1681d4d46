/*
 * Renders legacy network preset nodes in a JTree as HTML-formatted labels whose colour and style
 * show what applying the preset would do. getTreeCellRendererComponent picks a text format by node
 * type and by applicability ("filtered", "missing") or pending change. The static html* helpers
 * wrap each fragment in FONT and style tags. The private string builders turn label arrays and
 * transmit flows into comma-separated text. The combined fragment is wrapped in an HTML element
 * and passed to the default renderer, which displays it as markup.
 */
package com.quavetor.gui.presets.legacy;

import com.quavetor.presets.legacy.AbstractPreset;
import com.quavetor.presets.legacy.LegacyNetworkPreset;
import com.quavetor.presets.legacy.LegacyRxChannelPreset;
import com.quavetor.presets.legacy.LegacyTxChannelPreset;
import com.quavetor.presets.legacy.LegacyTxFlowsPreset;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class NetworkPresetsTreeCellRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Colours are HTML hex values placed straight into FONT COLOR attributes by the helpers below.
	 */
	public static final String COLOR_MISSING		= "#FF8080";
	public static final String COLOR_FILTERED		= "#C0C0C0";
	public static final String COLOR_CHANGES		= "#00A000";
	public static final String COLOR_ADDED			= COLOR_CHANGES;
	public static final String COLOR_REMOVED		= "#000000";
	public static final String COLOR_UNCHANGED		= "#808080";
	public static final String SIZE_UNCHANGED		= "-2";
	
	/**
	 * msg is inserted as is and read as HTML. That is why callers write "&lt;-" to show a literal
	 * "<-".
	 */
	public static final String htmlMissing	(String msg)
			{
		return
			"<FONT COLOR="		+ COLOR_MISSING		+ ">" +
				"<I>" +
					msg +
				"</I>" +
			"</FONT>";
			}
	
	public static final String htmlFiltered	(String msg)
			{
		return
			"<FONT COLOR="		+ COLOR_FILTERED	+ ">" +
					msg +
			"</FONT>";
			}
	/**
	 * Bold text in the change colour; the html* helpers can be concatenated, and each closes its
	 * own tags.
	 */
	public static final String htmlChanged	(String msg)
			{
		return
			"<FONT COLOR="		+ COLOR_CHANGES		+ ">" +
				"<B>" +
					msg +
				"</B>" +
			"</FONT>";
			}
	/**
	 * COLOR_ADDED equals COLOR_CHANGES, so this output is identical to htmlChanged.
	 */
	public static final String htmlAdded	(String msg)
			{
		return
			"<FONT COLOR="		+ COLOR_ADDED		+ ">" +
				"<B>" +
					msg +
				"</B>" +
			"</FONT>";
			}
	/**
	 * Struck-through text in black, used for values a change would replace.
	 */
	public static final String htmlRemoved	(String msg)
			{
		return
			"<FONT COLOR="		+ COLOR_REMOVED		+ ">" +
				"<STRIKE>" +
					msg +
				"</STRIKE>" +
			"</FONT>";
			}
	public static final String htmlUnchanged(String msg)
			{
		return
			"<FONT COLOR="		+ COLOR_UNCHANGED	+ ">" +
					msg +
			"</FONT>";
			}

	/**
	 * Joins the labels with commas and no spaces, so {"L","R"} gives "L,R"; a null array gives the
	 * empty string.
	 */
	private String getLabelsString(Object[] labels)
	{
		String str = "";
		
		if ( labels != null )
		{
			for ( int i=0; i<labels.length; i++ )
			{
				if ( i > 0 )
					str += ",";
				str += labels[i];
			}
		}

		return str;
	}

	/**
	 * Writes one entry per slot of a live flow, with "_" for an empty slot; channels 2, none, 5
	 * give "[2,_,5]".
	 */
	private String getTxFlowString(ITxFlow flow)
	{
		String str = "[";
		
		for ( int s=0; s<flow.numSlots(); s++ )
		{
			if ( s > 0 )
				str += ",";
			ITxChannel tx = flow.channelAtIndex(s);
			if ( tx != null )
				str += tx.getId();
			else
				str += "_";
		}
		
		str += "]";
		
		return str;
	}
	
	/**
	 * Writes the stored channel ids of a preset flow, where any id of 0 or less is shown as "_";
	 * {1,0,3} gives "[1,_,3]".
	 */
	private String getTxFlowString(LegacyTxFlowsPreset.TxFlow flow)
	{
		String str = "[";
		
		int[] ids = flow.getTxChannelIds();
		for ( int s=0; s<ids.length; s++ )
		{
			if ( s > 0 )
				str += ",";
			if ( ids[s] > 0 )
				str += ids[s];
			else
				str += "_";
		}
		
		str += "]";
		
		return str;
	}
	
	/**
	 * The list may mix preset flows and live flows, and each element is formatted by its own
	 * overload; every element that is not a preset TxFlow is cast to ITxFlow.
	 */
	private String getTxFlowsString(ArrayList flows)
	{
		String str = "";
		
		if ( flows != null )
		{
			for ( int i=0; i<flows.size(); i++ )
			{
				if ( i > 0 )
					str += ",";
				Object o = flows.get(i);
				if ( o instanceof LegacyTxFlowsPreset.TxFlow )
					str += getTxFlowString((LegacyTxFlowsPreset.TxFlow)o);
				else
					str += getTxFlowString((ITxFlow)o);
			}
		}

		return str;
	}
	

	/**
	 * Joins formatted flows with commas, so two flows give "[1,2],[3,_]"; a null array gives the
	 * empty string.
	 */
	private String getTxFlowsString(LegacyTxFlowsPreset.TxFlow[] flows)
	{
		String str = "";
		
		if ( flows != null )
		{
			for ( int i=0; i<flows.length; i++ )
			{
				if ( i > 0 )
					str += ",";
				str += getTxFlowString(flows[i]);
			}
		}

		return str;
	}
	
private static final long serialVersionUID = 1L;	
	
	/**
	 * Branches are tested in order and the first match sets html, so the specific preset types are
	 * handled before the AbstractPreset fallback.
	 */
	public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {

    	
    	String html;
		if ( value instanceof LegacyNetworkPreset )
		{
			// The root network preset always shows the fixed text "Devices".
			html = "Devices";
		}
		else if ( value instanceof LegacyRxChannelPreset rxPreset )
		{
			String applicability = rxPreset.getApplicability();
			if ( applicability == "filtered" )
				html = htmlFiltered(rxPreset.getName());
			else if ( applicability == "missing" )
	    		html = htmlMissing(rxPreset.getName());
			else if ( rxPreset.willChangeModel() )
			{
				if ( rxPreset.getSubscription() != null )
				{
					// When both the new and the old subscription exist, the label reads name,
					// arrow, new subscription in the add style, then the old one struck through.
					if ( rxPreset.getOldSubscription() != null )
					{
						html =
							htmlChanged	(rxPreset.getName() + "&lt;-") + 
							htmlAdded	(rxPreset.getSubscription().toString()) +
							htmlRemoved	(rxPreset.getOldSubscription().toString());
					}
					else
					{
						html =
								htmlChanged	(rxPreset.getName() + "&lt;-") + 
								htmlAdded	(rxPreset.getSubscription().toString());
					}
				}
				else
				{
					// With no new subscription, a pending change is a removal, so only the old
					// subscription is shown, struck through.
					html = htmlChanged	(rxPreset.getName()) +
						htmlRemoved	("&lt;-" + rxPreset.getOldSubscription());
				}
			}
			else
			{
				if ( rxPreset.getSubscription() != null )
				{
					html =
							htmlUnchanged(
								rxPreset.getName() + "&lt;-" +
								rxPreset.getSubscription());
				}
				else
				{
					html =
							htmlUnchanged(
								rxPreset.getName());
				}
			}
		}
		else if ( value instanceof LegacyTxChannelPreset )
		{
			LegacyTxChannelPreset txChannelPreset = (LegacyTxChannelPreset)value;
			
			String applicability = txChannelPreset.getApplicability();
			String	name				= txChannelPreset.getName();
	    	if ( applicability == "filtered" )
	    		html = htmlFiltered(name);
	    	else if ( applicability == "missing" )
	    		html = htmlMissing(name);
	    	else if ( txChannelPreset.willChangeModel() )
	    	{
	    		// Indexes 0, 1 and 2 hold the labels that are kept, removed and added; they are
	    		// rendered below as unchanged, removed and added.
	    		String strs[] = new String[3];

	    		for ( int i=0; i<strs.length; i++ )
	    		{
	    			String[] labels = txChannelPreset.filteredString(i);
	    			strs[i] = getLabelsString(labels);
	    		}
	    		String	bothHtml = strs[0] != null ? htmlUnchanged	(strs[0]) : "";
    			String	newHtml = strs[2] != null ? htmlAdded	(strs[2]) : "";
    			String	oldHtml = strs[1] != null ? htmlRemoved	(strs[1]) : "";
	    		// Segments appear in the order removed, added, kept, separated by spaces.
	    		html = htmlChanged	(name + ": ") +
	    				oldHtml + " " +
						newHtml + " " +
	    				bothHtml;
			}
			else
			{
				String[]	labels = txChannelPreset.getLabels();
				String		str;
				
				if ( ( labels != null ) && ( labels.length > 0 ) )
				{
					// Arrays.toString gives bracketed, comma-and-space text such as "[L, R]".
					str = name + ": " + Arrays.toString(labels);
				}
				else
					str = name;
				html = htmlUnchanged(str);
			}
	    }
		else if ( value instanceof LegacyTxFlowsPreset )
		{
			LegacyTxFlowsPreset txFlowsPreset = (LegacyTxFlowsPreset)value;
			
			String applicability = txFlowsPreset.getApplicability();
			String	name	= txFlowsPreset.getName();
	    	if ( applicability == "filtered" )
	    		html = htmlFiltered(name);
	    	else if ( applicability == "missing" )
	    		html = htmlMissing(name);
	    	else if ( txFlowsPreset.willChangeModel() )
	    	{
	    		String strs[] = new String[3];

	    		for ( int i=0; i<strs.length; i++ )
	    		{
	    			// getFiltered uses the same 0 kept, 1 removed, 2 added layout as the channel
	    			// branch.
	    			ArrayList filtered = txFlowsPreset.getFiltered(i);
	    			strs[i] = getTxFlowsString(filtered);
	    		}
	    		String	bothHtml = strs[0] != null ? htmlUnchanged	(strs[0]) : "";
    			String	newHtml = strs[2] != null ? htmlAdded	(strs[2]) : "";
    			String	oldHtml = strs[1] != null ? htmlRemoved	(strs[1]) : "";
	    		// Unlike the channel branch, these segments are joined with no spaces between
	    		// them.
	    		html = htmlChanged	(name + ": ") +
	    				oldHtml +
						newHtml +
	    				bothHtml;
			}
			else
			{
				LegacyTxFlowsPreset.TxFlow[]	flows = txFlowsPreset.getTxFlows();
				String		str;
				
				if ( ( flows != null ) && ( flows.length > 0 ) )
				{
					str = name + ": " + getTxFlowsString(flows);
				}
				else
					str = name;
				html = htmlUnchanged(str);
			}
		}
		else if ( value instanceof AbstractPreset )
	    {
	    	AbstractPreset ipreset = (AbstractPreset)value;
	    	String applicability = ipreset.getApplicability();
	    	if ( applicability == "filtered" )
	    		html = htmlFiltered(ipreset.getName());
	    	else if ( applicability == "missing" )
	    		html = htmlMissing(ipreset.getName());
	    	else if ( ipreset.willChangeModel() )
	    		html = htmlChanged(ipreset.getName());
	    	else if ( ipreset.hasMissingChildren() )
	    		html = htmlMissing(ipreset.getName());
	    	else
	    		html = htmlUnchanged(ipreset.getName());
	    }
		else
	    {
			// Any other node falls back to its toString text, inserted without escaping.
			html =  value.toString();
	    }

    	// The HTML wrapper makes the default label render the tags, so the text passed to the
    	// superclass is the markup rather than the node.
    	value = "<HTML>" + html + "</HTML>";
    	    	
        return super.getTreeCellRendererComponent(
                        tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);
    }
}

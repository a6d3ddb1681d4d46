/*
 * Converts network presets between a tree of legacy preset objects and an XML file whose root
 * element is network. Reading parses the file with a validating DOM parser, with DTD lookups and
 * parse errors routed back through this handler. It then walks each device element and builds its
 * RX channels, TX channels and TX flows; problems found inside a device are recorded on that
 * device rather than aborting the load. Writing builds a fresh DOM from the preset tree and
 * serialises it with indentation and a DOCTYPE naming network.dtd. The same element-name constants
 * drive both directions, which keeps saved files readable by read.
 */
package com.quavetor.presets;

import com.quavetor.QuavetorException;
import com.quavetor.app.IApplication;
import com.quavetor.presets.legacy.LegacyDevicePreset;
import com.quavetor.presets.legacy.LegacyNetworkPreset;
import com.quavetor.presets.legacy.LegacyRxChannelPreset;
import com.quavetor.presets.legacy.LegacyTxChannelPreset;
import com.quavetor.presets.legacy.LegacyTxFlowsPreset;
import com.quavetor.router.DanteSubscription;
import com.quavetor.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PresetFileHandler implements ErrorHandler, EntityResolver, Log.ISource
{
	public static final int VERSION_MAJOR = 1;
	public static final int VERSION_MINOR = 0;
	public static final int VERSION_BUGFIX = 0;

	/**
	 * Written as the version attribute of the root element, e.g. "1.0.0" from the three parts
	 * above; read does not check it.
	 */
	public static final String VERSION_STRING = VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_BUGFIX;

	
	/**
	 * Tag names shared by read and write, so changing one changes the file format in both
	 * directions. Because read validates, these names also have to agree with the DTD it loads.
	 */
	public static final String ELEMENT_NETWORK = "network";
	public static final String ELEMENT_DEVICE = "device";
	public static final String ELEMENT_NAME = "name";
	public static final String ELEMENT_RXCHANNEL = "rxchannel";
	public static final String ELEMENT_SUBSCRIPTION = "subscription";
	public static final String ELEMENT_DEVNAME = "devname";
	public static final String ELEMENT_CHANNAME = "channame";
	public static final String ELEMENT_TXCHANNEL = "txchannel";
	public static final String ELEMENT_LABEL = "label";
	public static final String ELEMENT_TXFLOWS = "txflows";
	public static final String ELEMENT_TXFLOW = "txflow";
	public static final String ATTRIBUTE_VERSION = "version";
	
	public PresetFileHandler(IApplication application)
	{
	}
	
	/**
	 * Returns the first direct child that is an element with exactly this tag, or null when there
	 * is none; deeper descendants are not searched.
	 */
	private Node getChildElement(Node parent, String name)
	{
		NodeList children = parent.getChildNodes();
		if (children != null)
		{
			for (int i=0; i<children.getLength(); i++)
			{
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE &&
					child.getNodeName().equals(name) )
				{
					return child;
				}
			}
		}
		return null;
	}
	
	/**
	 * Makes two passes over the direct children, first counting and then filling, so the array is
	 * sized exactly. Matching compares the node name only. Results come back in document order,
	 * and an empty array rather than null is returned when nothing matches.
	 */
	private Node[] getChildElements(Node parent, String name)
	{
		/* 
		 * Count
		 */
		int count = 0;
		NodeList children = parent.getChildNodes();
		for (int i=0; i<children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeName().equals(name))
			{
				count++;
			}
		}

		/*
		 * Fill array
		 */
		Node[] nodes = new Node[count];
		count = 0;
		for (int i=0; i<children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeName().equals(name))
			{
				nodes[count++] = child;
			}
		}
		return nodes;
	}
	
	/**
	 * Creates an element holding the given text, appends it as the last child of parent and
	 * returns it, so callers can nest further elements under it.
	 */
	private Element addChild(Document doc, Node parent, String name, String value)
	{
		Element child = doc.createElement(name);
		child.setTextContent(value);
		parent.appendChild(child);
		return child;
	}
	
	/*
	 * Exception Types
	 */
	public class InvalidPresetException extends Exception
	{
		public InvalidPresetException(String message) { super(message); }
	}
	/**
	 * Keeps the context (such as "device" or "RX channel") and the field name alongside the
	 * message, so a handler can tell which field failed.
	 */
	public class BadFieldPresetException extends InvalidPresetException
	{
		String mFieldName;
		String mContext;
		
		public BadFieldPresetException(String context, String fieldName, String message)
		{
			super(message);
			mFieldName = fieldName;
			mContext = context;
		}
	}
	public class MissingFieldPresetException extends BadFieldPresetException
	{
		public MissingFieldPresetException(String context, String fieldName)
		{
			super(context, fieldName, "Missing field '"+fieldName+"' in "+context);
		}
	}
	public class BadFieldDataPresetException extends BadFieldPresetException
	{
		public BadFieldDataPresetException(String context, String fieldName, String desc)
		{
			super(context, fieldName, "Invalid value for field '"+fieldName+"' in "+context+": "+desc);
		}
	}
	/**
	 * Used when a field element exists but its text is empty, e.g. "Invalid value for field 'name'
	 * in device: Empty data".
	 */
	public class EmptyFieldDataPresetException extends BadFieldDataPresetException
	{
		public EmptyFieldDataPresetException(String context, String fieldName)
		{
			super(context, fieldName, "Empty data");
		}
	}
	
	/*
	 *  Read
	 */
	public LegacyNetworkPreset read(File file) throws QuavetorException
	{
		// The parse must succeed as a whole, or a QuavetorException is thrown; after that, each
		// device is read on its own and the preset is returned even when some devices are
		// rejected.
		DocumentBuilder builder;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Validation makes the parser check the document against its DTD, which resolveEntity
		// supplies from the classpath.
		builderFactory.setValidating(true);
		
		/* Creating a parser */
		try
		{
			builder = builderFactory.newDocumentBuilder();
			// Both are set before parse: the resolver keeps the DTD lookup local, and the error
			// handler rethrows every reported problem, including warnings, so parse stops at the
			// first one.
			builder.setEntityResolver(this);
			builder.setErrorHandler(this);
		}
		catch (Exception e)
		{
			throw new QuavetorException(e);
		}
		
		Document doc;
		try
		{
			doc = builder.parse(file);
		}
		catch (Exception e)
		{
			// Any I/O, parse or validation failure surfaces here, with the original exception kept
			// as the cause.
			throw new QuavetorException(e.toString(), e);
		}

		// The root is found by tag among the document's children, which skips over the DOCTYPE
		// node that precedes it.
		Node nNetwork = getChildElement(doc, ELEMENT_NETWORK);
		LegacyNetworkPreset networkPreset = new LegacyNetworkPreset();
		networkPreset.setFile(file);
		
		Node[] nDevices = getChildElements(nNetwork, ELEMENT_DEVICE);
		// Only a missing or empty device name escapes readDevice, so that device is reported on
		// stderr and skipped, and the loop continues with the next device.
		for (int d=0; d<nDevices.length; d++)
		{
			try
			{
				readDevice(networkPreset, nDevices[d]);
			}
			catch (InvalidPresetException e)
			{
				System.err.println("Invalid preset: "+e);
				// TODO Show to user (which devices are bad)
			}
		}
		System.err.println("Loaded a preset:");
		System.err.println(networkPreset.toString());
		return networkPreset;
	}
	
	/**
	 * Null and "" are invalid; whitespace-only text such as " " counts as a valid name.
	 */
	public boolean isValidName(String name)
	{
		return name != null && name.length() > 0;
	}
	
	/**
	 * Get a non-null, non-empty, value from a field
	 */
	public String getNameFromField(String context, String fieldName, Node node) throws BadFieldPresetException
	{
		// A missing child element and one with empty text raise different exceptions; context is
		// used only in the message.
		Node nameNode = getChildElement(node, fieldName);
		if (nameNode == null)
		{
			throw new MissingFieldPresetException(context, fieldName);
		}
		
		String name = nameNode.getTextContent();
		if (!isValidName(name))
		{
			throw new EmptyFieldDataPresetException(context, fieldName);
		}
		return name;
	}
	
	/**
	 * Builds one device preset from a device element. The name is read first and is mandatory, and
	 * it is the only failure passed to the caller. RX channels, TX channels and TX flows are then
	 * read in three separate try blocks. An error stops the rest of its group and is recorded on
	 * the device with the index reached; the other groups are still read.
	 */
	public void readDevice(LegacyNetworkPreset networkPreset, Node deviceNode) throws InvalidPresetException
	{
		String name = getNameFromField("device", ELEMENT_NAME, deviceNode);

		LegacyDevicePreset device = new LegacyDevicePreset(networkPreset, name);

		// RX
		int c = 0;
		try
		{
			Node rxChannelNodes[] = getChildElements(deviceNode, ELEMENT_RXCHANNEL);
			if (rxChannelNodes != null)
			{
				for (c=0; c<rxChannelNodes.length; c++)
				{
					readRxChannel(device, rxChannelNodes[c]);
				}
			}
		}
		catch (InvalidPresetException e)
		{
			device.addError("rx channel " + c, e);
		}
		
		// TX
		try
		{
			Node txChannelNodes[] = getChildElements(deviceNode, ELEMENT_TXCHANNEL);
			if (txChannelNodes != null)
			{
				// The zero-based position becomes the channel ID inside readTxChannel, so TX
				// channel IDs follow document order.
				for (c=0; c<txChannelNodes.length; c++)
				{
					readTxChannel(device, txChannelNodes[c], c);
				}
			}
		}
		catch (InvalidPresetException e)
		{
			device.addError("tx channel " + c, e);
		}
	

		// TX Flows
		try
		{
			Node txFlowsNode = getChildElement(deviceNode, ELEMENT_TXFLOWS);
			if (txFlowsNode != null)
			{
				readTxFlows(device, txFlowsNode, c);
			}
		}
		catch (InvalidPresetException e)
		{
			device.addError("tx flows", e);
		}
	}

	/**
	 * Reads the channel name, which is mandatory, and an optional subscription in one of two
	 * forms. The nested form is used whenever a devname element is present: an empty devname means
	 * no subscription, and a non-empty one requires a non-empty channame. Otherwise the
	 * subscription's text is treated as a single "channel@device" string, and empty text means no
	 * subscription.
	 */
	public void readRxChannel(LegacyDevicePreset devicePreset, Node rxChannelNode) throws InvalidPresetException
	{
		String name = getNameFromField("RX channel", ELEMENT_NAME, rxChannelNode);
		
		DanteSubscription sub = null;
		Node subsNode = getChildElement(rxChannelNode, ELEMENT_SUBSCRIPTION);
		
		if (subsNode != null)
		{
			Node subDeviceNode = getChildElement(subsNode, ELEMENT_DEVNAME);
			if (subDeviceNode != null)
			{
				String subDeviceName = subDeviceNode.getTextContent();
				if (subDeviceName != null)
				{
					if (subDeviceName.length() == 0)
					{
						subDeviceName = null;
					}
					else
					{
						String subChannelName = getNameFromField("RX channel", ELEMENT_CHANNAME, subsNode);
						
						sub = new DanteSubscription(subChannelName, subDeviceName);
					}
				}
			}
			else
			{
				// Single-string form: "channel@device"
				String subsAllString = subsNode.getTextContent();
				if (subsAllString != null && subsAllString.length() > 0)
				{
					// The text is split at the first '@', so "Left@Desk@2" gives channel "Left"
					// and device "Desk@2". Either side may be empty, e.g. "@Desk" gives an empty
					// channel name.
					int separatorIndex = subsAllString.indexOf('@');
					if (separatorIndex < 0)
					{
						throw new BadFieldDataPresetException("RX channel", ELEMENT_SUBSCRIPTION, "Missing '@' separator");
					}
					String channel = subsAllString.substring(0, separatorIndex);
					String device = subsAllString.substring(separatorIndex+1);
					sub = new DanteSubscription(channel, device);
				}
			}
		}

		new LegacyRxChannelPreset(devicePreset, name, sub);
	}
	
	/**
	 * TX channels carry no name; their ID is the one-based position, e.g. the first txchannel
	 * element becomes channel 1. Each label with non-empty text is added. An empty label is
	 * recorded as an error on the device and skipped, so the remaining labels and channels are
	 * still read.
	 */
	public void readTxChannel(LegacyDevicePreset devicePreset, Node txChannelNode, int channel_index) throws InvalidPresetException
	{
		int channel_id = channel_index + 1;
		LegacyTxChannelPreset txPreset = new LegacyTxChannelPreset(devicePreset, channel_id);
		
		Node labels[] = getChildElements(txChannelNode, ELEMENT_LABEL);
		if (labels != null)
		{
			for (int i=0; i<labels.length; i++)
			{
				Node labelNode = labels[i];
				String labelString = labelNode.getTextContent();
				if (isValidName(labelString))
				{
					txPreset.addLabel(labelString);
				}
				else
				{
					devicePreset.addError("tx channel " + channel_id + ", label " + (i+1),
										  new EmptyFieldDataPresetException("TX channel", ELEMENT_LABEL));
				}
			}
		}
	}
	
	/**
	 * Parses comma-separated channel IDs, e.g. "1,2,0" gives {1,2,0}. Null is returned if any
	 * token is not an integer or is negative, and "1, 2" returns null because " 2" fails to parse.
	 * StringTokenizer skips empty tokens, so "1,,2" gives {1,2} and an empty string gives an empty
	 * array.
	 */
	private int[] txFlowFromString(String flowText)
	{
		StringTokenizer tok = new StringTokenizer(flowText, ",");
		int[] txChannelIds = new int[tok.countTokens()];
		for (int i=0; i<txChannelIds.length; ++i)
		{
			String token = tok.nextToken();
			try
			{
				txChannelIds[i] = Integer.parseInt(token);
			}
			catch (NumberFormatException nfe)
			{
				return null;
			}
			if (txChannelIds[i] < 0)
			{
				return null;
			}
		}
		return txChannelIds;
	}
	
	/**
	 * Joins the IDs with commas and no spaces, so txFlowFromString reads the result back; e.g.
	 * {3,0,4} gives "3,0,4", and an empty array gives "".
	 */
	private String txFlowToString(int[] txChannelIds)
	{
		String flowText = "";
		for (int i=0; i<txChannelIds.length; ++i)
		{
			if (i > 0)
			{
				flowText = flowText + "," + txChannelIds[i];
			}
			else
			{
				flowText = flowText + txChannelIds[i];
			}
		}
		return flowText;
	}
	
	/**
	 * Each txflow element becomes one flow whose ID is its one-based position. An unparseable flow
	 * is recorded as an error and skipped, yet later flows keep their positional IDs, e.g. a bad
	 * second flow leaves flows 1 and 3.
	 */
	public void readTxFlows(LegacyDevicePreset devicePreset, Node txFlowsNode, int channel_index) throws InvalidPresetException
	{
		LegacyTxFlowsPreset txFlowsPreset = devicePreset.getTxFlows();

		Node flowNodes[] = getChildElements(txFlowsNode, ELEMENT_TXFLOW);
		if (flowNodes != null)
		{
			for (int i=0; i<flowNodes.length; ++i)
			{
				Node flowNode = flowNodes[i];
				String flowString = flowNode.getTextContent();
				int[] txChannelIds = txFlowFromString(flowString);
				
				if (txChannelIds != null)
				{
					txFlowsPreset.addFlow(i+1, txChannelIds);
				}
				else
				{
					devicePreset.addError("tx flows, flow " + (i+1),
							  new BadFieldDataPresetException("Tx Flows", "txflow", ""));
				}
			}
		}
	}
	
	/*
	 * Write
	 */
	public void write(LegacyNetworkPreset networkPreset, File file) throws QuavetorException
	{
		// Returns before any file is opened, so an empty network leaves an existing file
		// untouched. For each device with children, the output holds its name, RX channels with an
		// optional subscription, TX channels with their labels, and a txflows element that is
		// always present, even when empty.
		if (networkPreset.getNumChildren() == 0)
		{
			// Don't create empty presets
			return;
		}
		
		DocumentBuilder builder;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		
		/* Creating a parser */
		try
		{
			builder = builderFactory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			throw new QuavetorException(e);
		}
		
		/*
		 *  Create the new file
		 */
		Document doc = builder.newDocument();
		
		Element eNetwork = doc.createElement(ELEMENT_NETWORK);
		eNetwork.setAttribute(ATTRIBUTE_VERSION, VERSION_STRING);
		doc.appendChild(eNetwork);
		
		for (int d=0; d<networkPreset.getNumChildren(); d++)
		{
			LegacyDevicePreset device = (LegacyDevicePreset)networkPreset.getChild(d);
			// Devices with no children are omitted, so such a device does not appear in the saved
			// file.
			if (device.getNumChildren() == 0)
			{
				continue;
			}
			Element eDevice = doc.createElement(ELEMENT_DEVICE);
			addChild(doc, eDevice, ELEMENT_NAME, device.getName());
			eNetwork.appendChild(eDevice);
			
			// RX
			LegacyDevicePreset.RxChannelsPreset rx = device.getRxChannels();
			int nrx = rx.getNumChildren();
			for (int c=0; c<nrx; c++)
			{
				LegacyRxChannelPreset rxChannel = (LegacyRxChannelPreset)rx.getChild(c);
				DanteSubscription subscription = (DanteSubscription)rxChannel.getSubscription();
				
				Element eRxChannel = doc.createElement(ELEMENT_RXCHANNEL);
				addChild(doc, eRxChannel, ELEMENT_NAME, rxChannel.getName());
				if (subscription != null)
				{
					Element eSubscription = doc.createElement(ELEMENT_SUBSCRIPTION);
					// Always written in the nested channame/devname form, which readRxChannel
					// handles through its devname branch.
					addChild(doc, eSubscription, ELEMENT_CHANNAME, subscription.getChannel());
					addChild(doc, eSubscription, ELEMENT_DEVNAME, subscription.getDevice());
					eRxChannel.appendChild(eSubscription);
				}
				eDevice.appendChild(eRxChannel);
			}
			
			// TX Channels
			LegacyDevicePreset.TxChannelsPreset tx = device.getTxChannels();
			int ntx = tx.getNumChildren();
			// TX channels are written in list order with no ID; read assigns IDs by position, so
			// this order decides the IDs after reloading.
			for (int c=0; c<ntx; c++)
			{
				LegacyTxChannelPreset txChannel = (LegacyTxChannelPreset)tx.getChild(c);
				Element eTxChannel = doc.createElement(ELEMENT_TXCHANNEL);
				eDevice.appendChild(eTxChannel);
				
				
				String labels[] = txChannel.getLabels();
				if (labels != null)
				{
					for (int l=0; l<labels.length; l++)
					{
						addChild(doc, eTxChannel, ELEMENT_LABEL, labels[l]);
					}
				}
			}
			
			// TX Flows
			LegacyTxFlowsPreset txFlows = device.getTxFlows();
			Element eTxFlows = doc.createElement(ELEMENT_TXFLOWS);
			eDevice.appendChild(eTxFlows);
			
			LegacyTxFlowsPreset.TxFlow[] flows = txFlows.getTxFlows();
			if (flows != null)
			{
				for (int i=0; i<flows.length; ++i)
				{
					// Flow IDs are not written either; after reloading, each flow's ID is its
					// position within txflows.
					addChild(doc, eTxFlows, ELEMENT_TXFLOW, txFlowToString(flows[i].getTxChannelIds()));
				}
			}
		}
		
		/*
		 *  Write it out
		 */
		try
		{
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Vendor output property for two-space indentation, honoured by transformers that
			// recognise the xml.apache.org namespace.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// The DOCTYPE lets a later read validate the file, with resolveEntity mapping this
			// system ID to the classpath copy.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "network.dtd");
			Source src = new DOMSource(doc);
			FileOutputStream outputStream = new FileOutputStream(file);
			// The finally block closes the stream even if transform fails. Any failure here,
			// including opening the file, becomes a QuavetorException carrying only the message
			// text.
			try
			{
				Result dest = new StreamResult(outputStream);
				transformer.transform(src, dest);
				outputStream.flush();
			}
			finally
			{
				outputStream.close();
			}
		}
		catch (Exception e)
		{
			throw new QuavetorException("Error writing presets file: "+e);
		}
	}

	
	/*
	 * Errors & Messaging
	 */
	public void error(SAXParseException se) throws SAXException
	{
		// All three callbacks log and rethrow, so during read an error or even a warning ends the
		// parse.
		System.err.println("Got an error: " + se);
		throw se;
	}

	public void fatalError(SAXParseException se) throws SAXException
	{
		System.err.println("Got a fatal error: " + se);
		throw se;
	}

	public void warning(SAXParseException se) throws SAXException
	{
		System.err.println("Got a warning: " + se);
		throw se;
	}
	
	/*
	 * DTD Handling
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
	{
		/* Tries to resolve the DTD problem without connection */
		if (systemId != null)
		{
			// A system ID ending in network.dtd is served from the classpath resource of that name
			// through the system class loader. If that resource is absent, returning null leaves
			// the parser to use its default resolution.
			if (systemId.endsWith("network.dtd"))
			{
				InputStream inputStream = ClassLoader.getSystemResourceAsStream("network.dtd");
				if (inputStream != null)
				{
					return new InputSource(inputStream);
				}
				return null;
			}
			// Any other external entity resolves to nothing
			return new InputSource(new StringReader(""));
		}

		// With no system ID, null leaves resolution to the parser.
		return null;
	}
	
	public String getLogSourceName()
	{
		return "PresetsFileHandler";
	}
}

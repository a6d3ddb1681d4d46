/*
 * Reads and writes network preset XML. read parses a file with DOM, requires a top-level network
 * element, builds a LegacyNetworkPreset and calls readDevice for each device element. readDevice
 * in turn calls readRxChannel, readTxChannel and readTxFlows, whose child presets attach
 * themselves to the device. Problems inside a device are collected on it through addError, while a
 * device with no usable name is printed to stderr and dropped. write walks the preset tree back
 * into the same element layout and serialises it with a doctype naming network.dtd, which
 * resolveEntity maps to a class-path resource on the next read.
 */
package com.quavetor.presets.legacy;

import com.quavetor.app.IApplication;
import com.quavetor.exception.QuavetorException;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * Holds no fields, so one instance can read and write several files in turn.
 */
public class LegacyPresetFileHandler implements ErrorHandler, EntityResolver, Log.ISource
{
    public static final int VERSION_MAJOR		= 1;
    public static final int VERSION_MINOR		= 0;
    public static final int VERSION_BUGFIX		= 0;

    /**
     * Evaluates to "1.0.0"; write stores it in the version attribute of the network element, and
     * read does not look at it.
     */
    public static final String VERSION_STRING	= VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_BUGFIX;

    /**
     * Element names shared by read and write, so renaming one changes the file format in both
     * directions.
     */
    public static final String ELEMENT_NETWORK          = "network";
    public static final String ELEMENT_DEVICE           = "device";
    public static final String ELEMENT_NAME             = "name";
    public static final String ELEMENT_RXCHANNEL        = "rxchannel";
    public static final String ELEMENT_SUBSCRIPTION     = "subscription";
    public static final String ELEMENT_DEVNAME          = "devname";
    public static final String ELEMENT_CHANNAME         = "channame";
    public static final String ELEMENT_TXCHANNEL        = "txchannel";
    public static final String ELEMENT_LABEL            = "label";
    public static final String ELEMENT_TXFLOWS          = "txflows";
    public static final String ELEMENT_TXFLOW           = "txflow";

    public static final String ATTRIBUTE_VERSION = "version";

    /**
     * Should be passed the application context ..
     */
    public LegacyPresetFileHandler(IApplication app)
    {
    }

    /**
     * Returns the first direct child that is an element with exactly this tag name, or null.
     * Grandchildren are not searched, so read finds network only at the document's top level.
     */
    private Node getChildElement(Node parent, String name)
    {
        Node child;
        NodeList children;

        children = parent.getChildNodes();

        if (children != null)
        {
            for (int i = 0; i < children.getLength(); i++) {
                child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) return child;
            }
        }

        return null;
    }

    /**
     * Counts matches in one pass to size the array, then fills it in a second pass in document
     * order. The result is never null and is empty when nothing matches. Matching is on node name
     * alone, which text nodes never share because they are named "#text".
     */
    private Node[] getChildElements(Node parent, String name)
    {
        Node[] nodes;
        Node child;
        NodeList children;
        int n = 0;

        children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
             child = children.item(i);
             if (child.getNodeName().equals(name)) n++;
        }

        nodes = new Node[n];
        n = 0;

        for (int i = 0; i < children.getLength(); i++)
        {
            child = children.item(i);
            if (child.getNodeName().equals(name)) nodes[n++] = child;
        }

        return nodes;
    }

    /**
     * Creates an element whose only content is value as text, appends it after parent's existing
     * children and returns it.
     */
    private Element addChild (Document doc, Node parent, String name, String value)
    {
        Element child = doc.createElement(name);
        child.setTextContent(value);
        parent.appendChild(child);
        return child;
    }

    /**
     * Root of the preset content errors. readDevice and its helpers throw or record these instead
     * of QuavetorException, so one bad device or channel does not end the whole read.
     */
    public class InvalidPresetException extends Exception
    {
		private static final long serialVersionUID = 1L;

		public InvalidPresetException(String desc)
		{
			super(desc);
		}
    }

    /**
     * Carries the context, such as "device" or "RX channel", and the field name alongside the
     * message.
     */
    public class BadFieldPresetException extends InvalidPresetException
    {
		private static final long serialVersionUID = 1L;

		String mFieldName;
		String mContext;

    	public BadFieldPresetException(String context, String fieldName, String desc)
    	{
    		super(desc);
    		mFieldName = fieldName;
    		mContext = context;
    	}
    }

    public class MissingFieldPresetException extends BadFieldPresetException
    {
		private static final long serialVersionUID = 1L;

		public MissingFieldPresetException(String context, String fieldName)
    	{
    		// For context "device" and field "name" the message reads "Missing field 'name' in
    		// device".
    		super(context, fieldName, "Missing field '" + fieldName + "' in " + context);
    	}
    }

    public class BadFieldDataPresetException extends BadFieldPresetException
    {
		private static final long serialVersionUID = 1L;

		public BadFieldDataPresetException(String context, String fieldName, String desc)
    	{
    		// For example, "Invalid value for field 'subscription' in RX channel: missing '@'".
    		super(context, fieldName, "Invalid value for field '" + fieldName + "' in " + context + ": " + desc);
    	}
    }

    public class EmptyFieldDataPresetException extends BadFieldDataPresetException
    {
    	private static final long serialVersionUID = 1L;

    	/**
    	 * Used when the field element exists but its text is empty.
    	 */
    	public EmptyFieldDataPresetException(String context, String fieldName)
        {
    		super(context, fieldName, "Empty data");
        }
    }

    /**
     * Parses the file into a new preset tied to f. Parser setup and parse failures become
     * QuavetorException. A device that fails to read is reported on stderr and left out, so the
     * result can hold fewer devices than the file.
     */
    public LegacyNetworkPreset read(File f) throws QuavetorException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document doc;
        LegacyNetworkPreset networkPreset;
        Node nNetwork, nDevices[];

        int d;

        // Only well-formedness is checked; the file is not validated against network.dtd.
        dbf.setValidating(false);

        try
        {
            // Each feature below sets how the parser may load DTDs and external entities. The
            // doctype that write puts in every file is allowed. A feature the parser doesn't
            // support makes setFeature throw, which surfaces as QuavetorException.
            dbf.setFeature ("http://apache.org/xml/features/disallow-doctype-decl", false);
            dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);

            builder = dbf.newDocumentBuilder();
            // Entity and error callbacks come back to this object: resolveEntity supplies
            // network.dtd, and error, fatalError and warning all rethrow.
            builder.setEntityResolver(this);
            builder.setErrorHandler(this);
        }
        catch (Exception e)
        {
            throw new QuavetorException(e);
        }

        try
        {
            // Any parse exception, including those rethrown by the callbacks, becomes a
            // QuavetorException carrying its text and cause.
            doc = builder.parse(f);
        }
        catch (Exception e)
        {
        	throw new QuavetorException(e.toString(), e);
        }

        nNetwork = getChildElement(doc, ELEMENT_NETWORK);
        if (nNetwork == null)
        {
        	throw new QuavetorException("Invalid preset: missing " + ELEMENT_NETWORK + " element");
        }

        networkPreset = new LegacyNetworkPreset();
        networkPreset.setFile(f);

        nDevices = getChildElements(nNetwork, ELEMENT_DEVICE);
        // Each device is read on its own. An InvalidPresetException that escapes readDevice, such
        // as one for a missing or empty device name, is printed and that device is skipped, while
        // later devices are still read.
        for (d = 0; d < nDevices.length; d++)
        {
        	try
        	{
        		readDevice(networkPreset, nDevices[d]);
        	}
        	catch(InvalidPresetException e)
        	{
        		System.err.println("Invalid preset: " + e);
        	}
        }

        return networkPreset;
    }

    public boolean isValidName(String name)
    {
    	// Rejects only null and the empty string; text made only of whitespace counts as valid.
    	return name != null && name.length() > 0;
    }

    /**
     * Reads the text of the first child element named fieldName. getTextContent joins the text of
     * all descendants, so nested elements add their text too. An absent element throws
     * MissingFieldPresetException and empty text throws EmptyFieldDataPresetException; context
     * feeds only the message.
     */
    public String getNameFromField(String context, String fieldName, Node node) throws BadFieldPresetException
    {
        Node nameNode;
        String name;

        nameNode = getChildElement(node, fieldName);
        if (nameNode == null)
        {
        	throw new MissingFieldPresetException(context, fieldName);
        }

        name = nameNode.getTextContent();
        if (!isValidName(name))
        {
        	throw new EmptyFieldDataPresetException(context, fieldName);
        }

        return name;
    }

    /**
     * Fills the device in three stages: rx channels, tx channels, then tx flows. Each stage has
     * its own try, so an error is added to the device with addError and the next stage still runs.
     * A missing or empty device name is thrown before the device preset is made.
     */
    public void readDevice(LegacyNetworkPreset networkPreset, Node deviceNode) throws InvalidPresetException
    {
    	int c = 0;
        LegacyDevicePreset device;

        String name = getNameFromField("device", ELEMENT_NAME, deviceNode);

        device = new LegacyDevicePreset(networkPreset, name);

        // read rx channels
        try
        {
            Node[] rxChannelNodes = getChildElements(deviceNode, ELEMENT_RXCHANNEL);
            if (rxChannelNodes != null)
            {
                for (c = 0; c < rxChannelNodes.length; c++)
                {
                    readRxChannel(device, rxChannelNodes[c]);
                }
            }
        }
        catch (InvalidPresetException e)
        {
        	// Within a stage the first error ends that stage. With five rx channels and the third
        	// failing, channels one and two are kept, the error is recorded as "rx channel 2"
        	// because c is 0-based, and channels four and five are not read.
        	device.addError("rx channel " + c, e);
        }

        // read tx channels
        try
        {
            Node[] txChannelNodes = getChildElements(deviceNode, ELEMENT_TXCHANNEL);
            if (txChannelNodes != null)
            {
                for (c = 0; c < txChannelNodes.length; c++)
                {
                    readTxChannel(device, txChannelNodes[c], c);
                }
            }
        }
        catch (InvalidPresetException e)
        {
        	device.addError("tx channel " + c, e);
        }

        // read tx flows
        try
        {
        	// Only the first txflows element is read, and a device without one gets no flows from
        	// the file.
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
     * Accepts two subscription layouts: devname and channame child elements, as write produces, or
     * a single text of the form channel@device. With no subscription element, or an empty one, the
     * channel is created without a subscription.
     */
    public void readRxChannel(LegacyDevicePreset devicePreset, Node rxChannelNode) throws InvalidPresetException
    {
        String name = getNameFromField("RX channel", ELEMENT_NAME, rxChannelNode);
        Node subsNode = getChildElement(rxChannelNode, ELEMENT_SUBSCRIPTION);

        ISubscription sub = null;
        if (subsNode != null)
        {
        	Node subDeviceNode = getChildElement(subsNode, ELEMENT_DEVNAME);

        	if (subDeviceNode != null)
        	{
        		String subDeviceName = subDeviceNode.getTextContent();
        		if (subDeviceName != null)
        		{
        			// An empty devname means no subscription, and channame is then not required. A
        			// non-empty devname makes channame mandatory and non-empty; otherwise the rx
        			// stage of the device stops with that error.
        			if (subDeviceName.length() == 0)
        			{
        				subDeviceName = null;
        			}
        			else
        			{
        				String subChannelName = getNameFromField("RX channel", "channame", subsNode);
	                	sub = new DanteSubscription(subChannelName, subDeviceName);
        			}
        		}
        	}
        	else
        	{
        		// subscriptions stored like this:
        		// <subscription>channel@device</subscription>
	            String subsAllString = subsNode.getTextContent();

	            // The whole text of the subscription element is used here. A subscription that has
	            // a channame child but no devname is therefore read in this layout and fails on
	            // the missing '@'.
	            if (subsAllString != null && subsAllString.length() > 0)
	            {
	            	// Splits at the first '@'. "Out 1@Stage" gives channel "Out 1" and device
	            	// "Stage", "a@b@c" gives channel "a" and device "b@c", and "@Stage" gives an
	            	// empty channel name.
	            	int separatorIndex = subsAllString.indexOf('@');
	            	if (separatorIndex < 0)
	            	{
	            		throw new BadFieldDataPresetException("RX channel", ELEMENT_SUBSCRIPTION, "missing '@'");
	            	}
	            	String channel = subsAllString.substring(0, separatorIndex);
	            	String device = subsAllString.substring(separatorIndex+1);
	            	sub = new DanteSubscription(channel, device);
	            }
        	}
        }

        // the preset registers itself with its parent
        new LegacyRxChannelPreset(devicePreset, name, sub);
    }

    /**
     * Tx channels carry no id in the file. The id is the element's 0-based position among
     * txchannel elements plus one, so the third element becomes channel 3. The channel preset is
     * created before its labels are read, so an empty label is recorded on the device while the
     * channel and its other labels are kept.
     */
    public void readTxChannel(LegacyDevicePreset devicePreset, Node txChannelNode, int channel_index) throws InvalidPresetException
    {
    	Node labelNode;
    	String label;
    	int channel_id = channel_index + 1; // 0-based => 1-based
        LegacyTxChannelPreset txPreset;

        txPreset = new LegacyTxChannelPreset(devicePreset, channel_id);

        Node[] labels = getChildElements(txChannelNode, LegacyPresetFileHandler.ELEMENT_LABEL);
        if (labels != null)
        {
            for (int i = 0; i < labels.length; i++)
            {
            	labelNode = labels[i];
            	label = labelNode.getTextContent();
            	if (isValidName(label))
            	{
            		txPreset.addLabel(label);
            	}
            	else
            	{
            		devicePreset.addError("tx channel " + channel_id + ", label " + (i+1),
            				new EmptyFieldDataPresetException("TX channel", "label"));
            	}
            }
        }
    }

    /**
     * Parses comma-separated channel ids, so "1,2,5" gives {1, 2, 5}. StringTokenizer drops empty
     * tokens, so "1,,2" gives {1, 2} and "" gives an empty array rather than null. A token that is
     * not a plain integer, including " 2" with a space, or any negative number makes the whole
     * flow return null.
     */
    private int[] txFlowFromString(String text)
    {
    	StringTokenizer tok = new StringTokenizer(text, ",");
    	String token;
    	int[] txChannelIds = new int[tok.countTokens()];

    	for (int i = 0; i < txChannelIds.length; i++)
    	{
    		token = tok.nextToken();
    		try
    		{
    			txChannelIds[i] = Integer.parseInt(token);
    		}
    		catch(NumberFormatException nfe)
    		{
    			return null;
    		}
    		if (txChannelIds[i] < 0) return null;
    	}
    	return txChannelIds;
    }

    /**
     * Inverse of txFlowFromString: {1, 2, 5} becomes "1,2,5", and an empty array becomes "".
     */
    private String txFlowToString(int[] txChannelIds)
    {
		String flowText = "";
		for (int i = 0; i < txChannelIds.length; i++)
		{
			if (i > 0)
			{
				flowText += "," + txChannelIds[i];
			}
			else
			{
				flowText += txChannelIds[i];
			}
		}
		return flowText;
    }

    /**
     * Each txflow element becomes a flow whose id is its 1-based position, counted over bad
     * elements too. With texts "1,2", "x" and "3", the flows get ids 1 and 3, and flow 2 is
     * recorded as an error on the device. Flows are added to the object returned by the device's
     * getTxFlows.
     */
    public void readTxFlows(LegacyDevicePreset devicePreset, Node txFlowsNode, int channel_index) throws InvalidPresetException
    {
		LegacyTxFlowsPreset txFlowsPreset = devicePreset.getTxFlows();
		String flowString;
		int[] txChannelIds;
		Node[] flowNodes;
		Node flowNode;

		flowNodes = getChildElements(txFlowsNode, LegacyPresetFileHandler.ELEMENT_TXFLOW);
		if (flowNodes != null)
		{
		    for (int i = 0; i < flowNodes.length; i++)
		    {
		    	flowNode = flowNodes[i];
		    	flowString = flowNode.getTextContent();

	        	txChannelIds = txFlowFromString(flowString);

	        	if (txChannelIds != null)
	        	{
	        		txFlowsPreset.addFlow(i+1, txChannelIds);
	        	}
	        	else
	        	{
            		devicePreset.addError("tx flows, flow " + (i+1),
            				new BadFieldDataPresetException("Tx Flows", LegacyPresetFileHandler.ELEMENT_TXFLOW, ""));
	        	}
		    }
		}
    }

    /**
     * Rebuilds the XML from the preset and overwrites f with it. A preset with no devices returns
     * before f is opened, leaving any existing file untouched. Failures from the builder factory,
     * the transformer or file output all become QuavetorException.
     */
    public void write(LegacyNetworkPreset networkPreset, File f) throws QuavetorException
    {
        DocumentBuilderFactory builderFactory;
        DocumentBuilder builder;
        Document doc;
        LegacyDevicePreset device;
        LegacyDevicePreset.RxChannelsPreset rx;
        LegacyDevicePreset.TxChannelsPreset tx;
        LegacyTxFlowsPreset txFlows;
        LegacyRxChannelPreset rxChannel;
        LegacyTxChannelPreset txChannel;

        int d, c, l;
        int nrx;
        int ntx;

        Element eDevice;
        Element eNetwork;
        Element eRxChannel, eTxChannel;
        Element eTxFlows;

        if (networkPreset.getNumChildren() == 0)
		{
			return;
		}

        builderFactory = DocumentBuilderFactory.newInstance();
        try
        {
            builder = builderFactory.newDocumentBuilder();
        }
        catch (Exception e)
        {
            throw new QuavetorException(e);
        }

        doc = builder.newDocument();

        eNetwork = doc.createElement(ELEMENT_NETWORK);
        eNetwork.setAttribute(ATTRIBUTE_VERSION, VERSION_STRING);
        doc.appendChild(eNetwork);

        for (d = 0; d < networkPreset.getNumChildren(); d++)
        {
            device = (LegacyDevicePreset)networkPreset.getChild(d);

            // Devices with no children are left out of the file. Every other device gets a name,
            // its rx channels, its tx channels and a txflows element, even an empty one.
            if (device.getNumChildren() != 0)
            {
                eDevice = doc.createElement(ELEMENT_DEVICE);
                addChild(doc, eDevice, ELEMENT_NAME, device.getName());
                eNetwork.appendChild(eDevice);

                rx = device.getRxChannels();
                nrx = rx.getNumChildren();
                for (c = 0; c < nrx; c++)
                {
                    rxChannel = (LegacyRxChannelPreset)rx.getChild(c);
                    ISubscription sub = rxChannel.getSubscription();

                    eRxChannel = doc.createElement(ELEMENT_RXCHANNEL);
                    addChild(doc, eRxChannel, LegacyPresetFileHandler.ELEMENT_NAME, rxChannel.getName());
                        if (sub != null)
                        {
                          Element eSubscription = doc.createElement(LegacyPresetFileHandler.ELEMENT_SUBSCRIPTION);

                          // The subscription is always written as channame and devname children,
                          // so a channel read from the channel@device form is saved back in the
                          // child-element form.
                          addChild(doc, eSubscription, ELEMENT_CHANNAME, ((DanteSubscription)sub).getChannel());
                          addChild(doc, eSubscription, ELEMENT_DEVNAME, ((DanteSubscription)sub).getDevice());

                          eRxChannel.appendChild(eSubscription);
                        }


                    eDevice.appendChild(eRxChannel);
                }

                tx = device.getTxChannels();
                ntx = tx.getNumChildren();
                for (c = 0; c < ntx; c++)
                {
                    txChannel = (LegacyTxChannelPreset)tx.getChild(c);

                    // No id is written for a tx channel; readTxChannel derives it from this
                    // element's position, so child order sets the ids.
                    eTxChannel = doc.createElement(ELEMENT_TXCHANNEL);
                    eDevice.appendChild(eTxChannel);

                    // getLabels returns null when the channel has no labels, which leaves the
                    // txchannel element empty.
                    String[] labels = txChannel.getLabels();
                    if (labels != null)
                    {
                        for (l = 0; l < labels.length; l++)
                        {
                            addChild(doc, eTxChannel, ELEMENT_LABEL, labels[l]);
                        }
                    }
                }

                txFlows = device.getTxFlows();
                eTxFlows = doc.createElement(ELEMENT_TXFLOWS);
                eDevice.appendChild(eTxFlows);

                LegacyTxFlowsPreset.TxFlow[] flows = txFlows.getTxFlows();
                if (flows != null)
                {
                    for (int i = 0; i < flows.length; i++)
                    {
                        // Flow ids are not written, and read numbers flows by position. A preset
                        // holding flows with ids 1 and 3 therefore reads back with ids 1 and 2.
                        addChild(doc, eTxFlows, ELEMENT_TXFLOW, txFlowToString(flows[i].getTxChannelIds()));
                    }
                }
            }
        }

        try
        {
        	TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        // Pretty-prints with a two-space indent and names network.dtd as the system doctype,
	        // which resolveEntity answers on read.
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
	        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "network.dtd");

	        Source src = new DOMSource(doc);
	        FileOutputStream outputStream = new FileOutputStream(f);
	        try
	        {
	            Result dest = new StreamResult(outputStream);
	            transformer.transform(src, dest);

	            outputStream.flush();
	        }
	        finally
	        {
	            // Closing in finally releases the file even when transform fails. By then f has
	            // been truncated, so a failure can leave it partly written.
	            outputStream.close();
	        }
        }
        catch(Exception e)
        {
        	throw new QuavetorException("Error writing presets file: " + e);
        }
    }

    /**
     * Any error aborts the parse by rethrowing. read wraps it in QuavetorException.
     */
    public void error(SAXParseException se) throws SAXException {
        System.err.println("Got an error: " + se);
        throw se;
    }

    public void fatalError(SAXParseException se) throws SAXException {
    	System.err.println("Got a fatal error: " + se);
    	throw se;
    }

    /**
     * Warnings are rethrown as well, so read fails on them just as on errors.
     */
    public void warning(SAXParseException se) throws SAXException {
        System.err.println("Got a warning: " + se);
        throw se;
    }

	/**
	 * Serves any system id ending in network.dtd from the class-path resource of that name through
	 * the system class loader. Otherwise, or when the resource is absent, returning null lets the
	 * parser resolve the id its usual way.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {

        if (systemId != null && systemId.endsWith("network.dtd"))
        {
        	InputStream is = ClassLoader.getSystemResourceAsStream("network.dtd");
        	if (is != null)
        	{
	            return new InputSource(is);
        	}
        }
        return null;
	}

    public String getLogSourceName()
    {
        // Fixed name reported to Log for this source; it differs from the class name.
        return "PresetsFileHandler";
    }


}

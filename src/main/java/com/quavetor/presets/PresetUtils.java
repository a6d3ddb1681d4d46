/*
 * Moves device settings between live device models, in-memory preset objects and preset XML.
 * Export goes through createPreset(IDevice[], ...). For each device, getPresetElements(IDevice)
 * lists the settings it can supply as bit indices 0 to 18. That set is ANDed with the caller's
 * choice, and the per-device, interface, channel, flow and codec createPreset overloads fill only
 * the fields whose bit survives, recording the bits as CaptureInfo. savePreset writes the tree as
 * XML; loadPreset and getPresetVersion read it through the restricted parser from
 * createDocBuilder, and loadPreset then fills in missing names and media types. The parse helpers
 * check input strictly only when the dc.validate.preset system property was true at class load.
 */
package com.quavetor.presets;

import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ValidationRegex;
import com.quavetor.dante.AudioFormat;
import com.quavetor.dante.DanteValidationRegex;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFormat;
import com.quavetor.exception.QuavetorException;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PresetUtils {
    private static final String DC_VALIDATE_PRESET = "dc.validate.preset";
    /**
     * Read once when the class loads, so changing the property later has no effect.
     * Boolean.parseBoolean gives true only for "true" in any letter case, and an unset property
     * gives false. By default, then, the parse helpers return null or pass values through instead
     * of throwing.
     */
    private static final boolean VALIDATE_INPUT = Boolean.parseBoolean(System.getProperty(DC_VALIDATE_PRESET));

    /**
     * Callback that processChildElements runs for each direct child element whose tag name is a
     * key in its handler map. A QuavetorException thrown here stops the walk over the remaining
     * siblings and reaches processChildElements' caller.
     */
    public interface IElementProcessor {
        public void process(Element elem) throws QuavetorException;
    }
    
    /**
     * Answers every external entity lookup with a stream of zero bytes, so the parser reads
     * nothing from the entity's public or system id. createDocBuilder installs one on each builder
     * it makes.
     */
    public static class EmptyEntityResolver implements EntityResolver {  
        @Override  
        public InputSource resolveEntity(String publicId, String systemId) {
        String empty = "";
    	ByteArrayInputStream bais = new ByteArrayInputStream(empty.getBytes());
    	return new InputSource(bais);
        }  
    }  

    /**
     * Tag that loadPreset requires on the document element and that savePreset writes as the root;
     * getPresetVersion also accepts "network" in its place.
     */
    public static final String ROOT_PRESET = "preset";

    /**
     * Fills gaps left in a loaded device preset; values that are already set are kept. The name is
     * taken from the friendly name, then the default name, and otherwise made from the position,
     * so index 0 gives "Device-1". After that, every tx channel, rx channel and tx flow without a
     * media type gets AUDIO; rx flows are not touched.
     */
    public static void normalize(DevicePreset devicePreset, int index) {
        if(!devicePreset.isSetName())
        {
            if(devicePreset.isSetFriendlyName()) {
                devicePreset.setName(devicePreset.getFriendlyName());
            } else if(devicePreset.isSetDefaultName()) {
                devicePreset.setName(devicePreset.getDefaultName());
            } else {
                devicePreset.setName("Device-" + (index + 1));
            }
        }
        if(devicePreset.isSetTxChannels()) {
        	// The counter handed to normalise starts at 1 for the first channel or flow.
        	int i = 0;
            for(TxChannelPreset txChannel : devicePreset.getTxChannels()) {
        		i++;
        		normalise(txChannel, i);
            }
        }
        if(devicePreset.isSetRxChannels()) {
        	int i = 0;
            for(RxChannelPreset rxChannel : devicePreset.getRxChannels()) {
                i++;
            	normalise(rxChannel, i);
            }
        }
        if(devicePreset.isSetTxFlows()) {
          int i = 0;
          for(TxFlowPreset txFlow : devicePreset.getTxFlows()) {
              i++;
              normalise(txFlow, i);
        	}
        }
    }
    /**
     * Gives a tx flow AUDIO when its media type is unset. This is the same value presetToMediaType
     * falls back to (3) for anything that is not VIDEO or ANCILLARY.
     */
    private static void normalise(TxFlowPreset txFlow, int i) {
      if(!txFlow.isSetMediaType()) {
        txFlow.setMediaType(MediaTypePreset.AUDIO);
      }
    }

    /**
     * Gives an rx channel AUDIO when its media type is unset; a set value is left as is.
     */
    private static void normalise(RxChannelPreset rxChannel, int i) {
        if(!rxChannel.isSetMediaType()) {
            rxChannel.setMediaType(MediaTypePreset.AUDIO);
        }
    }

    /**
     * Gives a tx channel AUDIO when its media type is unset; a set value is left as is.
     */
    public static void normalise(TxChannelPreset txChannel, int i) {
        if(!txChannel.isSetMediaType()) {
            txChannel.setMediaType(MediaTypePreset.AUDIO);
        }
    }

    /**
     * Passes each device's list position, so unnamed devices become "Device-1", "Device-2" and so
     * on in list order. getDevices() must not be null.
     */
    public static void normalize(NetworkPreset networkPreset) {
        for(int i = 0; i < networkPreset.getDevices().size(); i++) {
            normalize(networkPreset.getDevices().get(i), i);
        }
    }

    /**
     * Reads only the version attribute of the root element, which may be named either "network" or
     * "preset". Any failure, including the two thrown below, reaches the caller as an
     * QuavetorException whose message is the inner exception's toString.
     */
    public static Version getPresetVersion(File file) throws QuavetorException {

    	// Created outside the try, so a parser setup failure reaches the caller as the
    	// QuavetorException made by createDocBuilder, without the extra wrapping applied below.
    	DocumentBuilder builder = createDocBuilder();
        
        try {
            Document doc = builder.parse(file);

            Node networkNode = null;
            Node presetNode = null;

            /* Look for network or preset element */
            for( int i = 0; i < doc.getChildNodes().getLength(); i++ ) {
                Node childNode = doc.getChildNodes().item( i );
                if( (childNode.getNodeType() == Node.ELEMENT_NODE) && 
                    (childNode.getNodeName().equals( "network" )) ) {
                    networkNode = childNode;
                    break;
                }
                if( (childNode.getNodeType() == Node.ELEMENT_NODE) &&
                    (childNode.getNodeName().equals( ROOT_PRESET ))) {
                    presetNode = childNode;
                    break;
                }
            }
            if( (networkNode == null) && (presetNode == null) ) {
                throw new QuavetorException("Invalid preset: no 'network' or 'preset' node");
            }

            /* Get version from network node */
            Node versionNode = null;
            // At most one of the two nodes is set, because the loop breaks on whichever it meets
            // first.
            NamedNodeMap attributes = (networkNode != null)? networkNode.getAttributes():presetNode.getAttributes();
            
            if (attributes != null) {
                versionNode = attributes.getNamedItem( "version" );
            } 
            
            if (versionNode == null) { 
    			throw new QuavetorException("Invalid preset: no version attributes for network node");    				
            }
            
            String versionString = versionNode.getNodeValue();

            // The raw attribute text goes to Version unchanged; if Version rejects it, its
            // exception is turned into the QuavetorException thrown by the catch below.
            return new Version(versionString);
        } catch (Exception e) {
            throw new QuavetorException(e.toString(), e);
        }    	
    }

	private static DocumentBuilder createDocBuilder() throws QuavetorException {
		// Builds the parser used for every preset read. A DOCTYPE declaration, as in legacy files,
		// is allowed; external general entities, parameter entities and external DTD loading are off. If
		// the platform parser rejects one of these feature names, the ParserConfigurationException
		// comes back wrapped and no builder is made.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// No DTD validation. Together with load-external-dtd off, a DOCTYPE is accepted but its
		// external subset is not fetched.
		dbf.setValidating(false);
		DocumentBuilder builder = null;
		dbf.setXIncludeAware(false);
		// Entity references are left as reference nodes in the tree instead of being replaced by
		// their text.
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			builder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new QuavetorException(e.toString(), e);
		}
		
		// Set after the builder is made, so any entity lookup the feature settings still allow
		// gets empty input instead of the resource it names.
		builder.setEntityResolver(new EmptyEntityResolver());
		return builder;
	}

    /**
     * Parses the stream, requires a <preset> root, converts it with NetworkPreset.fromElement, and
     * then runs normalize. Every device in the result therefore has a name, and every channel and
     * tx flow has a media type. Any exception, including the root check below, is printed and then
     * wrapped, with the original as its cause.
     */
    public static NetworkPreset loadPreset(InputStream inputStream) throws QuavetorException {

    	DocumentBuilder builder = createDocBuilder();
        
        try {
			Document doc = builder.parse(inputStream);
			
			Element rootElement = doc.getDocumentElement();
			
			// A root with another tag is rejected here, even "network", which getPresetVersion
			// accepts.
			if( rootElement == null || !ROOT_PRESET.equals(rootElement.getTagName()) ) {
				throw new QuavetorException("Failed to parse: Root element should be a <" + ROOT_PRESET + "> element.");
			}
			
	        NetworkPreset networkPreset = NetworkPreset.fromElement(rootElement);

			normalize(networkPreset);
			
			return networkPreset;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new QuavetorException(e);
		}
        
    }

    /**
     * Builds a new DOM with a default factory; createDocBuilder's restrictions only matter when
     * parsing. The root comes from NetworkPreset.toElement and is written with standalone="yes"
     * and indented output. outputStream is flushed and closed only after a successful transform,
     * so the caller must not write to it afterwards.
     */
    public static void savePreset(NetworkPreset networkPreset,
            OutputStream outputStream) throws QuavetorException {
        try{

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            // Marks the document standalone so the serializer emits the declaration that the
            // STANDALONE output property below asks for.
            doc.setXmlStandalone(true);
            
            doc.appendChild(NetworkPreset.toElement(doc, ROOT_PRESET, networkPreset));
            
            StreamResult streamResult = new StreamResult(outputStream);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indent width is set through a processor-specific property key. A transformer that
            // does not recognise the key throws IllegalArgumentException, which the catch below
            // wraps.
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, streamResult);
            outputStream.flush();
            outputStream.close();

        } catch(Exception e) {
            e.printStackTrace();
            throw new QuavetorException(e);
        }
    }
    
	/**
	 * Builds the union of what every device can supply. elements is only ever added to, never
	 * cleared, so callers pass an empty BitSet to get a fresh answer.
	 */
	public static final void getPresetElements(IDevices devices, BitSet elements)
	{
		// get the set of settings for all devices
		for( int i = 0; i < devices.numDevices(); i++ )
		{
			IDevice device = devices.deviceAtIndex( i );
			getPresetElements(device, elements);
		}
	}
    
	/**
	 * Same union over an array; a null array leaves elements unchanged.
	 */
	public static final void getPresetElements(IDevice[] devices, BitSet elements)
	{
		// get the set of settings for all devices
	    if( devices != null )
        {
            for( int i = 0; i < devices.length; i++ )
            {
                IDevice device = devices[ i ];
                getPresetElements(device, elements);
            }
        }
	}
	
	/**
	 * Turns a device's reported capabilities into element bits. Bit 0 is always set. Bits 1 to 6
	 * and 8 to 13 need the conmon versions component: each is set when versions reports the
	 * capability and the matching component exists (bit 3 for static IP, bit 6 for encoding, bit
	 * 13 for codec). A router model sets bits 14 to 18, and bit 7 under a latency condition.
	 */
	public static final void getPresetElements(IDevice device, BitSet elements)
	{
        IConmonModel conmonModel = (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON);
        IRouterModel routerModel = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);

		// Every component lookup is guarded by the conmon model. A device without one gets only
		// bit 0, plus the router bits if it has a router model.
		IConmonModel.IVersions versions = (conmonModel != null)? (IConmonModel.IVersions)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS):null;
		IConmonModel.IInterfaces interfaces = (conmonModel != null)? (IConmonModel.IInterfaces)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES):null;
		IConmonModel.ISwitchVlan switchVlan = (conmonModel != null)? (IConmonModel.ISwitchVlan)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SWITCH_VLAN):null;
		IConmonModel.IUint32 samplerates = (conmonModel != null)? (IConmonModel.IUint32)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATES):null;
		IConmonModel.IUint32 encodings = (conmonModel != null)? (IConmonModel.IUint32)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_ENCODING):null;
		IConmonModel.ISampleRatePullup sampleRatePullups = (conmonModel != null)? (IConmonModel.ISampleRatePullup)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATE_PULLUPS):null;
		IConmonModel.IHaRemote haremote = (conmonModel != null)? (IConmonModel.IHaRemote)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_HAREMOTE):null;
        IConmonModel.ICodec codec = (conmonModel != null)? (IConmonModel.ICodec)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CODEC):null;
        IConmonModel.IInteropStatus interopstatus = (conmonModel != null)? ((IConmonModel.IInteropStatus)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTEROP)):null;
        IConmonModel.IClock clock = (conmonModel != null)?((IConmonModel.IClock)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING)):null;
				
		// all devices have the name element
		elements.set( 0 );
		
		if( versions != null ) {
			// Redundancy is left out when it is reported read-only, even if the interfaces
			// component exists.
			if( versions.hasSwitchRedundancy() && !versions.isReadOnlySwitchRedundancy() && interfaces != null ) {
				elements.set( 1 );
			}
	        if( versions.hasSwitchVlan() && switchVlan != null ) {
	            elements.set( 2 );
	        }
	        // Bit 11 depends only on getExtWordClockMode returning 2. Because the test sits inside
	        // the versions block, a device without a versions component never gets this bit.
	        if( DeviceUtils.getExtWordClockMode(device) == 2 ) {
	        	elements.set( 11 );
	        }
	        if( versions.canSetSampleRatePullups() && sampleRatePullups != null ) {
	        	elements.set( 5 );
	        }
	        if( versions.canSetSampleRate() && samplerates != null ) {
	            elements.set( 4 );
	        }
	        if( versions.canSetEncoding() && encodings != null ) {
	            elements.set( 6 );
	        }
	        if( versions.hasHaRemote() && haremote != null ) {
	        	elements.set( 12 );
	        }
	        if( versions.hasStaticIp() && interfaces != null ) {
	        	elements.set( 3 );
	        }
	        if( versions.isAES67Capable() && interopstatus != null ) {
	            elements.set( 8 );
            }
            if( versions.isCodecCapable() && codec != null ) {
                elements.set( 13 );
            }
            // Bit 9 needs a clock component that supports either shared or per-port unicast delay
            // requests. Bit 10, below, needs a clock plus any one of priority mode 3, v2
            // priorities or a settable follower-only flag.
            if( clock != null && (clock.hasUnicastDelayRequests() ||
                    clock.hasPerPortUnicastDelayRequests()) ) {
                elements.set( 9 );
            }
            if( clock != null && (DeviceUtils.getClockPriorityMode(device) == 3 ||
                    clock.hasV2Priorities() ||
                    DeviceUtils.canSetFollowerOnly(device)) ) {
                elements.set( 10 );
            }
		}
		
		// With a router model, all five channel and flow bits are set. Whether a given channel or
		// flow is actually exported is decided later by its own createPreset overload.
		if( routerModel != null ) {
			elements.set( 14 );
			elements.set( 15 );
			elements.set( 16 );
			elements.set( 17 );
			elements.set( 18 );
			
			Long maxRxLatency = routerModel.getMaxRxLatency();
			// A null or zero maximum rx latency, or a device type that cannot take a latency,
			// leaves bit 7 clear. createPreset(IDevice, ...) relies on this bit to know that
			// routerModel exists.
			if( maxRxLatency != null && maxRxLatency > 0 && DeviceUtils.deviceTypeSupportsSetLatency(routerModel.getDevice()) ) {
				elements.set( 7 );
			}
		}
		
	}

	/**
	 * Union of the elements present across every device stored in a preset; a null device list
	 * leaves elements unchanged.
	 */
	public static final void getPresetElements(NetworkPreset networkPreset, BitSet elements) {
		List<DevicePreset> devices = networkPreset.getDevices();
		if( devices != null )
        {
            for( int i = 0; i < devices.size(); i++ )
            {
                DevicePreset devicePreset = devices.get( i );
                getPresetElements(devicePreset, elements);
            }
        }
	}

	/**
	 * Reports which elements a stored device preset carries. With capture info, the bits chosen at
	 * capture time are ORed in, so they count even when the matching lists came out empty; without
	 * it, bits 14 to 18 are assumed. Each set field then adds its own bit. For example, capture
	 * info {0,4} plus set redundancy and sample rate gives {0,1,4}.
	 */
	public static void getPresetElements(DevicePreset devicePreset, BitSet elements) {
	    if (devicePreset.isSetCaptureInfo()) {
	        CaptureInfo captureInfo = devicePreset.getCaptureInfo();
	        elements.or(captureInfo.getCapturedElements());
	    } else {
            elements.set( 14 );
            elements.set( 15 );
            elements.set( 16 );
            elements.set( 17 );
            elements.set( 18 );
	    }
	    if(devicePreset.isSetFriendlyName()) {
	        elements.set( 0 );
	    }
        if(devicePreset.isSetRedundancy())
        {
            elements.set( 1 );
        }
        if(devicePreset.isSetSwitchVlan())
        {
            elements.set( 2 );
        }
        if(devicePreset.isSetExternalWordClock())
        {
            elements.set( 11 );                
        }
        if(devicePreset.isSetClockPullup())
        {
            elements.set( 5 );
        }
        if(devicePreset.isSetSamplerate())
        {
            elements.set( 4 );
        }
        if(devicePreset.isSetEncoding())
        {
            elements.set( 6 );
        }
        if(devicePreset.isSetUnicastLatency())
        {
            elements.set( 7 );
        }
        if(devicePreset.isSetHaremoteBridgeMode()) 
        {
            elements.set( 12 );
        }
        if(devicePreset.isSetRtpPreset())
        {
            elements.set( 8 );
        }
        if(devicePreset.isSetClockPreset()) {
            elements.set( 9 );
        }
        if(devicePreset.isSetClockPriorityPreset()) {
            elements.set( 10 );
        }
        if(devicePreset.isSetCodecParams()) {
            elements.set( 13 );
        }
	    // Interfaces add bit 3 only when at least one of them has an IPv4 address. The tx channel,
	    // flow and rx checks below can only add bits 14 to 18, which are already set whenever
	    // there is no capture info.
	    if(devicePreset.isSetInterfaces()) {
	    	List<InterfacePreset> interfaces = devicePreset.getInterfaces();
	    	for( int i = 0; i < interfaces.size(); i++ )
	    	{
	    		InterfacePreset interfacePreset = interfaces.get( i );
	    		getPresetElements(interfacePreset, elements);
	    	}
	    }
        if(devicePreset.isSetTxChannels()) {
        	List<TxChannelPreset> txchannels = devicePreset.getTxChannels();
        	for( int i = 0; i < txchannels.size(); i++ )
        	{
        		TxChannelPreset txChannelPreset = txchannels.get( i );
        		getPresetElements(txChannelPreset, elements);
        	}
        }
        if(devicePreset.isSetTxFlows()) {
            List<TxFlowPreset> txflows = devicePreset.getTxFlows();
            for( int i = 0; i < txflows.size(); i++ )
            {
                TxFlowPreset txFlowsPreset = txflows.get( i );
                getPresetElements(txFlowsPreset, elements);
           }
         
        }
        if(devicePreset.isSetRxChannels()) {
        	List<RxChannelPreset> rxchannels = devicePreset.getRxChannels();
        	for( int i = 0; i < rxchannels.size(); i++ )
        	{
        		RxChannelPreset rxchannelsPreset = rxchannels.get( i );
        		getPresetElements(rxchannelsPreset, elements);
        	}
        }
        if(devicePreset.isSetRxFlows()) {
          List<RxFlowPreset> rxflows = devicePreset.getRxFlows();
          for( int i = 0; i < rxflows.size(); i++ )
          {
              RxFlowPreset rxFlowsPreset = rxflows.get( i );
              getPresetElements(rxFlowsPreset, elements);
          }
       
      }
	}

	/**
	 * Bit 3 marks an interface that carries an IPv4 address preset, whether static or dynamic.
	 */
	public static void getPresetElements(InterfacePreset interfacePreset, BitSet elements) {
		if( interfacePreset.isSetIpv4Address() )
		{
			elements.set( 3 );
		}
	}

	/**
	 * Bit 14 comes from a tx channel that has labels; createPreset(ITxChannel, ...) adds a label
	 * only when the stripped name is not empty.
	 */
	public static void getPresetElements(TxChannelPreset txChannelPreset, BitSet elements) {
		if( txChannelPreset.isSetLabels() )
		{
			elements.set(14);
		}
	}

  /**
   * Bit 15 comes from a tx flow that has slots.
   */
  public static void getPresetElements(TxFlowPreset txFlowsPreset, BitSet elements) {
    if( txFlowsPreset.isSetSlots() )
    {
      elements.set(15);
    }
  }

	/**
	 * A subscribed channel or a subscribed device, either one on its own, is enough to set bit 17.
	 */
	public static void getPresetElements(RxChannelPreset rxChannelPreset, BitSet elements) {
		if( rxChannelPreset.isSetName() )
		{
			elements.set(16);
		}
		if( rxChannelPreset.isSetSubscribedChannel() || rxChannelPreset.isSetSubscribedDevice() )
		{
			elements.set(17);
		}
	}
 
	/**
	 * Bit 18 comes from an rx flow that has slots.
	 */
	private static void getPresetElements(RxFlowPreset rxFlowsPreset, BitSet elements) {
    if( rxFlowsPreset.isSetSlots() )
    {
      elements.set(18);
    }
  }

	/**
	 * A null device collection gives null, not an empty preset.
	 */
	public static NetworkPreset createPreset(IDevices devices, String name, String description, BitSet presetElements) {
		if(devices!=null) {
			return createPreset(devices.getDeviceArray(), name, description, presetElements);
		}
		else {
			return null;
		}
	}

	public static String stripNonXML(String oldstr){
		if (oldstr == null) {
			return null;
		}
		String newstr = "";
		for(int i=0; i<oldstr.length(); ++i){
			char c = oldstr.charAt(i);
			if(c >= 0x20 || c == 0x09 || c == 0x0D || c == 0x0A){
				newstr += c;
			} 
		}
		return newstr;    
	}
	
	/**
	 * Stamps the current preset version and sets name and description only when they are non-null.
	 * Both devices and presetElements must be non-null. Each device gets its own mask: what the
	 * device can supply ANDed with what was requested. For example, request {0,4,7} on a device
	 * supporting {0,4,14..18} gives {0,4}, so a requested but unsupported bit is simply absent for
	 * that device.
	 */
	public static NetworkPreset createPreset(IDevice[] devices, String name, String description, BitSet presetElements) {
		
		NetworkPreset networkPreset = new NetworkPreset();
		networkPreset.setVersion(IPresetConstants.PRESET_VERSION_CURR);
		if(name!=null) {
			networkPreset.setName(name);
		}
		if(description!=null) {
			networkPreset.setDescription(description);
		}

		for( int d = 0; d < devices.length; d++ ) {
			
			IDevice device = devices[d];
			
			// A fresh BitSet per device, because getPresetElements only adds bits and would
			// otherwise carry one device's capabilities into the next.
			BitSet exportedElements = new BitSet();
			PresetUtils.getPresetElements( device, exportedElements );
			
			// mask by only what we want
			exportedElements.and(presetElements);
			
			// The masked set is also stored as this device's CaptureInfo. When the preset is
			// loaded later, getPresetElements(DevicePreset) reports exactly these bits.
			DevicePreset devicePreset = PresetUtils.createPreset(device, exportedElements);
			
			networkPreset.getDevices().add(devicePreset);

		}

		return networkPreset;
	}

	/**
	 * Identity fields (name, default name, instance id, manufacturer, model and device type) are
	 * always filled. Every other field is filled only when its bit is set. Sub-presets come from
	 * the overloads, which return null when their bit is off or the item cannot be exported, and
	 * null results are skipped. Finally the bits are stored as CaptureInfo unless the set is
	 * empty.
	 */
	public static DevicePreset createPreset(IDevice device, BitSet presetElements) {
		DevicePreset devicePreset = new DevicePreset();
		
        IConmonModel conmonModel = (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON);
        IRouterModel routerModel = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);
		
		IConmonModel.IVersions versions = (conmonModel != null)? (IConmonModel.IVersions)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS):null;

		// internal details
		IConmonModel.IManufacturerVersions manfVersions = (conmonModel != null)? (IConmonModel.IManufacturerVersions)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS):null;
		// Interfaces and clock are fetched only when versions exists, which also implies
		// conmonModel is non-null. A device without a versions component therefore never exports
		// interface or clock values, even when those bits are set.
		IConmonModel.IInterfaces interfaces = (versions != null)? (IConmonModel.IInterfaces)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES):null;
		IConmonModel.IClock clock = (versions != null)? (IConmonModel.IClock)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING):null;

		// The name is always set here, so normalize never needs to invent one for an exported
		// device.
		devicePreset.setName(device.getName());
		
		if(routerModel!=null) {
		    devicePreset.setDefaultName(routerModel.getDefaultName());
		}
		
		if(device.getInstanceId() != null) {
		    
            InstanceIdPreset instanceIdPreset = new InstanceIdPreset();

		    instanceIdPreset.setDeviceId(device.getInstanceId().getDeviceId());
		    instanceIdPreset.setProcessId(device.getInstanceId().getProcessId());
		    
		    devicePreset.setInstanceId(instanceIdPreset);
		}

		if(manfVersions != null) {
    		if(manfVersions.getManufacturerId() != null) {
    			devicePreset.setManufacturerId(manfVersions.getManufacturerId());
    		}
    		if(manfVersions.getManufacturerName() != null) {
    			// Text fields pass through stripNonXML because they become XML text; ids and
    			// Version objects are copied unchanged.
    			devicePreset.setManufacturerName(stripNonXML(manfVersions.getManufacturerName()));
    		}
    		if(manfVersions.getModelId() != null) {
    			devicePreset.setModelId(manfVersions.getModelId());
    		}
    		if(manfVersions.getModelName() != null) {
    			devicePreset.setModelName(stripNonXML(manfVersions.getModelName()));
    		}
    		if(manfVersions.getModelVersion() != null) {
    			devicePreset.setModelVersion(manfVersions.getModelVersion());
    		}
    		if(manfVersions.getModelVersionFriendlyString() != null) {
    			devicePreset.setModelVersionString(stripNonXML(manfVersions.getModelVersionFriendlyString()));
    		}
    		
    	}
		if(versions != null) {
			if(versions.getModelId() != null) {
				devicePreset.setDeviceType(versions.getModelId());
    		}
			if(versions.getModelName() != null) {
				devicePreset.setDeviceTypeString(stripNonXML(versions.getModelName()));
    		}
		}
	
		if(presetElements.get(0)) {
			devicePreset.setFriendlyName(device.getName());
		}
		if(presetElements.get(1) && interfaces != null) {
			DevicePreset.Redundancy redundancyPreset = new DevicePreset.Redundancy();
			redundancyPreset.setValue(interfaces.isSwitchRedundancy());
			devicePreset.setRedundancy(redundancyPreset);
		}
		
	    if(presetElements.get(2)) {
            // Bits 2, 4, 6, 12 and 13 use conmonModel without a null check. This relies on the
            // mask having been ANDed with getPresetElements(IDevice), which sets these bits only
            // when a conmon model exists.
            IConmonModel.ISwitchVlan switchVlan = (IConmonModel.ISwitchVlan)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SWITCH_VLAN);
            if(switchVlan != null) {
                DevicePreset.SwitchVlan switchVlanPreset = new DevicePreset.SwitchVlan();
                switchVlanPreset.setValue(switchVlan.getCurrentId());
                devicePreset.setSwitchVlan(switchVlanPreset);
            }
        }
        
        if(presetElements.get(11)) {
            DevicePreset.ExternalWordClock extWordClockPreset = new DevicePreset.ExternalWordClock();
            // Any non-zero clock source is stored as true.
            extWordClockPreset.setValue(clock.getSource() != 0);
            devicePreset.setExternalWordClock(extWordClockPreset);
        }
        
        if(presetElements.get(5)) {
        	IConmonModel.ISampleRatePullup pullup = (versions != null) ? (IConmonModel.ISampleRatePullup)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATE_PULLUPS) : null;        	
        	if(pullup != null) {
        	    DevicePreset.ClockPullup clockPullupPreset = new DevicePreset.ClockPullup();
        		// The pullup value is narrowed to int; the encoding below is narrowed the same
        		// way.
        		clockPullupPreset.setValue((int)pullup.getCurrent());
        		devicePreset.setClockPullup(clockPullupPreset);
        	}
        }
        
        if(presetElements.get(4)) {
            IConmonModel.IUint32 samplerates = (IConmonModel.IUint32)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATES);
            if(samplerates != null) {
                devicePreset.setSamplerate(samplerates.getCurrent());
            }
        }
        
        if(presetElements.get(6)) {
        	IConmonModel.IUint32 encodings = (IConmonModel.IUint32)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_ENCODING);
        	if(encodings != null) {
        		devicePreset.setEncoding((int)encodings.getCurrent());
        	}
        }
        
		if(presetElements.get(12)) {
	        IConmonModel.IHaRemote haRemote = (IConmonModel.IHaRemote)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_HAREMOTE);
	        if(haRemote != null) {
                DevicePreset.HaremoteBridgeMode haremoteBridgeModePreset = new DevicePreset.HaremoteBridgeMode();
                haremoteBridgeModePreset.setValue(haRemote.getBridgeMode());
                devicePreset.setHaremoteBridgeMode(haremoteBridgeModePreset);
            }
		}
		
		if( presetElements.get( 7 ) ) {
		    // Starts from the default rx latency. For a transmit-only device, the minimum tx
		    // latency replaces it. A null or 0 result leaves the unicast latency unset.
		    Long latency = routerModel.getDefaultRxLatency();
		    if(DeviceUtils.isTransmitOnly(device)) {
		        latency = routerModel.getMinTxLatency();
		    }
		    
			if(latency!=null && latency != 0) {
				devicePreset.setUnicastLatency(latency);
			}
		}
		
		if( presetElements.get( 13 ) ) {
		    IConmonModel.ICodec codec = (IConmonModel.ICodec)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CODEC);
            if (codec != null) {
                List<CodecStatusParams> params = codec.getParams();
                // One CodecPreset per status parameter. createPreset(CodecStatusParams, ...) never
                // returns null, so the check below always passes for these.
                for (CodecStatusParams param : params) {
                    CodecPreset codecPreset = createPreset(param, presetElements);
                    if (codecPreset != null) {
                        devicePreset.getCodecParams().add(codecPreset);
                    }
                }
            }
		}
		
		if(interfaces != null)
		{
			// The loop index becomes the interface's network number. When bit 3 is off, every call
			// returns null and the interface list stays empty.
			for(int i=0; i<interfaces.numInterfaces(); ++i) {
				IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(i);
				InterfacePreset interfacePreset = PresetUtils.createPreset(i, versions, _interface, presetElements);
				if( interfacePreset != null )
				{
					devicePreset.getInterfaces().add(interfacePreset);
				}
			}
		}

		if(routerModel != null) {
			// Each media model appends its tx channels, tx flows, rx channels and rx flows, in
			// that order, to single device-wide lists. Flows are looked up by ids 1 to maxTxFlows
			// (or maxRxFlows), so index i asks for id i+1. An id with no flow gives null, which
			// the flow overloads turn into a skipped entry.
			for(IRouterMediaModel mediaModel : routerModel.getMediaModels()) {
				IChannelList<ITxChannel> txChannels = mediaModel.getTxChannels();
				for(int i=0; i<txChannels.size(); ++i) {
					ITxChannel txChannel = txChannels.get(i);
					TxChannelPreset txChannelPreset = PresetUtils.createPreset(txChannel, presetElements);
					if(txChannelPreset != null) {
						devicePreset.getTxChannels().add(txChannelPreset);
					}
				}
				for(int i=0; i<mediaModel.maxTxFlows(); ++i) {
          ITxFlow txFlow = mediaModel.txFlowWithId(i + 1);
          TxFlowPreset txFlowPreset = PresetUtils.createPreset(txFlow, presetElements);
          if(txFlowPreset != null) {
            devicePreset.getTxFlows().add(txFlowPreset);
          }
        }
				
				IChannelList<IRxChannel> rxChannels = mediaModel.getRxChannels();
				for(int i=0; i<rxChannels.size(); ++i) {
					IRxChannel rxChannel = rxChannels.get(i);
					RxChannelPreset rxChannelPreset = PresetUtils.createPreset(rxChannel, presetElements);
					if(rxChannelPreset != null) {
						devicePreset.getRxChannels().add(rxChannelPreset);
					}
				}
        for(int i=0; i<mediaModel.maxRxFlows(); ++i) {
          IRxFlow rxFlow = mediaModel.rxFlowWithId(i + 1);
          RxFlowPreset rxFlowPreset = PresetUtils.createPreset(rxFlow, presetElements);
          if(rxFlowPreset != null) {
            devicePreset.getRxFlows().add(rxFlowPreset);
          }
        }
			}
		}
		
		if(presetElements.get(8)) {
			RtpPreset rtpPreset = new RtpPreset();
			
            // ST2110 is tested first, so a device reporting both modes is recorded as "ST2110-30".
            if(DeviceUtils.isSt2110ModeEnabled(device)) {
                rtpPreset.setInteropMode("ST2110-30");
            } else if(DeviceUtils.isAes67ModeEnabled(device)) {
				rtpPreset.setInteropMode("AES67");
			} else {
				rtpPreset.setInteropMode("none");
			}
			
			if(routerModel != null) {
				rtpPreset.setAes67MulticastAddressPrefix(routerModel.getAES67McastPrefixV4());
				// Legacy interop devices record only the multicast prefix. Other devices also get
				// encoding, latency, unicast port and payload id, and a null value stays null.
				if(!DeviceUtils.isLegacyInterop(device)) {
					Long rtpFlowFormat = routerModel.getRtpFlowFormat();
					// The Long is first unboxed to long and then narrowed to int; Java does not
					// allow a direct cast from Long to int.
					rtpPreset.setEncoding(rtpFlowFormat != null ? (int)(long)rtpFlowFormat : null);
					rtpPreset.setLatency(routerModel.getInteropLatency());
					Long unicastPort = routerModel.getUnicastPort();
					rtpPreset.setUnicastPort(unicastPort != null ? (int)(long)unicastPort : null);
					Long rtpPayloadType = routerModel.getRtpPayloadType();
					rtpPreset.setPayloadId(rtpPayloadType != null ? (int)(long)rtpPayloadType : null);
				}
			}
			
			devicePreset.setRtpPreset(rtpPreset);
		}

		if(presetElements.get(9)) {
		    // A ClockPreset is stored whenever bit 9 is set, even with no clock component, in
		    // which case it has no fields filled. Each optional field below is written only when
		    // the device can set it and its value is non-null.
		    ClockPreset clockPreset = new ClockPreset();
		    if(clock != null) {
		        
		        String subdomainName = DeviceUtils.getClockSubdomain(device);
		        if(subdomainName != null) {
		            clockPreset.setSubdomainName(subdomainName);
		        }
		        clockPreset.setV1Enabled(DeviceUtils.isPtpV1MulticastEnabled(device));
		        clockPreset.setV2Enabled(DeviceUtils.isPtpV2MulticastEnabled(device));
		        
		        if(DeviceUtils.canSetDantenessOfPriority(device)) {
		            clockPreset.setDantenessDisabled(!DeviceUtils.isClockPriorityDantenessEnabled(device));
		        }
		        if(DeviceUtils.canSetPriorityMappings(device)) {
                    Integer priorityMapping = DeviceUtils.getPtpPriorityMapping(device);
                    if (priorityMapping != null) {
                        clockPreset.setPriorityMapping(priorityMapping);
                    }
		        }
		        if(DeviceUtils.canSetV2Dscp(device)) {
		            Integer v2Dscp = DeviceUtils.getPtpV2Dscp(device);
                    if(v2Dscp != null) {
                        clockPreset.setV2Dscp(v2Dscp);
                    }
		        }
                if(DeviceUtils.canSetV2DomainNumber(device)) {
                    Integer v2DomainNumber = DeviceUtils.getPtpV2ClockDomain(device);
                    if(v2DomainNumber != null) {
                        clockPreset.setV2DomainNumber(v2DomainNumber);
                    }
                }
                if(DeviceUtils.canSetV2Intervals(device)) {  
                    Integer v2SyncInterval = DeviceUtils.getPtpV2SyncInterval(device);
                    if(v2SyncInterval != null) {
                        clockPreset.setV2SyncInterval(v2SyncInterval);
                    }
                    Integer v2AnnounceInterval = DeviceUtils.getPtpV2AnnounceInterval(device);
                    if(v2AnnounceInterval != null) {
                        clockPreset.setV2AnnounceInterval(v2AnnounceInterval);
                    }
                }
                if(DeviceUtils.canSetPortTtl(device)) {
                    Integer multicastTtl = DeviceUtils.getPtpV2MulticastTtl(device);
                    if(multicastTtl != null) {
                        clockPreset.setMulticastTTL(multicastTtl);
                    }
                }
                
		        // The per-port case looks only at ports with path type 1. A PTP v1 port with
		        // udelayReq 2 turns the v1 flag on, and a v2 port does the same for the v2 flag.
		        // Both flags are always written, and a flag stays false when no port matches.
		        // Devices without per-port support record the single shared flag instead.
		        if(clock.hasPerPortUnicastDelayRequests()) {
		            boolean v1DelayRequestsEnabled = false;
		            boolean v2DelayRequestsEnabled = false;
		            for(IConmonModel.IClock.IPortExt2 port : clock.getPortsExt2()) {
		                if(port.getPathType() == 1) {
		                    if(port.getPtpVersion() == 1) {
		                        if(port.getUdelayReq() == 2) {
		                            v1DelayRequestsEnabled = true;
		                        }
                            } else if(port.getPtpVersion() == 2) {
                                if(port.getUdelayReq() == 2)
                                    v2DelayRequestsEnabled = true;
		                    }
		                }
		            }
	                clockPreset.setV1UnicastDelayRequests(v1DelayRequestsEnabled);
	                clockPreset.setV2UnicastDelayRequests(v2DelayRequestsEnabled);
		        } else if(clock.hasUnicastDelayRequests()) {
	                boolean delayRequestsEnabled = clock.isUnicastDelayRequests();
		            clockPreset.setUnicastDelayRequests(delayRequestsEnabled);
		        }
		    }
		    devicePreset.setClockPreset(clockPreset);
		}

        if(presetElements.get(10)) {
            // An empty ClockPriorityPreset is still stored when there is no clock component.
            // Preferred needs PTP v1 support and priority mode 3. The v2 priorities need manual
            // clock mode and settable priorities.
            ClockPriorityPreset clockPriorityPreset = new ClockPriorityPreset();
            if(clock != null) {
                if(versions != null) {
                    if(versions.hasPtpV1() && // only report preferred for devices that support using V1
                            DeviceUtils.getClockPriorityMode(device) == 3) {
                        clockPriorityPreset.setPreferred(clock.isPreferred());
                    }
                }
                if(DeviceUtils.isManualClockMode(device) && DeviceUtils.canSetV2Priorities(device)) {
                    Integer v2Priority1 = DeviceUtils.getPtpV2Priority1(device);
                    if(v2Priority1 != null) {
                        clockPriorityPreset.setV2Priority1(v2Priority1);
                    }
                    
                    Integer v2Priority2 = DeviceUtils.getPtpV2Priority2(device);
                    if(v2Priority2 != null) {
                        clockPriorityPreset.setV2Priority2(v2Priority2);
                    }
                }
                
                if(DeviceUtils.canSetFollowerOnly(device)) {
                    clockPriorityPreset.setFollowerOnly(DeviceUtils.isPtpFollowerOnlyEnabled(device));
                }

            }
            devicePreset.setClockPriorityPreset(clockPriorityPreset);
        }

        // Null only for an empty mask. A device exported with no bits therefore has no capture
        // info, and getPresetElements(DevicePreset) will assume bits 14 to 18 for it.
        CaptureInfo captureInfo = createCaptureInfo(presetElements);
        if (captureInfo != null)
        {
            devicePreset.setCaptureInfo(captureInfo);
        }

		return devicePreset;
	}

	/**
	 * Returns null when bit 3 is off or the interface is missing. Otherwise it returns a preset
	 * carrying the network index. The IPv4 part is added only when versions reports static IP and
	 * addresses exist: static mode records address, netmask, DNS server and gateway, while dynamic
	 * mode records only the mode. versions must be non-null, which holds because interfaces are
	 * fetched only when it is.
	 */
	public static InterfacePreset createPreset(int network, IConmonModel.IVersions versions, IConmonModel.IInterfaces.IInterface _interface, BitSet presetElements) {
		
		if( !presetElements.get(3) ) {
			return null;
		}

        if( _interface == null ) {
			return null;
		}

        InterfacePreset interfacePreset = new InterfacePreset();
		interfacePreset.setNetwork(network);

		if(versions.hasStaticIp())
		{
			INetworkInterfaceAddresses addresses = _interface.getAddresses();
			if(addresses != null)
			{
				InterfaceIpv4AddressPreset interfaceIpv4AddressPreset = new InterfaceIpv4AddressPreset();
				if(addresses.isStatic())
				{
					interfaceIpv4AddressPreset.setMode(AddressModePreset.STATIC);
		    		interfaceIpv4AddressPreset.setAddress(addresses.getIpAddress());
		    		interfaceIpv4AddressPreset.setNetmask(addresses.getNetmask());
		    		interfaceIpv4AddressPreset.setDnsserver(addresses.getDnsServer());
		    		interfaceIpv4AddressPreset.setGateway(addresses.getGateway());
				}
				else
				{
					interfaceIpv4AddressPreset.setMode(AddressModePreset.DYNAMIC);
				}
				interfacePreset.setIpv4Address(interfaceIpv4AddressPreset);
			}
		}

		return interfacePreset;
	}

	/**
	 * Returns null when bit 14 is off or the channel id is 0. The id and media type are always
	 * copied.
	 */
	public static TxChannelPreset createPreset(ITxChannel txChannel, BitSet presetElements) {
		
		if( !presetElements.get(14) ) {
			return null;
		}

		TxChannelPreset txChannelPreset = new TxChannelPreset();
		
		if( txChannel.getId()==0 ) {
			return null;
		}
		
		txChannelPreset.setDanteId(txChannel.getId());
        txChannelPreset.setMediaType(mediaTypeToPreset(txChannel.getMediaType()));
		
		String label = txChannel.getName();
		if(label != null && label.length() > 0) {
		    label = stripNonXML(label);
		}
		if(label != null && label.length() > 0) {
			txChannelPreset.getLabels().add(label);
		}
		
		return txChannelPreset;
	}
	
	/**
	 * Maps media type 3 to AUDIO, 4 to VIDEO and 5 to ANCILLARY; any other value gives null.
	 */
	public static MediaTypePreset mediaTypeToPreset(int mediaType) {
	    MediaTypePreset result = null;
	    switch(mediaType) {
	    case 3:
	        result = MediaTypePreset.AUDIO;
	        break;
	    case 4:
            result = MediaTypePreset.VIDEO;
            break;
	    case 5:
            result = MediaTypePreset.ANCILLARY;
            break;
	    }
	    return result;
	}

	/**
	 * Inverse of mediaTypeToPreset. AUDIO, null and anything unrecognised give 3, so 3, 4 and 5
	 * survive a round trip exactly.
	 */
	public static int presetToMediaType(MediaTypePreset mediaType) {
        if(mediaType == MediaTypePreset.VIDEO) {
            return 4;
        }
        if(mediaType == MediaTypePreset.ANCILLARY) {
            return 5;
        }
        return 3;
	}
	
  public static TxFlowPreset createPreset(ITxFlow txFlow, BitSet presetElements) {
    
    if( !presetElements.get(15) ) {
      return null;
    }
    // Only manual multicast flows with at least one slot are exported; anything else, including a
    // missing flow, gives null.
    if( txFlow == null || !txFlow.isManual() || !txFlow.isMulticast() || txFlow.numSlots() == 0) {
      return null;
    }
    int transportType = txFlow.getTransport().getTransportType();
    // Only transport types 0, 1 and 2 pass. Transport type, fpp, session id and destinations are
    // recorded only for type 2 and are left unset for 0 and 1.
    if( transportType != 0 &&
        transportType != 1 &&
        transportType != 2) {
      return null;
    }
  
    TxFlowPreset txFlowPreset = new TxFlowPreset();
    txFlowPreset.setDanteId(txFlow.getId());
    txFlowPreset.setMediaType(mediaTypeToPreset(txFlow.getMediaType()));
    
    // One preset slot per flow slot, in slot order, each holding that slot's channel id.
    for(int i=0; i<txFlow.numSlots(); ++i) {
      TxFlowPreset.Slot slotPreset = new TxFlowPreset.Slot();
      slotPreset.setChannelId(txFlow.channelIdAtIndex(i));
      txFlowPreset.getSlots().add(slotPreset);
    }
    
    if( transportType == 2  ) {
      txFlowPreset.setTransportType(transportType);
      txFlowPreset.setFpp(txFlow.getFpp());
      txFlowPreset.setSessionId(txFlow.getSessionId());
      for(int i=0; i<txFlow.numNetworks(); ++i) {
        IpSocketAddress addr = txFlow.addressOnNetwork(i);
        // Networks without an address are skipped, so the destination list can be shorter than
        // numNetworks.
        if(addr != null) {
          TxFlowPreset.DestinationAddress destAddr = new TxFlowPreset.DestinationAddress();
          destAddr.setAddress(addr.getHost().toString());
          destAddr.setPort(addr.getPort());
          txFlowPreset.getDestinationAddresses().add(destAddr);
        }
      }
    }
    
    return txFlowPreset;
  }

	public static RxChannelPreset createPreset(IRxChannel rxChannel, BitSet presetElements) {
		
		// Returns null unless bit 16 or bit 17 is set, and also when the channel id is 0. With
		// only bit 17 set and no usable subscription, the result still carries the id and media
		// type.
		if( !presetElements.get(16) && 
		    !presetElements.get(17)) {
			return null;
		}

		RxChannelPreset rxChannelPreset = new RxChannelPreset();
		
		if( rxChannel.getId()==0 ) {
			return null;
		}
		
		rxChannelPreset.setDanteId(rxChannel.getId());
        rxChannelPreset.setMediaType(mediaTypeToPreset(rxChannel.getMediaType()));
		
		if(presetElements.get(16)) {
		    rxChannelPreset.setName(rxChannel.getName());
		}
		if(presetElements.get(17)) {
		    ISubscription sub = rxChannel.getSubscription();
		    // Only DanteSubscription instances are recorded. Both the stripped device and the
		    // stripped channel must be non-empty, so a half-filled subscription is dropped
		    // entirely.
		    if(sub instanceof DanteSubscription) {
		        String channel = stripNonXML(rxChannel.getSubscribedChannel());
		        String device = stripNonXML(rxChannel.getSubscribedDevice());
		        
		        if(device != null && device.length() > 0 && channel != null && channel.length() > 0) {
	                rxChannelPreset.setSubscribedChannel(channel);
	                rxChannelPreset.setSubscribedDevice(device);
		        }
		    }
		}
		
		return rxChannelPreset;
	}
	
  public static RxFlowPreset createPreset(IRxFlow rxFlow, BitSet presetElements) {
  
    if( !presetElements.get(18) ) {
      return null;
    }
    // Only flows with media type 3, transport type 2, mode 1 and at least one slot are exported;
    // anything else, including a missing flow, gives null.
    if( rxFlow == null || rxFlow.getMediaType() != 3 ||
        rxFlow.getTransport().getTransportType() != 2 ||
        rxFlow.getMode() != 1 ||
        rxFlow.numSlots() == 0) {
      return null;
    }
    
    RxFlowPreset rxFlowPreset = new RxFlowPreset();
    
    rxFlowPreset.setDanteId(rxFlow.getId());
    rxFlowPreset.setMediaType(mediaTypeToPreset(rxFlow.getMediaType()));
    rxFlowPreset.setTransportType(rxFlow.getTransport().getTransportType());
    IFormat format = rxFlow.getFormat();
    // Encoding is recorded only for an AudioFormat; other formats leave it unset.
    if(format instanceof AudioFormat) {
      AudioFormat audioFormat = (AudioFormat)format;
      rxFlowPreset.setEncoding(audioFormat.getEncoding());
    }
    // The RTP media clock offset is narrowed to int.
    rxFlowPreset.setClockOffset((int)rxFlow.getRtpMediaClockOffset());
    

    IRtpFlowIdentity rtpIdentity = rxFlow.getRtpSdpIdentity();
    if(rtpIdentity != null) {
      rxFlowPreset.setRtpSdpSessionId(rtpIdentity.getSessionId());
      IpAddress srcIpAddress = rtpIdentity.getSrcIpAddress();
      if(srcIpAddress!=null) {
        rxFlowPreset.setRtpSdpSourceAddress(srcIpAddress.toString());
      }
    }
    
    List<RxFlowPreset.Slot> presetSlots = rxFlowPreset.getSlots();
    int numSlots = rxFlow.numSlots();
    for(int s=0; s<numSlots; ++s) {
      ISlot slot = rxFlow.slotAtIndex(s);
      // Null slots are skipped, not kept as placeholders, so later slots move up. A flow with
      // slots [A, null, B] gives two preset slots, A and B.
      if(slot != null) {
        RxFlowPreset.Slot presetSlot = new RxFlowPreset.Slot();
        List<RxFlowPreset.RxChannel> rxChannels = presetSlot.getRxChannels();
        int numChannels = slot.numChannels();
        for(int c=0; c<numChannels; ++c) {
          int channelId = slot.channelIdAtIndex(c);
          RxFlowPreset.RxChannel rxChannel = new RxFlowPreset.RxChannel();
          rxChannel.setChannelId(channelId);
          rxChannels.add(rxChannel);
        }
        presetSlots.add(presetSlot);
      }
    }
    
    List<RxFlowPreset.Address> presetAddresses = rxFlowPreset.getAddresses();
    int numNetworks = rxFlow.numNetworks();
    for(int n=0; n<numNetworks; ++n) {
      IpSocketAddress address = rxFlow.addressOnNetwork(n);
      // Networks without an address are skipped; the host is stored as its string form.
      if(address != null) {
        RxFlowPreset.Address presetAddress = new RxFlowPreset.Address();
        presetAddress.setHost(address.getHost().toString());
        presetAddress.setPort(address.getPort());
        presetAddresses.add(presetAddress);
      }
    }
    
    return rxFlowPreset;
  }

  /**
   * Builds one value per byte of the parameter's array, numbering channels from 1: a three-byte
   * array gives channels 1, 2 and 3. An empty array gives a preset with mode and type but no
   * values. The presetElements argument is not read.
   */
  public static CodecPreset createPreset(CodecStatusParams param, BitSet presetElements) {
        CodecPreset codecPreset = new CodecPreset();
        codecPreset.setCodecMode(param.getMode());
        codecPreset.setCodecType(param.getParamType());
        
        byte[] valArr = param.getValueArray();
        for (int i = 0; i < valArr.length; i++) {
                byte val = valArr[i];
                CodecValuePreset codecVal = new CodecValuePreset();
                codecVal.setCodecValue(val);
                codecVal.setChannelId(i + 1);
                codecPreset.getCodecValues().add(codecVal);
        }
        
        return codecPreset;
  }

  public static String getAttribute( Element elem, String attrName, boolean required ) throws QuavetorException {
        // DOM getAttribute returns "" for a missing attribute, so hasAttribute is checked first.
        // That way a missing attribute becomes null and an attribute written as empty stays "".
        // Only a missing required attribute throws.
        String attrVal = elem.hasAttribute( attrName ) ? elem.getAttribute( attrName ) : null;
        if( (attrVal == null) && required ) {
            throw new QuavetorException("Failed to parse: Missing required attribute '" + attrName + "'");
        }
        return attrVal;
    }

    public static String getElementText( Element childElement ) throws QuavetorException {
        // Text is returned only when the element has exactly one child and that child is a plain
        // text node. An empty element, mixed content, a comment, a nested element or a CDATA
        // section (a different node type) all give null.
        String text = null;
        if( (childElement!=null) && childElement.hasChildNodes() &&
            (childElement.getFirstChild() == childElement.getLastChild()) && 
            (childElement.getFirstChild().getNodeType() == Node.TEXT_NODE) ) {
            text = childElement.getTextContent();
        }
        return text;
    }

    /**
     * Walks only direct children, in document order. Text and comment nodes, and tags with no
     * handler, are skipped without error.
     */
    public static void processChildElements( Element elem, HashMap<String, IElementProcessor> elementHandlers ) throws QuavetorException {

        // process all child elements
        for( Node child = elem.getFirstChild(); child != null; child = child.getNextSibling() ) {
            if( child.getNodeType() == Node.ELEMENT_NODE ) {
                Element elemChild = (Element)child;

                IElementProcessor handler = elementHandlers.get( elemChild.getTagName() );
                if( handler != null ) {
                    handler.process( elemChild );
                }
            }
        }
            
    }
    
    public static Id64 parseId64( String str ) throws QuavetorException {
        
        // With validation on, null gives null and text failing the pattern throws. With validation
        // off, both checks are skipped, and any failure in Id64.parseHex becomes null.
        if(VALIDATE_INPUT && str == null) {
            return null;
        }
        
        if(VALIDATE_INPUT && !DanteValidationRegex.ID64_REGEX_C.matcher(str).matches()) {
          throw new QuavetorException("Failed to parse: invaid id64 type");
        }
        
        try {
            return Id64.parseHex( str );
        } catch(Exception ex) {
            return null;
        }
    }

    public static IpAddress parseIpAddress( String str ) throws QuavetorException {
        
        if(VALIDATE_INPUT && str == null) {
            return null;
        }
        
        // With validation on, text must match the IPv4 pattern or the call throws. Otherwise a
        // parse failure becomes null.
        if(VALIDATE_INPUT && !ValidationRegex.IP_V4_PATTERN.matcher(str).matches()) {
          throw new QuavetorException("Failed to parse: failed to parse ip address v4");
        }
        
        try {
            return IpAddress.parse( str );
        } catch(Exception ex) {
            return null;
        }
    }

    public static Version parseVersion3( String str ) throws QuavetorException {
        
        if(VALIDATE_INPUT && str == null) {
            return null;
        }
        
        // With validation on, text must match the three-part version pattern. Otherwise a Version
        // constructor failure becomes null.
        if(VALIDATE_INPUT && !DanteValidationRegex.VERSION3_REGEX_C.matcher(str).matches()) {
            throw new QuavetorException("Failed to parse: failed to parse 3 part version");
        }
        
        try {
            return new Version( str, 3 );
        } catch(Exception ex) {
            return null;
        }
    }

    public static Integer parseUnsignedShort( String str ) throws QuavetorException {
        
        Integer parsed = null;
        
        if( str != null ) {
            try {
                // Integer.parseUnsignedInt accepts up to 4294967295 and wraps values above
                // 2147483647 to negative ints, so "4294967295" becomes -1. The range check below
                // rejects such results only when validation is on; without it, the wrapped value
                // is returned and unparsable text gives null.
                parsed = Integer.parseUnsignedInt( str );
            } catch(Exception ex) {
                if(VALIDATE_INPUT)
                    throw new QuavetorException("Failed to parse: expected unsigned short");
            }
            
            if(VALIDATE_INPUT && (parsed!=null) && ((parsed < 0) || (parsed > 65535))) {
                throw new QuavetorException("Failed to parse: unsigned short out of range");
            }
        }

        return parsed;
    }

    public static Integer parseSignedShort( String str ) throws QuavetorException {
        
        Integer parsed = null;
        
        if( str != null ) {
            try {
                // Without validation, out-of-range numbers such as "40000" are returned unchanged,
                // and unparsable text gives null.
                parsed = Integer.parseInt( str );
            } catch(Exception ex) {
                if(VALIDATE_INPUT)
                    throw new QuavetorException("Failed to parse: expected signed short");
            }
            
            if(VALIDATE_INPUT && (parsed!=null) && ((parsed < -32768) || (parsed > 32767))) {
                throw new QuavetorException("Failed to parse: signed short out of range");
            }
        }

        return parsed;
    }
    
    public static Long parseUnsignedLong( String str ) throws QuavetorException {
        
        Long parsed = null;
        
        if( str != null ) {
            try {
                // Accepts up to 18446744073709551615, stored in the long's bits, so values above
                // Long.MAX_VALUE read back negative: the maximum becomes -1L. getContentString
                // prints sample rate and latency with Long.toUnsignedString for this reason. There
                // is no range check.
                parsed = Long.parseUnsignedLong( str );
            } catch(Exception ex) {
                if(VALIDATE_INPUT)
                    throw new QuavetorException("Failed to parse: expected unsigned long");
            }
        }

        return parsed;
    }

    public static String parseString31( String str ) throws QuavetorException {
        // Text longer than 31 chars throws only when validation is on; otherwise it is returned
        // unchanged.
        if(VALIDATE_INPUT && str != null && str.length() > 31) {
            throw new QuavetorException("Failed to parse: string too long");
        }
        return str;
    }

    public static String parseDeviceName( String str ) throws QuavetorException {
        // The name pattern is checked only when validation is on and the text is non-null.
        if(VALIDATE_INPUT && str != null && !DanteValidationRegex.DEVICE_NAME_REGEX_C.matcher(str).matches()) {
            throw new QuavetorException("Failed to parse: invalid character(s) in device name");
        }
        return str;
    }

    public static String parseSubscriptionDeviceName( String str ) throws QuavetorException {
        // Same rule as parseDeviceName, but against the subscription device name pattern.
        if(VALIDATE_INPUT && str != null && !DanteValidationRegex.SUBSCRIPTION_DEVICE_NAME_REGEX_C.matcher(str).matches()) {
            throw new QuavetorException("Failed to parse: invalid character(s) in device name");
        }
        return str;
    }

    public static Integer parseNonNegativeInteger( String str ) throws QuavetorException {
        
        Integer parsed = null;
        
        if( str != null ) {
            try {
                // Like parseUnsignedShort, but with no upper range check; values above 2147483647
                // wrap to negative.
                parsed = Integer.parseUnsignedInt( str );
            } catch(Exception ex) {
                if(VALIDATE_INPUT)
                    throw new QuavetorException("Failed to parse: expected non-negative integer");
            }
        }

        return parsed;
    }

    public static boolean parseBoolean( String str ) throws QuavetorException {

        boolean parsed = false;
        
        if( str != null ) {
            try {
                // Gives true only for "true" in any letter case. Any other text, such as "1" or
                // "yes", and null give false.
                parsed = Boolean.parseBoolean( str );
            } catch(Exception ex) {
                if(VALIDATE_INPUT)
                    throw new QuavetorException("Failed to parse: expected boolean");
            }
        }

        return parsed;
    }

    public static Byte parseByte( String str ) throws QuavetorException {
        
        Byte parsed = null;
        
        if( str != null ) {
            try {
                // Accepts -128 to 127. Without validation, anything outside that range or
                // unparsable gives null.
                parsed = Byte.parseByte( str );
            } catch(Exception ex) {
                if(VALIDATE_INPUT)
                    throw new QuavetorException("Failed to parse: expected byte");
            }
        }

        return parsed;
    }
    
    public static Integer parseDanteId( String str ) throws QuavetorException {
        
        Integer parsed = null;
        
        if( str != null ) {
            try {
                parsed = Integer.parseUnsignedInt( str );
            } catch(Exception ex) {
                if(VALIDATE_INPUT)
                    throw new QuavetorException("Failed to parse: expected danteId");
            }
            
            // With validation, ids must be 1 to 65535, so "0" is rejected. Without validation, "0"
            // and wrapped large values pass through.
            if(VALIDATE_INPUT && (parsed!=null) && ((parsed < 1) || (parsed > 65535))) {
                throw new QuavetorException("Failed to parse: danteId out of range");
            }
        }

        return parsed;
    }
    
    public static Integer parseNetworkIndex( String str ) throws QuavetorException {
        
        Integer parsed = null;
        
        if( str != null ) {
            try {
                parsed = Integer.parseUnsignedInt( str );
            } catch(Exception ex) {
                if(VALIDATE_INPUT)
                    throw new QuavetorException("Failed to parse: expected network index");
            }
        
            // With validation, only 0 and 1 are accepted.
            if(VALIDATE_INPUT && (parsed!=null) && (parsed >= 2)) {
                throw new QuavetorException("Failed to parse: network index out of range");
            }
        }        

        return parsed;
    }
    
    public static String parseChannelName( String str ) throws QuavetorException {
        if(VALIDATE_INPUT && str != null && !DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(str).matches()) {
            throw new QuavetorException("Failed to parse: invalid character(s) in channel name");
        }
        return str;
    }

    /**
     * The argument must be non-null.
     */
    public static String printId64( Id64 id64 ) {
        return id64.toString();
    }

    public static String printIpAddress( IpAddress ipAddress ) {
        return ipAddress.toString();
    }
    public static String printVersion3( Version version ) {
        // Prints three parts, the counterpart of parseVersion3.
        return version.toString( 3 );
    }
    
    public static Element createTextElement( Document doc, String tagName, String textContents) {
        Element elem = doc.createElement( tagName );
        elem.setTextContent( textContents);
        return elem;
    }
    
    /**
     * Method returns a string containing the string representation of the given DevicePreset for all of the populated fields.
     * This string can be used to compare the contents of a preset with another device.
     * @param preset The preset from which the content string is obtained
     * @return A string representation of the concatenated string representations of the DevicePreset fields.
     */
    public static String getContentString(DevicePreset preset) {
        // Concatenates the set fields as name=value pairs with no separators, in a fixed order.
        // Lists use their elements' toString. Only these fields take part: rx flows, clock, clock
        // priority and capture info do not, so presets that differ only there give the same
        // string.
        StringBuilder sb = new StringBuilder();
        if (preset.isSetName()) {
            sb.append("name=" + preset.getName());
        }

        if (preset.isSetDefaultName()) {
            sb.append("defaultName=" + preset.getDefaultName());
        }

        if (preset.isSetInstanceId()) {
            sb.append("instanceId=" + preset.getInstanceId().toString());
        }

        if (preset.isSetManufacturerId()) {
            sb.append("manufacturerId=" + printId64(preset.getManufacturerId()));
        }

        if (preset.isSetManufacturerName()) {
            sb.append("manufacturerName=" + preset.getManufacturerName());
        }

        if (preset.isSetModelId()) {
            sb.append("modelId=" + printId64(preset.getModelId()));
        }

        if (preset.isSetModelName()) {
            sb.append("modelName=" + preset.getModelName());
        }

        if (preset.isSetModelVersion()) {
            sb.append("modelVersion=" + printVersion3(preset.getModelVersion()));
        }

        if (preset.isSetModelVersionString()) {
            sb.append("modelVersionString=" + preset.getModelVersionString());
        }

        if (preset.isSetDeviceType()) {
            sb.append("deviceType=" + printId64(preset.getDeviceType()));
        }

        if (preset.isSetDeviceTypeString()) {
            sb.append("deviceTypeString=" + preset.getDeviceTypeString());
        }

        if (preset.isSetFriendlyName()) {
            sb.append("friendlyName=" + preset.getFriendlyName());
        }

        if (preset.isSetRedundancy()) {
            sb.append("redundancy=" + preset.getRedundancy().isValue());
        }

        if (preset.isSetSwitchVlan()) {
            sb.append("switchVlan=" + preset.getSwitchVlan().getValue());
        }

        if (preset.isSetExternalWordClock()) {
            sb.append("externalWordClock=" + preset.getExternalWordClock().isValue());
        }

        if (preset.isSetClockPullup()) {
            sb.append("clockPullUp=" + preset.getClockPullup().getValue());
        }

        if (preset.isSetSamplerate()) {
            // Printed unsigned, matching parseUnsignedLong, so values above Long.MAX_VALUE do not
            // show as negative.
            sb.append("samplerate=" + Long.toUnsignedString(preset.getSamplerate()));
        }

        if (preset.isSetEncoding()) {
            sb.append("encoding=" + Integer.toString(preset.getEncoding()));
        }

        if (preset.isSetUnicastLatency()) {
            sb.append("unicastLatency=" + Long.toUnsignedString(preset.getUnicastLatency()));
        }

        if (preset.isSetHaremoteBridgeMode()) {
            sb.append("haRemoteBridgeMode=" + Integer.toString(preset.getHaremoteBridgeMode().getValue()));
        }

        if (preset.isSetCodecParams()) {
            sb.append("codecParams=");
            
            List<CodecPreset> codecParamPresets = preset.getCodecParams();
            for(CodecPreset codecParamPreset : codecParamPresets) {
                sb.append(codecParamPreset);
                }
        }

        if (preset.isSetInterfaces()) {
            sb.append("interfaces=");
            List<InterfacePreset> interfacePresets = preset.getInterfaces();
            for(InterfacePreset interfacePreset : interfacePresets) {
            sb.append(interfacePreset);
                }
        }
        if (preset.isSetTxChannels()) {
            sb.append("txChannels=");
            List<TxChannelPreset> txChannelPresets = preset.getTxChannels();
            for(TxChannelPreset txChannelPreset : txChannelPresets) {
            sb.append(txChannelPreset);
            }
        }
        
        if (preset.isSetTxFlows()) {
          sb.append("txFlows=");
          List<TxFlowPreset> txFlowPresets = preset.getTxFlows();
          for(TxFlowPreset txFlowPreset : txFlowPresets) {
              sb.append(txFlowPreset);
          }
        }
        
        if (preset.isSetRxChannels()) {
            sb.append("rxChannels=");
            List<RxChannelPreset> rxChannelPresets = preset.getRxChannels();
            for(RxChannelPreset rxChannelPreset : rxChannelPresets) {
            sb.append(rxChannelPreset);
            }
        }

        if (preset.isSetRtpPreset()) {
            sb.append(("rtpPreset="));
            sb.append(preset.getRtpPreset());
        }
        return sb.toString();
    }
    
    /**
     * Method returns a string hexcode representing the contents of each of the DevicePreset objects in list.
     * This string can be used to compare the contents of the list with that of others.
     * @param devices the list of presets from which the contents hash string is obtained
     * @return A hex string of the hash code of the concatenated content strings of the DevicePresets.
     */
    public static String getContentHash(List<DevicePreset> devices) {
        // Concatenates the content strings in list order, so the same presets in another order
        // usually hash differently. toHexString treats the hash as unsigned and drops leading
        // zeros: hash 255 gives "ff", and any negative hash gives eight digits. Equal content
        // always gives an equal hash, but unequal content can collide.
        StringBuilder sb = new StringBuilder();
        for (DevicePreset preset : devices) {
            sb.append(getContentString(preset));
        }
        return Integer.toHexString(sb.toString().hashCode());
    }
    
    /**
     * Method returns the subset of a list of DevicePreset specified by the BitSet presetElements
     * @param srcPresets src DevicePreset list
     * @param presetElements BitSet defining variation from src to dst.
     * @return dstPresets list of DevicePreset copied from srcPresets with only the elements that have
     * bits flagged in presetElements.
     */
    public static List<DevicePreset> getDevicePresetElementSubset(List<DevicePreset> srcPresets, BitSet presetElements) {
        // One result per source entry, in the same order. A null source entry gives a null result,
        // because extractDevicePresetElements returns null for it.
        List<DevicePreset> dstPresets = new ArrayList<>();
        for(DevicePreset srcPreset : srcPresets) {
            dstPresets.add(extractDevicePresetElements(srcPreset, presetElements));
        }
        return dstPresets;
    }
    
    /**
     * Method returns a new DevicePreset with values defined by the src DevicePreset but only those that have corresponding bits
     * flagged in presetElements. The identifying fields are always copied.
     * @param srcPreset src DevicePreset 
     * @param presetElements BitSet defining variation from src to dst.
     * @return DevicePreset copied from srcPreset with only the elements that have bits flagged in presetElements,
     * or null if either argument is null.
     */
    public static DevicePreset extractDevicePresetElements(DevicePreset srcPreset, BitSet presetElements) {
        if ((srcPreset == null) || (presetElements == null)) {
            return null;
        }
        // The friendly name is copied whatever bit 0 says. Lists and the RTP, clock and
        // clock-priority nodes are rebuilt with copy constructors. No capture info is set here, so
        // getPresetElements on the result assumes bits 14 to 18.
        DevicePreset dstPreset = new DevicePreset();
        // Elements always present ---------------------------------------------------
        dstPreset.setName(srcPreset.getName()); // Always present
        dstPreset.setDefaultName(srcPreset.getDefaultName());
        dstPreset.setInstanceId(srcPreset.getInstanceId());
        dstPreset.setManufacturerId(srcPreset.getManufacturerId());
        dstPreset.setManufacturerName(srcPreset.getManufacturerName());
        dstPreset.setModelId(srcPreset.getModelId());
        dstPreset.setModelName(srcPreset.getModelName());
        dstPreset.setModelVersion(srcPreset.getModelVersion());
        dstPreset.setModelVersionString(srcPreset.getModelVersionString());
        dstPreset.setDeviceType(srcPreset.getDeviceType());
        dstPreset.setDeviceTypeString(srcPreset.getDeviceTypeString());
        dstPreset.setFriendlyName(srcPreset.getFriendlyName());

        // Optional elements ---------------------------------------------------------
        if (presetElements.get(1)) {
            dstPreset.setRedundancy(srcPreset.getRedundancy()); // optional
        }
        if (presetElements.get(2)) {
            dstPreset.setSwitchVlan(srcPreset.getSwitchVlan()); // optional
        }
        if (presetElements.get(11)) {
            dstPreset.setExternalWordClock(srcPreset.getExternalWordClock()); // optional
        }
        if (presetElements.get(5)) {
            dstPreset.setClockPullup(srcPreset.getClockPullup()); // optional
        }
        if (presetElements.get(4)) {
            dstPreset.setSamplerate(srcPreset.getSamplerate()); // optional
        }
        if (presetElements.get(6)) {
            dstPreset.setEncoding(srcPreset.getEncoding()); // optional
        }
        if (presetElements.get(12)) {
            dstPreset.setHaremoteBridgeMode(srcPreset.getHaremoteBridgeMode()); // optional
        }
        if (presetElements.get(7)) {
            dstPreset.setUnicastLatency(srcPreset.getUnicastLatency()); // optional
        }
        if (presetElements.get(13)) {
            if (srcPreset.isSetCodecParams()) {
                for (CodecPreset preset : srcPreset.getCodecParams()) {
                    dstPreset.getCodecParams().add(new CodecPreset(preset));
                }
            }
        }
        
        // Optional element lists ----------------------------------------------------
        if (presetElements.get(3)) {
            if (srcPreset.isSetInterfaces()) {
                for (InterfacePreset preset : srcPreset.getInterfaces()) {
                    dstPreset.getInterfaces().add(new InterfacePreset(preset));
                }
            }
        }
        if (presetElements.get(14)) {
            if (srcPreset.isSetTxChannels()) {
                for (TxChannelPreset preset : srcPreset.getTxChannels()) {
                    dstPreset.getTxChannels().add(new TxChannelPreset(preset));
                }
            }
        }

        if (presetElements.get(15)) {
          if (srcPreset.isSetTxFlows()) {
              for (TxFlowPreset preset : srcPreset.getTxFlows()) {
                  dstPreset.getTxFlows().add(new TxFlowPreset(preset));
              }
          }
        }

        // Rx channels are copied whole when either bit 16 or bit 17 is set; names and
        // subscriptions are not separated.
        if (presetElements.get(16) || presetElements.get(17)) {
            if (srcPreset.isSetRxChannels()) {
                for (RxChannelPreset preset : srcPreset.getRxChannels()) {
                    dstPreset.getRxChannels().add(new RxChannelPreset(preset));
                }
            }
        }

        if (presetElements.get(18)) {
            if (srcPreset.isSetRxFlows()) {
                for (RxFlowPreset preset : srcPreset.getRxFlows()) {
                    dstPreset.getRxFlows().add(new RxFlowPreset(preset));
                }
            }
        }

        // Optional nodes ------------------------------------------------------------
        if (presetElements.get(8)) {
            if (srcPreset.isSetRtpPreset()) {
                dstPreset.setRtpPreset(new RtpPreset(srcPreset.getRtpPreset()));
            }
        }
        if (presetElements.get(9)) {
            if (srcPreset.isSetClockPreset()) {
                dstPreset.setClockPreset(new ClockPreset(srcPreset.getClockPreset()));
            }
        }
        if (presetElements.get(10)) {
            if (srcPreset.isSetClockPriorityPreset()) {
                dstPreset.setClockPriorityPreset(new ClockPriorityPreset(srcPreset.getClockPriorityPreset()));
            }
        }
        
        return dstPreset;
    }
    
    public static CaptureInfo createCaptureInfo(BitSet presetElements) {  
      // Null or empty input gives null, so a device with no chosen elements carries no capture
      // info.
      if (presetElements == null || presetElements.isEmpty()) {
        return null;
      }
    
      return new CaptureInfo(presetElements);
    }

}

/*
 * Polls a GraphQL endpoint for one device's video, HDMI and serial port capabilities and exposes
 * the results as boolean flags. setDevice starts a one-shot Swing timer. When the timer fires,
 * actionPerformed reads the device UUID and sends a domain/device query through
 * getDeviceFromGraphQl. On completion, queryDevice pulls the device object out of the response,
 * the flags are updated, each registered GraphQlQueryListener is notified on the Swing event
 * thread, and the timer is restarted. Polling therefore repeats about a second after each finished
 * query. The query text depends on a translator version read from a system property.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.graphql.GraphQlInterface;
import com.quavetor.graphql.IGraphQlInterface;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonString;
import com.quavetor.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

class GraphQlDeviceQuerier implements Log.ISource, ActionListener {
	
	private Log mLog;
	private URI mUri;
	private String mDomainId;
	private String mGraphQlApiKey;
	private boolean mIsManaged;
	private Timer mTimer;
	/**
	 * The capability flags are written in the query completion callback, which runs on whichever
	 * thread completes the future, and are read by the getters from other threads. All of them
	 * stay false until a query succeeds.
	 */
	private AtomicBoolean mSupportsVideoConfig = new AtomicBoolean(false);
	private AtomicBoolean mSupportsHdmiInput = new AtomicBoolean(false);
	private AtomicBoolean mSupportsHdmiOutput = new AtomicBoolean(false);
	private AtomicBoolean mSupportsVideoEncoder = new AtomicBoolean(false);
	private AtomicBoolean mSupportsVideoDecoder = new AtomicBoolean(false);
	private AtomicBoolean mSupportsSerialConfig = new AtomicBoolean(false);
	private IDevice mDevice  = null;
	private ArrayList<GraphQlQueryListener> mQueryListeners = new ArrayList<GraphQlQueryListener>();
	private final String PROP_TRANSLATOR_VERSION = "dc.translator.version";
        private String mTranslatorVersion;
	private GraphQlDeviceQueries mQueries;
	
	public GraphQlDeviceQuerier(Log log, URI graphqlUri, boolean isManaged, String domainId, String graphQlApiKey) {
		mQueries = new GraphQlDeviceQueries();
		mLog = log;
		mUri = graphqlUri;
		mDomainId = domainId;
		mGraphQlApiKey = graphQlApiKey;
		mIsManaged = isManaged;
		mTranslatorVersion = ((System.getProperty(PROP_TRANSLATOR_VERSION) != null) ? System.getProperty(PROP_TRANSLATOR_VERSION) : "0.0.0.0");
		// With setRepeats(false) and an initial delay of 1000 ms, each restart fires
		// actionPerformed exactly once, one second later.
		mTimer = new Timer(0, this);
		mTimer.setRepeats(false);
		mTimer.setInitialDelay(1000);
	}
	
	public void setDevice(IDevice device) {
		mDevice = device;
		// Only a non-null device starts the timer. Restart also drops any pending fire, so the new
		// device is queried one second from now.
		if ( mDevice != null ) mTimer.restart();
	}
	
	public void addQueryListener(GraphQlQueryListener l) {
		mQueryListeners.add(l);
	}
	
	public void removeQueryListener(GraphQlQueryListener l) {
		mQueryListeners.remove(l);
	}
	
	public boolean deviceSupportsVideoConfig() {
		return mSupportsVideoConfig.get();
	}

	public boolean deviceSupportsHdmiInput() {
		return mSupportsHdmiInput.get();
	}

	public boolean deviceSupportsHdmiOutput() {
		return mSupportsHdmiOutput.get();
	}
	
	public boolean deviceSupportsVideoEncoder() {
		return mSupportsVideoEncoder.get();
	}
	
	public boolean deviceSupportsVideoDecoder() {
		return mSupportsVideoDecoder.get();
	}
	
	public boolean deviceSupportsSerialConfig() {
		return mSupportsSerialConfig.get();
	}
	
	/**
	 * Returns data.domain.device as an object. It returns null when the call failed (the exception
	 * is logged), when the response carries GraphQL errors (each message is logged), or when
	 * either domain or device is JSON null.
	 */
	private JsonObject queryDevice(IGraphQlInterface.IGraphQlResponse result, Throwable exception) {
		JsonObject device = null;
		
		if ( exception != null ) {
			mLog.log(Log.ERROR, this, exception.toString());
		} else {
			List<JsonElement> errors = result.getErrors();
			if ( errors != null && !errors.isEmpty() ) {
				for( JsonElement error : errors ) {
					mLog.log(Log.ERROR, this, 
						error.asObject().get("message").asString().getValue() );
				}
			} else {
			    JsonElement domain = result.getData().asObject().get("domain");
			    if( domain.isNull() ) {
				return null;
			    }
			    JsonElement device_element = domain.asObject().get("device");
			    if( device_element.isNull() ) {
				return null;
			    }
                            device = device_element.asObject();
			}
		}
		return device;
	}
	
	/**
	 * Returns null without sending anything when the domain ID or the device UUID is null or
	 * empty, logging which one, so callers must check for null. In managed mode the request
	 * carries an Authorization header of "dapi " plus the API key; otherwise no extra headers are
	 * sent. Both IDs travel as GraphQL variables rather than being written into the query text.
	 */
	private CompletableFuture<IGraphQlInterface.IGraphQlResponse> getDeviceFromGraphQl( String uuid ) {
		if ( mDomainId == null || mDomainId.isEmpty() ) {
			mLog.log(Log.ERROR, this, "Domain ID not specified");
			return null;
		} 
		GraphQlInterface graphQl = null;
		if (mIsManaged) {
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			headers.put("Authorization", Collections.singletonList("dapi " + mGraphQlApiKey));
			graphQl = new GraphQlInterface(mUri, headers);
		} else {	
			graphQl = new GraphQlInterface(mUri);
		}

		
		if ( uuid == null || uuid.isEmpty() ) {
			mLog.log(Log.ERROR, this, "Device ID not specified");
			return null;
		}
		
		JsonObject variables = new JsonObject();
		variables.put("domainId", new JsonString(mDomainId));
		variables.put("deviceId", new JsonString(uuid));
		
		return graphQl.doQuery(mQueries.getQuery(mTranslatorVersion), variables);
	}

	/**
	 * Posts one invokeLater task per listener, so queryPerformed runs on the Swing event thread
	 * even though this is called from the future's completion callback.
	 */
	private void notifyListeners() {
		for( GraphQlQueryListener l : mQueryListeners ) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					l.queryPerformed();
				}
				
			});
		}
	}
	
	@Override
	public String getLogSourceName() {
		// Yields the bare class name, "GraphQlDeviceQuerier", as the log source label.
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName());
		return sb.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String uuid = DeviceUtils.getUuid( mDevice );
		// No UUID yet, so try again in one second.
		if ( uuid == null ) {
			mTimer.restart();
			return;
		}
		CompletableFuture<IGraphQlInterface.IGraphQlResponse> result = getDeviceFromGraphQl(uuid);
		// no query was issued; the reason has already been logged
		if ( result == null ) {
			return;
		}
		// Runs once the request finishes, successfully or not. A failed call leaves device null,
		// which sets every flag to false.
		result.whenComplete((gr, ex) -> {
			JsonObject device = queryDevice(gr, ex);
			// HDMI input or output counts as supported whenever the device's inputs or outputs
			// field is not JSON null.
			mSupportsHdmiInput.getAndSet(device != null && !(device.get("inputs").isNull()));
			mSupportsHdmiOutput.getAndSet(device != null && !(device.get("outputs").isNull()));
			
			if ( device != null && !device.get("video").isNull() ) {
                                JsonElement video = device.get("video");
				// Video configuration counts as supported when video.enabled is non-null. Encoder
				// and decoder support depend on txChannels and rxChannels; the null checks cover
				// responses that lack them, as with the 1.2.0 query, which does not request them.
				mSupportsVideoConfig.getAndSet( !(video.asObject().get("enabled").isNull()));
				JsonElement txChannels = video.asObject().get("txChannels");
				JsonElement rxChannels = video.asObject().get("rxChannels");
				mSupportsVideoEncoder.getAndSet( txChannels != null && !txChannels.isNull());
			    mSupportsVideoDecoder.getAndSet( rxChannels != null && !rxChannels.isNull());
			} else {
				mSupportsVideoConfig.getAndSet(false);
				mSupportsVideoEncoder.getAndSet(false);
				mSupportsVideoDecoder.getAndSet(false);
			} 
			// Serial config is reported only for a non-null serialports value that is either not
			// an array or a non-empty array. For example, [] gives false and [{"id":...}] gives
			// true.
			mSupportsSerialConfig.getAndSet( device != null && !(device.get("serialports").isNull())
					&& (!device.get("serialports").isArray() || !device.get("serialports").asArray().isEmpty()) );
			notifyListeners();
			// Scheduling the next poll here means polling continues for as long as queries keep
			// completing.
			mTimer.restart();
		});
	}

	/**
	 * These package-level accessors return the connection settings passed to the constructor.
	 */
	boolean isManaged()
	{
		return mIsManaged;
	}

	String getActiveDomainId()
	{
		return mDomainId;
	}

	String getGraphQlUriStr()
	{
		return mUri.toString();
	}

	String getGraphQlApiKey()
	{
		return mGraphQlApiKey;
	}
}

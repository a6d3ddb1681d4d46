/*
 * Keeps a GraphQL client in step with a domain handler's connection state and notifies change
 * listeners when the client is replaced. The constructor registers an observer on the handler and
 * calls it once with 1 as the flags, so the current state is applied straight away. Whenever the
 * connected flag flips, the observer reads the handler's URL and API key, builds a new client when
 * both are set, and swaps it in. Listeners then fetch the new client through getGraphQlClient.
 */
package com.quavetor.graphql;

import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class GraphQlClientRef {

	protected EventListenerList listenerList = new EventListenerList();
	
	private boolean mConnected = false;
		
	private IGraphQlInterface mGraphQlClient = null;
	public IGraphQlInterface getGraphQlClient() {
		return mGraphQlClient;
	}
	
	private IObserver mDomainHandlerObserver = new IObserver() {
		@Override
		public void update(IObservable o, Object arg) {
			IDanteDomainHandler domainHandler = (IDanteDomainHandler) o;
			
			// The argument must be an Integer bit set; any other type fails this cast.
			int flags = ((Integer)arg).intValue();
			
			// bit 0: state change; state 6: connected
			if ((flags & IDanteDomainHandler.CHANGE_FLAG__STATE) != 0) {
				boolean connected = (domainHandler.getState() == IDanteDomainHandler.STATE_CONNECTED);
				
				// Only a flip in connectivity rebuilds the client; repeated notifications that
				// keep the same connected value are ignored.
				if (mConnected != connected) {
					mConnected = connected;
					
					// Get the domain handler graphQlUrl
					String graphQlUrl = domainHandler.getGraphQlUrl();
					String graphQlApiKey = domainHandler.getGraphQlApiKey();
										
					IGraphQlInterface graphQlClient = null;
					
					if (graphQlUrl != null && graphQlApiKey != null) {
						Map<String, List<String>> headers = new HashMap<>();
						// The server receives the key as "dapi <key>" in the Authorization header.
						headers.put("Authorization", Collections.singletonList("dapi " + graphQlApiKey));
						try {
							graphQlClient = new GraphQlInterface(new URI(graphQlUrl), headers, Executors.newCachedThreadPool());
						} catch (URISyntaxException e) {
							// A malformed URL leaves the new client null, and that null still
							// replaces any earlier client below.
							e.printStackTrace();
						}	
					}
					
					// Has the client really changed?
					if (mGraphQlClient != graphQlClient) {
						// A freshly built client is always a new object, so the event is skipped
						// only when the old and new clients are both null.
						mGraphQlClient = graphQlClient;
						
						fireChangeEvent(new ChangeEvent(this));
					}
				}
			}
		}
	};
	
	public GraphQlClientRef(IDanteDomainHandler domainHandler) {
		domainHandler.addObserver(mDomainHandlerObserver);
		mDomainHandlerObserver.update(domainHandler, 1);
	}
	
	// change listeners
	public void addEventListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeEventListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}
	
	public ChangeListener[] getEventListeners() {
		return listenerList.getListeners(ChangeListener.class);
	}
	
	protected void fireChangeEvent(ChangeEvent changeEvent) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			// The list stores class and listener pairs, so the loop steps back by two; with two
			// listeners the length is 4 and it visits index 2, then 0.
			if (listeners[i]==ChangeListener.class) {
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}
		}
	}	
}

/*
 * Builds the transmitter-by-receiver routing grid. The constructor wires a RouterDevicesGridModel,
 * a cell renderer and an action listener into the GridView base. Later device and RTP-flow updates
 * go straight into that model. The view also observes the application's issues and repaints when
 * they change, so issue markers refresh without the model being rebuilt. Localisation sets the two
 * axis labels and passes the bundle on to the corner component and the renderer.
 * getSelectedDeviceName reads the current selection back from the view model.
 */
package com.quavetor.gui.router;

import com.quavetor.aes67.IRtpFlows;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.grid.GridView;
import com.quavetor.gui.grid.IGridViewConstants;
import com.quavetor.gui.grid.ITreeEntity;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.EventRateLimiter;
import com.quavetor.health.IIssues;
import com.quavetor.router.ChannelConnections;
import com.quavetor.router.IRouterController;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class RouterDevicesGridView extends GridView implements IGridViewConstants, IObserver, ILocalisable {
	
	private static final long serialVersionUID = 1L;
	
    private RouterDevicesGridModel mGridModel;
    private RouterDevicesGridViewCellRenderer mGridCellRenderer;
    private RouterDevicesGridActionListener mGridActionListener;
    /**
     * Stays null until localise is first called.
     */
    private ResourceBundle mBundle;
    
    /**
     * Field initialisers run right after super(...) returns and before the rest of the
     * constructor, so the corner already exists when the constructor installs it.
     */
    private RouderDevicesGridViewCorner mCornerComponent = new RouderDevicesGridViewCorner(this);
    
    public RouterDevicesGridView(ISwingApplication app,
                                 Icon cornerIcon,
                                 IRouterController routerController,
                                 ISwingDevicesController devicesController,
                                 boolean showHidden,
                                 IDanteDomainHandler danteDomainHandler,
                                 ChannelConnections channelConnections,
                                 SubscriptionConnections subscriptionConnections) {
    	super(app.getIssues());
    	
    	super.setCornerComponent(mCornerComponent);

    	// The view registers on the same issues object the base class received; update then
    	// repaints on each change.
    	app.getIssues().addObserver(this);
    	
    	// Handed only to the model; the view keeps no reference to it afterwards.
    	EventRateLimiter rateLimiter = new EventRateLimiter(50, 250);
    	
    	mGridModel = new RouterDevicesGridModel(showHidden, app.getIssues(), danteDomainHandler, channelConnections,
		                                        subscriptionConnections, rateLimiter, null);
    	
        mGridCellRenderer = new RouterDevicesGridViewCellRenderer(app, danteDomainHandler);
        
        mGridActionListener = new RouterDevicesGridActionListener(app, devicesController, routerController);
        
        // Installs the model, then the listener and the renderer, all fields created above in this
        // constructor.
        setGridModel(mGridModel);
        addGridActionListener(mGridActionListener);
        setCellRenderer(mGridCellRenderer);
    }

    /**
     * The controller comes from the action listener, which got the one passed to this constructor;
     * the view stores no copy of its own.
     */
    public ISwingDevicesController getDevicesController() {
        return mGridActionListener.getDevicesController();
    }
    
    public void setDevices(IDevices devices) {
        mGridModel.setDevices(devices);
    }

    public void setRtpFlows(IRtpFlows flows) {
        mGridModel.setRtpFlows(flows);
    }

    /**
     * Selection index 0 is read as the transmitter side and index 1 as the receiver side.
     */
    public String getSelectedDeviceName() {
        // try and get the selected device, set by one of the last actions
        ITreeEntity tx = getViewModel().getSelectedEntity(0);
        ITreeEntity rx = getViewModel().getSelectedEntity(1);

        ITreeEntity chosenEntity = null;
        
        // A receiver selection wins: if both a transmitter channel and a receiver device are
        // selected, the receiver device's name is returned.
        if (rx != null) {
            chosenEntity = rx;
        } else if (tx != null) {
            chosenEntity = tx;
        }

        // Nothing selected, or an entity that is not a Device, Channel or ChannelGroup, yields
        // null.
        if (chosenEntity != null) {
            if (chosenEntity instanceof RouterDevicesGridModel.Device) {
                RouterDevicesGridModel.Device device = (RouterDevicesGridModel.Device) chosenEntity;
                return device.getName();
            }
            else if (chosenEntity instanceof RouterDevicesGridModel.Channel) {
                RouterDevicesGridModel.Channel channel = (RouterDevicesGridModel.Channel) chosenEntity;
                return channel.getDeviceName();
            }
            else if (chosenEntity instanceof RouterDevicesGridModel.ChannelGroup) {
                RouterDevicesGridModel.ChannelGroup channelGroup = (RouterDevicesGridModel.ChannelGroup) chosenEntity;
                return channelGroup.getDeviceName();
            }
        }
        return null;

    }
      
    /*
     * IObserver
     */
    @Override
    public void update(IObservable o, Object arg) {
    	// Notifications from any other observable are ignored.
    	if (o instanceof IIssues) {
    		repaint();
    	}
    }
    
    /**
     * Implement ILocalisable
     */
        
    @Override
    public void localise(ResourceBundle bundle) {
        mBundle = bundle;
        setPrimaryLabel(ResourceBundleUtils.getString(mBundle, "controller.main.routing.view.tab.devices.table.cell.transmitters.label.title"));
        setSecondaryLabel(ResourceBundleUtils.getString(mBundle, "controller.main.routing.view.tab.devices.table.cell.receivers.label.title"));
        mCornerComponent.localise(bundle);
        mGridCellRenderer.localise(mBundle);
        // Re-installs the same renderer instance after it has been localised.
        setCellRenderer(mGridCellRenderer);
    }
    

}

package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.controller.IControllerConstants;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDomainHandlerLogic;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.SafeEquals;

/**
 * Holds the DDM mode, manual address and username, mirrored into application preferences. It
 * watches the domain handler to set the legacy interop flag when the active domain moves between
 * managed and unmanaged.
 */
public class DomainHandlerLogic extends AbstractLogic implements IDomainHandlerLogic, IObserver, IControllerConstants
{
    private boolean mIsDiscoveryMode;
    private ILogicModel mModel;
    private HostnamePortAddress mManualModeAddress;

    private IDanteDomainHandler mDomainHandler;
    private DanteDomainUuid mActiveDomainUuid;

    private String mUsername;

    public DomainHandlerLogic(AbstractLogic parent, ILogicModel model)
    {
		super(parent, "DomainHandlerLogic");
		
		// Store model
		this.mModel = model;
		
		// Initialise the Manual Mode settings
        mManualModeAddress = new HostnamePortAddress("", 8443);

		// Observe the domain handler for DDM Activity
		mDomainHandler = mModel.getDomainHandler();

		// Without a domain handler nothing is observed, and mActiveDomainUuid stays null.
		if (mDomainHandler != null)
		{
			mDomainHandler.addObserver(this);
			mActiveDomainUuid = mDomainHandler.getActiveUuid();
		}
    }

	/**
	 * The stored address always replaces the constructor default, even when none is stored.
	 * Discovery mode defaults to true. With no preferences, the fields keep their constructor
	 * values.
	 */
	public void start()
	{
        if (getApplication().getPreferences() != null)
		{
			// Initialise intermediate values from preferences
            mIsDiscoveryMode = getApplication().getPreferences().getBoolean("LAST_DOMAIN_MODE", true);
            mManualModeAddress = HostnamePortAddress.parse(getApplication().getPreferences().get("LAST_DOMAIN_MANUAL_ADDRESS", null));
			mUsername = getApplication().getPreferences().get("LAST_DOMAIN_DDM_USERNAME", null);
		}

	}
	
	/**
	 * @return the DDM mode of operation
	 */
	public boolean isDiscoveryMode() {
		return mIsDiscoveryMode;
	}

	/**
	 * @param  isDiscoveryMode	the DDM mode of operation
	 */
	public void setDiscoveryMode(boolean isDiscoveryMode)
	{
		// Update the persisted app setting as well as the internal variable
		if (getApplication().getPreferences() != null) {
            getApplication().getPreferences().putBoolean("LAST_DOMAIN_MODE", isDiscoveryMode);
		}

		mIsDiscoveryMode = isDiscoveryMode;
	}

	/**
	 * @return	the address setting for the DDM Manual Mode
	 */
	public HostnamePortAddress getManualModeAddress() {
		return mManualModeAddress;
	}

	/**
	 * @param  manualModeAddress	the address setting for the DDM Manual Mode
	 */
	public void setManualModeAddress(HostnamePortAddress manualModeAddress) {

		// Update the persisted app setting as well as the internal variable
		if (getApplication().getPreferences() != null) {
            getApplication().getPreferences().put("LAST_DOMAIN_MANUAL_ADDRESS",
					manualModeAddress != null ? manualModeAddress.toString() : "");
		}

		mManualModeAddress = manualModeAddress;
	}
	
	/**
	 * @return the username credential used for secure Domains
	 */
	public String getUsername() {
		return mUsername;
	}

	/**
	 * @param userName the username credential used for secure Domains
	 */
	public void setUsername(String userName)
	{
		// Update the persisted app setting as well as the internal variable
		if (getApplication().getPreferences() != null) {
			// Unlike the other setters, the username changes only when preferences exist.
			// Otherwise the call does nothing.
			getApplication().getPreferences().put("LAST_DOMAIN_DDM_USERNAME", userName);
			mUsername = userName;
		}
	}

	/**
	 * This logic owns no comms, no request handlers and no child logics.
	 */
	@Override
	protected IAsyncComms[] getAsyncComms()
	{
		return null;
	}

	@Override
	protected RequestHandler[] getRequestHandlers()
	{
		return null;
	}

	@Override
	protected AbstractLogic[] getChildLogics()
	{
		return null;
	}

	/**
	 * Check for changes to active domain
	 */
	@Override
	public void update(IObservable o, Object arg)
	{
		// Acts only on domain handler notifications, and only when the active UUID differs from
		// the one last seen.
		if (o instanceof IDanteDomainHandler)
		{
			DanteDomainUuid newActiveUuid = mDomainHandler.getActiveUuid();

			if (!SafeEquals.safeEquals(mActiveDomainUuid, newActiveUuid))
			{
				// A missing previous domain counts as unmanaged. Moving between two managed
				// domains leaves the flag unchanged.
				if (mActiveDomainUuid == null)
				{
					// If newly running DDM then set interop
					if (newActiveUuid.isManagedDomain()) {
						mModel.setLegacyInteropRunning(true);
					}
				} else if (!mActiveDomainUuid.isManagedDomain())	// Previously not running DDM
				{
					// If newly running DDM then set interop
					if (newActiveUuid != null && newActiveUuid.isManagedDomain()) {
						mModel.setLegacyInteropRunning(true);
					}
				} else // Previously running DDM
				{
					// If no longer running DDM then clear interop
					if (newActiveUuid == null || !newActiveUuid.isManagedDomain()) {
						mModel.setLegacyInteropRunning(false);
					}
				}

				// Recorded after the checks, so the next notification compares against this
				// domain.
				mActiveDomainUuid = newActiveUuid;
			}
		}
	}

}

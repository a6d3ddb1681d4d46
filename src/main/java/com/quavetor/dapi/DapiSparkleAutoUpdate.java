/*
 * Exposes an auto-update controller whose work is done by static native methods, so every instance
 * drives the same native state. Construction sets up a selectable on the factory's select object,
 * then passes the version to the native side. Later calls toggle updates, start an immediate
 * check, change the version or read the update state.
 */
package com.quavetor.dapi;

import com.quavetor.exception.QuavetorException;
import com.quavetor.dante.IAutoUpdateManager;
import com.quavetor.select.DefaultSelectable;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.Version;

public class DapiSparkleAutoUpdate 
    extends	DefaultObservable
    implements IAutoUpdateManager
{
    //------------------
    // -- Public --
    //------------------

    public DapiSparkleAutoUpdate(String shortCopyrightString, DapiFactory jniFactory, Version danteControllerVersion) throws QuavetorException
    {
        // Any QuavetorException from creating or initialising the selectable leaves before nCreate
        // runs.
        mSelectable = new DefaultSelectable("DapiSparkleAutoUpdate", jniFactory.getSelect());
        mSelectable.initialise();
    
        // Components 0 to 3 are passed in order as major, minor, revision and build.
        nCreate(danteControllerVersion.getValue(0), danteControllerVersion.getValue(1), 
        danteControllerVersion.getValue(2), danteControllerVersion.getValue(3));
    }
    
    public void setVersion(int major, int minor, int revision, int build)
    {
        nSetDanteControllerVersion(major, minor, revision, build);
    }
    
    public void delete() 
    {
        nDelete();
    }

    public void enableAutoUpdate(boolean autoUpdate)
    {
        nEnableAutoUpdate(autoUpdate);
    }

    public void updateNow() 
    {
        nCheckUpdateNow();
    }


    public boolean getIsAutoUpdate()
    {
        // A native state above zero means enabled; zero or any negative value returns false.
        if (nGetAutoUpdateState() > 0)
        {
            return true;
        } else {
            return false;
        }
    }
    
    //------------------
    // -- Private --
    //------------------

    private static DapiSparkleAutoUpdate mSparkleAutoUpdate = null;
    private DefaultSelectable mSelectable;

    private native static void 	nCreate(int major, int minor, int rev, int build);
    private native static void 	nDelete();
    private native static void 	nEnableAutoUpdate(boolean enabled);
    private native static void 	nCheckUpdateNow();
    private native static void	nSetDanteControllerVersion(int major, int minor, int rev, int build);
    private native static int   nGetAutoUpdateState();
}

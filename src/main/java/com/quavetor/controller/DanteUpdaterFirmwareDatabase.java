/*
 * Loads a table of the newest firmware versions from a JSON array file at a fixed path chosen by
 * platform type, and keys each entry by manufacturer, product model and Dante model ids. It also
 * reads a sync flag from an options.json file. firmwareAvailable compares a device's versions with
 * the matching entry. setDuhDataSharing writes a changed flag back to the options file while
 * keeping its other properties. The constructor does all the reading; any read or parse failure is
 * logged and leaves an empty table or the default flag of true.
 */
package com.quavetor.controller;

import com.quavetor.QuavetorUtils;
import com.quavetor.app.IApplication;
import com.quavetor.platform.IPlatform;
import com.quavetor.util.Id64;
import com.quavetor.util.Log;
import com.quavetor.util.Version;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to determine if DUH reports firmware updates for
 * the current configuration of Dante networked audio devices on
 * the network.
 *
 */
public class DanteUpdaterFirmwareDatabase
{
    /**
     * Parsed form of one database entry, in which productVersion and danteModel may be null. Any
     * exception thrown while parsing a version or id goes back to the loader, which logs the entry
     * and skips it.
     */
    class FirmwareVersion
    {
        FirmwareVersion(String manufacturerId, String productModelId, String productVersion, String danteVersion, String danteModelId)
        {
            if(productVersion != null)
            {
                this.productVersion = new Version(productVersion);
            }
            else
            {
                this.productVersion = null;
            }
            this.danteVersion = new Version(danteVersion);
            
            this.productModelId = Id64.parseHex(productModelId);
            this.manufacturerId = Id64.parseHex(manufacturerId);
            // A null or empty Dante model id is stored as null; the loader passes an empty string
            // when the JSON entry has none.
            if(danteModelId == null || danteModelId.isEmpty())
            {
                this.danteModel = null;
            }
            else
            {
                this.danteModel = Id64.parseHex(danteModelId);
            }
        }
        
        private Version productVersion, danteVersion;
        private Id64 productModelId;
        private Id64 manufacturerId;
        private Id64 danteModel;
    }
    
    /**
     * Gson fills these fields by matching JSON key names exactly, so renaming one stops it
     * loading. The loader reads only the three id fields, product_version and dante_sw_version.
     */
    private class FirmwareVersionsJson
    {
        private String manufacturer_id_hex;
        private String dante_model_id_hex;
        private String device_name;
        private String product_model_id_hex;
        private String product_version_string;
        private String product_version;
        private String dante_sw_version;
        private String dante_fw_version;
        private String product_sw_version;
        private String product_fw_version;
        private String platformType;
    }
    
    /**
     * Record shape of a device entry in a devices file, with field names equal to the JSON keys
     * Gson maps.
     */
    private class JsonDevice
    {
        private String device_id;
        private String manufacturer_id_hex;
        private String manufacturer_name;
        private String product_model_name;
        private String product_model_id_hex;
        private String product_version_string;
        private String product_version;
        private String dante_model_name;
        private String dante_model_id_hex;
        private String dante_sw_version;
        private String dante_fw_version;
        private String product_sw_version;
        private String product_fw_version;
        private long device_sync_time;
    }
    
    private class DanteDevicesFile
    {
        private String source_id;
        private String application_version;
        private String protocol_version;
        private long sync_time;
        private JsonDevice[] devices;
    }
    
    /**
     * Holds the sync flag of options.json. The default of true set by the constructor is what gets
     * written when a new file is created after a failed read.
     */
    private class DanteOptionsFile
    {
        DanteOptionsFile()
        {
            sync = true;    // if no options file, default to enabled
        }
        private boolean sync;
    }
    
    private final static String DUH_FW_DATABASE_FILE = "dante_firmware_database.dat";
    private final static String DUH_DEVICES_FILE = "dante_update_helper.dat";
    private final static String DC_OPTIONS_FILE = "options.json";
    private final static String OSX_FW_DATABASE_FILE = "/Library/Application Support/Quavetor/DanteUpdateHelper/" + DanteUpdaterFirmwareDatabase.DUH_FW_DATABASE_FILE;
    private final static String WIN_FW_DATABASE_FILE = "C:\\ProgramData\\Quavetor\\Shared Files\\" + DanteUpdaterFirmwareDatabase.DUH_FW_DATABASE_FILE;
    private final static String WIN_SHARED_DC_FOLDER = "C:\\ProgramData\\Quavetor\\Dante Controller\\";    
    /**
     * Stays true when the options file is missing or unreadable.
     */
    private boolean mDuhDataSharing = true;
    /**
     * Keyed by getFirmwareVersionsKey; a later entry with the same key replaces an earlier one.
     */
    private Map<String, FirmwareVersion> mFirmwareVersions = new HashMap<String, FirmwareVersion>();
    /**
     * Null on platform types other than 0 and 1, which disables both reading and writing the
     * options.
     */
    private String mOptionsPath;
    
    DanteUpdaterFirmwareDatabase(IApplication application)
    {
        IPlatform platform = application.getPlatform();
        String databasePath = null;
        mOptionsPath = null;
        
        // Type 1 selects the OSX_ database path and a per-user options file, and type 0 the WIN_
        // database path and the shared folder. Any other type leaves both paths null.
        if(platform.getPlatformType() == 1)
        {
            databasePath = OSX_FW_DATABASE_FILE;
            mOptionsPath = QuavetorUtils.getPerUserSettingsPath(application) + DC_OPTIONS_FILE;
        }
        else if(platform.getPlatformType() == 0)
        {
            databasePath = WIN_FW_DATABASE_FILE;
            mOptionsPath = WIN_SHARED_DC_FOLDER + DC_OPTIONS_FILE;
        }
        
        if(databasePath != null)
        {
            // try to read the firmware versions database file and populate the internal database with DUH-provided info
            try
            {
                // A failure to open or parse the whole file goes to the outer catch and leaves the
                // map empty.
                FirmwareVersionsJson[] fwVersions;
                try (BufferedReader reader = new BufferedReader(new FileReader(databasePath)))
                {
                    fwVersions = new Gson().fromJson(reader, FirmwareVersionsJson[].class);
                }
                
                for(FirmwareVersionsJson fwVersion : fwVersions)
                {
                    String danteModelIdString = "";
                    if(fwVersion.dante_model_id_hex != null)
                    {
                        danteModelIdString = fwVersion.dante_model_id_hex.toString();
                    }
                    String key = getFirmwareVersionsKey(fwVersion.manufacturer_id_hex, fwVersion.product_model_id_hex, danteModelIdString);
                    // This catch covers a single entry, so one malformed entry is logged and the
                    // rest still load.
                    try 
                    { 
                        mFirmwareVersions.put(key, new FirmwareVersion(fwVersion.manufacturer_id_hex, fwVersion.product_model_id_hex, fwVersion.product_version, fwVersion.dante_sw_version, danteModelIdString)); 
                    } 
                    catch (Exception e) 
                    {
                        application.getDebugLog().log(Log.ERROR, null, "Failed to parse firmware version entry for item (ProductManufacturer=" + fwVersion.manufacturer_id_hex + ", ProductModel=" + fwVersion.product_model_id_hex + ", ProductVersion=" + fwVersion.product_version + ", DanteModel=" + danteModelIdString + ", DanteVersion=" + fwVersion.dante_sw_version + ")");
                    }
                }
            }
            catch (Exception e)
            {
                application.getDebugLog().log(Log.ERROR, null, "Failed to read DUH database file");
            }     
        }
        
        if(mOptionsPath != null)
        {
            // try to read whether DUH data sharing is enabled or not
            try
            {
                DanteOptionsFile optsFile;
                try (BufferedReader reader = new BufferedReader(new FileReader(mOptionsPath)))
                {
                    optsFile = new Gson().fromJson(reader, DanteOptionsFile.class);
                }
                
                // For an empty file Gson returns null, so this line throws into the catch and the
                // default stays.
                mDuhDataSharing = optsFile.sync;
            }
            catch (Exception e)
            {
                application.getDebugLog().log(Log.ERROR, null, "Failed to read DUH options file");
            }     
        }
    }
    
    /**
     * Keys are lowercased plain concatenations: ids "00A1", "0B2C" and "" give "00a10b2c". A
     * lookup matches only when the caller's id strings have the same text, ignoring case.
     */
    private String getFirmwareVersionsKey(String manufacturerId, String productModelId, String danteModelId)
    {
        return (manufacturerId + productModelId + danteModelId).toLowerCase();
    }
    
    public boolean isDuhDataSharing()
    {
        return mDuhDataSharing;
    }
    
    /**
     * Acts only when the flag changes. It reads the file as a JsonObject so that other properties
     * survive, and writes it back only when the stored sync value differs.
     */
    public void setDuhDataSharing(boolean duhDataSharing)
    {
        if(mDuhDataSharing != duhDataSharing)
        {
            mDuhDataSharing = duhDataSharing;
            if(mOptionsPath != null)
            {
                // update file with new state
                try
                {
                    Gson g = new Gson();
                    JsonObject optsJson;
                    try (BufferedReader reader = new BufferedReader(new FileReader(mOptionsPath)))
                    {
                        optsJson = g.fromJson(reader, JsonObject.class);
                    }
                    DanteOptionsFile optsFile = g.fromJson(optsJson, DanteOptionsFile.class);
                    
                    if(optsFile.sync != mDuhDataSharing)
                    {
                        optsJson.addProperty("sync", mDuhDataSharing);
                        
                        BufferedWriter writer = new BufferedWriter(new FileWriter(mOptionsPath));
                        g.toJson(optsJson, writer);
                        writer.close();
                    }
                }
                catch (Exception e)
                {
                    // if we fail to read then the file must not exist, so write it!
                    DanteOptionsFile optsFile = new DanteOptionsFile();
                    // Any failure above ends here, including a missing, empty or unparsable file.
                    // The file is then overwritten with an object holding only sync.
                    optsFile.sync = mDuhDataSharing;
                    Gson g = new Gson();
                    try
                    {
                        File f = new File(mOptionsPath);
                        // Creates the missing folder chain so that FileWriter can open the path.
                        f.getParentFile().mkdirs();
                        BufferedWriter writer = new BufferedWriter(new FileWriter(mOptionsPath));
                        g.toJson(optsFile, writer);
                        writer.close();
                    }
                    catch (Exception e1)
                    {
                        // failed to write options file, print the error
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Given information about a device, indicate if its firmware is out of date
     * @return Whether firmware is out of date
     */
    public boolean firmwareAvailable(Id64 manufacturerId, Id64 productModelId, Version productVersion, Version danteVersion, Id64 danteModel)
    {
        // Built the same way as at load time, so an entry is found only when Id64.toString()
        // produces text matching the hex strings in the database file.
        String key = getFirmwareVersionsKey(manufacturerId.toString(), productModelId.toString(), danteModel.toString());
        // A device with no database entry is never reported as out of date.
        if ( mFirmwareVersions.containsKey(key) )
        {
            // The Dante version decides first. A stored version ranking above the device's gives
            // true, and a lower one gives false whatever the product versions are. Only an exact
            // tie falls through to product versions, and then only when both of them are non-null.
            FirmwareVersion fwVersion = mFirmwareVersions.get(key);
            
            // the DanteVersion (DVS) takes priority over the ProductVersion (MFH)
            // when DanteVersions are the same, look at ProductVersions
            // First test the DanteVersions:
            if( fwVersion.danteVersion.compareTo(danteVersion) > 0)
            {
                // duh has a higher dante version than the device so that's out of date
                return true;
            }
            else if (fwVersion.danteVersion.compareTo(danteVersion) == 0)
            {
                // First see if the firmware database or the device lacks the product version
                if(fwVersion.productVersion != null && productVersion != null)
                {
                    // then test product versions
                    if( fwVersion.productVersion.compareTo(productVersion) > 0)
                    {
                        // duh has a higher product version than the device so that's out of date
                        return true;
                    }
                }
            }
        
        }
        
        // Reached when there is no entry, when the stored version is older or equal, or when a
        // product version is missing.
        return false;
    }
}

/*
 * Root of the legacy preset tree, named "Devices" and with no parent, whose children are the
 * devices. It also keeps a file reference and the errors that devices report to it.
 */
package com.quavetor.presets.legacy;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LegacyNetworkPreset extends AbstractTreePreset {
    private File mFile;
    private List mErrors = null;

    public LegacyNetworkPreset() {
        super(null, "Devices");
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public class NetworkPresetError {
        private String mDesc;
        private Exception mTrigger;

        NetworkPresetError(String desc, Exception e) {
            mDesc = desc;
            mTrigger = e;
        }

        @Override
        public String toString() {
            return mDesc;
        }

        public Exception getTrigger() {
            return mTrigger;
        }
    }

    public void addError(String desc, Exception e) {
        NetworkPresetError error;

        error = new NetworkPresetError(desc, e);
        // The error list is created on the first error, so getErrors returns null rather than an
        // empty list until then. Errors keep the order in which they were added.
        if (mErrors == null) {
            mErrors = new LinkedList();
        }
        mErrors.add(error);
    }

    public List getErrors() {
        return mErrors;
    }
}

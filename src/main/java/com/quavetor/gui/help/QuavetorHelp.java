package com.quavetor.gui.help;

import com.quavetor.util.Log;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;

/**
 * Help broker over one help set. A help target that the help set does not know is logged and
 * leaves the current topic unchanged.
 */
public class QuavetorHelp extends DefaultHelpBroker implements Log.ISource {

    /** May be null; then an unknown target is not logged. */
    private final Log mLog;

    /**
     * @param log the log for unknown help targets (may be null)
     * @param helpSet the help set to show
     */
    public QuavetorHelp(Log log, HelpSet helpSet) {
        super(helpSet);
        mLog = log;
    }

    @Override
    public void setCurrentID(String id) throws BadIDException {
        try {
            super.setCurrentID(id);
        } catch (BadIDException e) {
            if (mLog != null) {
                mLog.log(Log.WARNING, this, "No help topic " + id);
            }
        }
    }

    @Override
    public String getLogSourceName() {
        return "Help";
    }
}

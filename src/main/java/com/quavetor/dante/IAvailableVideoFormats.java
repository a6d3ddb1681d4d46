package com.quavetor.dante;

/**
 * Interface to hold information about available video formats.
 */
public interface IAvailableVideoFormats extends IAvailableFormats
{
    @Override
    default int getMediaType()
    {
        // Media type 4 marks video formats; audio formats use 3.
        return 4;
    }

    /**
     * Get a list of video codec fourCCs.
     * 
     * @return A list of video codec fourCCs.
     */
    public int[] getSubtypes();
}

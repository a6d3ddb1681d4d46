package com.quavetor.dante;

/**
 * Interface to hold information about available audio formats.
 */
public interface IAvailableAudioFormats extends IAvailableFormats
{
    /**
     * Implementations inherit media type 3 as the audio marker; IAvailableVideoFormats uses 4.
     */
    @Override
    default int getMediaType()
    {
        return 3;
    }

    /**
     * Get the clocking sample rate.
     * 
     * @return The clocking sample rate.
     */
    public int getRate();

    /**
     * Get the number of pcm encodings.
     * 
     * @return The number of pcm encodings.
     */
    public int numPcmEncodings();

    /**
     * Get a pcm encoding by index.
     * 
     * @param ind index
     * @return The pcm encoding at the given index.
     */
    public int pcmEncodingAtIndex(int ind);

    /**
     * Get the number of non-pcm encodings.
     * 
     * @return The number of non-pcm encodings.
     */
    public int numNonPcmEncodings();

    /**
     * Get a non-pcm encoding by index.
     * 
     * @param ind index
     * @return The non-pcm encoding at the given index.
     */
    public int nonPcmEncodingAtIndex(int ind);
}

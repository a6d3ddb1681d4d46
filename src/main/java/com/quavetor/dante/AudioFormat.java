/*
 * Describes an audio stream by sample rate and encoding code, and provides static helpers that
 * interpret encoding codes. PCM codes equal their bit depth, and the IEEE 754 float codes are 65
 * and 66. Codes from 0x1000 up count as custom, and codes in the 0x1000 to 0x1FFF range carry a
 * byte count and a visibility flag.
 */
package com.quavetor.dante;

/**
 * Audio formats are sample-based descriptions of the information
 * source or sink in the samples of an audio channel delivered at a
 * constant sample frequency.
 *
 */
public class AudioFormat implements IFormat {

  public static final int ENCODING_UNDEFINED = 0 << 0;

  public static final int ENCODING_PCM8 = 8 << 0;
  public static final int ENCODING_PCM16 = 16 << 0;
  public static final int ENCODING_PCM20 = 20 << 0;
  public static final int ENCODING_PCM24 = 24 << 0;
  public static final int ENCODING_PCM32 = 32 << 0;
  public static final int ENCODING_PCM64 = 64 << 0;
  public static final int ENCODING_PCM_MAX = ENCODING_PCM64;
    public static final int ENCODING_IEEE754_32 = 65 << 0;
    public static final int ENCODING_IEEE754_64 = 66 << 0;

  public static boolean isCustomEncoding( int encoding)
  {
	  return (encoding >= 0x1000);
  }

  /**
   * Codes in 0x1000 to 0x1FFF are visible only when bit 0x0080 is set, other custom codes never
   * are, and all codes below 0x1000 always are. Example: 0x1280 is visible, 0x1200 is not.
   */
  public static boolean isVisibleEncoding( int encoding)
  {
	  if ((encoding & 0xF000) == 0x1000)
	  {
		  return ((encoding & 0x0080) == 0x0080);
	  }
	  else if (encoding >= 0x1000)
	  {
		  return false;
	  }
	  else
	  {
		  return true;
	  }
  }

    public static int bytesPerSample( int encoding)
    {
        // For 0x1xxx codes, bits 8 to 11 hold the byte count minus one: 0x1280 gives 1 + 2 = 3
        // bytes.
        if ((encoding & 0xF000) == 0x1000)
        {
            return 1 + ((encoding & 0x0F00) >> 8);
        }
        else
        {
            switch( encoding)
            {
                case ENCODING_PCM8:
                {
                    return 1;
                }

                case ENCODING_PCM16:
                {
                    return 2;
                }

                case ENCODING_PCM24:
                {
                    return 3;
                }

                case ENCODING_PCM32:
                {
                    return 4;
                }

                case ENCODING_PCM64:
                {
                    return 8;
                }

                case ENCODING_IEEE754_32:
                {
                    return 4;
                }

                case ENCODING_IEEE754_64:
                {
                    return 8;
                }
            }

            // Codes without a case, including ENCODING_UNDEFINED and ENCODING_PCM20, give 0.
            return 0;
        }
    }

  private int mRate;
  private int mEncoding;

  /**
   * Throws for a negative rate or encoding; zero passes both checks.
   */
  public AudioFormat( int rate, int encoding) {
    if ( encoding < 0) {
      throw new IllegalArgumentException ("Invalid encoding (" + encoding +
          "): encodings must be > 0");
    }
    if ( rate < 0) {
      throw new IllegalArgumentException ("Invalid rate (" + rate +
          "): rates must be > 0");
    }
    mRate = rate;
    mEncoding = encoding;
  }

  public AudioFormat( AudioFormat format) {
    mRate = format.mRate;
    mEncoding = format.mEncoding;
  }

  public int getMediaType()
  {
	return 3;
  }

  public int getRate() {
    return mRate;
  }

  public int getEncoding() {
    return mEncoding;
  }

  public boolean equals( Object o) {
    if (!(o instanceof AudioFormat)) {
      return false;
    }
    AudioFormat f = (AudioFormat) o;
    return (mRate == f.mRate) && (mEncoding == f.mEncoding);
  }

  public int hashCode() {
    // Example: 48000 Hz with PCM24 hashes to 31 * 48000 + 24 = 1488024.
    return 31 * mRate + mEncoding;
  }

  public String toString() {
    return mEncoding + "@" + mRate;
  }
}

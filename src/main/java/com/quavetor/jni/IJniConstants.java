/*
 * Defines nine type codes, 0 to 8, that index three parallel arrays giving each type's minimum,
 * maximum and name, with the bounds built from powers of two.
 */
package com.quavetor.jni;

public interface IJniConstants
{
	long	TWO_POWER_7_LONG  = 0x80L;
	long	TWO_POWER_8_LONG  = 0x100L;
	long	TWO_POWER_15_LONG = 0x8000L;
	long	TWO_POWER_16_LONG = 0x10000L;
	long	TWO_POWER_31_LONG = 0x80000000L;
	long	TWO_POWER_32_LONG = 0x100000000L;
	/**
	 * As a long this is Long.MIN_VALUE, so its negation wraps to itself (the right int64 minimum)
	 * and subtracting one wraps to Long.MAX_VALUE.
	 */
	long	TWO_POWER_63_LONG = 0x8000000000000000L;

	/**
	 * Codes are array indexes, so reordering them means reordering all three arrays.
	 */
	int	JNI_TYPE_U8 = 0;
	int	JNI_TYPE_I8 = 1;
	int	JNI_TYPE_U16 = 2;
	int	JNI_TYPE_I16 = 3;
	int	JNI_TYPE_U32 = 4;
	int	JNI_TYPE_I32 = 5;
	int	JNI_TYPE_U64 = 6;
	int	JNI_TYPE_I64 = 7;
	int	JNI_TYPE_STRING = 8;

	/**
	 * The string entry is 0 in both bound arrays.
	 */
	long [] JNI_TYPE_MINIMA =
        {
        	0,
        	-TWO_POWER_7_LONG,
        	0,
        	-TWO_POWER_15_LONG,
        	0,
        	-TWO_POWER_31_LONG,
        	0,
        	-TWO_POWER_63_LONG,
        	0
        };

	long [] JNI_TYPE_MAXIMA =
        {
        	TWO_POWER_8_LONG - 1,
        	TWO_POWER_7_LONG - 1,
        	TWO_POWER_16_LONG - 1,
        	TWO_POWER_15_LONG - 1,
        	TWO_POWER_32_LONG - 1,
        	TWO_POWER_31_LONG - 1,
        	TWO_POWER_63_LONG - 1, // Can't fit 2^63 into 64 bits, so rounding down to maximum for a LONG.
        	TWO_POWER_63_LONG - 1,
        	0
        };

	String [] JNI_TYPE_NAMES =
        {
        	"uint8",	//	JNI_TYPE_U8
        	"int8",		//	JNI_TYPE_I8
        	"uint16",	//	JNI_TYPE_U16
        	"int16",	//	JNI_TYPE_I16
        	"uint32",	//	JNI_TYPE_U32
    		"int32",	//	JNI_TYPE_I32
    		"uint64",	//	JNI_TYPE_U64
    		"int64",	//	JNI_TYPE_I64
    		"string"	//	JNI_TYPE_STRING
        };
}

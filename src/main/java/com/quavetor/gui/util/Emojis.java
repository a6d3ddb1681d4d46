/*
 * Constants holding Unicode symbols for UI text. Characters outside the Basic Multilingual Plane
 * are written as surrogate pairs.
 */
package com.quavetor.gui.util;

public class Emojis
{
	public static final String KEY = "\uD83D\uDD11";
	public static final String CROSS = "\u274C";
	public static final String SPEAKER_MUTED = "\uD83D\uDD08";
	public static final String SPEAKER_LOUD = "\uD83D\uDD0A";
	public static final String POWER_PLUG = "\uD83D\uDD0C";
	public static final String TICK = "\u2713";
	/**
	 * Typed as Object, unlike most of the others, so it needs a cast wherever a String is
	 * required. String concatenation still gives the symbol.
	 */
	public static final Object ARROW_RIGHT = "\u21E8";
	public static final String WARNING = "\u26A0";
	public static final Object CIRCLE = "\u26AA";
	public static final String GREEN_CIRCLE = "\uD83D\uDFE2";
	public static final String ORANGE_CIRCLE = "\uD83D\uDFE0";
	public static final String RED_CIRCLE = "\uD83D\uDD34";
	public static final String MINUS = "\u2796";
	public static final String MUTED_SPEAKER = "\uD83D\uDD07";
}

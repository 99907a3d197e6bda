package com.drarivan.myView;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed letters as capitals (the device ID is upper case).
 */
public class lgAutoCase extends ReplacementTransformationMethod {

	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {

		return LOWER;
	}

	@Override
	protected char[] getReplacement() {

		return UPPER;
	}
}

package com.drarivan.application;

/**
 * A part of a screen that takes the Back key first. false means it consumed the key.
 */
public interface lgBackPressedInterFace {

	boolean onBackPressed();
}

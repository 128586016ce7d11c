package com.zalberio.midev.graphics.gradient;

/**
 * Chooses how a gradient fills the area beyond its offsets.
 */
public enum SpreadMethod
{
	/**
	 * Pad (left to right)
	 */
	PAD,

	/**
	 * Repeat (left to right, left to right)
	 */
	REPEAT,

	/**
	 * Reflect (left to right, right to left)
	 */
	REFLECT;
}

package com.cyrarex.lz.recollection.utils;

/**
 * The base class inherited by auto-generated classes of JIT.
 */

public class JittedRegExp {
	/**
	 * Dumb match implementation, for easiness of mockery. Will be overritten by
	 * generated classes.
	 * 
	 * @return =0 : matches, but no attached data. >0 : matches, and attached
	 *         data value. <0 : does not match.
	 */
	public int match(String s) {
		// -1 means no match, the same code generated classes return on failure.
		return -1;
	}
}

/*
 * Checks optNormalize by printed form: nested alternatives flatten, the repeated a drops, the
 * empty group vanishes, and (()|())* shrinks to ().
 */
package com.cyrarex.lz.recollection.ast;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptimizerTest {
	@Test
	public void normalizeFlattensAndMergesEqualAlternatives() {
		assertEquals("(a|b)c", Optimizer.optNormalize(new Parser("(a|(b|a))()c", 0).parse()).toString());
		assertEquals("()", Optimizer.optNormalize(new Parser("(()|())*", 0).parse()).toString());
	}
}

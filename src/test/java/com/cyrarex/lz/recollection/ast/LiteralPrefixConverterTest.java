/*
 * Checks that toPrefixAutomaton splits a regex's leading literal off into prefix and builds the
 * automaton for the rest alone; for an all-literal regex that automaton accepts just the empty
 * string.
 */
package com.cyrarex.lz.recollection.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrarex.lz.recollection.JavaRegExp;

import org.junit.Test;

public class LiteralPrefixConverterTest {
	@Test
	public void leadingLiteralIsSplitOff() {
		LiteralPrefixConverter.Result res = LiteralPrefixConverter.toPrefixAutomaton(new JavaRegExp("ab\\d").getASTRoot(), true);
		assertEquals("ab", res.prefix);
		assertTrue(Runs.accepts(res.automaton, "5"));
		// The automaton no longer expects the prefix before the digit.
		assertFalse(Runs.accepts(res.automaton, "ab5"));
		
		res = LiteralPrefixConverter.toPrefixAutomaton(new JavaRegExp("abc").getASTRoot(), true);
		assertEquals("abc", res.prefix);
		assertTrue(Runs.accepts(res.automaton, ""));
		assertFalse(Runs.accepts(res.automaton, "c"));
	}
}

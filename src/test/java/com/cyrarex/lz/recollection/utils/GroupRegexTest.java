/*
 * Checks GroupRegex, which holds regexes each tagged with an Integer and answers a whole-string
 * match with a set of tags, or null when nothing matches. The tests run serialMatch and
 * parellMatch on the same inputs and expect the same answer from both. They also cover how put,
 * putRa and del report success, and what happens when a regex is added again after a delete.
 */
package com.cyrarex.lz.recollection.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class GroupRegexTest {
	@Test
	public void matchesAgainstEveryHeldRegex() {
		GroupRegex gr = new GroupRegex();
		// put refuses a null regex or a null tag and returns false.
		assertFalse(gr.put(null, 1));
		assertFalse(gr.put("a", null));
		assertTrue(gr.put("a+b", 1));
		assertTrue(gr.put("\\d+", 2));
		assertTrue(gr.putRa("x", AutomatonTool.reToRa("x", 3)));
		assertEquals(Collections.singleton(1), gr.serialMatch("aab"));
		assertEquals(Collections.singleton(2), gr.parellMatch("42"));
		assertNull(gr.serialMatch("ab4"));
		assertTrue(gr.del("\\d+"));
		// A second delete of the same regex finds nothing and returns false.
		assertFalse(gr.del("\\d+"));
		assertNull(gr.serialMatch("42"));
		assertTrue(gr.put("\\w+", 4));
		assertEquals(3, gr.size());
		// "ab" is also matched by \\w+, but only tag 1 is expected.
		assertEquals(Collections.singleton(1), gr.parellMatch("ab"));
		assertEquals(Collections.singleton(4), gr.serialMatch("ba"));
	}
	
	@Test
	public void firstSlotIsFoundAgain() {
		GroupRegex gr = new GroupRegex();
		gr.put("x", 1);
		gr.put("a*", 2);
		gr.del("a*");
		// "x" is put again with a new tag, and the set must then hold only 5.
		gr.put("x", 5);
		assertEquals(Collections.singleton(5), gr.serialMatch("x"));
		assertTrue(gr.del("x"));
		// One delete must remove "x" completely, so no entry with tag 1 is left behind.
		assertNull(gr.serialMatch("x"));
	}
	
	@Test
	public void parallelMatchGivesTheSerialAnswer() {
		GroupRegex gr = new GroupRegex();
		gr.put("ab", 1);
		// Matching is whole-string, so "abc" does not match "ab".
		assertNull(gr.parellMatch("abc"));
		gr.put("x", 2);
		gr.put("a*", 3);
		gr.del("a*");
		assertNull(gr.parellMatch(""));
		gr.put("\\w+", 4);
		gr.put("a.", 5);
		assertEquals(gr.serialMatch("ab"), gr.parellMatch("ab"));
	}
}

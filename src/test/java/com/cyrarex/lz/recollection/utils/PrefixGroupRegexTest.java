/*
 * Checks PrefixGroupRegex, which sorts regexes into groups by their literal prefix and matches a
 * whole input against the groups whose prefix begins that input. It returns the matching tag set,
 * or null. Matches are tried from the longest prefix down to shorter ones.
 */
package com.cyrarex.lz.recollection.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

public class PrefixGroupRegexTest {
	@Test
	public void matchesByLiteralPrefix() {
		PrefixGroupRegex pgr = new PrefixGroupRegex();
		pgr.put("ab\\d", 1);
		pgr.put("ab\\s", 2);
		pgr.put("x+y", 3);
		pgr.put("hello", 4);
		assertEquals(Collections.singleton(1), pgr.match("ab5"));
		assertEquals(Collections.singleton(2), pgr.match("ab "));
		assertEquals(Collections.singleton(3), pgr.match("xxy"));
		assertEquals(Collections.singleton(4), pgr.match("hello"));
		assertNull(pgr.match("abc"));
		// A trailing "!" stops the whole-string match, so the result is null.
		assertNull(pgr.match("hello!"));
		// dumpInfo is only run here. Its output is not checked.
		pgr.dumpInfo();
	}
	
	@Test
	public void longerPrefixGetsItsOwnGroup() {
		PrefixGroupRegex pgr = new PrefixGroupRegex();
		pgr.put("ab\\d", 10);
		// Because "abc" extends "ab", this regex goes into a separate group.
		pgr.put("abc\\d", 20);
		assertEquals(Collections.singleton(20), pgr.match("abc5"));
		assertEquals(Collections.singleton(10), pgr.match("ab5"));
	}
	
	@Test
	public void shorterPrefixesAreTriedToo() {
		PrefixGroupRegex pgr = new PrefixGroupRegex();
		pgr.put("a\\w+", 1);
		pgr.put("abc", 2);
		// The "abc" group's regex fails on "abcd", so the shorter "a" group is tried and gives 1.
		// On "abc", the longer group answers first with 2.
		assertEquals(Collections.singleton(1), pgr.match("abcd"));
		assertEquals(Collections.singleton(2), pgr.match("abc"));
	}
}

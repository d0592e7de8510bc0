/*
 * Tests Parser: printing a parsed tree back to its source text and to a dot graph, the messages
 * for malformed input, and, through AutomatonTool.reToRa, what negated abbreviations, class
 * intersection and empty alternatives accept.
 */
package com.cyrarex.lz.recollection.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrarex.lz.recollection.ast.datatype.Node;
import com.cyrarex.lz.recollection.utils.AutomatonTool;

import org.junit.Test;

public class ParserTest {
	/**
	 * Any non-null data set from run2 means the whole string ended in an accept state; the data 1
	 * itself is not checked.
	 */
	private static boolean accepts(String re, String s) {
		return AutomatonTool.reToRa(re, 1).run2(s) != null;
	}
	
	@Test
	public void parsesAndPrintsBack() {
		Node root = new Parser("[a-z]x{2,3}(ab|c)*(?=d)", 0).parse();
		assertEquals("[a-z]x{2,3}(ab|c)*(?=d)", root.toString());
		assertTrue(root.toDot().startsWith("digraph G {"));
	}
	
	@Test
	public void malformedRegexNamesThePosition() {
		String[][] cases = {
			{"a{", "integer expected at position 2"},
			{"[ab", "expected ']' at position 3"},
			{"(?<x)", "expected '=' or '!' after '(?<' at position 3"}};
		for (String[] c : cases) {
			try {
				new Parser(c[0], 0).parse();
				fail(c[0]);
			} catch (IllegalArgumentException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}
	
	@Test
	public void negatedAbbreviationsMatchOneChar() {
		for (String re : new String[] {"a\\Db", "a\\Sb", "a\\Wb"}) {
			assertTrue(re, accepts(re, "a-b"));
			assertFalse(re, accepts(re, "ab"));
			assertFalse(re, accepts(re, "a--b"));
		}
	}
	
	@Test
	public void doubleAmpersandIntersectsTheClass() {
		assertFalse(accepts("[a-z&&[^b]]", "b"));
		assertTrue(accepts("[a-z&&[^b]]", "c"));
		assertFalse(accepts("[a-z&&[^b]]", "1"));
	}
	
	@Test
	public void emptyAlternativeIsTheEmptyString() {
		assertTrue(accepts("a|", ""));
		assertTrue(accepts("|a", ""));
		assertTrue(accepts("(a|)b", "b"));
		// The bar is not a literal, so |b fails.
		assertFalse(accepts("(a|)b", "|b"));
	}
}

package com.cyrarex.lz.recollection.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrarex.lz.recollection.ast.datatype.CharSetNode;
import com.cyrarex.lz.recollection.utils.AutomatonTool;

import org.junit.Test;

public class NodeTest {
	@Test
	public void literalMetaCharactersPrintEscaped() {
		assertTrue(AutomatonTool.reToRa(".|\\.", 1).run2("x") != null);
		assertTrue(AutomatonTool.reToRa("a\\+|a+", 1).run2("a+") != null);
		assertEquals("a\\.b", AutomatonTool.aToRe(AutomatonTool.reToA("a\\.b")));
		assertEquals("\\^a\\$", new Parser("\\^a\\$", 0).parse().toString());
		assertEquals("[\\]\\\\\\^\\-]", new CharSetNode("]\\^-").toString());
	}
	
	@Test(timeout = 10000)
	public void shortRangeEndingAtTheLastCharPrints() {
		assertEquals("[\\ufffe\\uffff]", AutomatonTool.aToRe(AutomatonTool.reToA("[^\\u0000-\\ufffd]")));
	}
}

/*
 * Checks that after lookahead and lookbehind assertions are rewritten, without optNormalize, the
 * converted automaton agrees with Pattern.matches on sample strings.
 */
package com.cyrarex.lz.recollection.ast;

import static org.junit.Assert.assertEquals;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.recollection.ast.datatype.Node;

import java.util.regex.Pattern;

import org.junit.Test;

public class RewriterTest {
	private static void assertMatchesAsJava(String re, String... strings) {
		// Lookaheads are rewritten before lookbehinds, the same order JavaRegExp uses.
		Node tree = Rewriter.replaceLookBehindAsserts(Rewriter.replaceLookAheadAsserts(new Parser(re, 0).parse()));
		Automaton a = Converter.toAutomaton(tree, true);
		for (String s : strings) {
			assertEquals(re + " on " + s, Pattern.matches(re, s), Runs.accepts(a, s));
		}
	}
	
	@Test
	public void rewrittenAssertionsMatchAsJavaDoes() {
		assertMatchesAsJava("a(?=b)\\w+", "abc", "ab", "acb", "a", "abcd");
		// In abc the char before c is b, so the negative lookbehind passes.
		assertMatchesAsJava("ab(?<!a)c", "abc", "ac", "abb");
	}
	
	@Test
	public void negativeLookaheadRejectsWhatBeginsWithTheBody() {
		assertMatchesAsJava("a(?!b)\\w+", "abc", "acb", "ab", "ac");
	}
	
	@Test
	public void lookbehindsInARowAreAllRewritten() {
		// Both lookbehinds see the same x, so only xb matches.
		assertMatchesAsJava("x(?<=x)(?<=x)b", "xb", "b", "xxb");
	}
}

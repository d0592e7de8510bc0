/*
 * Compares the automaton of a Java regex with Pattern.matches on sample strings, and expects an
 * unclosed group to throw.
 */
package com.cyrarex.lz.recollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.recollection.ast.Runs;

import java.util.regex.Pattern;

import org.junit.Test;

public class JavaRegExpTest {
	@Test
	public void compiledPatternMatchesAsJavaDoes() {
		String re = "[a-c]x{1,2}(?=\\d)\\w+";
		Automaton a = new JavaRegExp(re).toAutomaton();
		// In cxz and axxx1 the char after the x's is not a digit, so the lookahead fails.
		for (String s : new String[] {"ax1", "bxx2z", "cxz", "dx1", "ax", "axxx1"}) {
			assertEquals(s, Pattern.matches(re, s), Runs.accepts(a, s));
		}
	}
	
	@Test(expected = IllegalArgumentException.class)
	public void malformedPatternThrows() {
		new JavaRegExp("(ab");
	}
}

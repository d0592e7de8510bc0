/*
 * Tests Converter.toAutomaton on parsed trees: agreement with Pattern.matches for each operator,
 * with and without minimizing; a streaming mode that lets a match begin after any prefix; the
 * error for anchors; and how RunAutomaton unites accept data.
 */
package com.cyrarex.lz.recollection.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.automaton.RunAutomaton;
import com.cyrarex.lz.automaton.State;
import com.cyrarex.lz.recollection.JavaRegExp;

import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.Test;

public class ConverterTest {
	@Test
	public void everyOperatorAcceptsWhatJavaMatches() {
		String[] regexes = {"ab|c", "a*", "a+b", "a?b", "a{2}", "a{1,2}", "a{2,}", "[^a]", "[b-d]", "\\s",
				"a.c", "a(?=b)\\w", "a(?!b)\\w"};
		String[] strings = {"", "a", "b", "c", "aa", "aaa", "ab", "ac", "abc", " ", "aab", "ad"};
		for (String re : regexes) {
			// Both settings run the same strings, so any difference between the minimized and
			// unminimized automaton shows up as a failure.
			for (boolean minimize : new boolean[] {true, false}) {
				Automaton a = Converter.toAutomaton(new JavaRegExp(re).getASTRoot(), minimize);
				for (String s : strings) {
					assertEquals(re + " on '" + s + "', minimize " + minimize, Pattern.matches(re, s), Runs.accepts(a, s));
				}
			}
		}
	}
	
	@Test
	public void streamingLetsAMatchStartAnywhere() {
		for (boolean minimize : new boolean[] {true, false}) {
			Automaton a = Converter.toAutomaton(new JavaRegExp("ab").getASTRoot(), minimize, true);
			assertEquals(true, Runs.accepts(a, "xxab"));
			// Only the start is free: abx still fails because the run must end in an accept state.
			assertEquals(false, Runs.accepts(a, "abx"));
		}
	}
	
	@Test
	public void anchorsCannotBeConverted() {
		for (String re : new String[] {"^a", "a$"}) {
			try {
				new JavaRegExp(re).toAutomaton();
				fail(re);
			} catch (IllegalArgumentException e) {
				assertEquals(true, e.getMessage().startsWith("Can't convert AST node to automaton"));
			}
		}
	}
	
	@Test
	public void runOfANondeterministicAutomatonUnitesAcceptData() {
		Automaton a = Converter.toAutomaton(new JavaRegExp("ab|a.").getASTRoot(), false);
		int data = 0;
		// Numbering the accept states 0, 1 and so on makes the size of a run's data set the count
		// of those states it ends in: ab ends in both alternatives, ac only in that of a.
		for (State s : a.getAcceptStates()) {
			s.setAcceptData(Collections.<Object>singleton(data++));
		}
		RunAutomaton ra = new RunAutomaton(a);
		assertEquals(2, ra.run2("ab").size());
		assertEquals(1, ra.run2("ac").size());
		assertNull(ra.run2("a"));
		assertNotNull(ra.run2("ax"));
	}
}

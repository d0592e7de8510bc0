/*
 * Checks that JitTool turns an Automaton built by JavaRegExp into a JittedRegExp. Its match
 * returns the accept tag of the state where the input ends, or -1 when that state does not accept.
 * The jit helper builds the automaton, minimized or not, and can put one Integer tag on every
 * accept state. With no tag, an accepted input gives 0. The tests compare results with
 * java.util.regex, check which automata fsaToByteCode refuses, and read the first line that main
 * prints.
 */
package com.cyrarex.lz.recollection.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.automaton.State;
import com.cyrarex.lz.recollection.JavaRegExp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.junit.Test;

public class JitToolTest {
	private static JittedRegExp jit(String re, boolean minimize, Integer data) {
		Automaton a = new JavaRegExp(re).toAutomaton(minimize);
		if (data != null) {
			for (State s : a.getAcceptStates()) {
				s.setAcceptData(Collections.<Object>singleton(data));
			}
		}
		return JitTool.jitAutomaton(a);
	}
	
	@Test
	public void jittedMatchAgreesWithJava() {
		String re = "(a[bc])*d?";
		for (boolean minimize : new boolean[] {true, false}) {
			JittedRegExp jre = jit(re, minimize, 9);
			for (String s : new String[] {"", "ab", "acab", "abd", "d", "a", "abx", "dd"}) {
				// The expected value is 9 when Pattern.matches accepts and -1 otherwise, checked
				// for both minimized and unminimized automata.
				assertEquals(s, Pattern.matches(re, s) ? 9 : -1, jre.match(s));
			}
		}
	}
	
	@Test
	public void unfitAutomataAreRefused() {
		Automaton[] unfit = {AutomatonTool.reToA("[a&&b]"), AutomatonTool.reToA("a", "x"), AutomatonTool.reToA("a")};
		// The third automaton is unfit because its one accept state carries two values.
		unfit[2].getAcceptStates().iterator().next().setAcceptData(new HashSet<Object>(Arrays.asList(1, 2)));
		for (Automaton a : unfit) {
			try {
				JitTool.fsaToByteCode(a, 1);
				fail();
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}
	
	@Test
	public void lastStateIsNotCheckedAfterInput() {
		// "ab" passes through the accepting state reached after "a" but ends in a state that does
		// not accept, so the result is -1.
		assertEquals(-1, jit("a|abc", true, 7).match("ab"));
		assertEquals(7, jit("a|abc", true, 7).match("abc"));
	}
	
	@Test
	public void overlappingEdgesKeepTheirGuards() {
		// The unminimized "a*a*" has more than one edge on 'a', and 'b' must still be rejected.
		assertEquals(-1, jit("a*a*", false, null).match("b"));
		assertEquals(0, jit("a*a*", false, null).match("aa"));
	}
	
	@Test
	public void aStateStandsInTheListOncePerStep() {
		assertEquals(0, jit(".*a.*", false, null).match("aaaa"));
		assertEquals(0, jit("a*a*", false, null).match("aaaa"));
	}
	
	@Test
	public void mainPrintsTheSum() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is sent to a buffer, and the finally block puts System.out back even if main
		// throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			JitTool.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("12300000", buffer.toString().split("\\R")[0]);
	}
}

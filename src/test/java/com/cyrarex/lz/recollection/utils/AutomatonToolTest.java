/*
 * Tests AutomatonTool: a runnable automaton that returns the given data on a full match, turning
 * an automaton back into regex text that accepts the same strings, and the output of main with no
 * arguments.
 */
package com.cyrarex.lz.recollection.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrarex.lz.automaton.RunAutomaton;
import com.cyrarex.lz.recollection.ast.Runs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.Test;

public class AutomatonToolTest {
	@Test
	public void runnableAutomatonCarriesTheCallersData() {
		RunAutomaton ra = AutomatonTool.reToRa("a+b\\d", 3);
		assertEquals(Collections.singleton(3), ra.run2("aab7"));
		assertNull(ra.run2("aab"));
		// run2 returns the state's data, which is null when none was attached, so this match still
		// reads as null.
		assertNull(AutomatonTool.reToRa("a+b").run2("ab"));
	}
	
	@Test
	public void automatonReadsBackAsRegexText() {
		String re = AutomatonTool.aToRe(AutomatonTool.reToA("(ab)*c|d"));
		for (String s : new String[] {"c", "abc", "ababc", "d", "abd", "ab", ""}) {
			assertEquals(s, Pattern.matches("(ab)*c|d", s), Runs.accepts(AutomatonTool.reToA(re), s));
		}
		// [a&&b] accepts nothing, and the text printed for that empty language is (?!())().
		assertEquals("(?!())()", AutomatonTool.aToRe(AutomatonTool.reToA("[a&&b]")));
	}
	
	@Test
	public void mainPrintsItsLineOfDashes() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			AutomatonTool.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("------------------------", buffer.toString().trim());
	}
}

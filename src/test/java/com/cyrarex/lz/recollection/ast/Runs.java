package com.cyrarex.lz.recollection.ast;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.automaton.RunAutomaton;

/**
 * Runs an automaton over a whole string, for the tests.
 */
public final class Runs {
	public static boolean accepts(Automaton a, String s) {
		RunAutomaton ra = new RunAutomaton(a);
		int state = ra.getInitialState();
		// The run stops at the first char with no edge; -1 then means the string is rejected.
		for (int i = 0; i < s.length() && state != -1; i++) {
			state = ra.step(state, s.charAt(i));
		}
		return state != -1 && ra.isAccept(state);
	}
}

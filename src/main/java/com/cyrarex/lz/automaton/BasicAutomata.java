package com.cyrarex.lz.automaton;

/**
 * The automata of single chars, char classes and strings.
 */
public final class BasicAutomata {
	/**
	 * Accepts nothing.
	 */
	public static Automaton makeEmpty() {
		// A new Automaton has one initial state with no edges and no accept flag, so it accepts
		// nothing.
		return new Automaton();
	}
	
	/**
	 * Accepts only "".
	 */
	public static Automaton makeEmptyString() {
		Automaton a = new Automaton();
		a.initial.setAccept(true);
		return a;
	}
	
	public static Automaton makeAnyChar() {
		return makeCharRange(Character.MIN_VALUE, Character.MAX_VALUE);
	}
	
	public static Automaton makeChar(char c) {
		return makeCharRange(c, c);
	}
	
	/**
	 * Accepts one char from "from" to "to"; nothing when from is past to.
	 */
	public static Automaton makeCharRange(char from, char to) {
		Automaton a = new Automaton();
		if (from <= to) {
			State s = new State();
			s.setAccept(true);
			a.initial.addTransition(new Transition(from, to, s));
		}
		return a;
	}
	
	/**
	 * Accepts one char of the given string.
	 */
	public static Automaton makeCharSet(String set) {
		Automaton a = new Automaton();
		State s = new State();
		s.setAccept(true);
		// An empty set leaves the initial state without edges, so the automaton then accepts
		// nothing.
		for (char c : set.toCharArray()) {
			a.initial.addTransition(new Transition(c, c, s));
		}
		return a;
	}
	
	/**
	 * Accepts only s, kept in compact form until expandSingleton.
	 */
	public static Automaton makeString(String s) {
		Automaton a = new Automaton();
		a.singleton = s;
		return a;
	}
}

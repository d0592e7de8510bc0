package com.cyrarex.lz.automaton;

/**
 * An empty-string edge from s1 to s2, as BasicOperations.addEpsilons takes it.
 */
public class StatePair {
	/**
	 * Edges and the accept flag go from s2 onto s1, never back.
	 */
	final State s1;
	final State s2;
	
	public StatePair(State s1, State s2) {
		this.s1 = s1;
		this.s2 = s2;
	}
}

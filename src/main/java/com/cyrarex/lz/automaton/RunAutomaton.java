package com.cyrarex.lz.automaton;

import java.util.List;
import java.util.Set;

/**
 * A table form of an automaton made deterministic, for fast runs. States are numbered 0 to n-1;
 * -1 stands for no state.
 */
public class RunAutomaton {
	private final int initial;
	private final boolean[] accept;
	private final Object[] acceptData;
	/**
	 * The edges of each state, sorted by min and disjoint: mins, maxs and destinations.
	 */
	private final char[][] mins;
	private final char[][] maxs;
	private final int[][] dests;
	
	public RunAutomaton(Automaton a) {
		// Determinizing makes each state's edges disjoint, which the binary search in step relies
		// on.
		Automaton dfa = BasicOperations.determinize(a);
		Set<State> states = dfa.getStates();
		// States are numbered 0 to n-1 here; these numbers index every array below.
		Automaton.setStateNumbers(states);
		int n = states.size();
		accept = new boolean[n];
		acceptData = new Object[n];
		mins = new char[n][];
		maxs = new char[n][];
		dests = new int[n][];
		for (State s : states) {
			int i = s.getNumber();
			accept[i] = s.isAccept();
			acceptData[i] = s.getAcceptData();
			List<Transition> edges = s.getSortedTransitions(false);
			mins[i] = new char[edges.size()];
			maxs[i] = new char[edges.size()];
			dests[i] = new int[edges.size()];
			for (int j = 0; j < edges.size(); j++) {
				mins[i][j] = edges.get(j).getMin();
				maxs[i][j] = edges.get(j).getMax();
				dests[i][j] = edges.get(j).getDest().getNumber();
			}
		}
		initial = dfa.initial.getNumber();
	}
	
	public int getInitialState() {
		return initial;
	}
	
	public boolean isAccept(int state) {
		return accept[state];
	}
	
	@SuppressWarnings("unchecked")
	public Set<Object> getAcceptData(int state) {
		// The cast holds because acceptData only ever stores values of State.getAcceptData.
		return (Set<Object>) acceptData[state];
	}
	
	/**
	 * The state reached from state on c, or -1 where there is no edge.
	 */
	public int step(int state, char c) {
		int low = 0;
		int high = mins[state].length - 1;
		while (low <= high) {
			// The unsigned shift keeps mid non-negative even if low + high overflows.
			int mid = (low + high) >>> 1;
			if (c < mins[state][mid]) {
				high = mid - 1;
			} else if (c > maxs[state][mid]) {
				low = mid + 1;
			} else {
				return dests[state][mid];
			}
		}
		return -1;
	}
	
	/**
	 * Runs the whole of s: the accept data of the state it ends in when that state accepts, else
	 * null.
	 */
	public Set<Object> run2(String s) {
		int state = initial;
		// The loop stops once no state is left, so the rest of s is never read.
		for (int i = 0; i < s.length() && state != -1; i++) {
			state = step(state, s.charAt(i));
		}
		// An accept state without data also yields null, the same as no match.
		return state != -1 && accept[state] ? getAcceptData(state) : null;
	}
}

package com.cyrarex.lz.automaton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Operations on several automata, and the subset construction that makes an automaton
 * deterministic.
 */
public final class BasicOperations {
	/**
	 * Accepts what any automaton of the list accepts.
	 */
	public static Automaton union(List<Automaton> list) {
		Automaton a = new Automaton();
		List<StatePair> pairs = new ArrayList<StatePair>();
		for (Automaton b : list) {
			// Each member is cloned, so the edges copied onto the new initial state never change
			// the caller's automata; an empty list accepts nothing.
			pairs.add(new StatePair(a.initial, b.clone().getInitialState()));
		}
		addEpsilons(a, pairs);
		return a;
	}
	
	/**
	 * Accepts a string of each automaton of the list, one after another; "" for an empty list.
	 */
	public static Automaton concatenate(List<Automaton> list) {
		if (list.isEmpty()) {
			return BasicAutomata.makeEmptyString();
		}
		List<StatePair> pairs = new ArrayList<StatePair>();
		Automaton first = list.get(0).clone();
		Automaton last = first;
		for (Automaton b : list.subList(1, list.size())) {
			Automaton next = b.clone();
			for (State s : last.getAcceptStates()) {
				// Accept states of every part but the last stop accepting; they accept again only
				// through an empty-string edge into a part that accepts "".
				s.setAccept(false);
				pairs.add(new StatePair(s, next.getInitialState()));
			}
			last = next;
		}
		// All pairs go in one call so that chains of empty-string edges, such as through a part
		// accepting only "", are followed to the end.
		addEpsilons(first, pairs);
		return first;
	}
	
	/**
	 * Adds an empty-string edge for each pair: s1 also takes every edge of s2, and of the states
	 * that s2 reaches by such edges, and accepts where one of them accepts.
	 */
	public static void addEpsilons(Automaton a, Collection<StatePair> pairs) {
		Map<State, Set<State>> forward = new HashMap<State, Set<State>>();
		for (StatePair p : pairs) {
			forward.computeIfAbsent(p.s1, k -> new HashSet<State>()).add(p.s2);
		}
		Map<State, Set<State>> closures = new HashMap<State, Set<State>>();
		for (State s1 : forward.keySet()) {
			Set<State> closure = new HashSet<State>();
			LinkedList<State> worklist = new LinkedList<State>(forward.get(s1));
			while (!worklist.isEmpty()) {
				State s = worklist.removeFirst();
				// closure.add guards against cycles of empty-string edges, so each state is
				// expanded once.
				if (closure.add(s) && forward.containsKey(s)) {
					worklist.addAll(forward.get(s));
				}
			}
			closures.put(s1, closure);
		}
		for (Map.Entry<State, Set<State>> entry : closures.entrySet()) {
			State s1 = entry.getKey();
			for (State s2 : entry.getValue()) {
				// The edge set is copied first because s2 can be s1 itself, and adding to a set
				// while iterating it throws ConcurrentModificationException.
				for (Transition t : new ArrayList<Transition>(s2.getTransitions())) {
					s1.addTransition(t);
				}
				if (s2.isAccept()) {
					s1.setAccept(true);
				}
			}
		}
	}
	
	/**
	 * The subset construction: a new deterministic automaton of the same language. A state made
	 * from several accept states carries the union of their accept data.
	 */
	static Automaton determinize(Automaton a) {
		Automaton dfa = new Automaton();
		Map<Set<State>, State> subsets = new HashMap<Set<State>, State>();
		LinkedList<Set<State>> worklist = new LinkedList<Set<State>>();
		Set<State> start = new HashSet<State>();
		start.add(a.getInitialState());
		subsets.put(start, dfa.initial);
		worklist.add(start);
		while (!worklist.isEmpty()) {
			Set<State> subset = worklist.removeFirst();
			State s = subsets.get(subset);
			TreeSet<Integer> points = new TreeSet<Integer>();
			for (State q : subset) {
				if (q.isAccept()) {
					s.setAccept(true);
					if (q.getAcceptData() != null) {
						// A fresh set is made for the first data, so the accept data of the source
						// states is never modified.
						Set<Object> data = s.getAcceptData() == null ? new HashSet<Object>() : s.getAcceptData();
						data.addAll(q.getAcceptData());
						s.setAcceptData(data);
					}
				}
				for (Transition t : q.getTransitions()) {
					points.add((int) t.getMin());
					points.add(t.getMax() + 1);
				}
			}
			// Between two neighbouring points every char leads to the same set of states.
			Integer[] bounds = points.toArray(new Integer[0]);
			for (int i = 0; i + 1 < bounds.length; i++) {
				Set<State> dest = new HashSet<State>();
				for (State q : subset) {
					for (Transition t : q.getTransitions()) {
						// Testing one char of the span is enough: no edge starts or ends strictly
						// inside a span between neighbouring points.
						if (t.getMin() <= bounds[i] && bounds[i] <= t.getMax()) {
							dest.add(t.getDest());
						}
					}
				}
				// A span that no edge covers gets no edge, so the result is not complete and a
				// missing char means no match.
				if (dest.isEmpty()) {
					continue;
				}
				State d = subsets.get(dest);
				if (d == null) {
					subsets.put(dest, d = new State());
					worklist.add(dest);
				}
				// Example: edges a-d and d-d give points {97, 100, 101}, so spans a-c and d-d.
				s.addTransition(new Transition((char) (int) bounds[i], (char) (bounds[i + 1] - 1), d));
			}
		}
		return dfa;
	}
}

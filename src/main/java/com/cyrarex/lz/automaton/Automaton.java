package com.cyrarex.lz.automaton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A finite automaton over the chars \u0000-\uffff, deterministic or not. It accepts a string when
 * a path for the whole string leads from the initial state to an accept state.
 */
public class Automaton {
	State initial = new State();
	/**
	 * A plain string kept without states until expandSingleton, or null.
	 */
	String singleton;
	
	public State getInitialState() {
		expandSingleton();
		return initial;
	}
	
	/**
	 * Turns a plain string kept in compact form into a chain of states.
	 */
	public void expandSingleton() {
		if (singleton == null) {
			return;
		}
		State s = initial = new State();
		for (char c : singleton.toCharArray()) {
			State next = new State();
			s.addTransition(new Transition(c, c, next));
			s = next;
		}
		s.setAccept(true);
		singleton = null;
	}
	
	/**
	 * The states reachable from the initial one, in breadth-first order.
	 */
	public Set<State> getStates() {
		Set<State> visited = new LinkedHashSet<State>();
		LinkedList<State> worklist = new LinkedList<State>();
		visited.add(getInitialState());
		worklist.add(initial);
		while (!worklist.isEmpty()) {
			for (Transition t : worklist.removeFirst().getTransitions()) {
				if (visited.add(t.getDest())) {
					worklist.add(t.getDest());
				}
			}
		}
		return visited;
	}
	
	public Set<State> getAcceptStates() {
		Set<State> accepts = new LinkedHashSet<State>();
		for (State s : getStates()) {
			if (s.isAccept()) {
				accepts.add(s);
			}
		}
		return accepts;
	}
	
	public int getNumberOfStates() {
		return getStates().size();
	}
	
	/**
	 * Numbers the states 0 to n-1 in iteration order.
	 */
	public static void setStateNumbers(Set<State> states) {
		int number = 0;
		for (State s : states) {
			s.setNumber(number++);
		}
	}
	
	/**
	 * A deep copy: new states with the same accept flags, data and edges.
	 */
	@Override
	public Automaton clone() {
		Set<State> states = getStates();
		Map<State, State> copies = new HashMap<State, State>();
		for (State s : states) {
			State copy = new State();
			copy.setAccept(s.isAccept());
			copy.setAcceptData(s.getAcceptData());
			copies.put(s, copy);
		}
		for (State s : states) {
			for (Transition t : s.getTransitions()) {
				copies.get(s).addTransition(new Transition(t.getMin(), t.getMax(), copies.get(t.getDest())));
			}
		}
		Automaton a = new Automaton();
		a.initial = copies.get(initial);
		return a;
	}
	
	public static Automaton makeEmptyString() {
		return BasicAutomata.makeEmptyString();
	}
	
	/**
	 * Replaces this automaton by the minimal deterministic one of the same language. States are
	 * first split by accept flag and data, then a class splits while its states lead to different
	 * classes on some char.
	 */
	public void minimize() {
		removeDeadTransitions();
		Automaton dfa = BasicOperations.determinize(this);
		List<State> states = new ArrayList<State>(dfa.getStates());
		Map<List<Object>, Integer> kinds = new HashMap<List<Object>, Integer>();
		Map<State, Integer> classes = new HashMap<State, Integer>();
		for (State s : states) {
			List<Object> kind = Arrays.asList(s.isAccept(), s.getAcceptData());
			if (!kinds.containsKey(kind)) {
				kinds.put(kind, kinds.size());
			}
			classes.put(s, kinds.get(kind));
		}
		int count = kinds.size();
		while (true) {
			Map<List<Integer>, Integer> signatures = new HashMap<List<Integer>, Integer>();
			Map<State, Integer> refined = new HashMap<State, Integer>();
			for (State s : states) {
				List<Integer> signature = new ArrayList<Integer>();
				signature.add(classes.get(s));
				for (int[] run : runs(s, classes)) {
					signature.add(run[0]);
					signature.add(run[1]);
					signature.add(run[2]);
				}
				if (!signatures.containsKey(signature)) {
					signatures.put(signature, signatures.size());
				}
				refined.put(s, signatures.get(signature));
			}
			classes = refined;
			if (signatures.size() == count) {
				break;
			}
			count = signatures.size();
		}
		
		State[] merged = new State[count];
		State[] members = new State[count];
		for (State s : states) {
			int c = classes.get(s);
			if (merged[c] == null) {
				merged[c] = new State();
				merged[c].setAccept(s.isAccept());
				merged[c].setAcceptData(s.getAcceptData());
				members[c] = s;
			}
		}
		for (int c = 0; c < count; c++) {
			for (int[] run : runs(members[c], classes)) {
				merged[c].addTransition(new Transition((char) run[0], (char) run[1], merged[run[2]]));
			}
		}
		initial = merged[classes.get(dfa.initial)];
	}
	
	/**
	 * The edges of a deterministic state as {min, max, class} runs in char order, adjacent edges
	 * into one class joined.
	 */
	private static List<int[]> runs(State s, Map<State, Integer> classes) {
		List<int[]> runs = new ArrayList<int[]>();
		int[] last = null;
		for (Transition t : s.getSortedTransitions(false)) {
			int c = classes.get(t.getDest());
			if (last != null && last[1] + 1 == t.getMin() && last[2] == c) {
				last[1] = t.getMax();
			} else {
				last = new int[] {t.getMin(), t.getMax(), c};
				runs.add(last);
			}
		}
		return runs;
	}
	
	/**
	 * Drops the edges into states from which no accept state can be reached.
	 */
	public void removeDeadTransitions() {
		Set<State> states = getStates();
		Map<State, List<State>> sources = new HashMap<State, List<State>>();
		for (State s : states) {
			for (Transition t : s.getTransitions()) {
				sources.computeIfAbsent(t.getDest(), k -> new ArrayList<State>()).add(s);
			}
		}
		Set<State> live = getAcceptStates();
		LinkedList<State> worklist = new LinkedList<State>(live);
		while (!worklist.isEmpty()) {
			for (State s : sources.getOrDefault(worklist.removeFirst(), Collections.<State>emptyList())) {
				if (live.add(s)) {
					worklist.add(s);
				}
			}
		}
		for (State s : states) {
			s.getTransitions().removeIf(t -> !live.contains(t.getDest()));
		}
	}
	
	/**
	 * The product automaton: it accepts what both this and other accept.
	 */
	public Automaton intersection(Automaton other) {
		Automaton a = new Automaton();
		Map<List<State>, State> pairs = new HashMap<List<State>, State>();
		LinkedList<List<State>> worklist = new LinkedList<List<State>>();
		List<State> start = Arrays.asList(getInitialState(), other.getInitialState());
		pairs.put(start, a.initial);
		worklist.add(start);
		while (!worklist.isEmpty()) {
			List<State> pair = worklist.removeFirst();
			State s = pairs.get(pair);
			s.setAccept(pair.get(0).isAccept() && pair.get(1).isAccept());
			for (Transition t1 : pair.get(0).getTransitions()) {
				for (Transition t2 : pair.get(1).getTransitions()) {
					char min = (char) Math.max(t1.getMin(), t2.getMin());
					char max = (char) Math.min(t1.getMax(), t2.getMax());
					if (min > max) {
						continue;
					}
					List<State> next = Arrays.asList(t1.getDest(), t2.getDest());
					State dest = pairs.get(next);
					if (dest == null) {
						pairs.put(next, dest = new State());
						worklist.add(next);
					}
					s.addTransition(new Transition(min, max, dest));
				}
			}
		}
		return a;
	}
	
	/**
	 * Accepts every string that this automaton does not accept.
	 */
	public Automaton complement() {
		Automaton a = BasicOperations.determinize(this);
		State sink = new State();
		for (State s : a.getStates()) {
			int next = Character.MIN_VALUE;
			for (Transition t : s.getSortedTransitions(false)) {
				if (t.getMin() > next) {
					s.addTransition(new Transition((char) next, (char) (t.getMin() - 1), sink));
				}
				next = t.getMax() + 1;
			}
			if (next <= Character.MAX_VALUE) {
				s.addTransition(new Transition((char) next, Character.MAX_VALUE, sink));
			}
			s.setAccept(!s.isAccept());
		}
		sink.addTransition(new Transition(Character.MIN_VALUE, Character.MAX_VALUE, sink));
		sink.setAccept(true);
		return a;
	}
	
	/**
	 * Accepts "" and what this automaton accepts.
	 */
	public Automaton optional() {
		Automaton a = clone();
		State s = new State();
		s.setAccept(true);
		BasicOperations.addEpsilons(a, Collections.singletonList(new StatePair(s, a.initial)));
		a.initial = s;
		return a;
	}
	
	/**
	 * Accepts zero or more strings of this automaton in a row.
	 */
	public Automaton repeat() {
		Automaton a = optional();
		List<StatePair> pairs = new ArrayList<StatePair>();
		for (State s : a.getAcceptStates()) {
			pairs.add(new StatePair(s, a.initial));
		}
		BasicOperations.addEpsilons(a, pairs);
		return a;
	}
	
	/**
	 * Accepts min or more strings of this automaton in a row.
	 */
	public Automaton repeat(int min) {
		List<Automaton> list = new ArrayList<Automaton>(Collections.nCopies(min, this));
		list.add(repeat());
		return BasicOperations.concatenate(list);
	}
	
	/**
	 * Accepts min to max strings of this automaton in a row.
	 */
	public Automaton repeat(int min, int max) {
		List<Automaton> list = new ArrayList<Automaton>(Collections.nCopies(min, this));
		list.addAll(Collections.nCopies(Math.max(max - min, 0), optional()));
		return BasicOperations.concatenate(list);
	}
}

package com.cyrarex.lz.automaton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A state of an automaton, with its outgoing edges and, on an accept state, the caller's data.
 */
public class State {
	/**
	 * Transition does not define equals, so two equal edges made separately are both kept.
	 */
	private final Set<Transition> transitions = new HashSet<Transition>();
	private boolean accept;
	private int number;
	private Set<Object> acceptData;
	
	public void addTransition(Transition t) {
		transitions.add(t);
	}
	
	public Set<Transition> getTransitions() {
		return transitions;
	}
	
	public boolean isAccept() {
		return accept;
	}
	
	public void setAccept(boolean accept) {
		this.accept = accept;
	}
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public Set<Object> getAcceptData() {
		return acceptData;
	}
	
	public void setAcceptData(Set<Object> acceptData) {
		this.acceptData = acceptData;
	}
	
	/**
	 * The edges ordered by min ascending, then max descending, then destination number; with
	 * toFirst, by destination number first.
	 */
	public List<Transition> getSortedTransitions(final boolean toFirst) {
		List<Transition> sorted = new ArrayList<Transition>(transitions);
		sorted.sort((t1, t2) -> {
			// Destination numbers mean something only after setStateNumbers; before that all are 0
			// and only the range order counts.
			int byDest = Integer.compare(t1.getDest().getNumber(), t2.getDest().getNumber());
			if (toFirst && byDest != 0) {
				return byDest;
			}
			if (t1.getMin() != t2.getMin()) {
				// Subtracting chars cannot overflow, since both lie in 0 to 65535.
				return t1.getMin() - t2.getMin();
			}
			if (t1.getMax() != t2.getMax()) {
				return t2.getMax() - t1.getMax();
			}
			return byDest;
		});
		return sorted;
	}
}

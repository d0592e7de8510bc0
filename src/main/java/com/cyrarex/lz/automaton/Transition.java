package com.cyrarex.lz.automaton;

/**
 * An edge taken by every char from min to max, both included.
 */
public class Transition {
	/**
	 * The fields are final, so one Transition can be shared by several states.
	 */
	private final char min;
	private final char max;
	private final State dest;
	
	public Transition(char min, char max, State dest) {
		this.min = min;
		this.max = max;
		this.dest = dest;
	}
	
	public char getMin() {
		return min;
	}
	
	public char getMax() {
		return max;
	}
	
	public State getDest() {
		return dest;
	}
}

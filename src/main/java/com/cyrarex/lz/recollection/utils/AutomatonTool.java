/*
 * Converts between regular expression strings and automata in both directions. reToA parses with
 * JavaRegExp, builds the automaton and, when an id is given, tags every accept state with a
 * one-element set holding it; reToRa wraps that result in a RunAutomaton. aToRe goes the other way
 * by state elimination over a square matrix of expression nodes, once per accept state. It then
 * joins the per-state expressions in one union and normalizes it with Optimizer before printing
 * it. main is a standalone java.util.regex check on a surrogate-pair input.
 */
package com.cyrarex.lz.recollection.utils;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.automaton.RunAutomaton;
import com.cyrarex.lz.automaton.State;
import com.cyrarex.lz.automaton.Transition;
import com.cyrarex.lz.recollection.JavaRegExp;
import com.cyrarex.lz.recollection.ast.Optimizer;
import com.cyrarex.lz.recollection.ast.datatype.CharRangeNode;
import com.cyrarex.lz.recollection.ast.datatype.ConcatNode;
import com.cyrarex.lz.recollection.ast.datatype.EmptyNode;
import com.cyrarex.lz.recollection.ast.datatype.Node;
import com.cyrarex.lz.recollection.ast.datatype.RepeatNode;
import com.cyrarex.lz.recollection.ast.datatype.StringNode;
import com.cyrarex.lz.recollection.ast.datatype.UnionNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Given an regular expression string and attached data,
 * create a run-safe automaton instance
 */
public final class AutomatonTool {
	/**
	 * Compile regexp into a runnable automaton 
	 */
	public static final RunAutomaton reToRa(String regexp) {
		// A null id leaves the accept states without attached data.
		return reToRa(regexp, null);
	}
	
	/**
	 * Compile regexp into a runnable automaton, with user-defined attached data
	 * 
	 * The attached data appears only when the automaton executes and reaches an accept state
	 * so this method is suitable only for regexp compilation.
	 */
	public static final RunAutomaton reToRa(String regexp, Object id) {
		return new RunAutomaton(reToA(regexp, id));
	}
	
	/**
	 * Compile regexp into automaton
	 */
	public static final Automaton reToA(String regexp) {
		return reToA(regexp, null);
	}
	
	/**
	 * Compile regexp into automaton, with user-defined attached data
	 */
	public static final Automaton reToA(String regexp, Object id) {
		JavaRegExp javaRegExp = new JavaRegExp(regexp);
		
		Automaton automaton = javaRegExp.toAutomaton();
		if (null != id) {
			// One set instance is shared by every accept state, so all of them report the same id.
			Set<Object> acceptData = new HashSet<Object>();
			acceptData.add(id);
			for (State state : automaton.getAcceptStates()) {
				state.setAcceptData(acceptData);
			}
		}
		
		return automaton;
	}
	
	public static final String aToRe(Automaton a) {
		if (a == null) return "";
		// With no accept states, the result must match nothing: "(?!())" asserts that the empty
		// group cannot match, which always fails.
		if (a.getAcceptStates().size() == 0) return "(?!())()";
		
		a = a.clone();
		State initState = a.getInitialState();
		Set<State> states = a.getStates();
		// stateArray below is indexed by these numbers, so they must lie in 0..numStates-1.
		Automaton.setStateNumbers(states);
		
		int initIdx = 0;
		Set<Integer> finalIdx = new HashSet<Integer>();
		int numStates = states.size();
		State[] stateArray = new State[numStates];
		for (State s : states) {
			stateArray[s.getNumber()] = s;
			if (s == initState) initIdx = s.getNumber();
			if (s.isAccept()) finalIdx.add(s.getNumber());
		}
		
		
		// Flat matrix with entry i * numStates + j holding the expression for moving from state i
		// to state j; with numStates = 3, entry (1,2) is at index 5.
		Node[] paths = new Node[numStates * numStates];
		for (int i = 0; i < numStates; i++) {
			for (int j = 0; j < numStates; j++) {
				if(i == j){
					// The diagonal starts as the empty string, so staying in place is always a
					// path; other cells start as EmptyNode, meaning no path, and each transition's
					// char range is unioned in.
					paths[i * numStates + j] = new StringNode("");
				}else{
					paths[i * numStates + j] = new EmptyNode();
				}
				Set<Transition> trans = stateArray[i].getTransitions();
				for (Transition t : trans) {
					if (t.getDest().getNumber() == j) {
						paths[i * numStates + j] = union(paths[i * numStates + j], new CharRangeNode(t.getMin(), t.getMax()));
					}
				}
			}
		}
		
		List<Node> finalRe = new ArrayList<Node>();
		// Accept flags are cleared here, then turned on one accept state per pass in the loop
		// below.
		for (int finalState : finalIdx) {
			stateArray[finalState].setAccept(false);
		}
		for (int finalNum : finalIdx) {
			stateArray[finalNum].setAccept(true);
			// Each pass eliminates states from a fresh copy of the original matrix; only the array
			// is copied, and removeState replaces cells rather than changing nodes.
			Node[] tmpPaths = Arrays.copyOf(paths, paths.length);
			for (int k = 0; k < numStates; k++) {
				// After this loop only the initial state and the current accept state remain.
				if (k != initIdx && k != finalNum) {
					removeState(tmpPaths, numStates, k);
				}
			}
			// When the accept state is the initial state, the language is any number of loops on
			// it.
			if (initIdx == finalNum) {
				finalRe.add(star(tmpPaths[initIdx * numStates + initIdx]));
			} else {
				// Two-state formula: R_ii* R_if (R_fi R_ii* R_if | R_ff)*, where i is the initial
				// state and f is the accept state.
				finalRe.add(concat(star(tmpPaths[initIdx * numStates + initIdx]), tmpPaths[initIdx * numStates + finalNum], star(union(concat(tmpPaths[finalNum * numStates + initIdx],
						star(tmpPaths[initIdx * numStates + initIdx]),
						tmpPaths[initIdx * numStates + finalNum]), tmpPaths[finalNum * numStates + finalNum]))));
			}
		}
		
	
		Node res = new UnionNode(finalRe);
		res = Optimizer.optNormalize(res);	
		return res.toString();
	}

	/**
	 * Folds paths through state k into the other cells: for each pair i, j other than k, it widens
	 * cells (i,i), (j,j), (i,j) and (j,i) with the route that goes in to k, loops on k, and comes
	 * back out. Row and column k are left as they are.
	 */
	private static void removeState(Node[] paths, int numStates, int k) {
		for (int i = 0; i < numStates; i++) {
			if (i != k) {
				for (int j = 0; j < numStates; j++) {
					if (j != k) {						
						paths[i * numStates + i] = union(paths[i * numStates + i], concat(paths[i * numStates +k], star(paths[k * numStates +k]), paths[k * numStates +i]));
						paths[j * numStates + j] = union(paths[j * numStates + j], concat(paths[j * numStates + k], star(paths[k * numStates + k]), paths[k * numStates +j]));
						paths[i * numStates + j] = union(paths[i * numStates + j], concat(paths[i * numStates + k], star(paths[k * numStates + k]), paths[k * numStates +j]));						
						paths[j * numStates + i] = union(paths[j * numStates + i], concat(paths[j * numStates + k], star(paths[k * numStates + k]), paths[k * numStates +i]));
					}
				}
			}
		}
	}

	private final static Node union(Node... nodes) {
		return new UnionNode(Arrays.asList(nodes));
	}

	private final static Node star(Node node) {
		return new RepeatNode(node);
	}

	private final static Node concat(Node... nodes) {
		return new ConcatNode(Arrays.asList(nodes));
	}
	
	
	
	/**
	 * Input is "x" followed by the surrogate pair for U+10000; it holds a single 'x', so "xx"
	 * cannot be found and only the separator line prints.
	 */
	public static void main(String[] args) throws Exception {
		new JavaRegExp("\\w+");
		String input = "x" + Character.highSurrogate(Character.MIN_SUPPLEMENTARY_CODE_POINT)
				+ Character.lowSurrogate(Character.MIN_SUPPLEMENTARY_CODE_POINT);
		Pattern p = Pattern.compile("(.)*xx");
		System.out.println("------------------------");
		Matcher m = p.matcher(input);
		if (m.find()) {
			System.out.println("matched");
		}
	}
}

/*
 * Turns a regular-expression syntax tree into an automaton by recursing over the node kinds and
 * combining child automata with union, concatenation, intersection, repeat and complement. The
 * three-argument entry point builds the whole tree unminimized, then runs transformAutomaton once.
 * That pass can first rewrite the automaton so matching may start at any input position, and then
 * either minimizes it or only removes dead transitions. Each recursive step calls expandSingleton
 * and trims its own result before returning it to its parent.
 */
package com.cyrarex.lz.recollection.ast;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.automaton.BasicAutomata;
import com.cyrarex.lz.automaton.BasicOperations;
import com.cyrarex.lz.automaton.State;
import com.cyrarex.lz.automaton.StatePair;
import com.cyrarex.lz.automaton.Transition;
import com.cyrarex.lz.recollection.ast.datatype.CharNode;
import com.cyrarex.lz.recollection.ast.datatype.CharRangeNode;
import com.cyrarex.lz.recollection.ast.datatype.CharSetNode;
import com.cyrarex.lz.recollection.ast.datatype.Node;
import com.cyrarex.lz.recollection.ast.datatype.RepeatMinMaxNode;
import com.cyrarex.lz.recollection.ast.datatype.RepeatMinNode;
import com.cyrarex.lz.recollection.ast.datatype.StringNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Converter {
	
	public static Automaton toAutomaton(Node node, boolean minimize, boolean streaming) throws IllegalArgumentException {
		// Sub-trees are built with minimize false, so minimization, when requested, runs once on
		// the final automaton instead of at every node.
		Automaton automaton = toAutomaton(node, false);
		automaton = transformAutomaton(automaton, minimize, streaming);
		
		return automaton;
	}
	
	public static Automaton transformAutomaton(Automaton automaton, boolean minimize, boolean streaming) {
		
		if (streaming) {
			State initState = automaton.getInitialState();
			// A self-loop over the full char range lets the initial state consume any input before
			// a match begins, so a match can start at any position.
			initState.addTransition(new Transition(Character.MIN_VALUE, Character.MAX_VALUE, initState));
			// add transitions to initState from all other states
			Set<State> states = automaton.getStates();
			List<StatePair> stPairs = new ArrayList<StatePair>();
			for (State st : states) {
				// *, but Accept states
				if (st.isAccept()) {
					continue;
				}
				
				stPairs.add(new StatePair(st, initState));
			}
			
			BasicOperations.addEpsilons(automaton, stPairs);
		}
				
		if (minimize) {
			automaton.minimize();
		} else {
			automaton.removeDeadTransitions();
		}		
		
		return automaton;
	}
	
	public static Automaton toAutomaton(Node node, boolean minimize) throws IllegalArgumentException {
		List<Node> children = node.getChildren();
		Automaton automaton = null;
		List<Automaton> list;
		Node first;
		switch (node.getType()) {
			case REGEXP_UNION:
				list = new ArrayList<Automaton>();
				for (Node child : children) {
					list.add(toAutomaton(child, minimize));
				}
				
				automaton = BasicOperations.union(list);				
				break;
			case REGEXP_CONCATENATION:
				list = new ArrayList<Automaton>();
				for (Node child : children) {
					list.add(toAutomaton(child, minimize));
				}
				
				automaton = BasicOperations.concatenate(list);				
				break;
			case REGEXP_INTERSECTION:
				first = children.get(0);
				// With one child, the result is intersected with the empty-string automaton, so it
				// accepts only "" and only if the child does. Otherwise children 0 and 1 are
				// intersected.
				if (children.size() < 2) {
					automaton = toAutomaton(first, minimize).intersection(BasicAutomata.makeEmptyString());					
				} else {
					Node second = children.get(1);
					automaton = toAutomaton(first, minimize).intersection(toAutomaton(second, minimize));					
				}
				
				break;
			case REGEXP_OPTIONAL:
				// Unary kinds read children.get(0), so such a node with no children throws
				// IndexOutOfBoundsException; optNormalize drops these nodes when they are
				// children.
				first = children.get(0);
				automaton = toAutomaton(first, minimize).optional();
								
				break;
			case REGEXP_REPEAT:
				first = children.get(0);
				automaton = toAutomaton(first, minimize).repeat();

				break;
			case REGEXP_REPEAT_MIN:
				first = children.get(0);
				automaton = toAutomaton(first, minimize).repeat(((RepeatMinNode)node).getRepeatMin());

				break;
			case REGEXP_REPEAT_MINMAX:
				first = children.get(0);
				// For example, x{2,4} arrives here with min 2 and max 4 and becomes repeat(2, 4)
				// of the child automaton.
				automaton = toAutomaton(first, minimize).repeat(((RepeatMinMaxNode)node).getRepeatMin(), 
						((RepeatMinMaxNode)node).getRepeatMax());
				
				break;
			case REGEXP_COMPLEMENT:
				first = children.get(0);
				automaton = toAutomaton(first, minimize).complement();
								
				break;
			case REGEXP_CHAR:
				automaton = BasicAutomata.makeChar(((CharNode)node).getChar());
				
				break;
			case REGEXP_CHAR_RANGE:
				automaton = BasicAutomata.makeCharRange(((CharRangeNode)node).getRangeFrom(), 
						((CharRangeNode)node).getRangeTo());
				break;
			case REGEXP_CHARSET:
				automaton = BasicAutomata.makeCharSet(((CharSetNode)node).getCharSet());
				
				break;
			case REGEXP_ANYCHAR:
				automaton = BasicAutomata.makeAnyChar();
				
				break;
			case REGEXP_EMPTY:
				automaton = BasicAutomata.makeEmpty();
				
				break;
			case REGEXP_STRING:
				automaton = BasicAutomata.makeString(((StringNode)node).getString());

				break;
			default:
				// Any node kind not listed above ends here instead of producing an automaton.
				throw new IllegalArgumentException("Can't convert AST node to automaton: " + node.getType());
		}
		
		automaton.expandSingleton();
		
		if (minimize) {
			automaton.minimize();
		} else {
			automaton.removeDeadTransitions();
		}
		
		return automaton;
	}
}

/*
 * Splits a leading literal off a syntax tree and returns it in a Result, together with an
 * automaton for the rest of the tree.
 */
package com.cyrarex.lz.recollection.ast;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.recollection.ast.datatype.CharNode;
import com.cyrarex.lz.recollection.ast.datatype.Node;
import com.cyrarex.lz.recollection.ast.datatype.StringNode;

import java.util.List;

public final class LiteralPrefixConverter {
	public static class Result {
		public String prefix;
		public Automaton automaton;
	}
	
	public static final Result toPrefixAutomaton(Node node, boolean minimize) {
		Result res = new Result();
		res.prefix = getNodeLiteral(node);
		// A whole char or non-empty string node instead gets an empty-string automaton; for
		// example, "abc" yields prefix abc and an automaton accepting only "".
		if (res.prefix.isEmpty()) {
			if (node.getType() == Node.Kind.REGEXP_CONCATENATION) {
				// if the first child is a string/char literal, strip it out and
				// use it as the prefix
				List<Node> children = node.getChildren();
				res.prefix = getNodeLiteral(children.get(0));
				if (!res.prefix.isEmpty()) {
					// The first child is removed from a Node built with the copy constructor. For
					// abc followed by [0-9]+, the prefix is abc and the automaton covers [0-9]+.
					node = new Node(node);
					node.getChildren().remove(0);
				}
			}
			res.automaton = Converter.toAutomaton(node, minimize);
		} else {
			res.automaton = Automaton.makeEmptyString();
		}
		
		return res;
	}
	
	private static final String getNodeLiteral(Node node) {
        switch (node.getType()) {
		case REGEXP_CHAR:
			return String.valueOf(((CharNode)node).getChar());
		case REGEXP_STRING:
			return ((StringNode)node).getString();            	
		}
		
		return "";
	}
}

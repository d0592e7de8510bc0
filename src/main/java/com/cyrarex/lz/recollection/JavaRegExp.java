package com.cyrarex.lz.recollection;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.recollection.ast.Converter;
import com.cyrarex.lz.recollection.ast.Optimizer;
import com.cyrarex.lz.recollection.ast.Parser;
import com.cyrarex.lz.recollection.ast.Rewriter;
import com.cyrarex.lz.recollection.ast.datatype.Node;

/**
 * A Java-syntax regular expression, parsed into a tree with its assertions rewritten, and
 * convertible to an automaton that accepts a string when the whole string matches.
 */
public class JavaRegExp {
	private Node root;
	
	public JavaRegExp(String pattern) throws IllegalArgumentException {
		// A malformed pattern throws IllegalArgumentException naming its position.
		root = new Parser(pattern, 0).parse();
		root = Rewriter.replaceLookAheadAsserts(root);
		root = Rewriter.replaceLookBehindAsserts(root);
		root = Optimizer.optNormalize(root);
	}
	
	public Node getASTRoot() {
		return root;
	}
	
	public Automaton toAutomaton() {
		// By default the automaton is minimized.
		return toAutomaton(true);
	}
	
	public Automaton toAutomaton(boolean minimize) {
		// Anchors such as ^ and $ make this throw IllegalArgumentException.
		return Converter.toAutomaton(root, minimize);
	}
}

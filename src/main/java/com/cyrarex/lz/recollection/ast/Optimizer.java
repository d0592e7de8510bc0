/*
 * Simplifies a regular-expression syntax tree bottom-up. It mutates child lists in place and
 * returns a node that may replace the one passed in. optNormalize normalizes each child first,
 * drops structural nodes left without children and flattens nested unions or concatenations. It
 * then applies the concatenation, union and star rewrites to the current node, in that order.
 */
package com.cyrarex.lz.recollection.ast;

import com.cyrarex.lz.recollection.ast.datatype.ConcatNode;
import com.cyrarex.lz.recollection.ast.datatype.EmptyNode;
import com.cyrarex.lz.recollection.ast.datatype.Node;
import com.cyrarex.lz.recollection.ast.datatype.RepeatNode;
import com.cyrarex.lz.recollection.ast.datatype.StringNode;
import com.cyrarex.lz.recollection.ast.datatype.UnionNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Optimizer {
	/**
	 * Normalizes AST tree
	 * 
	 * 1. Merge Union and Concatenation sub nodes 
	 * 2. EpsNode removal for Union, Concat and Kleen Star
	 * 3. Uniq Union sub nodes
	 */
	public static Node optNormalize(Node node) {
		List<Node> children = node.getChildren();
		if (children != null) {
			List<Node> newChildren = new ArrayList<Node>();
			int size = children.size();
			for (int i = 0; i < size; ++i) {
				Node child = children.get(i);

				// Normalize a sub tree
				child = optNormalize(child);
				
				// Sub union/concat, epsilon removal
				switch (child.getType()) {
				case REGEXP_UNION:
				case REGEXP_REPEAT:
				case REGEXP_REPEAT_MIN:
				case REGEXP_REPEAT_MINMAX:
				case REGEXP_COMPLEMENT:
				case REGEXP_OPTIONAL:
				case REGEXP_CONCATENATION:
				case REGEXP_INTERSECTION:
					// A structural node with no children would fail in Converter, which reads
					// children.get(0) for unary kinds, so it is left out of its parent.
					if (child.getChildren() == null 
							|| child.getChildren().size() == 0) { 
						// No children, drop the node
						continue;
					}
						
					break;
				default:
					// ok, go ahead
				}						
				
				if (node instanceof UnionNode || node instanceof ConcatNode) {
					// Same-kind nesting is flattened, e.g. union(union(a,b),c) becomes
					// union(a,b,c). The child is already normalized, so its own children are
					// already flat.
					if (node.getType() == child.getType()) {
						newChildren.addAll(child.getChildren());
					} else {
						newChildren.add(child);
					}					
				} else {
					newChildren.add(child);
				}
				
			}
			
			// The parent's own list is refilled rather than replaced, so the node object is kept.
			children.clear();
			children.addAll(newChildren);
		}

		// Do node optimization for current node
		node = optConcat(node);
		node = optUnion(node);
		node = optKleeneStar(node);
		
		return node;
	}
	
	/**
	 * Optimize union node
	 * 
	 * 1. Sub node remove duplication
	 * 2. Adopt single union sub node
	 */
	private static Node optUnion(Node node) {
		if (node instanceof UnionNode) {
			Map<String, Node> uniqChildren = new TreeMap<String, Node>();
			List<Node> curChildren = node.getChildren();
			for (Node child : curChildren) {
				// Children are deduplicated by their toString form in a TreeMap. Equal renderings
				// collapse to the last one seen, and the result is sorted by rendering, e.g. b|a|b
				// becomes a|b.
				String re = child.toString();
				uniqChildren.put(re, child);
			}
			
			List<Node> newChildren = new ArrayList<Node>();
			for (Map.Entry<String, Node> entry : uniqChildren.entrySet()) {
				newChildren.add(entry.getValue());
			}
			
			curChildren.clear();
			curChildren.addAll(newChildren);
			
			List<Node> nonEmptyNodes = new ArrayList<Node>();
			for (Node child : curChildren) {
				if (child instanceof EmptyNode) {
					continue;
				}
				
				nonEmptyNodes.add(child);
			}
			
			// If every child was an EmptyNode, the union becomes an EmptyNode. A union with one
			// remaining child is replaced by that child.
			if (nonEmptyNodes.size() == 0) { // if all nodes are empty nodes
				node = new EmptyNode();
			} else {
				curChildren.clear();
				curChildren.addAll(nonEmptyNodes);
			}
			
			if (curChildren.size() == 1) {
				node = curChildren.get(0);
			}
		}
		
		return node;
	}
	
	/**
	 * Replace ()* with StringNode whose string is empty, and strip empty
	 * strings out of (()|...)*
	 */
	private static Node optKleeneStar(Node node) {
		if (node instanceof RepeatNode) {
			RepeatNode rn = (RepeatNode)node;
			List<Node> children = rn.getChildren();
			Node child = children.get(0);
			if (child instanceof StringNode) {
				StringNode sn = (StringNode)child;
				if (sn.getString().isEmpty()) {
					node = child;
				}
				
			} else if (child instanceof EmptyNode) {
				node = new StringNode("");
			} else if (child instanceof UnionNode) {
				UnionNode un = (UnionNode)child;
				List<Node> newChildren = new ArrayList<Node>();
				List<Node> unChildren = un.getChildren();
				// Under a star an empty-string alternative adds nothing, because the star already
				// matches "". So (a|)* loses its "" branch, and if only empty strings remain, the
				// star becomes "".
				for (Node unChild : unChildren) {
					if (unChild instanceof StringNode) {
						StringNode sn = (StringNode)unChild;
						if (sn.getString().isEmpty()) {
							continue;
						}						
					} 

					newChildren.add(unChild);
				}
				
				if (newChildren.size() == 0) {
					return new StringNode("");
				}
				
				unChildren.clear();
				unChildren.addAll(newChildren);
			}
		}
		
		return node;
	}
	
	/**
	 * Remove eps node("" or empty node) out of the ConcatNode
	 */
	private static Node optConcat(Node node) {
		if (node instanceof ConcatNode) {
			ConcatNode cn = (ConcatNode)node;
			List<Node> children = cn.getChildren();
			List<Node> nonEpsNodes = new ArrayList<Node>();
			for (Node child : children) {
				if (child instanceof EmptyNode) {
					// One EmptyNode child makes the whole concatenation that EmptyNode and ends
					// the scan.
					node = child;
					break;
				}
				
				if (child instanceof StringNode) {
					StringNode sn = (StringNode)child;
					if (sn.getString().isEmpty()) {
						continue;
					}
				}
				
				nonEpsNodes.add(child);
			}
			
			if (!(node instanceof EmptyNode)) {
				// If every child was "", the result is ""; a single survivor replaces the
				// concatenation, e.g. "" a "" becomes a.
				if (nonEpsNodes.size() == 0) {
					node = new StringNode("");
				} else if (nonEpsNodes.size() == 1) {
					node = nonEpsNodes.get(0);
				} else {
					children.clear();
					children.addAll(nonEpsNodes);						
				}
			}
		}
		
		return node;
	}

}

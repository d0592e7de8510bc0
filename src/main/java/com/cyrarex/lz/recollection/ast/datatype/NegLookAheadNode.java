/*
 * Assertion node for a negative lookahead whose body is a list of child subtrees. It prints as (?!
 * body ) and has priority 0, so a surrounding concatenation leaves it bare. Its three constructors
 * give an empty, a one-child or a copied-list body, and the Rewriter replaces the node with a
 * complement inside an intersection.
 */
package com.cyrarex.lz.recollection.ast.datatype;

import java.util.List;

/**
 * Negative LookAhead Node
 */
public class NegLookAheadNode extends Node {
    public static final int PRIORITY = 0;

    public NegLookAheadNode() {
        super(Kind.REGEXP_ASSERT_NEG_LOOKAHEAD);
    }

    public NegLookAheadNode(Node e) {
        super(Kind.REGEXP_ASSERT_NEG_LOOKAHEAD, e, null);
    }

    public NegLookAheadNode(List<Node> exps) {
        super(Kind.REGEXP_ASSERT_NEG_LOOKAHEAD, exps);
    }

    @Override
    public int getPriority() {
        return NegLookAheadNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append("(?!");
        for(Node child : children) {
            boolean needParens = false;
            // The children already sit inside the (?! ... ) group, so a single child is never
            // wrapped. Only when there are several does a child ranking above 2, such as an
            // intersection, get its own parentheses, as in (?!(x&y)z).
            if(children.size() > 1 && child.getPriority() > 2) {
                needParens = true;
            }
            if(needParens) {
                sb.append('(');
            }
            child.toStringBuilder(sb);
            if(needParens) {
                sb.append(')');
            }
        }
        sb.append(")");
        
        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        // The body children are numbered before the assertion node, which then links to each of
        // them.
        int[] ids = new int[children.size()];
        for(int i1 = 0, len = children.size(); i1 < len; i1++) {
            Node child = children.get(i1);
            ids[i1] = child.toDotStringBuilder(curId, sb);
            curId = ids[i1];
        }
        curId += 1;
        sb.append(curId).append(" [label=\"(?!...)\", shape=ellipse, color=red];\n");
        for(int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }

        return curId;
    }
}

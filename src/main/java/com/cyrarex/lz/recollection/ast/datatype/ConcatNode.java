/*
 * Operator node that joins its children in order with no separator. A one-child concatenation is
 * transparent: it takes its child's priority and prints the child alone, so a temporary wrapper
 * adds no parentheses. The list constructor copies the given entries into the node's own list.
 */
package com.cyrarex.lz.recollection.ast.datatype;

import java.util.List;

/**
 * Concat Node
 */
public class ConcatNode extends Node {
    public static final int PRIORITY = 2;

    public ConcatNode() {
        super(Kind.REGEXP_CONCATENATION);
    }

    public ConcatNode(Node e1, Node e2) {
        super(Kind.REGEXP_CONCATENATION, e1, e2);
    }

    public ConcatNode(List<Node> exps) {
        super(Kind.REGEXP_CONCATENATION, exps);
    }

    @Override
    public int getPriority() {
        if(children.size() == 1) {
            return children.get(0).getPriority();
        }
        return ConcatNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        if(children.size() == 1) {
            children.get(0).toStringBuilder(sb);
            return sb;
        }

        for(Node child : children) {
            boolean needParens = false;
            // A child ranking above 2, such as a complement (3) or intersection (4), is
            // parenthesized, so a followed by ~b prints a(~b).
            if(child.getPriority() > getPriority()) {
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

        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        // Children get their ids first: with curId 0 and two leaves, they take 1 and 2, the
        // concatenation takes 3, and it emits edges 3->1 and 3->2.
        int[] ids = new int[children.size()];
        for(int i1 = 0, len = children.size(); i1 < len; i1++) {
            Node child = children.get(i1);
            ids[i1] = child.toDotStringBuilder(curId, sb);
            curId = ids[i1];
        }
        curId += 1;
        sb.append(curId).append(" [label=\"\", color=green];\n");
        for(int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }

        return curId;
    }
}

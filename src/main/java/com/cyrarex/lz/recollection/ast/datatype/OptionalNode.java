/*
 * Models an optional (zero-or-one) regex node over its children. It renders the node as regex text
 * ending in '?' or as Graphviz dot statements, and both renderers recurse into the children.
 * Parentheses are chosen by comparing priorities, where a larger number binds more loosely.
 */
package com.cyrarex.lz.recollection.ast.datatype;

import java.util.List;

public class OptionalNode extends Node {
    public static final int PRIORITY = 1;

    public OptionalNode() {
        super(Kind.REGEXP_OPTIONAL);
    }

    public OptionalNode(Node e) {
        super(Kind.REGEXP_OPTIONAL, e, null);
    }

    public OptionalNode(List<Node> exps) {
        super(Kind.REGEXP_OPTIONAL, exps);
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        if (children.size() > 1) {
            sb.append('(');
        }
        for (Node child : children) {
            boolean needParens = false;
            // A lone string ab (priority 2 > 1) becomes (ab)?. Several children sit side by side
            // in one outer pair, and only those above priority 2, such as a union, get their own
            // pair.
            if ((children.size() == 1 && child.getPriority() > getPriority())
                || (children.size() > 1 && child.getPriority() > PRIORITY
                        + 1)) {
                needParens = true;
            }
            if (needParens) {
                sb.append('(');
            }
            child.toStringBuilder(sb);
            if (needParens) {
                sb.append(')');
            }
        }
        if (children.size() > 1) {
            sb.append(')');
        }
        sb.append('?');
        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        int len = children.size();
        int[] ids = new int[len];
        // Children are numbered first, starting from curId, and this node takes the next id: from
        // 0, two leaf children get 1 and 2 and this node gets 3.
        for (int i = 0; i < len; i++) {
            ids[i] = children.get(i).toDotStringBuilder(curId, sb);
            curId = ids[i];
        }
        ++curId;
        sb.append(curId).append(" [label=\"?\", color=cyan];\n");
        for (int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }
        return curId;
    }
}

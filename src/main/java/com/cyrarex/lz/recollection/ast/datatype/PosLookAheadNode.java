/*
 * Models a positive lookahead over child nodes, written as (?=...) around the children's text and
 * drawn in the dot graph as a red ellipse with an edge to each child drawn before it.
 */
package com.cyrarex.lz.recollection.ast.datatype;

import java.util.List;

public class PosLookAheadNode extends Node {
    public static final int PRIORITY = 0;

    public PosLookAheadNode() {
        super(Kind.REGEXP_ASSERT_POS_LOOKAHEAD);
    }

    public PosLookAheadNode(Node e) {
        super(Kind.REGEXP_ASSERT_POS_LOOKAHEAD, e, null);
    }

    public PosLookAheadNode(List<Node> exps) {
        super(Kind.REGEXP_ASSERT_POS_LOOKAHEAD, exps);
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append("(?=");
        for (Node child : children) {
            boolean needParens = false;
            // The (?= prefix already groups, so a single child is never wrapped. With several
            // children written in sequence, only one looser than priority 2, such as a union, is
            // wrapped so its alternatives stay separate, e.g. (?=ab(c|d)).
            if (children.size() > 1 && child.getPriority() > PRIORITY + 2) {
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
        sb.append(")");
        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        int len = children.size();
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = children.get(i).toDotStringBuilder(curId, sb);
            curId = ids[i];
        }
        ++curId;
        sb.append(curId).append(" [label=\"(?=...)\", shape=ellipse, color=red];\n");
        for (int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }
        return curId;
    }
}

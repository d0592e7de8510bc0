/*
 * Models an alternation of child nodes, joined with | in regex text and drawn as a green dot node
 * pointing to its child subtrees.
 */
package com.cyrarex.lz.recollection.ast.datatype;

import java.util.List;

/**
 * 并集（Union）节点，指子表达式之间是或的关系。
 */
public class UnionNode extends Node {
    public static final int PRIORITY = 5;

    public UnionNode() {
        super(Kind.REGEXP_UNION);
    }

    public UnionNode(Node e1, Node e2) {
        super(Kind.REGEXP_UNION, e1, e2);
    }

    public UnionNode(List<Node> exps) {
        super(Kind.REGEXP_UNION, exps);
    }

    @Override
    public int getPriority() {
        // A union of one child is transparent: it reports the child's priority, so a parent
        // parenthesizes it exactly as it would the child alone.
        if (children.size() == 1) {
            return children.get(0).getPriority();
        }
        return PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        // The single-child case writes the child without | or parentheses, e.g. just ab.
        if (children.size() == 1) {
            children.get(0).toStringBuilder(sb);
        } else {
            boolean first = true;
            for (Node child : children) {
                if (first) {
                    first = false;
                } else {
                    sb.append('|');
                }
                boolean needParens = false;
                // Strings (0 or 2) and repeats (1) fall under 5 and print bare, so children a and
                // bc give a|bc. Only a child reporting more than 5 is wrapped.
                if (child.getPriority() > this.getPriority()) {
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
        }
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
        sb.append(curId).append(" [label=\"|\", color=green];\n");
        for (int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }
        return curId;
    }
}

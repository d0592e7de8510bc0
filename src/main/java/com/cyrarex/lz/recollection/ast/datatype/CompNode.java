/*
 * Operator node for the complement of its operand, built with one child. It prints ~ before the
 * operand, and in Graphviz it numbers the operand subtree first, then itself, then draws an edge
 * to the operand.
 */
package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Complement Node
 */
public class CompNode extends Node {
    public static final int PRIORITY = 3;

    public CompNode(Node e) {
        super(Kind.REGEXP_COMPLEMENT, e, null);
    }

    @Override
    public int getPriority() {
        return CompNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append("~");
        for (Node child : children) {
            boolean needParens = false;
            // A child ranking above 3, such as a two-branch intersection (4), is wrapped in
            // parentheses, giving ~(x&y), while a concatenation (2) prints bare after the ~. With
            // several children, any child ranking above 2 is wrapped.
            if (child.getPriority() > getPriority() || (children.size() > 1 && child.getPriority() > 2)) {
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

        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        int[] ids = new int[children.size()];
        for (int i1 = 0, len = children.size(); i1 < len; i1++) {
            Node child = children.get(i1);
            ids[i1] = child.toDotStringBuilder(curId, sb);
            curId = ids[i1];
        }
        curId += 1;
        sb.append(curId).append(" [label=\"~\", color=green];\n");
        for (int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }

        return curId;
    }
}

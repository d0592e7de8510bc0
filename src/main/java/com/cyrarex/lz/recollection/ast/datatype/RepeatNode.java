/*
 * Models an unbounded zero-or-more repetition. It renders as the child's text followed by *, or as
 * a cyan dot node that points to the child subtrees drawn before it.
 */
package com.cyrarex.lz.recollection.ast.datatype;

public class RepeatNode extends Node {
    public static final int PRIORITY = 1;

    public RepeatNode() {
        super(Kind.REGEXP_REPEAT);
    }

    public RepeatNode(Node e) {
        super(Kind.REGEXP_REPEAT, e, null);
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
            // With one child, only a looser child such as a multi-character string or union is
            // wrapped, giving (ab)* but a*. With several children, the outer pair groups them, and
            // a child above priority 2 also gets its own pair.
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
        sb.append('*');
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
        sb.append(curId).append(" [label=\"*\", color=cyan];\n");
        for (int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }
        return curId;
    }
}

/*
 * Models an at-least-min repetition with no upper bound around one child node. It renders as regex
 * text or as a dot node, both labelled with the quantifier appendLabel produces.
 */
package com.cyrarex.lz.recollection.ast.datatype;

public class RepeatMinNode extends Node {
    public static final int PRIORITY = 1;
    int min;

    public RepeatMinNode(int min, Node e) {
        super(Kind.REGEXP_REPEAT_MIN, e, null);
        this.min = min;
    }

    public void setRepeatMin(int min) {
        this.min = min;
    }

    public int getRepeatMin() {
        return this.min;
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
            // Priority 1 matches the other repeats, so a repeated single character prints bare, as
            // in a+. A longer string is wrapped: ab with min 3 gives (ab){3,}.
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
        appendLabel(sb);
        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        int len = children.size();
        // Each child subtree is numbered before this node, whose id is one past the last child's
        // and is returned to continue the caller's numbering.
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = children.get(i).toDotStringBuilder(curId, sb);
            curId = ids[i];
        }
        ++curId;
        sb.append(curId).append(" [label=\"");
        appendLabel(sb);
        sb.append("\", shape=ellipse, color=cyan];\n");
        for (int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }
        return curId;
    }

    /**
     * Only min 1 uses the + shorthand: min 0 prints {0,} rather than *, and min 4 prints {4,}.
     */
    private final StringBuilder appendLabel(StringBuilder sb) {
        if (min == 1) {
            return sb.append('+');
        } else {
            return sb.append('{').append(min).append(",}");
        }
    }
}

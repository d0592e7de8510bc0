/*
 * Models a bounded repetition {min,max} of its child nodes. Text rendering parenthesizes children
 * the same way as the other repeat nodes and then appends the quantifier. The dot renderer draws
 * the children first and labels this node with the same quantifier, both through appendLabel. The
 * setters change min and max after construction, and the next rendering shows the new values.
 */
package com.cyrarex.lz.recollection.ast.datatype;

import java.util.List;

public class RepeatMinMaxNode extends Node {
    public static final int PRIORITY = 1;
    int min;
    int max;

    public RepeatMinMaxNode(int min, int max) {
        super(Kind.REGEXP_REPEAT_MINMAX);
        this.min = min;
        this.max = max;
    }

    public RepeatMinMaxNode(int min, int max, Node e) {
        super(Kind.REGEXP_REPEAT_MINMAX, e, null);
        this.min = min;
        this.max = max;
    }

    public RepeatMinMaxNode(int min, int max, List<Node> exps) {
        super(Kind.REGEXP_REPEAT_MINMAX, exps);
        this.min = min;
        this.max = max;
    }

    public void setRepeatMin(int min) {
        this.min = min;
    }

    public int getRepeatMin() {
        return this.min;
    }

    public void setRepeatMax(int max) {
        this.max = max;
    }

    public int getRepeatMax() {
        return this.max;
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
            // A lone child is wrapped only if it binds looser than priority 1, e.g. a
            // multi-character string: ab with min 2 and max 3 gives (ab){2,3}.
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
     * The pair 0,1 is shortened to ?, the same text an OptionalNode prints. Any other pair prints
     * exactly as stored, so 2 and 5 give {2,5}.
     */
    private final StringBuilder appendLabel(StringBuilder sb) {
        if (min == 0 && max == 1) {
            return sb.append('?');
        } else {
            return sb.append('{').append(min).append(',').append(max)
                .append('}');
        }
    }
}

/*
 * Leaf node for an inclusive character range from..to; appendLabel builds its text, which the
 * regex printer and the Graphviz label share.
 */
package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Char Range Node
 */
public class CharRangeNode extends Node {
    public static final int PRIORITY = 0;

    char from, to;

    public CharRangeNode(char f, char t) {
        super(Kind.REGEXP_CHAR_RANGE, false);
        this.from = f;
        this.to = t;
    }

    public char getRangeFrom() { return from; }

    public char getRangeTo() { return to; }

    public void setRangeFrom(char f) { this.from = f; }

    public void setRangeTo(char t) { this.to = t; }

    @Override
    public int getPriority() {
        return CharRangeNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        appendLabel(sb);

        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        curId += 1;
        sb.append(curId).append(" [label=\"");
        appendLabel(sb);
        sb.append("\", shape=ellipse, color=yellow];\n");

        return curId;
    }

    private final void appendLabel(StringBuilder sb) {
        // appendLabel has three forms: a single char when both ends match, a dot when the range
        // spans every char value, and otherwise a bracket class.
        if (from == to) { // 范围是 1
            sb.append(escapeChar(from));
        } else if (from == Character.MIN_VALUE && to == Character.MAX_VALUE) {
            sb.append('.');
        } else {
            sb.append("[");
            // to - from is at most 2 here, so the loop lists up to three chars; ch is an int, so
            // it cannot wrap round past \uffff.
            if ((to - from) > 2) {
                sb.append(escapeChar(from)).append("-").append(escapeChar(to));
            } else {
                for (int ch = from; ch <= to; ch++) {
                    sb.append(escapeChar((char) ch));
                }
            }
            sb.append(']');
        }
    }
}

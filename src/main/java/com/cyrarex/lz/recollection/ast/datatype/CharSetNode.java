/*
 * Leaf node for a set of listed characters stored as a string; both printers wrap the escaped
 * characters in brackets, so the set ]a prints as [\]a] and an empty string prints as [].
 */
package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Char Set Node
 */
public class CharSetNode extends Node {
    public static final int PRIORITY = 0;

    String s;

    public CharSetNode(String st) {
        super(Kind.REGEXP_CHARSET, false);
        this.s = st;
    }

    public String getCharSet() { return this.s; }

    public void setCharSet(String st) { this.s = st; }

    @Override
    public int getPriority() {
        return CharSetNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append('[');
        appendLabel(sb);
        sb.append(']');

        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        curId += 1;
        sb.append(curId).append(" [label=\"")
                .append('[');
        appendLabel(sb);
        sb.append(']')
                .append("\", shape=ellipse, color=yellow];\n");

        return curId;
    }

    private final void appendLabel(StringBuilder sb) {
        // Each char is escaped separately in the string's order, so a dash prints as \- and a
        // duplicated char is printed again.
        for (char ch : s.toCharArray()) {
            sb.append(escapeChar(ch));
        }
    }
}

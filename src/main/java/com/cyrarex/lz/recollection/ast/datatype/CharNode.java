/*
 * Leaf node holding one character, which both printers pass through escapeChar, so a meta
 * character such as * prints as \* and a control character prints as a backslash or four-digit
 * unicode escape.
 */
package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Char Node
 */
public class CharNode extends Node {
    public static final int PRIORITY = 0;

    char c;

    public CharNode(char ch) {
        super(Kind.REGEXP_CHAR, false);
        this.c = ch;
    }

    public char getChar() { return c; }

    public void setChar(char c) { this.c = c; }

    @Override
    public int getPriority() {
        return CharNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append(escapeChar(c));

        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        curId += 1;
        sb.append(curId).append(" [label=\"")
                .append(escapeChar(c))
                .append("\", shape=ellipse];\n");

        return curId;
    }
}

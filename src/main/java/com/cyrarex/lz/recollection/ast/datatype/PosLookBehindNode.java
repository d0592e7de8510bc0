/*
 * Models a positive lookbehind that holds its body as a plain string rather than child nodes, so
 * each renderer emits just this one node.
 */
package com.cyrarex.lz.recollection.ast.datatype;

public class PosLookBehindNode extends Node {
    public static final int PRIORITY = 0;

    String string;

    public PosLookBehindNode(String string) {
        super(Kind.REGEXP_ASSERT_POS_LOOKBEHIND);
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        // The string is appended as is, without the metacharacter escaping StringNode applies, so
        // it must already be regex text.
        sb.append("(?<=").append(string).append(")");
        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        ++curId;
        sb.append(curId).append(" [label=\"(?<=...)\\n").append(string)
            .append("\", shape=ellipse, color=red];\n");
        return curId;
    }
}

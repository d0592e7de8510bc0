/*
 * Leaf node for the any-character element, printed as a dot in both regex text and Graphviz
 * output; it has no child list and priority 0, lower than any operator node shown here, so those
 * never parenthesize it.
 */
package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Any Char Node
 */
public class AnyCharNode extends Node {
    public static final int PRIORITY = 0;

    public AnyCharNode() {
        super(Kind.REGEXP_ANYCHAR, false);
    }

    @Override
    public int getPriority() {
        return AnyCharNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append(".");
        
        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        curId += 1;
        sb.append(curId).append(" [label=\".\", color=magenta];\n");

        return curId;
    }
}

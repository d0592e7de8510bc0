package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Empty Node
 */
public class EmptyNode extends Node {
    /**
     * Atom priority; prints the empty-set symbol.
     */
    public static final int PRIORITY = 0;

    public EmptyNode() {
        super(Kind.REGEXP_EMPTY, false);
    }

    @Override
    public int getPriority() {
        return EmptyNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append("Φ");

        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        curId += 1;
        sb.append(curId).append(" [label=\"Φ\", color=magenta];\n");

        return curId;
    }
}

package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Dollar Node
 */
public class DollarNode extends Node {
    /**
     * Atom priority; printed as a literal dollar.
     */
    public static final int PRIORITY = 0;

    public DollarNode() {
        super(Kind.REGEXP_ASSERT_DOLLAR, false);
    }

    @Override
    public int getPriority() {
        return DollarNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append('$');

        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        curId += 1;
        sb.append(curId).append(" [label=\"$\", color=red];\n");

        return curId;
    }
}

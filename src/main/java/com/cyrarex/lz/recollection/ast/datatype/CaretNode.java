/*
 * Leaf node for the start anchor: it prints ^ in regex text and adds one red Graphviz node,
 * numbered one past curId, whose number it returns so the parent can draw an edge to it.
 */
package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Caret Node
 */
public class CaretNode extends Node {
    public static final int PRIORITY = 0;

    public CaretNode() {
        super(Kind.REGEXP_ASSERT_CARET, false);
    }

    @Override
    public int getPriority() {
        return CaretNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append('^');
        
        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        curId += 1;
        sb.append(curId).append(" [label=\"^\", color=red];\n");

        return curId;
    }
}

/*
 * Assertion node for a negative lookbehind over a literal string rather than a subtree; the
 * Rewriter reads that string through getString. Its child list is created empty, and the methods
 * here never use it.
 */
package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Negative LookBehind Node
 */
public class NegLookBehindNode extends Node {
    public static final int PRIORITY = 0;

    String s;

    public NegLookBehindNode(String str) {
        super(Kind.REGEXP_ASSERT_NEG_LOOKBEHIND);
        this.s = str;
    }

    public String getString() { return s; }

    public void setString(String str) { this.s = str; }

    @Override
    public int getPriority() {
        return NegLookBehindNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        sb.append("(?<!");
        // The string is appended as is, without escapeChar, so any meta character in it appears
        // unescaped.
        sb.append(s);
        sb.append(")");
        
        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        curId += 1;
        // The escaped \n in the Graphviz label splits it into the (?<!...) marker and the string
        // on a second line.
        sb.append(curId).append(" [label=")
                .append("\"(?<!...)\\n")
                .append(s)
                .append("\", shape=ellipse, color=red];\n");

        return curId;
    }
}

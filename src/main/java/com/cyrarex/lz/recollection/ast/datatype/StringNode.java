package com.cyrarex.lz.recollection.ast.datatype;

public class StringNode extends Node {
    public static final int PRIORITY = 0;

    String string;

    public StringNode(String string) {
        super(Kind.REGEXP_STRING, false);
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
        // Only a one-character string binds as tightly as a single atom. Anything longer,
        // including the empty string, reports 2, so quantifier parents wrap it: ab under * becomes
        // (ab)*.
        if (string.length() == 1) {
            return PRIORITY;
        } else {
            return PRIORITY + 2;
        }
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        return escapeMetaToStringBuilder(sb, string);
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        ++curId;
        sb.append(curId).append(" [label=\"");
        escapeMetaToStringBuilder(sb, string);
        sb.append("\", shape=ellipse];\n");
        return curId;
    }

    private static final StringBuilder escapeMetaToStringBuilder(StringBuilder sb,
            String text) {
        int size = text.length();
        // An empty literal is written as an empty group, so a surrounding quantifier or operator
        // still has an operand.
        if (size == 0) {
            sb.append("()");
            return sb;
        }
        for (int i = 0; i < size; i++) {
            char ch = text.charAt(i);
            if (ch == '.' ||                   // dot
                ch == '+' ||                   // one or more
                ch == '^' || ch == '$' ||      // anchors
                ch == '|' ||                   // union (pipe)
                ch == '\\' ||                  // escape (backslash)
                ch == '(' || ch == ')' ||      // parens
                ch == '?' ||                   // zero or one
                ch == '*' ||                   // zero or more
                ch == '{' || ch == '}' ||      // min/max
                ch == '[' || ch == ']') {      // start class/end class
                sb.append('\\').append(ch);
            } else {
                // printable ASCII as is, everything else as a unicode escape
                if (ch >= 32 && ch < 127) {
                    sb.append(ch);
                } else {
                    sb.append(String.format("\\u%04x", (int) ch));
                }
            }
        }
        return sb;
    }
}

package com.cyrarex.lz.recollection.ast.datatype;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 正则表达式语法树中各类运算符、元素节点的基类。
 * </p>
 */
public class Node {
    public enum Kind {
        REGEXP_UNION, // Union Node: XY | YZ
        REGEXP_CONCATENATION, // Concat Node: XYZ
        REGEXP_OPTIONAL, // Optional Node: aX?Y
        REGEXP_REPEAT, // Repeat Node: *
        REGEXP_REPEAT_MIN, // Min Repeat Node: {2,}
        REGEXP_REPEAT_MINMAX, // Min & Max Repeat Node: {2,5}
        REGEXP_CHAR, // Char Node: a,b,c,1,2,...
        REGEXP_CHAR_RANGE, // Char Range Node: [a-z]
        REGEXP_CHARSET, // CharSet Node: [abc1\]] => a,b,c,1,]
        REGEXP_ANYCHAR, // AnyChar Node: .
        REGEXP_STRING, // String Node: "abcd"
        REGEXP_ASSERT_CARET, // Caret: ^
        REGEXP_ASSERT_DOLLAR, // Dollar: $
        REGEXP_ASSERT_POS_LOOKAHEAD, // Positive LookAhead Assert Node: (?=XY)，可以是复杂的正则表达式
        REGEXP_ASSERT_NEG_LOOKAHEAD, // Negative LookAhead Assert Node: (?!XY)，可以是复杂的正则表达式
        REGEXP_ASSERT_POS_LOOKBEHIND, // Positive LookBehind Assert Node: (?<=XY)，只能是简单的正则表达式
        REGEXP_ASSERT_NEG_LOOKBEHIND, // Negative LookBehind Assert Node: (?<!XY)，只能是简单的正则表达式
        REGEXP_EMPTY, // 空语法树
        REGEXP_INTERSECTION, // Intersection Node: X&Y&Z
        REGEXP_COMPLEMENT // Complement Node: ~X
    }

    /**
     * Null for leaf kinds built with needChildren false; callers must check before iterating.
     */
    List<Node> children;

    Kind kind;

    /**
     * The value fields here are separate from the same-named fields that subclasses declare.
     */
    String s; // String

    char c; // Char

    char from, to; // CharRange

    int min, max; // RepeatMinMax

    /**
     * Copies the children list itself but shares the child nodes; a null children list throws.
     */
    public Node(Node n) {
        this.kind = n.kind;

        this.children = new ArrayList<Node>(n.children);

        this.s = n.s;

        this.c = n.c;

        this.from = n.from;
        this.to = n.to;

        this.min = n.min;
        this.max = n.max;
    }

    public Node(Kind k) {
        this.kind = k;
        this.children = new ArrayList<Node>();
    }

    public Node(Kind k, boolean needChildren) {
        this.kind = k;
        if (needChildren) {
            this.children = new ArrayList<Node>();
        } else {
            this.children = null;
        }
    }

    /**
     * 旨在创建一个 k 类型的节点，并拥有最多2个子节点，为 null 的子节点不加入
     *
     * @param k  节点类型
     * @param e1 第一个子节点
     * @param e2 第二个子节点
     */
    public Node(Kind k, Node e1, Node e2) {
        // Null operands are skipped, so the node may end up with zero or one child.
        this(k);
        if (e1 != null) {
            children.add(e1);
        }
        if (e2 != null) {
            children.add(e2);
        }
    }

    public Node(Kind k, List<Node> exps) {
        this(k);
        children.addAll(exps);
    }

    public List<Node> getChildren() {
        return children;
    }

    public Kind getType() {
        return kind;
    }

    /**
     * Base priority -1 is lower than every subclass value, so a base node is never parenthesised.
     */
    public int getPriority() {
        return -1;
    }

    /**
     * Throws on leaf nodes, whose children list is null.
     */
    public void appendChild(Node exp) {
        this.children.add(exp);
    }

    public StringBuilder toStringBuilder(StringBuilder sb) {
        return sb;
    }

    @Override
    public String toString() {
        return toStringBuilder(new StringBuilder()).toString();
    }

    public int toDotStringBuilder(int curId, StringBuilder sb) {
        return curId;
    }

    public static String escapeChar(char ch) {
        // Printable ASCII from space through tilde passes through, meta characters behind a
        // backslash; named controls use backslash escapes; anything else becomes a four-digit
        // unicode escape.
        if (ch >= '\040' && ch < '\177') {
            return "\\^$.|?*+()[]{}-".indexOf(ch) >= 0 ? "\\" + ch : String.valueOf(ch);
        }

        switch (ch) {
            case '\b':
                return "\\b";
            case '\t':
                return "\\t";
            case '\n':
                return "\\n";
            case '\f':
                return "\\f";
            case '\r':
                return "\\r";
            default:
                return String.format("\\u%04x", (int) ch);
        }
    }

    public String toDot() {
        StringBuilder sb = new StringBuilder();
        sb.append("digraph").append(" ").append("G").append(" {\n")
                .append("node [shape=circle, style=filled];\n");
        // Ids start from 0, so the first emitted node gets id 1.
        toDotStringBuilder(0, sb);
        sb.append("}");

        return sb.toString();
    }
}

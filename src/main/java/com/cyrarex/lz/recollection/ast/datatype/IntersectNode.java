/*
 * Operator node for the intersection of its branches, which the Rewriter builds with one or two
 * branches. With one child it is transparent, taking that child's priority and printing only that
 * child. Otherwise it joins the children with & and, at priority 4, parenthesizes only children
 * that rank higher.
 */
package com.cyrarex.lz.recollection.ast.datatype;

/**
 * Intersect Node
 */
public class IntersectNode extends Node {
    public static final int PRIORITY = 4;

    public IntersectNode() {
        super(Kind.REGEXP_INTERSECTION);
    }

    public IntersectNode(Node e1, Node e2) {
        super(Kind.REGEXP_INTERSECTION, e1, e2);
    }

    @Override
    public int getPriority() {
        if(children.size() == 1) {
            return children.get(0).getPriority();
        }
        return IntersectNode.PRIORITY;
    }

    @Override
    public StringBuilder toStringBuilder(StringBuilder sb) {
        if(children.size() == 1) {
            children.get(0).toStringBuilder(sb);
            return sb;
        }

        // first suppresses the & before the leading child, so two branches x and y print as x&y
        // with no trailing separator.
        boolean first = true;
        for(Node child : children) {
            if(first) {
                first = false;
            } else {
                sb.append('&');
            }
            
            boolean needParens = false;
            if(child.getPriority() > getPriority()) {
                needParens = true;
            }
            if(needParens) {
                sb.append('(');
            }
            child.toStringBuilder(sb);
            if(needParens) {
                sb.append(')');
            }
        }

        return sb;
    }

    @Override
    public int toDotStringBuilder(int curId, StringBuilder sb) {
        int[] ids = new int[children.size()];
        // Ids are assigned post-order: every branch subtree is numbered before the & node, whose
        // id is one past the last branch's and is returned to the caller.
        for(int i1 = 0, len = children.size(); i1 < len; i1++) {
            Node child = children.get(i1);
            ids[i1] = child.toDotStringBuilder(curId, sb);
            curId = ids[i1];
        }
        curId += 1;
        sb.append(curId).append(" [label=\"&\", color=green];\n");
        for(int id : ids) {
            sb.append(curId).append("->").append(id).append(";\n");
        }

        return curId;
    }
}

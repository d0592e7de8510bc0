/*
 * Rewrites a regex syntax tree in place so that lookahead or lookbehind assertions become
 * intersection and complement nodes. Each public entry wraps the root in a temporary ConcatNode,
 * runs a private recursive walk that passes each node together with its parent, and returns the
 * wrapper's first child. When the walk meets an assertion under a concatenation, it replaces the
 * assertion with an IntersectNode and removes the siblings that node absorbed: the later ones for
 * lookahead, the earlier ones for lookbehind. Under a union the assertion is swapped for a single
 * operand, and under any other parent it is left as is. The walk then descends into whatever now
 * occupies the node's slot.
 */
package com.cyrarex.lz.recollection.ast;

import com.cyrarex.lz.recollection.ast.datatype.AnyCharNode;
import com.cyrarex.lz.recollection.ast.datatype.CompNode;
import com.cyrarex.lz.recollection.ast.datatype.ConcatNode;
import com.cyrarex.lz.recollection.ast.datatype.IntersectNode;
import com.cyrarex.lz.recollection.ast.datatype.NegLookBehindNode;
import com.cyrarex.lz.recollection.ast.datatype.Node;
import com.cyrarex.lz.recollection.ast.datatype.PosLookBehindNode;
import com.cyrarex.lz.recollection.ast.datatype.RepeatNode;
import com.cyrarex.lz.recollection.ast.datatype.StringNode;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 这个 Rewriter 类用于将一棵树（的子树）改写。
 * </p>
 */
public class Rewriter {

    /**
     * <p>
     * 去掉正则表达式中的正、负 LookAhead 断言，将其改写为等价的交和补运算，这个运算只是针对之后的子树的。<br/>
     * 注意：处理时外围会临时套上一个 ConcatNode 节点，最后取其第一个子节点返回。
     * </p>
     *
     * @param node 原始正则表达式
     * @return 处理完断言之后的正则表达式，不带断言符号
     * @throws IllegalArgumentException 不能处理的异常情况
     */
    public static Node replaceLookAheadAsserts(Node node) throws IllegalArgumentException {
        // The wrapper gives the real root a parent, so a root that is itself an assertion reaches
        // the switch with a non-null parent. The wrapper is a concatenation, not an assertion, so
        // the null passed as its own parent is never read.
        Node wrappedRoot = new ConcatNode(node, null);
        Rewriter.replaceLookAheadAsserts(null, wrappedRoot);
        
        // The rewritten root sits at index 0; for example, a root (?=b) becomes a one-branch
        // IntersectNode there, because nothing follows it to absorb.
        return wrappedRoot.getChildren().get(0);
    }

    /**
     * @param node 原始的正则表达式
     * @return 处理完 LookBehind 断言之后的正则表达式，不带断言符号
     * @throws IllegalArgumentException 异常情况
     * @see Rewriter#replaceLookAheadAsserts(Node)
     */
    public static Node replaceLookBehindAsserts(Node node) throws IllegalArgumentException {
        // Uses the same wrapping as the lookahead entry, so a root lookbehind is rewritten under a
        // concatenation parent.
        Node wrappedRoot = new ConcatNode(node, null);
        Rewriter.replaceLookBehindAsserts(null, wrappedRoot);
        
        return wrappedRoot.getChildren().get(0);
    }

    /**
     * <p>
     * 正则表达式的简单的递归转换，去掉其中的 LookAhead 断言，将其改写为等价的交和补运算，这个运算只是针对之后的子树的。<br/>
     * </p>
     *
     * @param parent 父亲节点，可能是 null，如果是第一次调用
     * @param node   当前要处理的节点
     * @throws IllegalArgumentException 异常情况
     */
    private static final void replaceLookAheadAsserts(Node parent, Node node) throws IllegalArgumentException {
        if (node == null) {
            return;
        }

        if (node.getType() == Node.Kind.REGEXP_ASSERT_NEG_LOOKAHEAD
                || node.getType() == Node.Kind.REGEXP_ASSERT_POS_LOOKAHEAD) {
            // Only the parent's kind decides the rewrite, because the assertion is replaced inside
            // the parent's own child list.
            switch (parent.getType()) {
                case REGEXP_CONCATENATION: {
                    List<Node> siblings = parent.getChildren();

                    // 后续节点
                    List<Node> postAssert = new ArrayList<Node>();
                    boolean afterAssert = false;
                    // aidx is found because the caller took node from parent's children;
                    // postAssert collects only the entries after it, in their order.
                    int ssize = siblings.size(), aidx = -1;
                    for (int i = 0; i < ssize; i++) {
                        if (node == siblings.get(i)) {
                            afterAssert = true;
                            aidx = i;
                        } else {
                            if (afterAssert) {
                                postAssert.add(siblings.get(i));
                            }
                        }
                    }

                    // The assertion body followed by any string becomes one operand of the
                    // intersection; for a negative lookahead it is complemented, so the remainder
                    // must not begin with the body.
                    Node leftBranch = new ConcatNode(new ConcatNode(node.getChildren()), new RepeatNode(new AnyCharNode()));
                    if (node.getType() == Node.Kind.REGEXP_ASSERT_NEG_LOOKAHEAD) {
                        leftBranch = new CompNode(leftBranch);
                    }

                    Node rightBranch = null;
                    // With no later siblings, rightBranch stays null and the IntersectNode
                    // constructor skips it. This leaves a one-child intersection that prints and
                    // ranks as its left branch; for example, [a, (?!b)] becomes a followed by an
                    // intersection holding only the complement.
                    if (postAssert.size() > 0) {
                        rightBranch = new ConcatNode(postAssert);
                    }

                    // The intersection replaces the assertion and absorbs every later sibling,
                    // e.g. siblings [a, (?=b), c, d] become [a, (?=b)... as b.*&(cd)], two entries.
                    node = new IntersectNode(leftBranch, rightBranch);
                    // node is reassigned, so the descent below walks the new intersection's
                    // branches. Assertions inside the absorbed siblings then meet the fresh
                    // ConcatNode as their parent and are rewritten in turn.
                    siblings.set(aidx, node);

                    // 删除无用的节点
                    for (int i = aidx + 1; i < ssize; i++) {
                        // Each removal shifts the next absorbed entry into aidx + 1; with ssize 4
                        // and aidx 1, the loop removes index 2 twice and leaves two entries.
                        siblings.remove(aidx + 1); // 必须要用 aidx +1 ，因为它是动态的！
                    }
                    
                    break;
                }
                case REGEXP_UNION: {
                    List<Node> siblings = parent.getChildren();
                    int ssize = siblings.size(), aidx = -1;
                    for (int i = 0; i < ssize; i++) {
                        if (node == siblings.get(i)) {
                            aidx = i;
                            break;
                        }
                    }
                    
                    // Under a union, the assertion becomes only its body, complemented when
                    // negative, with no trailing any-string and no siblings absorbed.
                    Node tmp = new ConcatNode(node.getChildren());
                    if (node.getType() == Node.Kind.REGEXP_ASSERT_NEG_LOOKAHEAD) {
                        tmp = new CompNode(tmp);
                    }
                    node = tmp;
                    siblings.set(aidx, node);
                    
                    break;
                }
                default:
                    break;
            }
        }

        List<Node> children = node.getChildren();
        if (children != null) {
            // children.size() is reread on every pass, so when a child absorbs its later siblings
            // the loop ends at the shorter list. For example, [a, (?=b), c, d] shrinks to two
            // entries while i is 1, and the loop stops after that pass.
            for (int i = 0; i < children.size(); i++) {
                Rewriter.replaceLookAheadAsserts(node, children.get(i));
            }
        }
    }

    /**
     * <p>
     * 正则表达式的简单的递归转换，去掉其中的 LookBehind 断言，将其改写为等价的交和补运算，这个运算只是针对之前的子树的。<br/>
     * </p>
     *
     * @param parent 父亲节点，可能是 null，如果是第一次调用
     * @param node   当前要处理的节点
     * @throws IllegalArgumentException 异常情况
     */
    private static final void replaceLookBehindAsserts(Node parent, Node node) throws IllegalArgumentException {
        if (node == null) {
            return;
        }

        if (node.getType() == Node.Kind.REGEXP_ASSERT_NEG_LOOKBEHIND
                || node.getType() == Node.Kind.REGEXP_ASSERT_POS_LOOKBEHIND) {
            switch (parent.getType()) {
                case REGEXP_CONCATENATION: {
                    List<Node> siblings = parent.getChildren();

                    // 前置节点
                    List<Node> preAssert = new ArrayList<Node>();
                    boolean afterAssert = false;
                    // preAssert gathers the entries before the assertion, in order; everything
                    // after the assertion stays in place.
                    int ssize = siblings.size(), aidx = -1;
                    for (int i = 0; i < ssize; i++) {
                        if (node == siblings.get(i)) {
                            afterAssert = true;
                            aidx = i;
                        } else {
                            if (!afterAssert) {
                                preAssert.add(siblings.get(i));
                            }
                        }
                    }

                    String str = null;
                    // A lookbehind body is a plain string read from the node, not a subtree, so no
                    // child of the assertion is carried into the result.
                    if(node instanceof NegLookBehindNode) {
                        str = ((NegLookBehindNode) node).getString();
                    } else {
                        str = ((PosLookBehindNode) node).getString();
                    }

                    Node leftBranch = null;
                    // When the assertion is the first entry, leftBranch stays null and the
                    // intersection keeps only the right branch.
                    if (preAssert.size() > 0) {
                        leftBranch = new ConcatNode(preAssert);
                    }
                    
                    // The right branch is any string that ends with the lookbehind text. For
                    // example, (?<=ab) after x gives x intersected with any-string-then-ab; a
                    // negative lookbehind complements this, so the prefix must not end with ab.
                    Node rightBranch = new ConcatNode(new RepeatNode(new AnyCharNode()), new StringNode(str));
                    if (node.getType() == Node.Kind.REGEXP_ASSERT_NEG_LOOKBEHIND) {
                        rightBranch = new CompNode(rightBranch);
                    }

                    // For example, [a, b, (?<=x), c] gives aidx 2: the intersection of ab with the
                    // x-ending branch takes index 2, and the loop below removes index 0 twice,
                    // leaving [intersection, c]. The earlier siblings were already walked, and
                    // descending into the intersection walks them again under the new ConcatNode.
                    node = new IntersectNode(leftBranch, rightBranch);
                    siblings.set(aidx, node);

                    // 删除无用的节点
                    for (int i = 0; i < aidx; i++) {
                        // Removing at index 0 each time pulls the next earlier entry down, so
                        // after aidx removals the intersection sits at index 0.
                        siblings.remove(0); // 必须要用 0，因为它是动态的！
                    }
                    
                    break;
                }
                case REGEXP_UNION: {
                    List<Node> siblings = parent.getChildren();
                    int ssize = siblings.size(), aidx = -1;
                    for (int i = 0; i < ssize; i++) {
                        if (node == siblings.get(i)) {
                            aidx = i;
                            break;
                        }
                    }

                    String str = null;
                    if(node instanceof NegLookBehindNode) {
                        str = ((NegLookBehindNode) node).getString();
                    } else {
                        str = ((PosLookBehindNode) node).getString();
                    }

                    // Under a union, the lookbehind becomes only any string ending with its text,
                    // complemented when negative; no siblings are absorbed.
                    Node tmp = new ConcatNode(new RepeatNode(new AnyCharNode()), new StringNode(str));
                    if (node.getType() == Node.Kind.REGEXP_ASSERT_NEG_LOOKBEHIND) {
                        tmp = new CompNode(tmp);
                    }
                    node = tmp;
                    siblings.set(aidx, node);
                    
                    break;
                }
                default:
                    break;
            }
        }

        // After a prefix removal, entries before the current index have moved; the loop index
        // steps back by the number of entries removed, so no child is skipped.
        List<Node> children = node.getChildren();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                // size is taken before the call. In the [a, b, (?<=x), c] case it is 4 before and
                // 2 after, so i drops from 2 to 0 and the next pass visits index 1, which now
                // holds c.
                int size = children.size();
                Rewriter.replaceLookBehindAsserts(node, children.get(i));
                i -= size - children.size();
            }
        }
    }
}

/*
 * Stores strings, each with a value, in a double-array trie and finds the longest stored string
 * that begins an input. A node at index n with base b > 0 has its child for character code k at b
 * + k, and that child's check entry holds n. A base below zero marks a leaf, whose full string and
 * unread characters live in tail_array at index -base. Every string is walked with a trailing '\0'
 * (code 1), so a string that is a prefix of another ends in a terminator child. addPrefix grows
 * the arrays, splitting leaves and moving child sets through findBase and rebase on clashes;
 * search and the lookups built on it only read them.
 */
package com.taobao.lz.utils.datastructure.datrie;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DoubleArrayTrie implements PrefixMatcher {
    private IntegerArray base_array;
    private IntegerArray check_array;
    private StringArray tail_array;
    private Dictionary dict;

    private int startState; //一般是1
    
    public DoubleArrayTrie() {
        this.base_array = new IntegerArray(10);
        this.check_array = new IntegerArray(10);
        this.tail_array = new StringArray();
        this.dict = new Dictionary();
        this.startState  = 1;
        // The root's base is 1, so its children sit at 1 + code; adding 'a' to 'z' first gives
        // them codes 2 to 27.
        base_array.setValue(1, 1);
        // 先插入26个小写字母
        for (char c = 'a'; c <= 'z'; ++c)
            dict.addCharacter(c);
    }

    /**
     * Scans bases upward from startState and returns the first one whose cells for all offsets
     * have check 0, which marks a free cell. Example: for offsets {2, 5} with cells 3 and 6 free,
     * the result is base 1.
     */
    private int findBase(SimpleIntArray offset_list) {
        // TODO 可以避免回退。如果一次findBase失败了，后续可以base+size;
        int state = startState;
        while (true) {
            // 这个循环判断每个位置是否符合要求
            boolean ok = true;
            for (int i = 0; i < offset_list.size(); ++i) {
                int offset = offset_list.get(i);
                if (check_array.getValue(state + offset) != 0) {
                    ok = false;
                    break;
                }
            }
            if (ok)
                return state;
            state  += 1;
        }
    }

    /**
     * Return the prefix pattern stored in the tail.
     * @param index The tail index, i.e. the negated base value of a leaf node.
     */
    public String getPrefix(int index) {
        // Returns the whole stored string, not only its unread tail.
        return tail_array.getString(index);
    }

    /**
     * Lists the codes 1 to dict.size() - 1 whose cell under this node's base points back to it.
     * The capacity of dict.size() leaves room for the one extra offset that addPrefix appends. A
     * leaf fails the base check with IllegalStateException.
     */
    private SimpleIntArray leaving_nodes(int state) {
        int base = base_array.getValue(state);
        Preconditions.checkState(base > 0);
        SimpleIntArray nodes = new SimpleIntArray(dict.size());
        for (int offset = 1; offset < dict.size(); ++offset)
            if (check_array.getValue(base + offset) == state)
                nodes.add(offset);
        return nodes;
    }

    public void printStatus() {
        System.out.println("BASE:");
        System.out.println(base_array.toString());
        System.out.println("CHECK:");
        System.out.println(check_array.toString());
        System.out.println("TAIL:");
        System.out.println(tail_array.toString());
    }
    
    /**
     * 向Trie中加入一个前缀，标识该前缀是一个模式。
     * <br>
     * 当在Trie的叶子结点中到达一个终止点时，如果路径上的后缀无法与前缀的tail部分匹配，则该后缀可被认为是一个pattern。
     * <br>
     * 应保证每个前缀都是由一个终止符结尾，如果不是，会被自动添加。
     *
     * @param s 加入的前缀
     * @param mapValue 前缀对应的值
     * @return true if added, false if exists in the dat already
     */
    @Override
    public boolean addPrefix(String s, Object mapValue) {
        if (s == null || s.length() == 0)
            throw new IllegalArgumentException();
        int startIndex = 0;
        int state = startState;
        // startIndex runs one past the end, so the '\0' terminator is walked as a last character.
        // Each pass either ends at a leaf, a free cell or a clash, or moves one node down.
        while (startIndex <= s.length()) {
            // '\0' represents the string end
            char c = startIndex < s.length() ? s.charAt(startIndex) : '\0';
            ++startIndex;

            int base = base_array.getValue(state);

            // A leaf was reached, so its stored string shares the path so far, and its unread
            // characters are now compared with the rest of s.
            if (base < 0) {
                // empty entry reached
                int str_index = -base;
                String target = tail_array.getString(str_index);
                if (target == null)
                    throw new IllegalStateException("Unexpected tail index" +
                            ", string was removed!");

                // A matching tail of equal length means s is already stored; the stored value is
                // kept.
                if (tail_array.match(str_index, s, startIndex - 1) &&
                        target.length() == s.length()) {
                    // find a matching pattern
                    return false;
                }

                // add the tail string, note the characters already in tail
                // should not addition
                char next = tail_array.peek(str_index);
                tail_array.pop(str_index);        // removed the first character

                SimpleIntArray offset_list = new SimpleIntArray(3);
                // Shared characters become a chain of one-child nodes, and setting a positive base
                // turns the leaf's cell into an inner node. Example: a leaf for "abc" under 'a'
                // and s = "abd". 'b' matches, so that node gets a single 'b' child. Then 'c' and
                // 'd' differ and become two children of the new node: the old leaf under 'c' and a
                // new leaf for "abd" with an empty tail.
                while (next == c) {
                    int c_dict = dict.addCharacter(c);
                    offset_list.clear();
                    offset_list.add(c_dict);
                    // the leaving node has only one path, and share the same
                    // predecessor.
                    int newBase = findBase(offset_list);
                    base_array.setValue(state, newBase);
                    int newState = newBase + c_dict;
                    check_array.setValue(newState, state);
                    state = newState;
                    next = tail_array.peek(str_index);
                    tail_array.pop(str_index);
                    c = startIndex < s.length() ?
                            s.charAt(startIndex++) : '\0';
                }

                // now the two strings' branched.
                int c1_offset = dict.addCharacter(next);
                int c2_offset = dict.addCharacter(c);
                offset_list.clear();
                offset_list.add(c1_offset); // in case of the next is string end
                offset_list.add(c2_offset);

                int newBase = findBase(offset_list);
                base_array.setValue(state, newBase);
                // The old leaf keeps its tail index, because its tail was already popped past the
                // characters now on the path.
                base_array.setValue(newBase + c1_offset, -str_index);
                check_array.setValue(newBase + c1_offset, state);

                // The new leaf's tail starts after c; when c was the terminator, addString clamps
                // the start to s.length().
                int new_str_index = tail_array.addString(s, startIndex, mapValue);
                base_array.setValue(newBase + c2_offset, -new_str_index);
                check_array.setValue(newBase + c2_offset, state);
                break;
            }
            else {
                Preconditions.checkState(base > 0);
                // base entry reached
                int offset = dict.addCharacter(c);
                int newState = base + offset;
                int check_state = check_array.getValue(newState);
                if (check_state == 0) {
                    int strIndex = tail_array.addString(s, startIndex, mapValue);
                    // entry empty, use it
                    check_array.setValue(newState, state);
                    base_array.setValue(newState, -strIndex);
                    break;
                }

                // The cell belongs to another node, check_state, so the node with fewer children
                // is moved. The exception is when state is itself a child of check_state, because
                // moving check_state would relocate state. After either rebase, the cell for
                // offset under state's base is free.
                if (check_state != state) {
                    // re base, check-state vs new-state
                    SimpleIntArray leaving1 = leaving_nodes(check_state);
                    SimpleIntArray leaving2 = leaving_nodes(state);
                    leaving2.add(offset);
                    int new_base; // the new base of the rebased state
                    if (leaving1.size() <= leaving2.size() &&
                            check_array.getValue(state) != check_state) {
                        new_base = rebase(check_state, leaving1, -1);
                        Preconditions.checkState(new_base > 0);
                        Preconditions.checkState(check_array.getValue(
                                        base + offset) == 0);
                    }
                    else {
                        new_base = rebase(state, leaving2, offset);
                        Preconditions.checkState(check_array.getValue(
                                new_base + offset) == 0);
                    }

                    // The same character is read again, now against state's base, which may have
                    // changed.
                    --startIndex;
                    continue;
                }

                // The end-of-string child is there already: s is stored.
                if (startIndex > s.length())
                    return false;
                state = newState;
            }
        }
        return true;
    }

    /**
     * 
     * @param state
     * @param leaving
     * @param ignoreOffset An offset not to be processed.
     * @return new_base
     */
    private int rebase(int state, SimpleIntArray leaving, int ignoreOffset) {
        // Moves the listed children of state to a base where all their cells are free. Each
        // child's own base is kept, so its subtree stays in place, and the grandchildren's check
        // is re-pointed from the old cell to the new one. New cells have check 0 and old ones have
        // check == state, so the two sets never overlap while copying. ignoreOffset is the code
        // about to be added, which has no old cell to move.
        int new_base = findBase(leaving);
        int old_base = base_array.getValue(state);
        base_array.setValue(state, new_base);
        for (int i = 0; i < leaving.size(); ++i) {
            // rebase节点时，只需要将新节点的base值设定，而不给他们的已有
            // leaving节点设定被移动，这样会有循环。下次rebase这个节点时
            // 再递归rebase它的leaving节点就可以了。
            int leaving_offset = leaving.get(i);
            if (leaving_offset == ignoreOffset)
                // ignore the newly added offset
                continue;
            int node1 = old_base + leaving_offset;
            int node2 = new_base + leaving_offset;
            int leaving_base = base_array.getValue(node1);
            base_array.setValue(node2, leaving_base);
            Preconditions.checkState(check_array.getValue(node2) == 0);
            check_array.setValue(node2, state);

            // 调整leaving节点的children节点的check值
            if (leaving_base > 0) { // 不是trie的leaf节点
                // Only grandchildren that point to node1 are changed; a leaf child (base below
                // zero) has none.
                for (int offset = 1; offset < dict.size(); ++offset) {
                    if (check_array.getValue(leaving_base + offset)
                            == node1)
                        check_array.setValue(leaving_base + offset,
                                node2);
                }
            }

            // 调整结束，将原来的点的值置零，这样才能避免重复调整
            base_array.setValue(node1, 0);
            check_array.setValue(node1, 0);
        }
        return new_base;
    }


    @Override
    public void delete(String s) {
        int state = startState;
        int index = 0;
        while (true) {
            // Past the end, '\0' is used, so a string stored as a prefix of others is reached
            // through its terminator child; a path that breaks off returns with no change.
            char c = index < s.length() ? s.charAt(index) :
                '\0';
            ++index;
            int offset = dict.getCharacter(c);
            int base = base_array.getValue(state);
            if (base < 0) {
                // Only the leaf is freed, and only when it holds s itself, not a prefix of s; inner
                // nodes left without children stay in the arrays.
                if (tail_array.match(-base, s, index - 1) &&
                        tail_array.getString(-base).length() == s.length()) {
                    tail_array.delete(-base);
                    // trim the no longer used node
                    base_array.setValue(state, 0);
                    check_array.setValue(state, 0);
                }
                return;
            }
            else {
                int newState = base + offset;
                int check_state = check_array.getValue(newState);
                if (check_state == state) {
                    state = newState;
                    continue;
                }
                else {
                    return;
                }
            }
        }
    }

    /**
     * @param s
     * @return The stored prefix matched by s, null otherwise.
     */
    @Override
    public String searchPrefix(String s) {
        int i = search(s);
        if (i < 0)
            return null;
        else
            return this.getPrefix(i);
    }
    
    @Override
    public Object getMapValue(String s) {
        int i = search(s);
        if (i < 0)
            return null;
        else
            return tail_array.getMapValue(i);
    }

    /**
     * Returns the tail index of the longest stored string that is a prefix of s, or -1. Example:
     * with "ab" and "abcd" stored, "abcx" passes the terminator child after 'b' and remembers
     * "ab". It then reaches the leaf under 'c', whose tail "d" fails against "x", so the index for
     * "ab" is returned.
     */
    public int search(String s) {
        int state = startState;
        int index = 0;
        int lastMatch = -1;
        while (true) {
            char c = index < s.length() ? s.charAt(index) : '\0';
            ++index;
            int offset = dict.getCharacter(c);
            // A character not in the dictionary maps to offset 0, a cell that addPrefix and rebase
            // never fill as a child, so the walk stops there.
            offset = offset >= 0 ? offset : 0;
            int base = base_array.getValue(state);
            if (base < 0) {
                // A leaf matches when s holds every remaining character of its string; a longer s
                // also matches, because the leaf's string is then a prefix of s.
                return tail_array.match(-base, s, index - 1) ?
                        (-base) : lastMatch;
            }
            else {
                // A terminator child means a stored string ends here; it is remembered as the
                // longest match so far.
                if (check_array.getValue(base + Dictionary.STRING_END) == state) {
                    lastMatch = -base_array.getValue(base + Dictionary.STRING_END);
                    Preconditions.checkState(lastMatch > 0);
                }
                int newState = base + offset;
                if (check_array.getValue(newState) == state)
                    state = newState;
                else
                    return lastMatch;
            }
        }
    }

    public IntegerArray getBaseArray() {
        return base_array;
    }

    public IntegerArray getCheckArray() {
        return check_array;
    }

    public StringArray getTailArray() {
        return tail_array;
    }

    /**
     * Depth-first from the root: every child index must be positive and reached only once, so the
     * cells form a tree; a failure throws IllegalStateException.
     */
    private void validate(int state, Set<Integer> visited) {
        visited.add(state);
        int base = base_array.getValue(state);
        if (base < 0)
            return;

        SimpleIntArray leaving_nodes = leaving_nodes(state);
        for (int i = 0; i < leaving_nodes.size(); ++i) {
            int out_state = base + leaving_nodes.get(i);
            Preconditions.checkState(out_state > 0);
            Preconditions.checkState(!visited.contains(out_state));
            validate(out_state, visited);
        }
    }

    /**
     * 验证是否是合法的双数组
     */
    public void validate() {
        validate(startState, new HashSet<Integer>());
    }

	@Override
	public Map.Entry<String, Object> getBoth(final String s) {
        final int i = search(s);
        if (i < 0)
            return null;
        else {
            // The entry reads tail_array on each call instead of holding copies, so after a delete
            // getKey and getValue give null; setValue throws.
            return new Map.Entry<String, Object>(){

                @Override
                public Object getValue() {
                    return tail_array.getMapValue(i);
                }

                @Override
                public String getKey() {
                    return getPrefix(i);
                }

                @Override
                public Object setValue(Object value) {
                    throw new UnsupportedOperationException();
                }
                
            };
        }
	}
}

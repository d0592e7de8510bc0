/*
 * A map-based trie offering the same lookups as the double-array trie. Each node keeps its
 * children by character and marks a stored string by holding it in s, together with its value.
 * addPrefix creates missing nodes along s and refuses a string already stored, keeping the first
 * value. The three lookups walk s and remember the deepest marked node, so each returns the
 * longest stored string that is a prefix of s. delete throws UnsupportedOperationException.
 */
package com.taobao.lz.utils.datastructure.datrie;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class SimpleTrie implements PrefixMatcher {
    private static class Node {
        /**
         * The children map is created on the first add, so a leaf holds none and get returns null
         * for it.
         */
        private Map<Character, Node> data = null;
        private String s = null;       // 对应的字符串
        private Object mapValue;

        public void add(char c, Node node) {
            if (data == null)
                data = new HashMap<Character, Node>();
            data.put(c, node);
        }

        public Node get(char c) {
            if (data == null)
                return null;
            else
                return data.get(c);
        }
    }

    private Node root = new Node();

    public SimpleTrie() {
    }

    @Override
    public boolean addPrefix(String s, Object mapValue) {
        Node node = root;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            Node next_node = node.get(c);
            if (next_node == null) {
                next_node = new Node();
                node.add(c, next_node);
            }
            node = next_node;
        }
        if (node.s != null)
            return false;
        else {
            node.s = s;
            node.mapValue = mapValue;
            return true;
        }
    }

    @Override
    public void delete(String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String searchPrefix(String s) {
        Node node = root;
        String lastMatch = null;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            node = node.get(c);
            if (node == null)
                return lastMatch;
            if (node.s != null)
                lastMatch = node.s;
        }
        // Example: with "ab" and "abcd" stored, "abcx" marks "ab", fails at 'x' and returns "ab".
        return lastMatch;
    }

    @Override
    public Object getMapValue(String s) {
        Node node = root;
        Object lastMatch = null;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            node = node.get(c);
            if (node == null)
                return lastMatch;
            if (node.s != null)
                lastMatch = node.mapValue;
        }
        return lastMatch;
    }

	@Override
	public Map.Entry<String, Object> getBoth(String str) {
		Node node = root;
		Node lastMatch = null;
		for (int i = 0; i < str.length(); ++i) {
			node = node.get(str.charAt(i));
			if (node == null)
				break;
			if (node.s != null)
				lastMatch = node;
		}
		// The entry is an immutable snapshot of the key and value at lookup time.
		return lastMatch == null ? null :
			new AbstractMap.SimpleImmutableEntry<String, Object>(lastMatch.s, lastMatch.mapValue);
	}
}

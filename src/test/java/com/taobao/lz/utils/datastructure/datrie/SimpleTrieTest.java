/*
 * Checks SimpleTrie against the same prefix-map contract as DoubleArrayTrie. addPrefix returns
 * false for a duplicate and keeps the first value. searchPrefix and getMapValue return the longest
 * stored prefix of the input and its value, or null when there is none. getBoth returns that
 * prefix and value together as one entry. delete is not supported and throws
 * UnsupportedOperationException.
 */
package com.taobao.lz.utils.datastructure.datrie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class SimpleTrieTest {
    @Test
    public void findsTheLongestStoredPrefix() {
        SimpleTrie trie = new SimpleTrie();
        assertTrue(trie.addPrefix("ab", 1));
        assertTrue(trie.addPrefix("abcd", 2));
        assertFalse(trie.addPrefix("ab", 3));
        assertEquals("abcd", trie.searchPrefix("abcde"));
        assertEquals("ab", trie.searchPrefix("abc"));
        // "abc" has "ab" as its longest stored prefix, and the value is 1 because the duplicate
        // add with 3 was refused.
        assertEquals(1, trie.getMapValue("abc"));
        assertNull(trie.searchPrefix("b"));
        assertNull(trie.getMapValue("a"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void deleteIsUnsupported() {
        new SimpleTrie().delete("ab");
    }

    @Test
    public void getBothGivesPrefixAndValue() {
        SimpleTrie trie = new SimpleTrie();
        trie.addPrefix("ab", 1);
        trie.addPrefix("abc", 2);
        Map.Entry<String, Object> both = trie.getBoth("abcd");
        assertEquals("abc", both.getKey());
        assertEquals(2, both.getValue());
        assertNull(trie.getBoth("x"));
    }
}

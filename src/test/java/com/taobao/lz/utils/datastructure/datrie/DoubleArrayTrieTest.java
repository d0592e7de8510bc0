/*
 * Checks DoubleArrayTrie as a map from stored prefixes to values. addPrefix returns false for a
 * string that is already stored and keeps its first value. searchPrefix, getMapValue and getBoth
 * find the longest stored prefix of the input, and give null when there is none. search returns -1
 * for an absent key. validate is run after the inserts and again after a delete.
 */
package com.taobao.lz.utils.datastructure.datrie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class DoubleArrayTrieTest {
    @Test
    public void findsTheLongestStoredPrefix() {
        DoubleArrayTrie dat = new DoubleArrayTrie();
        assertTrue(dat.addPrefix("ab", 1));
        assertTrue(dat.addPrefix("abcd", 2));
        assertTrue(dat.addPrefix("b", 3));
        assertTrue(dat.addPrefix("ax", 4));
        assertTrue(dat.addPrefix("AB1", 5));
        // Adding "abcd" again returns false and its value stays 2.
        assertFalse(dat.addPrefix("abcd", 6));
        dat.validate();
        assertEquals("abcd", dat.searchPrefix("abcde"));
        assertEquals(2, dat.getMapValue("abcde"));
        assertEquals("ab", dat.searchPrefix("abc"));
        assertEquals(4, dat.getMapValue("axe"));
        // Keys are case-sensitive, so "AB1" is stored apart from "ab".
        assertEquals(5, dat.getMapValue("AB12"));
        Map.Entry<String, Object> both = dat.getBoth("bb");
        assertEquals("b", both.getKey());
        assertEquals(3, both.getValue());
        assertNull(dat.searchPrefix("cab"));
        assertNull(dat.getBoth("a"));
        assertEquals(-1, dat.search("x"));
        dat.delete("abcd");
        // With "abcd" deleted, the longest stored prefix of "abcde" falls back to "ab".
        assertEquals("ab", dat.searchPrefix("abcde"));
        dat.validate();
        dat.printStatus();
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyPrefixIsRefused() {
        new DoubleArrayTrie().addPrefix("", 1);
    }

    @Test
    public void storedStringEndingAtAnInnerNodeIsNotAddedAgain() {
        DoubleArrayTrie dat = new DoubleArrayTrie();
        dat.addPrefix("ab", 1);
        dat.addPrefix("abc", 3);
        // "ab" now ends at an inner node below "abc", yet it must still be found as already
        // stored, and its value stays 1.
        assertFalse(dat.addPrefix("ab", 5));
        assertEquals(1, dat.getMapValue("ab"));
    }

    @Test
    public void deletingALongerStringKeepsTheStoredPrefix() {
        DoubleArrayTrie dat = new DoubleArrayTrie();
        dat.addPrefix("ab", 1);
        // Deleting a string that was never stored must leave its stored prefix in place.
        dat.delete("abc");
        assertEquals("ab", dat.searchPrefix("ab"));
    }
}

/*
 * Sorts regexes by their literal prefix, so that matching runs only the automata whose prefix
 * starts the input. put splits a regex into that prefix and a run automaton for the rest, and tags
 * the automaton's accept states with the id. It then adds the automaton to the prefix's GroupRegex
 * in the trie, or to the shared group when the prefix is empty. match returns the first non-null
 * group result, trying the longest prefix first, and otherwise returns the shared group's result.
 */
package com.cyrarex.lz.recollection.utils;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.automaton.RunAutomaton;
import com.cyrarex.lz.automaton.State;
import com.cyrarex.lz.recollection.JavaRegExp;
import com.cyrarex.lz.recollection.ast.LiteralPrefixConverter;
import com.cyrarex.lz.recollection.ast.datatype.Node;
import com.taobao.lz.utils.datastructure.datrie.DoubleArrayTrie;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 提供前缀优化的group regex。
 *
 * 规则是首先提取所有待匹配正则的前缀。
 * 在匹配时，首先匹配前缀，前缀匹配上的情况下，再匹配非匹配部分。
 *
 */
public final class PrefixGroupRegex {
    DoubleArrayTrie dat = new DoubleArrayTrie();
    GroupRegex egr;
    int preCnt = 0;
    int patCnt;

    public PrefixGroupRegex() {
        egr = new GroupRegex();
    }

    public final void put(String regex, final Object id) {
        Node astRoot = new JavaRegExp(regex).getASTRoot();
        LiteralPrefixConverter.Result res = LiteralPrefixConverter.toPrefixAutomaton(
                astRoot, true);
        String prefix = res.prefix;
        Automaton automaton = res.automaton;
        Set<Object> acceptData = new HashSet<Object>();
        acceptData.add(id);
        for (State state: automaton.getAcceptStates())
            state.setAcceptData(acceptData);
        RunAutomaton ra = new RunAutomaton(automaton);
        GroupRegex tgr = null;
        if (prefix.isEmpty())
            tgr = egr;
        else {
            // getBoth answers for the longest stored prefix of prefix: only the same one will do.
            Map.Entry<String, Object> entry = dat.getBoth(prefix);
            tgr = entry != null && entry.getKey().equals(prefix) ? (GroupRegex)entry.getValue() : null;
        }
        // tgr is null for a prefix not yet stored, so a new group is created and registered;
        // preCnt therefore counts distinct non-empty prefixes, while patCnt counts every put.
        if (tgr == null) {
            tgr = new GroupRegex();
            tgr.putRa(regex, ra);
            dat.addPrefix(prefix, tgr);
            preCnt++;
        }
        else {
            tgr.putRa(regex, ra);
        }
        patCnt++;
    }

    /**
     * Get all acception data of all matched patterns.
     */
    public final Set<Object> match(String s) {
        Set<Object> res = null;
        // The stored prefixes that start s are tried longest first, until one group matches.
        String head = s;
        Map.Entry<String, Object> entry;
        while (res == null && (entry = dat.getBoth(head)) != null) {
            String prefix = entry.getKey();
            GroupRegex tgr = (GroupRegex)entry.getValue();
            String remains = s.substring(prefix.length());
            res = tgr.serialMatch(remains);
            // Example: with groups for "ab" and "abcd" and s = "abcdx", the "abcd" group sees "x".
            // If it returns null, head becomes "abc", the lookup yields "ab", and that group sees
            // "cdx". Cutting the found prefix's last character makes each lookup return a shorter
            // prefix, so the loop ends.
            head = prefix.substring(0, prefix.length() - 1);
        }
        if (res == null) {
            res = egr.serialMatch(s);
        }
        return res;
    }

    public final void dumpInfo() {
        System.out.println("Prefix number is trie: " + preCnt);
        System.out.println("Empty prefix pattern-group size: " + egr.size());
        System.out.println("Total number of patterns: " + patCnt);
    }
}

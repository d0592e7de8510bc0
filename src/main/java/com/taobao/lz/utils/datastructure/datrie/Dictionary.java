/*
 * Gives each character a dense integer code that the double-array trie uses as a transition
 * offset; codes are handed out in insertion order and none is removed.
 */
package com.taobao.lz.utils.datastructure.datrie;

import java.util.HashMap;

// TODO 添加一些日志进行监控统计
public class Dictionary {
    private HashMap<Character, Integer> dictionary = new HashMap<Character, Integer>();
    public static final int STRING_END = 1;

    public Dictionary() {
        // Code 0 is held by a placeholder so no real character gets it, and '\0' takes code 1 as
        // the string terminator, so the first added character gets 2.
        dictionary.put('\u0100', 0);
        dictionary.put('\0', STRING_END);
    }

    public int addCharacter(char c) {
        Integer index = dictionary.get(c);

        if (index != null) {
            // index 0 is the reserved placeholder character
            if (index != 0 && index != dictionary.size())
                return index;
            else
                throw new IllegalStateException();
        }

        index = dictionary.size();
            dictionary.put(c, index);

        return index;
    }

    /**
     * @return dict中c对应的index，如果不存在，返回负值
     */
    public int getCharacter(char c) {
        Integer index = dictionary.get(c);

        if (index != null) {
            // index 0 is the reserved placeholder character
            if (index != 0 && index != dictionary.size())
                return index;
            else
                throw new IllegalStateException();
        }

        // -1 separates an unknown character from every code, since real codes start at 1.
        return -1;
    }

    public int size() {
        return dictionary.size();
    }
}

package com.taobao.lz.utils.datastructure.datrie;

import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic string array; deleted slots are left empty.
 *
 */
public class StringArray {
    private static class StringItem {
        String value;
        /**
         * tailStart is the position in value where the characters not yet in the trie begin; pop
         * moves it forward.
         */
        int tailStart;
        Object mapValue;
        public StringItem(String s, int start, Object mapValue) {
            this.value = s;
            this.tailStart = start;
            this.mapValue = mapValue;
        }
    }

    private List<StringItem> strings;
    public static final char STRING_END = '\0';

    public StringArray() {
        strings = new ArrayList<StringItem>();

        // Add a dummy null at the beginning to indicate no more tail
        // characters.
        strings.add(null);
    }

    /**
     * Add a string
     * @param s
     * @return index of the added string
     */
    public int addString(String s, int start, Object mapValue) {
        // TODO 添加一些日志进行监控统计
        if (s == null)
            throw new IllegalStateException("Wrong string");
        
        int pos = strings.size();
        // A start past the end is clamped to the length, so the tail is empty and peek returns
        // STRING_END.
        strings.add(new StringItem(s, start > s.length() ? s.length() : start, mapValue));
        return pos;
    }

    /**
     * @param index index of string to be peeked
     * @return the top character
     */
    public char peek(int index) {
        if (index <= 0 || index >= strings.size())
            throw new IllegalStateException("Wrong tail list index " + index);
        StringItem item = strings.get(index);
        if (item == null)
            throw new IllegalStateException("string already deleted!");
        if (item.tailStart == item.value.length())
            return STRING_END;
        else
            return item.value.charAt(item.tailStart);
    }

    /**
     * @param index index of string to be -popped-
     */
    public boolean pop(int index) {
        if (index <= 0 || index >= strings.size())
            throw new IllegalStateException("Wrong tail list index " + index);
        StringItem item = strings.get(index);
        if (item == null)
            throw new IllegalStateException("string already deleted!");
        // An empty tail stays put and returns false.
        if (item.tailStart >= item.value.length())
            return false;
        ++item.tailStart;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 1; i < strings.size(); ++i) {
            StringItem item = strings.get(i);
            if (item == null)
                continue;
            sb.append(i);
            sb.append("=>");
            sb.append(item.value.substring(item.tailStart));
            sb.append(", ");
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * @param index Index of the string in the tail_array.
     * @param s Another string to be matched.
     * @param start The first index of s to start match.
     * @return true if the string[index]'s tail matches the suffix of s
     */
    public boolean match(int index, String s, int start) {
        if (index <= 0 || index >= strings.size())
            throw new IllegalStateException("Wrong tail list index " + index);
        StringItem item = strings.get(index);
        if (item == null)
            throw new IllegalStateException("string already deleted!");
        // Positions in s and value are compared one to one, from start to the end of value; any
        // extra characters in s are ignored, so s only has to start with the stored string.
        for (int i = start; i < item.value.length(); ++i) {
            if (i >= s.length())
                return false;
            if (s.charAt(i) != item.value.charAt(i))
                return false;
        }
        return true;
    }

    public String getString(int index) {
        if (index <= 0 || index >= strings.size())
            throw new IllegalStateException("Wrong tail list index " + index);
        StringItem item = strings.get(index);
        if (item == null)
            return null;
        else
            return item.value;
    }

    public Object getMapValue(int index) {
        if (index <= 0 || index >= strings.size())
            throw new IllegalStateException("Wrong tail list index " + index);
        StringItem item = strings.get(index);
        if (item == null)
            return null;
        else
            return item.mapValue;
    }

    public int getIndex(int index) {
        if (index <= 0 || index >= strings.size())
            throw new IllegalStateException("Wrong tail list index " + index);
        StringItem item = strings.get(index);
        if (item == null)
            return -1;
        else
            return item.tailStart;
    }

    /**
     * 删除这个字符串，将其位置置空。
     * @param index the index of string to be deleted.
     */
    public void delete(int index) {
        if (index <= 0 || index >= strings.size())
            throw new IllegalStateException("Wrong tail list index " + index);
        // The slot becomes null instead of being removed, so other indices stay the same.
        strings.set(index, null);
    }
}

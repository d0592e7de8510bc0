/*
 * A fixed-capacity int list for trie child offsets: add never grows the array, so the capacity
 * must cover every value added, and clear only resets the count.
 */
package com.taobao.lz.utils.datastructure.datrie;

public class SimpleIntArray {
    private int[] array;
    private int count;

    public SimpleIntArray(int capacity) {
        array = new int[capacity];
    }

    /**
     * TODO 这里不附加容量检测。
     */
    public void add(int value) {
        array[count++] = value;
    }

    public int size() {
        return count;
    }

    public int get(int index) {
        return array[index];
    }

    public void clear() {
        count = 0;
    }
}

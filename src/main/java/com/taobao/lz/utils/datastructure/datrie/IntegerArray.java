package com.taobao.lz.utils.datastructure.datrie;

import java.util.Arrays;

/**
 * A dynamic int array; an index never set reads as 0.
 */
public class IntegerArray {
    private int[] array;

    public IntegerArray(int capacity) {
        array = new int[capacity];
    }

    public int getValue(int index) {
        return index < array.length ? array[index] : 0;
    }

    /**
     * The array at least doubles when index lies past its end.
     */
    public void setValue(int index, int value) {
        if (index >= array.length)
            array = Arrays.copyOf(array, Math.max(index + 1, array.length * 2));
        array[index] = value;
    }

    @Override
    public String toString() {
        return Arrays.toString(array);
    }
}

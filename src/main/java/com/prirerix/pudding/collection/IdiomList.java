package com.prirerix.pudding.collection;

import java.util.Arrays;

/**
 * A growable list of idiom ids.
 */
public class IdiomList {
    private int[] ids;
    private int size;

    public IdiomList(int capacity) {
        // At least 4, so the doubling in add() never starts from 0, which would stay 0.
        ids = new int[Math.max(capacity, 4)];
    }

    /** Copies the given ids. */
    public IdiomList(int[] ids) {
        // The same minimum of 4 applies here; slots past ids.length are filled with 0.
        this.ids = Arrays.copyOf(ids, Math.max(ids.length, 4));
        this.size = ids.length;
    }

    public void add(int id) {
        if (size == ids.length) {
            // Capacity doubles, for example 4, then 8, then 16.
            ids = Arrays.copyOf(ids, size * 2);
        }
        ids[size++] = id;
    }

    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return ids[index];
    }

    /** Removes the id at index; the ids after it move up. */
    public void remove(int index) {
        get(index);
        // get() above throws for a bad index before anything moves. With size 5 and index 1, the
        // ids at 2 to 4 shift to 1 to 3.
        System.arraycopy(ids, index + 1, ids, index, size - index - 1);
        size--;
    }

    public int size() {
        return size;
    }

    public int[] toArray() {
        return Arrays.copyOf(ids, size);
    }
}

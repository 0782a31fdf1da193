/*
 * A last-in, first-out stack over an ArrayList, where size tracks the element count so pop removes
 * the most recently pushed item and throws EmptyStackException when empty.
 */
package com.lornelix.sa.utils.directory;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

public class BackStack<T> {
    int size = 0;
    private List<T> list;

    public BackStack() {
        this.list = new ArrayList<>();
    }

    public void push(T toDescendant) {
        this.list.add(toDescendant);
        size++;
    }

    public T pop() {
        if (size == 0) throw new EmptyStackException();
        size--;
        return this.list.remove(size);
    }

    public boolean isEmpty() {
        return size == 0;
    }
}

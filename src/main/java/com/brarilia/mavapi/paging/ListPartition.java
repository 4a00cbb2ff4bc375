/*
 * Read-only view that splits a list into consecutive pages of pageSize items, the last page
 * possibly shorter. The input is copied at construction, so later changes to the caller's list do
 * not show.
 */
package com.brarilia.mavapi.paging;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListPartition<T> extends AbstractList<List<T>> {
    public final List<T> items;
    public final int pageSize;

    public ListPartition(List<T> items, int partitionSize) {
        this.items = new ArrayList<T>(items);
        this.pageSize = partitionSize;
    }

    public static <T> ListPartition<T> partition(List<T> items, int partitionSize) {
        return new ListPartition<T>(items, partitionSize);
    }

    @Override
    public List<T> get(int i) {
        // With 7 items and a page size of 3, size() is 3; get(2) spans 6 to 7 and returns one
        // item, while get(3) starts at 9, past end 7, and throws.
        int start = pageSize * i;
        int end = Math.min(start + pageSize, items.size());

        if (start > end) {
            throw new IndexOutOfBoundsException("Index " + i + " is out of the list range <0," + (size() - 1) + ">");
        }

        // return a copy so the page does not depend on the backing list
        return new ArrayList<T>(items.subList(start, end));
    }

    @Override
    public int size() {
        return (int) Math.ceil((double) items.size() / (double) pageSize);
    }
}

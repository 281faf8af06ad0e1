/*
 * Sorts an array in place with Hoare-style partitioning around the middle element; null and
 * one-element arrays are left as they are.
 */
package com.alibaba.mobileim.utility;

/**
 * In-place quicksort by natural order.
 */
public class QuickSort {

    public static <T extends Comparable<? super T>> void quicksort(T[] array) {
        if (array != null && array.length > 1) {
            quicksort(array, 0, array.length - 1);
        }
    }

    private static <T extends Comparable<? super T>> void quicksort(T[] a, int low, int high) {
        while (low < high) {
            // The unsigned shift keeps the midpoint right even when low + high overflows int.
            T pivot = a[(low + high) >>> 1];
            int i = low;
            int j = high;
            while (i <= j) {
                while (a[i].compareTo(pivot) < 0) {
                    i++;
                }
                while (a[j].compareTo(pivot) > 0) {
                    j--;
                }
                if (i <= j) {
                    T tmp = a[i];
                    a[i] = a[j];
                    a[j] = tmp;
                    i++;
                    j--;
                }
            }
            // Recurses into the smaller side and loops on the larger one, so stack depth stays
            // logarithmic in the range size.
            if (j - low < high - i) {
                quicksort(a, low, j);
                low = i;
            } else {
                quicksort(a, i, high);
                high = j;
            }
        }
    }
}

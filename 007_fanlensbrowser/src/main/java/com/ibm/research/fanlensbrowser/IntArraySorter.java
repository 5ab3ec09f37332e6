package com.ibm.research.fanlensbrowser;

/**
 * Sorts an int array using a quick sort followed by an insertion sort.
 */
public final class IntArraySorter {
    /**
     * Ranges of five or fewer elements are left unsorted here, and the insertion sort in sort()
     * finishes them.
     */
    private static void quickSort(final int[] a, final int lo0, final int hi0) {
        int lo = lo0;
        int hi = hi0;
        
        // Small ranges are left for the final insertion sort
        if (hi - lo > 4) {
            final int mid = (hi + lo) / 2;
            
            // Median-of-three ordering leaves a[lo] <= a[mid] <= a[hi], so a[lo] and a[hi] stop
            // the inner scans and keep them in bounds.
            if (a[lo] > a[mid]) {
                swap(a, lo, mid);
            }

            if (a[lo] >  a[hi]) {
                swap(a, lo, hi);
            }

            if (a[mid] > a[hi]) {
                swap(a, mid, hi);
            }

            int i = lo;
            int j = hi -1;
            // The pivot is parked at hi - 1 while the range between is partitioned.
            swap(a, mid, j);
            int pivot = a[j];
            
            while (true) {
                i = i + 1;
                while (a[i] < pivot) i++;
                j = j - 1;
                while (a[j] > pivot) j--;
                if (j < i)
                    break;
                swap(a, i, j);
            }
            // This moves the pivot from hi - 1 to its final slot at i.
            swap(a, i, hi - 1);
            quickSort(a, lo0, j);
            quickSort(a, i + 1, hi0);
        }
    }
    
    
    private static void swap(final int[] a, final int I, final int j) {
        final int T = a[I];
        
        a[I] = a[j];
        a[j] = T;
        
    } // end of swap()

    
    private static void insertionSort(final int[] a, final int lo, final int hi) {
        for (int i = lo + 1; i <= hi; i++) {
            int T = a[i];
            int j = i;

            while ((j > lo) && (a[j - 1] > T)) {
                a[j] = a[j - 1];
                j--;
            }

            a[j] = T;
        }
    } // end of insertionSort()

    
    /**
     * Sorts the input array in place
     * 
     * @param a the array to sort
     */
    public static void sort(final int[] a) {
        // For an empty array hi is -1, so neither pass does anything.
        quickSort(a, 0, a.length - 1);
        insertionSort(a, 0, a.length - 1);
        
    } // end of sort()
    
} // end of class IntArraySorter

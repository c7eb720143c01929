// Stands for the insertion sorter of the Rajawali fork the code was written against (not in the
// served Rajawali): a stable in-place insertion sort over a list.
package org.rajawali3d.sort;

import java.util.Comparator;
import java.util.List;

public class InsertionSorter<T> {

    public void sort(List<T> list, Comparator<T> comparator) {
        for (int i = 1; i < list.size(); i++) {
            T current = list.get(i);
            int j = i - 1;
            while (j >= 0 && comparator.compare(list.get(j), current) > 0) {
                list.set(j + 1, list.get(j));
                j--;
            }
            list.set(j + 1, current);
        }
    }
}

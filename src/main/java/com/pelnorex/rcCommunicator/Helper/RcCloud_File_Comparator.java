/*
 * Sorts cloud file lists by name, modified date or size. Each comparator puts null keys first and
 * breaks ties between equal dates or sizes by name. sort picks a comparator from the sorting
 * option; for a descending option it sorts ascending and then reverses the list, so null keys end
 * up last and name tie-breaks run in reverse.
 */
package com.pelnorex.rcCommunicator.Helper;

import com.pelnorex.rcCommunicator.enums.RcCloudFileSortingEnum;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RcCloud_File_Comparator {
    public static Comparator<FileObject> CompareByName = new Comparator<FileObject>() {

        @Override
        public int compare(FileObject lhs, FileObject rhs) {

            // A null name sorts before any non-null name; two null names are equal.
            if (lhs.name == null) {
                return rhs.name == null ? 0 : -1;
            } else if (rhs.name == null) {
                return 1;
            }

            // Plain String.compareTo is case-sensitive, so "Z" sorts before "a".
            return lhs.name.compareTo(rhs.name);
        }

    };

    public static Comparator<FileObject> CompareByModifiedDate = new Comparator<FileObject>() {

        @Override
        public int compare(FileObject lhs, FileObject rhs) {

            if (lhs.modified == null) {
                return rhs.modified == null ? 0 : -1;
            } else if (rhs.modified == null) {
                return 1;
            }

            // Equal modified dates are ordered by name.
            if (lhs.modified.compareTo(rhs.modified) == 0) {
                return CompareByName.compare(lhs, rhs);
            }

            return lhs.modified.compareTo(rhs.modified);
        }

    };

    /**
     * Same null-first and name tie-break rules as the modified-date comparator, keyed on the
     * created field.
     */
    public static Comparator<FileObject> CompareByCreateDate = new Comparator<FileObject>() {

        @Override
        public int compare(FileObject lhs, FileObject rhs) {

            if (lhs.created == null) {
                return rhs.created == null ? 0 : -1;
            } else if (rhs.created == null) {
                return 1;
            }

            if (lhs.created.compareTo(rhs.created) == 0) {
                return CompareByName.compare(lhs, rhs);
            }

            return lhs.created.compareTo(rhs.created);

        }

    };

    public static Comparator<FileObject> CompareBySize = new Comparator<FileObject>() {

        @Override
        public int compare(FileObject lhs, FileObject rhs) {

            if (lhs.size == null) {
                return rhs.size == null ? 0 : -1;
            } else if (rhs.size == null) {
                return 1;
            }

            // Equal sizes are ordered by name.
            if (lhs.size.compareTo(rhs.size) == 0) {
                return CompareByName.compare(lhs, rhs);
            }

            return lhs.size.compareTo(rhs.size);
        }

    };

    /**
     * For example sizes [null, 5, 2] with SizeDesc: sorting ascending gives [null, 2, 5], and
     * reversing gives [5, 2, null].
     */
    public static void sort(ArrayList<FileObject> list, RcCloudFileSortingEnum sorting) {
        Comparator<FileObject> comparator = null;
        boolean isAsc = true;

        // An option with no case here leaves comparator null and the list untouched; a null
        // sorting argument makes the switch throw NullPointerException.
        switch (sorting) {
            case NameAsc:
                comparator = CompareByName;
                isAsc = true;
                break;
            case NameDesc:
                comparator = CompareByName;
                isAsc = false;
                break;
            case DateAsc:
                comparator = CompareByModifiedDate;
                isAsc = true;
                break;
            case DateDesc:
                comparator = CompareByModifiedDate;
                isAsc = false;
                break;
            case SizeAsc:
                comparator = CompareBySize;
                isAsc = true;
                break;
            case SizeDesc:
                comparator = CompareBySize;
                isAsc = false;
                break;

        }

        if (comparator != null) {
            try {
                // Any exception during sorting, such as one from a null element, is swallowed, so
                // callers get no signal that sorting failed.
                Collections.sort(list, comparator);
                if (!isAsc) {
                    Collections.reverse(list);
                }
            } catch (Exception ex) {

            }
        }

    }
}

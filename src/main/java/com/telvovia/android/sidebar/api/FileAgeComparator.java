/*
 * Orders files oldest first by last-modified time, so ObjectCache's eviction deletes the oldest
 * files before newer ones.
 */
package com.telvovia.android.sidebar.api;

import java.io.File;
import java.util.Comparator;

class FileAgeComparator implements Comparator<File> {
    final ObjectCache cache;

    FileAgeComparator(ObjectCache cache) {
        this.cache = cache;
    }

    @Override
    public int compare(File file1, File file2) {
        long time1 = file1.lastModified();
        long time2 = file2.lastModified();

        // Only the sign of the gap is returned, because a long difference cannot be narrowed to an
        // int safely.
        long gap = time1 - time2;
        if( gap == 0) {
            return 0;
        }
        return gap > 0 ? 1 : -1;
    }
}

/*
 * Trims the files FileStore lists. clean sums their sizes and, when the sum is over
 * RemoteSettings' buffer limit, deletes them in FileRecencyComparator order until the running
 * total fits. cleanUp first removes zero-length files, and clearAll deletes every listed file
 * whatever its size.
 */
package com.appsee;

import java.io.File;
import java.util.Collections;
import java.util.List;

// Keeps the SDK's files within the buffer budget, dropping the least kept kinds and the oldest first.
class FileCleaner {
    private static FileCleaner instance;

    static synchronized FileCleaner getInstance() {
        if (instance == null) {
            instance = new FileCleaner();
        }
        return instance;
    }

    // icons are kept longest
    int getPriority(String extension) {
        // PNG and ICO extensions give 1 and everything else 0; this cleaner is handed to the
        // comparator that orders deletion.
        return FileStore.PNG_EXTENSION.equals(extension) || FileStore.ICO_EXTENSION.equals(extension) ? 1 : 0;
    }

    void clean() {
        List<File> files = FileStore.listAllFiles();
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // 20 MB under the current settings: with 30 MB of files, deletion goes on until 20 MB or
        // less is counted.
        long budget = RemoteSettings.getInstance().getMaxBufferBytes();
        if (total <= budget) {
            return;
        }
        Collections.sort(files, new FileRecencyComparator(this));
        for (File file : files) {
            // Checked before each deletion, so the loop stops as soon as the total fits, including
            // exactly 20 MB.
            if (total <= budget) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    // after a session: drop the files left empty, then keep to the budget
    void cleanUp() {
        for (File file : FileStore.listAllFiles()) {
            if (file.length() == 0) {
                file.delete();
            }
        }
        clean();
    }

    void clearAll() {
        for (File file : FileStore.listAllFiles()) {
            file.delete();
        }
    }
}

/*
 * Orders files first by the priority FileCleaner gives their extension, lower first, then by
 * last-modified time, oldest first, so a sorted list starts with low-priority, old files. Files
 * with equal priority and equal timestamps compare as equal.
 */
package com.appsee;

import java.io.File;
import java.util.Comparator;

class FileRecencyComparator implements Comparator<File>
{
    final FileCleaner ranker;


    @Override
    public int compare(File first, File second)
    {
        int result = -1;
        int firstPriority = this.ranker.getPriority(StringUtils.getFileExtension(first.getName()));
        int secondPriority = this.ranker.getPriority(StringUtils.getFileExtension(second.getName()));
        if (firstPriority < secondPriority)
        {
            result = -1;
        }
        else if (firstPriority > secondPriority)
        {
            result = 1;
        }
        else if (first.lastModified() < second.lastModified())
        {
            result = -1;
        }
        else if (first.lastModified() == second.lastModified())
        {
            result = 0;
        }
        else
        {
            result = 1;
        }

        return result;
    }


    FileRecencyComparator(FileCleaner ranker)
    {
        this.ranker = ranker;
    }
}

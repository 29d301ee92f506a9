/*
 * Trims a cache directory to a file count and a size budget, deleting oldest files first on a
 * background thread, and can wipe the app's cache directory recursively. getFilesSortByDate
 * supplies the oldest-first list that the trimming loops consume from the front.
 */
package com.velbeto.firetube.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CacheFileUtils
{
    public static void asynRemoveBufferFile(final String dirPath, final int maxnum, final long maxSize)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // The budget is free external space minus 200,000,000 bytes, capped at maxSize;
                // e.g. 1,000,000,000 free gives 800,000,000, then a maxSize of 500,000,000 caps
                // it. Low free space makes it negative.
                long sizeAvailable = Environment.getExternalStorageDirectory().getFreeSpace() - 200000000;

                if (sizeAvailable > maxSize) {
                    sizeAvailable = maxSize;
                }

                List<File> listFiles = getFilesSortByDate(dirPath);

                while (listFiles.size() > maxnum)
                {
                    listFiles.get(0).delete();
                    listFiles.remove(0);
                }

                // Starts one above the budget so the loop runs at least once; each pass re-sums
                // the remaining files and deletes the oldest, stopping when the total fits or one
                // file is left.
                long sizeCount = sizeAvailable + 1;

                while (sizeCount > sizeAvailable)
                {
                    sizeCount = 0;

                    for (int i = 0; i < listFiles.size(); i++)
                    {
                        sizeCount += listFiles.get(i).length();
                    }

                    if (sizeCount > sizeAvailable && listFiles.size() > 1)
                    {
                        listFiles.get(0).delete();
                        listFiles.remove(0);
                    }
                    else
                    {
                        // Nothing more can be removed
                        break;
                    }
                }
            }
        }.start();
    }

    public static boolean deleteCache(final Context context)
    {
        try
        {
            final File dir = context.getCacheDir();

            // True only when the cache directory exists and it and all its contents were deleted;
            // deleteDir removes the directory itself too.
            if (dir != null && dir.isDirectory() && deleteDir(dir))
            {
                return true;
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean deleteDir(final File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            final String[] children = dir.list();

            // Depth-first; stops at the first child that fails, leaving the rest in place. A plain
            // file skips the loop and is just deleted.
            for (int i = 0; i < children.length; ++i)
            {
                final boolean success = deleteDir(new File(dir, children[i]));

                if (!success)
                {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    public static List<File> getFilesSortByDate(String dirPath)
    {
        final List<File> list = new ArrayList<>();
        final File dir = new File(dirPath);
        final File[] files = dir.listFiles();

        // A missing or unreadable directory gives a null array, so the result is an empty list.
        if (files == null || files.length == 0) {
            return list;
        }

        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(final File o1, final File o2)
            {
                return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
            }
        });

        for (int i = 0; i < files.length; ++i) {
            list.add(files[i]);
        }

        return list;
    }
}

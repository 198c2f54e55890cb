package com.dralatix.utility;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files named fileName, with or without an extension after it.
 */
public class SearchFile implements FilenameFilter {

    private final String fileName;

    public SearchFile(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (fileName == null || name == null) {
            return false;
        }
        return name.equals(fileName) || name.startsWith(fileName + ".");
    }
}

package com.dralatix.utility;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * File helpers.
 */
public class IOUtilityImpl {

    public IOUtilityImpl() {
    }

    /**
     * The local file stored at path. When no file exists at path itself but one with the
     * extension of mimeType added does, that one is returned. Never null.
     */
    public File getFileWithPathAndMimeType(String path, String mimeType) {
        File file = new File(path == null ? "" : path);
        if (file.exists() || TextUtils.isEmpty(mimeType)) {
            return file;
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(extension) || file.getName().endsWith("." + extension)) {
            return file;
        }
        File withExtension = new File(file.getPath() + "." + extension);
        return withExtension.exists() ? withExtension : file;
    }
}

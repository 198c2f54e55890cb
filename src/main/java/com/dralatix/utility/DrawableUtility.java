package com.dralatix.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.io.File;

/**
 * Finds the drawable of a named image: first in the event's downloaded artifacts (the name with
 * or without a .png, .jpg, .jpeg or .gif extension), then among the app's drawable resources.
 */
public class DrawableUtility {

    static final String[] IMAGE_EXTENSIONS = {"", ".png", ".jpg", ".jpeg", ".gif"};
    static final String RESOURCE_TYPE_DRAWABLE = "drawable";

    private DrawableUtility() {
    }

    /**
     * The drawable of imageName, or null when there is none.
     */
    public static Drawable getDrawable(Context context, String imageName, QMQuickEvent event) {
        return getDrawable(context, imageName, 0, event);
    }

    /**
     * The drawable of imageName, or the resource defaultResId when there is none (null when
     * defaultResId is 0).
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, String imageName, int defaultResId, QMQuickEvent event) {
        if (context == null) {
            return null;
        }
        if (!TextUtils.isEmpty(imageName)) {
            Drawable artifact = getArtifactDrawable(context, imageName, event);
            if (artifact != null) {
                return artifact;
            }
            String resourceName = stripExtension(imageName);
            int resId = context.getResources().getIdentifier(resourceName, RESOURCE_TYPE_DRAWABLE, context.getPackageName());
            if (resId != 0) {
                return context.getResources().getDrawable(resId);
            }
        }
        if (defaultResId != 0) {
            return context.getResources().getDrawable(defaultResId);
        }
        return null;
    }

    static Drawable getArtifactDrawable(Context context, String imageName, QMQuickEvent event) {
        if (event == null || event.getQMContext() == null) {
            return null;
        }
        QMFileManager fileManager = new QMFileManagerCore(context);
        File artifactsFolder = fileManager.getFile(event.getQMContext(), QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.Artifacts, null);
        for (String extension : IMAGE_EXTENSIONS) {
            File file = new File(artifactsFolder, imageName + extension);
            if (file.isFile()) {
                Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return null;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

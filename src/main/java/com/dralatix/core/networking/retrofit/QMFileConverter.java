/*
 * Retrofit converter that streams a response body into one fixed file instead of parsing it.
 * fromBody copies in 8 KB chunks and reports a percentage only when it changes. It signals
 * completion after the file is closed. On an I/O error it deletes the file, logs, and rethrows as
 * ConversionException. toBody encodes request objects as Gson JSON.
 */
package com.dralatix.core.networking.retrofit;

import com.google.gson.Gson;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkProgressCallback;
import com.dralatix.core.tools.log.QL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Writes a downloaded body to filePath (parent folders are created) and returns that File,
 * reporting the percentage written to the progress callback. A caller that must not leave a
 * partial file at its target passes a temporary path (FileDownloader: "<target>.part").
 */
public class QMFileConverter implements Converter {

    static final int BUFFER_SIZE = 8192;

    private final NetworkContext networkContext;
    private final Gson gson;
    private final String filePath;
    private final NetworkProgressCallback progressCallback;

    public QMFileConverter(NetworkContext networkContext, Gson gson, String filePath, NetworkProgressCallback progressCallback) {
        this.networkContext = networkContext;
        this.gson = gson;
        this.filePath = filePath;
        this.progressCallback = progressCallback;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        File file = new File(filePath);
        // getAbsoluteFile gives a bare relative name such as a.zip the working directory as its
        // parent, where getParentFile alone would return null.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // A non-positive length disables percentage reporting below, since there is no total
            // to divide by.
            long totalLength = body.length();
            in = body.in();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            long written = 0;
            // Starting at -1 makes the first chunk report even when it rounds down to 0%.
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (totalLength > 0 && progressCallback != null) {
                    // For example, 5,000 of 20,000 bytes gives 25. The min caps the value at 100
                    // if more bytes arrive than the declared length.
                    int percent = (int) Math.min(100, (written * 100) / totalLength);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progressCallback.processing(percent);
                    }
                }
            }
            out.flush();
            // The file is closed before finishedProcessing, so a listener that opens it sees the
            // complete contents. Nulling out makes the close in finally a no-op.
            out.close();
            out = null;
            if (progressCallback != null) {
                progressCallback.finishedProcessing();
            }
            return file;
        } catch (IOException e) {
            QL.with(networkContext, this).key(QL.LOG_KEY.NetworkResponse).e("Could not write the download to " + filePath, e);
            // Removes the partially written output, so a failed conversion leaves no file at
            // filePath.
            file.delete();
            throw new ConversionException(e);
        } finally {
            // Closing quietly here keeps a close error from masking the ConversionException or the
            // returned file.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            // Encodes like QPJsonConverter.toBody: Gson JSON as UTF-8 bytes.
            return new TypedByteArray("application/json; charset=UTF-8", gson.toJson(object).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached.
            throw new AssertionError(e);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}

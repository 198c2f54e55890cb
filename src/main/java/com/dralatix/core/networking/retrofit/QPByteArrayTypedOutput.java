/*
 * Retrofit TypedOutput that sends an in-memory byte array as a multipart file part. The file name
 * and MIME type come from the upload metadata. writeTo pushes the bytes in 4 KB chunks so progress
 * can be reported between chunks, then flushes and signals completion.
 */
package com.dralatix.core.networking.retrofit;

import com.dralatix.core.networking.NetworkManagerMultipartFormMetadata;
import com.dralatix.core.networking.NetworkProgressCallback;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * The file part of a multipart upload: the bytes with the metadata's file name and MIME type.
 * Writing reports the percentage sent to the progress callback.
 */
public class QPByteArrayTypedOutput implements TypedOutput {

    static final int CHUNK_SIZE = 4096;

    private final NetworkManagerMultipartFormMetadata metadata;
    private final byte[] bytes;
    private final NetworkProgressCallback progressCallback;

    public QPByteArrayTypedOutput(NetworkManagerMultipartFormMetadata metadata, byte[] bytes, NetworkProgressCallback progressCallback) {
        this.metadata = metadata;
        // A null array becomes empty, so length returns 0 and writeTo skips its loop, reporting
        // only finishedProcessing.
        this.bytes = bytes == null ? new byte[0] : bytes;
        this.progressCallback = progressCallback;
    }

    @Override
    public String fileName() {
        // The metadata's public fields are read when the part is written, so they must be set
        // before the upload is sent.
        return metadata.fileName;
    }

    @Override
    public String mimeType() {
        return metadata.fileMimeType;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        int total = bytes.length;
        int offset = 0;
        int lastPercent = -1;
        while (offset < total) {
            int count = Math.min(CHUNK_SIZE, total - offset);
            out.write(bytes, offset, count);
            offset += count;
            if (progressCallback != null) {
                // Multiplying by 100L avoids int overflow on large arrays. For example, 10,000
                // bytes report 40, 81 and 100 after offsets 4,096, 8,192 and 10,000.
                int percent = (int) ((offset * 100L) / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progressCallback.processing(percent);
                }
            }
        }
        out.flush();
        if (progressCallback != null) {
            progressCallback.finishedProcessing();
        }
    }
}

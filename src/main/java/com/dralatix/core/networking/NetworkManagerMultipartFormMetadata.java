package com.dralatix.core.networking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes the file part of a multipart form upload and the extra text parts sent before it
 * (in insertion order).
 */
public class NetworkManagerMultipartFormMetadata {

    public String fileFieldName;
    public String fileName;
    public String fileMimeType;

    private final Map<String, String> extraParams = new LinkedHashMap<String, String>();

    public NetworkManagerMultipartFormMetadata() {
    }

    public void setFileFieldName(String fileFieldName) {
        this.fileFieldName = fileFieldName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileMimeType(String fileMimeType) {
        this.fileMimeType = fileMimeType;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }
}

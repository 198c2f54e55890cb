/*
 * Retrofit converter for the RPC calls. Outgoing objects become UTF-8 Gson JSON. Incoming bodies
 * are first read fully into a string, using the charset from their content type. String, Object
 * and CharSequence targets receive that text as-is. Any other type is decoded by Gson, and both
 * read and parse failures surface as ConversionException.
 */
package com.dralatix.core.networking.retrofit;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Sends objects as Gson JSON and hands response bodies back as text (String), leaving the
 * envelope to NetworkManagerRetrofit. Other target types are read with Gson.
 */
public class QPJsonConverter implements Converter {

    static final String MIME_TYPE_JSON = "application/json; charset=UTF-8";
    static final String DEFAULT_CHARSET = "UTF-8";

    private final Gson gson;

    public QPJsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String text;
        try {
            text = readBodyAsString(body);
        } catch (IOException e) {
            throw new ConversionException(e);
        }
        // The Type is compared by identity, so a parameterised or other type falls through to
        // Gson.
        if (type == String.class || type == Object.class || type == CharSequence.class) {
            return text;
        }
        try {
            // Catching every exception, including Gson's unchecked syntax errors, leaves callers a
            // single checked ConversionException to handle.
            return gson.fromJson(text, type);
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray(MIME_TYPE_JSON, gson.toJson(object).getBytes(DEFAULT_CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    static String readBodyAsString(TypedInput body) throws IOException {
        // A null body yields null text, which fromBody returns unchanged for a String target.
        if (body == null) {
            return null;
        }
        String charset = DEFAULT_CHARSET;
        if (body.mimeType() != null) {
            // parseCharset falls back to UTF-8 when the content type names no charset. For
            // example, text/plain; charset=ISO-8859-1 decodes as Latin-1.
            charset = MimeUtil.parseCharset(body.mimeType(), DEFAULT_CHARSET);
        }
        InputStream in = body.in();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // All bytes are collected before decoding, so a multi-byte character split across two
            // 4 KB reads is decoded correctly.
            return new String(out.toByteArray(), charset);
        } finally {
            // The stream is closed even when reading fails. A close error is ignored so it cannot
            // replace the read's IOException.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}

package com.dralatix.core.networking.retrofit;

/**
 * The server's JSON-RPC envelope {"result": ..., "error": ...} as read by
 * QPJsonRequestResponseDeserializer.
 */
public class QPJsonRequestResponse {

    /**
     * True when the envelope has a result and no error.
     */
    public boolean success;

    /**
     * Error text of the envelope, null when there is none.
     */
    public String error;

    /**
     * True when the body is a JSON object with a "result" or an "error" member.
     */
    public boolean isValidFormat;

    /**
     * The "result" member as text: a string's value, otherwise its JSON.
     */
    public String result;
}

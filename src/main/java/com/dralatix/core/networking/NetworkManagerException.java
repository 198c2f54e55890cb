package com.dralatix.core.networking;

/**
 * Failure of a network call. responseData carries what the server sent back with the failure,
 * if anything.
 */
public class NetworkManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    private String responseData;

    public NetworkManagerException(String message) {
        super(message);
    }

    public NetworkManagerException(String message, String responseData) {
        super(message);
        this.responseData = responseData;
    }

    public String getResponseData() {
        return responseData;
    }
}

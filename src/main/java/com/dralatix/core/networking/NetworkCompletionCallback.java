package com.dralatix.core.networking;

/**
 * Outcome of an asynchronous network call. exception is null on success; responseData holds the
 * result (RPC result, downloaded file path, upload response) or, on failure, a code or the
 * server's error data.
 */
public interface NetworkCompletionCallback {
    void done(String responseData, NetworkManagerException exception);
}

/*
 * Gson deserializer that turns a response body into QPJsonRequestResponse flags rather than
 * throwing on unexpected shapes. Non-objects are logged and marked invalid. For objects, the error
 * member is flattened to text, the result member becomes a string, and success is derived from
 * both. This lets callers branch on the flags instead of catching parse errors.
 */
package com.dralatix.core.networking.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.tools.log.QL;

import java.lang.reflect.Type;

/**
 * Reads the JSON-RPC envelope of a response into a QPJsonRequestResponse.
 */
public class QPJsonRequestResponseDeserializer implements JsonDeserializer<QPJsonRequestResponse> {

    static final String KEY_RESULT = "result";
    static final String KEY_ERROR = "error";
    static final String KEY_ERROR_MESSAGE = "message";

    private NetworkContext networkContext;

    public QPJsonRequestResponseDeserializer(NetworkContext networkContext) {
        this.networkContext = networkContext;
    }

    @Override
    public QPJsonRequestResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        QPJsonRequestResponse response = new QPJsonRequestResponse();
        if (json == null || !json.isJsonObject()) {
            QL.with(networkContext, this).key(QL.LOG_KEY.NetworkResponse).w("Response is not a JSON object: " + json);
            response.isValidFormat = false;
            response.success = false;
            return response;
        }
        JsonObject envelope = json.getAsJsonObject();
        boolean hasResult = envelope.has(KEY_RESULT);
        boolean hasError = envelope.has(KEY_ERROR);
        // has counts members whose value is JSON null, so {"result": null} still has a valid
        // format.
        response.isValidFormat = hasResult || hasError;

        JsonElement errorElement = envelope.get(KEY_ERROR);
        // A JSON null error is treated as absent, so {"result": 1, "error": null} still succeeds.
        if (errorElement != null && !errorElement.isJsonNull()) {
            response.error = elementToErrorText(errorElement);
        }

        JsonElement resultElement = envelope.get(KEY_RESULT);
        if (resultElement != null && !resultElement.isJsonNull()) {
            // Primitives lose their quotes: "abc" becomes abc. Objects and arrays keep their JSON
            // text, for example {"a":1}.
            response.result = resultElement.isJsonPrimitive() ? resultElement.getAsString() : resultElement.toString();
        }
        // A present but null result still counts as success, with result left null. An error
        // member alone gives success false.
        response.success = hasResult && response.error == null;
        return response;
    }

    private String elementToErrorText(JsonElement errorElement) {
        if (errorElement.isJsonPrimitive()) {
            return errorElement.getAsString();
        }
        // For an object error such as {"code": 3, "message": "denied"}, only denied is kept.
        // Without a primitive message, the object's whole JSON is used, as it is for arrays.
        if (errorElement.isJsonObject()) {
            JsonElement message = errorElement.getAsJsonObject().get(KEY_ERROR_MESSAGE);
            if (message != null && message.isJsonPrimitive()) {
                return message.getAsString();
            }
        }
        return errorElement.toString();
    }
}

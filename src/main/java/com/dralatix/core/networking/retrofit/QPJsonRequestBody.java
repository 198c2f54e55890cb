package com.dralatix.core.networking.retrofit;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Body of a JSON-RPC call, serialised by Gson as {"id": "...", "method": "...", "params": [...]}.
 * params are positional.
 */
public class QPJsonRequestBody {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private String id;

    public String method;

    @SuppressWarnings("rawtypes")
    public ArrayList params;

    /**
     * Type id of a cached request (webservice cache "type"); not sent.
     */
    private transient int methodType;

    public QPJsonRequestBody() {
        id = String.valueOf(NEXT_ID.getAndIncrement());
    }

    public QPJsonRequestBody(int methodType, String method, ArrayList<Object> params) {
        this();
        this.methodType = methodType;
        this.method = method;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public int getMethodType() {
        return methodType;
    }
}

/*
 * OkHttp interceptor that wraps each response body's source in a CancellableSource and keeps the
 * body's content type and length, so every read of a download goes through the current callbacks.
 */
package com.brarilia.mavapi.update;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

/** Passes every response body through a CancellableSource with the current callbacks. */
public class DownloadInterceptor implements Interceptor {

    /**
     * Volatile, so a value set on one thread is seen on the network thread. Each body takes the
     * value current when its response arrives, so a later change does not reach a download already
     * running.
     */
    public volatile CancellableSource.Callbacks callbacks;

    public void setCallaback(CancellableSource.Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null) return response;
        ResponseBody wrapped = ResponseBody.create(body.contentType(), body.contentLength(),
                Okio.buffer(new CancellableSource(body.source(), callbacks)));
        return response.newBuilder().body(wrapped).build();
    }
}

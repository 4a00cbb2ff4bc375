/*
 * Retrofit interface: query POSTs the envelope to v1/query under the client's base URL and sends
 * the key in the X-Api-Key header.
 */
package com.brarilia.mavapi.apc.client;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** The cloud hash-query call: the request and the answer share the ScanRequest envelope. */
public interface ApcService {
    @POST("v1/query")
    Call<ScanRequest> query(@Header("X-Api-Key") String clientKey, @Body ScanRequest body);
}

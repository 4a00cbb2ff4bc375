/*
 * OkHttp interceptor that adds a Basic Authorization header to every request. The token is built
 * fresh for each request from the stored user name and client id, so a changed login is used from
 * the next call on.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource

import android.content.Context
import com.cyderel.account.LicenseTools
import com.cyderel.mobile.mobilesecurity.retrofit.AuthorizationRetrofitCalls
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Signs login requests with the admin token of the stored user, as ServiceFactory.createService
 * does for the Java login stack.
 */
class LoginAuthInterceptor : Interceptor, KoinComponent {

    /**
     * Resolved from Koin on first use, so a Context must be registered before the first request
     * passes through.
     */
    private val context: Context by inject()

    private fun getAuthToken(): String {
        val user: String = LicenseTools.getUserNameStored(context)
        val clientId: String = LicenseTools.getUserClientIdStored(context)
        val auth = AuthorizationRetrofitCalls.createAuthAdminJson(user, clientId, context)
        return "Basic " + AuthorizationRetrofitCalls.encryptRequestAdmin(user, auth, clientId)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        val builder: Request.Builder =
            original.newBuilder().header("Authorization", getAuthToken())
                .method(original.method(), original.body())
        return chain.proceed(builder.build())
    }
}

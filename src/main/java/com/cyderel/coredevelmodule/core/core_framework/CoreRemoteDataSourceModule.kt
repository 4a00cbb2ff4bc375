package com.cyderel.coredevelmodule.core.core_framework

import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.ApiAuthInterceptor
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.LoginAuthInterceptor
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.ResponseHandler
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.services.ApiService
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.services.LoginService

import kotlin.jvm.JvmField

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.core.qualifier.named
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@JvmField
val networkModule = module {
    factory{ provideLoggingInterceptor() }

    factory{ ResponseHandler() }

    factory { LoginAuthInterceptor() }
    // Named qualifiers keep the login and API stacks apart. Both are OkHttpClient and Retrofit, so
    // an unqualified get() could not tell them apart. Being single, each client captures one
    // interceptor instance for its lifetime.
    single(named("LOGIN_OK_HTTP")) {
        provideOkHttpClient(get<LoginAuthInterceptor>(), get())
    }
    single(named("LOGIN_RETROFIT")) {
        provideRetrofit(get(named("LOGIN_OK_HTTP")))
    }
    factory{ provideLoginService(get(named("LOGIN_RETROFIT")))}

    factory { ApiAuthInterceptor(get()) }
    single(named("API_OK_HTTP")) {
        provideOkHttpClient(get<ApiAuthInterceptor>(), get())
    }
    single(named("API_RETROFIT")) {
        val networkModule = provideRetrofit(get(named("API_OK_HTTP")))
        networkModule
    }
    factory{ provideApiService(get(named("API_RETROFIT"))) }
}

fun provideLoginService(retrofit: Retrofit) : LoginService {
    return retrofit.create(LoginService::class.java)
}

// The logging interceptor is accepted but not attached to the client.
fun provideOkHttpClient(authInterceptor: Interceptor, loggingInterceptor: HttpLoggingInterceptor) : OkHttpClient {
    return OkHttpClient()
        .newBuilder()
        .addInterceptor(authInterceptor)
        .build()
}

/**
 * The login and API Retrofit instances share this base URL and differ only in the auth interceptor
 * on their client. The system property "cyderel.mis.baseUrl" overrides it (tests point it at a
 * local server); it is read when each Retrofit singleton is first created.
 */
fun provideRetrofit(okHttpClient: OkHttpClient) : Retrofit {
    return Retrofit.Builder()
        .baseUrl(System.getProperty("cyderel.mis.baseUrl", "https://mis.service.example"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}

fun provideApiService(retrofit: Retrofit) : ApiService {
    return retrofit.create(ApiService::class.java)
}

fun provideLoggingInterceptor(): HttpLoggingInterceptor {
    return HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT).apply {
        // BODY logs headers plus full request and response bodies.
        level = HttpLoggingInterceptor.Level.BODY
    }
}

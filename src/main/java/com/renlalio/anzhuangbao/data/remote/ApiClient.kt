/*
 * Builds one shared Retrofit instance whose OkHttp client logs full request and response bodies.
 * Responses are decoded as JSON with kotlinx.serialization. Callers create their service
 * interfaces from this retrofit, so the lenient Json settings apply to every response they parse.
 */
package com.renlalio.anzhuangbao.data.remote

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object ApiClient {

    // 后端接口地址
    private const val BASE_URL = "https://api.example.com/"

    private val json = Json {
        ignoreUnknownKeys = true   // 忽略多余字段，后端新增字段不会崩溃
        coerceInputValues = true   // null 强转为默认值（避免 null 类型崩溃）
    }

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        })
        .build()

    /**
     * The base URL must end in a slash or Retrofit.Builder throws; relative endpoint paths resolve
     * against it.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
}

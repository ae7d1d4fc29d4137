/*
 * Checks that the JSON converter on ApiClient.retrofit decodes a reply holding a key that Guide
 * lacks. It points a copy of that Retrofit at a local MockWebServer and compares the decoded body
 * to the expected Guide.
 */
package com.renlalio.anzhuangbao.data.remote

import kotlinx.serialization.Serializable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Call
import retrofit2.http.GET

class ApiClientTest {
    @Serializable
    data class Guide(val id: Int, val title: String)

    interface GuideService {
        @GET("guide")
        fun guide(): Call<Guide>
    }

    @Test
    fun decodesAReplyWithAFieldTheClassLacks() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"id":7,"title":"Pump","addedLater":true}"""))
            // newBuilder keeps ApiClient's client and converters and swaps only the base URL.
            val service = ApiClient.retrofit.newBuilder().baseUrl(server.url("/")).build().create(GuideService::class.java)
            assertEquals(Guide(7, "Pump"), service.guide().execute().body())
        }
    }
}

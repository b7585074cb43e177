package com.garvito.data.remote

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /** The sync server. The default is this machine; setting it rebuilds [api]. */
    var baseUrl: String = "http://localhost:8080/"
        set(value) {
            field = value
            api = create(value)
        }

    var api: SyncApi = create(baseUrl)
        private set

    private fun create(url: String): SyncApi = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(SyncApi::class.java)
}

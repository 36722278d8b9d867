/*
 * Fetches hold data from the server's REST API and decodes it into Hold models. Each suspend
 * function moves its blocking OkHttp call onto Dispatchers.IO. Neither throws: each reports a
 * non-2xx status, a network error or a JSON decoding error as Result.failure, and a decoded body
 * as Result.success.
 */
package com.syrotro.fishtracing.controller

import android.content.Context
import android.util.Log

import com.syrotro.fishtracing.model.Hold

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

class HoldController(context: Context) : Controller(context) {

    /**
     * Requests GET {baseurl}/api/v1/holds/{id}/layout. For example, id 7 requests
     * ".../api/v1/holds/7/layout" and decodes the single Hold object in the response.
     */
    suspend fun fetchHold(id: Int): Result<Hold> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$baseurl/api/v1/holds/$id/layout")
            .build()

        try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Returning from inside use still closes the response. A 404, for example,
                    // produces the failure message "HTTP error 404".
                    return@withContext Result.failure(Exception("HTTP error ${response.code}"))
                }

                val bodyText = response.body.string()

                val hold = json.decodeFromString<Hold>(bodyText)

                Result.success(hold)
            }
        } catch (e: Exception) {
            // Unlike fetchAllHolds, this path does not log the exception before returning it.
            Result.failure(e)
        }
    }

    /**
     * Requests GET {baseurl}/api/v1/holds and expects a JSON array. An empty array gives a
     * successful empty list.
     */
    suspend fun fetchAllHolds(): Result<List<Hold>> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$baseurl/api/v1/holds")
            .build()

        try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return@withContext Result.failure(Exception("HTTP error ${response.code}"))
                }

                val bodyText = response.body.string()
                val holds = json.decodeFromString<List<Hold>>(bodyText)
                Result.success(holds)
            }
        } catch (e: Exception) {
            // Only thrown exceptions are logged here. A non-2xx status returns earlier and does
            // not reach this block.
            Log.e("HOLD CONTROLLER", "Could not fetch all holds from BleuBox", e)
            Result.failure(e)
        }
    }
}

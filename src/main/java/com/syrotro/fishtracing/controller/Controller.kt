/*
 * Base class that gives HTTP controllers a shared OkHttpClient, a lenient JSON codec and a server
 * base URL. Subclasses build request URLs by appending paths to baseurl and decode response bodies
 * with json. The base URL's scheme, host and port come from the "controller-prefs" shared
 * preferences, and the defaults are used for any key that is missing.
 */
package com.syrotro.fishtracing.controller

import android.content.Context
import android.net.Uri
import android.util.Log

import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient

abstract class Controller(
    protected val context: Context
){
    protected val httpClient = OkHttpClient()
    /**
     * With ignoreUnknownKeys, extra fields in server JSON do not fail decoding. With
     * encodeDefaults, properties that still hold their default values are still written when
     * encoding.
     */
    protected val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    companion object {
        const val CONTROLLER_PREFS = "controller-prefs"

        const val CONTROLLER_PREFS_KEY_SCHEME = "scheme"
        const val CONTROLLER_PREFS_DEFAULT_SCHEME = "http"

        const val CONTROLLER_PREFS_KEY_HOST = "host"
        const val CONTROLLER_PREFS_DEFAULT_HOST = "192.168.0.239"

        const val CONTROLLER_PREFS_KEY_PORT = "port"
        const val CONTROLLER_PREFS_DEFAULT_PORT = "80"
    }

    protected val baseurl: String
        get() =  try {
            val prefs = context.getSharedPreferences(CONTROLLER_PREFS, Context.MODE_PRIVATE);
            Uri.Builder()
                .scheme(prefs.getString(CONTROLLER_PREFS_KEY_SCHEME, CONTROLLER_PREFS_DEFAULT_SCHEME))
                .encodedAuthority(
                    prefs.getString(CONTROLLER_PREFS_KEY_HOST, CONTROLLER_PREFS_DEFAULT_HOST) +
                    ":" +
                    prefs.getString(CONTROLLER_PREFS_KEY_PORT, CONTROLLER_PREFS_DEFAULT_PORT)
                )
                .build()
                .toString()
        } catch(e : Exception) {
            // Any exception from reading preferences, such as a stored value of a non-string type,
            // falls back to a URL built entirely from the default scheme, host and port.
            Log.e("CONTROLLER", "Could not get BleuBox base URL from shared preferences", e)
            Uri.Builder()
                .scheme(CONTROLLER_PREFS_DEFAULT_SCHEME)
                .encodedAuthority(
                    CONTROLLER_PREFS_DEFAULT_HOST +
                    ":" +
                    CONTROLLER_PREFS_DEFAULT_PORT
                )
                .build()
                .toString()
        }
}

/*
 * Keeps one Application object for the whole process, which records itself in the companion's
 * instance during onCreate and starts the Mobile Ads SDK. It owns a single Volley queue that is
 * built the first time a request is added. Every request gets a tag, so cancelPendingRequests can
 * later drop a group by tag. Until onCreate has run, instance stays null.
 */
package com.norvotia.learnspanishwords

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.MobileAds

class App : Application() {

    companion object {
        @get:Synchronized
        var instance: App? = null
            private set
        val TAG: String = App::class.java.simpleName
    }

    private var mRequestQueue: RequestQueue? = null

    // Created lazily on first use
    private val requestQueue: RequestQueue?
        get() {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(applicationContext)
            }
            return mRequestQueue
        }

    override fun onCreate() {
        super.onCreate()
        instance = this

        MobileAds.initialize(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        // An empty or null-like empty tag falls back to TAG, so such requests share the same group
        // as the one-argument overload.
        req.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        requestQueue?.add(req)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        req.tag = TAG
        requestQueue?.add(req)
    }

    /**
     * Checks the backing field rather than the lazy getter, so cancelling never creates a queue
     * that was never used.
     */
    fun cancelPendingRequests(tag: Any) {
        if (mRequestQueue != null) {
            mRequestQueue!!.cancelAll(tag)
        }
    }
}

package com.norvotia.learnspanishwords

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces of the asset fonts, each created once per name and kept for the whole process. A font
 * already in the cache is returned without touching the context.
 */
object FontCache {
    private val fonts = HashMap<String, Typeface>()

    @JvmStatic
    @Synchronized
    operator fun get(name: String, context: Context): Typeface {
        return fonts.getOrPut(name) { Typeface.createFromAsset(context.assets, name) }
    }
}

package com.norvotia.learnspanishwords

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Modulo de Glide de la app; a partir de el se genera GlideApp
 */
@GlideModule
class MyGlideApp : AppGlideModule()

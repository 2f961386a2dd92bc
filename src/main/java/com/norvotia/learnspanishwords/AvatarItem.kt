/*
 * Holds a display name paired with an image resource name.
 */
package com.norvotia.learnspanishwords

class AvatarItem(
    val name: String,
    val imageName: String
)

/*
 * Holds one entry's title, description, image name, file name and a mutable favorite flag.
 */
package com.welravan.minecraftmods.dao

class Item(private val title: String, private val desc: String, private val image: String, private val file: String, private val fav: Boolean = false) : java.io.Serializable {

    val man_tm = title
    val man_dm = desc
    val man_im = image
    val man_fm = file
    var favorite = fav
}

/*
 * Parcelable banner that Gson parses from the banners reply; the snake_case property names must
 * match the JSON keys.
 */
package ru.bratanor.waytaxi.data.remote.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Banner(
    val banner_id: String,
    val banner_url: String,
    val is_gif: Boolean,
    val destination_url: String,
    val views_counter_url: String
) : Parcelable

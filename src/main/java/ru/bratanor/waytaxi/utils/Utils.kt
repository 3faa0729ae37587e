/*
 * Loose helpers with no shared state. Each works only on its arguments: display metrics, a Glide
 * load into an ImageView, a preferences wipe, and the rating dialog.
 */
package ru.bratanor.waytaxi.utils

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import ru.bratanor.waytaxi.R

fun screenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

fun ImageView.loadFromLocal(resId: Int) {
    Glide.with(this).load(resId).into(this)
}

/** Drops the stored auth: everything kept in [pref]. */
fun killAuth(pref: SharedPreferences) {
    // apply writes to disk in the background, but the in-memory preferences are already empty when
    // it returns.
    pref.edit().clear().apply()
}

/** Shows the app rating dialog; [onRate] gets the stars and the feedback. */
fun createAppRatingDialog(
    context: Context,
    inflater: LayoutInflater,
    onCancel: () -> Unit,
    onRate: (stars: Int, feedback: String) -> Unit
): AlertDialog {
    // Inflated with a null parent because the dialog supplies the container. The same view is read
    // back when send is pressed.
    val view = inflater.inflate(R.layout.dialog_app_rating, null)
    // show() displays the dialog before it is returned, so the caller gets a dialog already on
    // screen.
    return AlertDialog.Builder(context)
        .setView(view)
        .setPositiveButton(R.string.app_rating_send) { _, _ ->
            val stars = view.findViewById<RatingBar>(R.id.ratingBar)!!.rating.toInt()
            // The rating is a Float and toInt truncates, so 3.5 stars reports 3.
            onRate(stars, view.findViewById<EditText>(R.id.feedback)!!.text.toString())
        }
        .setNegativeButton(R.string.app_rating_cancel) { _, _ -> onCancel() }
        .show()
}

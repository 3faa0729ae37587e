/*
 * Base for the app's screens. Its whole view is a ViewPager2 that gets an adapter once the GET of
 * base_url plus "banners" returns, with Gson turning the body into a Banner list.
 * createAppFeedbackChat posts the feedback to the chats endpoint and toasts on success. Both calls
 * go through the one queue on WayTaxiApp.
 */
package ru.bratanor.waytaxi.domain.ui.banners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.bratanor.waytaxi.R
import ru.bratanor.waytaxi.WayTaxiApp
import ru.bratanor.waytaxi.data.remote.models.Banner

open class BannersHostFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pager = inflater.inflate(R.layout.fragment_banners, container, false) as ViewPager2
        val queue = (requireContext().applicationContext as WayTaxiApp).requestQueue
        // The pager is returned empty and gets its adapter later on the main thread, when Volley
        // delivers. An error reply is ignored, so the pager stays empty.
        queue.add(StringRequest(Request.Method.GET, getString(R.string.base_url) + "banners", {
            // The anonymous TypeToken keeps List<Banner> at runtime, which Gson needs to build
            // Banner elements rather than maps.
            val banners: List<Banner> = Gson().fromJson(it, object : TypeToken<List<Banner>>() {}.type)
            pager.adapter = BannersPagerAdapter(banners.size, banners, this)
        }, {}))
        return pager
    }

    /** Creates a support chat on the backend with the feedback of a bad app rating. */
    fun createAppFeedbackChat(feedback: String) {
        // Uses the application context for the toast, since it outlives the fragment while the
        // reply is pending.
        val context = requireContext().applicationContext
        (context as WayTaxiApp).requestQueue.add(object : StringRequest(Request.Method.POST, getString(R.string.base_url) + "chats", {
            Toast.makeText(context, R.string.feedback_chat_created, Toast.LENGTH_SHORT).show()
        }, {}) {
            // For a POST, Volley sends getParams as a url-encoded form body; message is its only
            // field.
            override fun getParams() = mapOf("message" to feedback)
        })
    }
}

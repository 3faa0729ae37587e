/*
 * Robolectric tests of the banner carousel on the default screen, run against the stub backend.
 * They check banner size and GIF HTML, one counted view per resume, a single open for a double
 * click, and the rating flow on the third banner. Each test launches a fresh MainActivity in its
 * field initializers. page() waits until the requested pager page is resumed, then returns its
 * banner ImageView.
 */
package ru.bratanor.waytaxi

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.NetworkDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BannersTest {
    /**
     * Read before launch, because the stub's view counters last for the whole JVM and earlier
     * tests may already have counted views.
     */
    private val shownBefore = StubBackend.views["fuel_discount"] ?: 0
    private val controller = launch()
    private val activity = controller.get()

    private fun page(position: Int): ImageView {
        val pager = activity.findViewById<ViewPager2>(R.id.bannersViewPager)!!
        // The adapter is set only when the banners reply arrives, so wait until it holds all
        // three.
        idleUntil { pager.adapter?.itemCount == 3 }
        // false skips the smooth scroll, so the page switches at once.
        pager.setCurrentItem(position, false)
        // The banners host is the activity's only fragment; its child manager holds the pages.
        val pages = activity.supportFragmentManager.fragments.single().childFragmentManager
        // FragmentStateAdapter tags each page "f" plus its position, so the third page is "f2".
        idleUntil { pages.findFragmentByTag("f$position")?.isResumed == true }
        return pages.findFragmentByTag("f$position")!!.requireView().findViewById(R.id.banner)!!
    }

    private fun rate(stars: Float, feedback: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RatingBar>(R.id.ratingBar)!!.rating = stars
        dialog.findViewById<EditText>(R.id.feedback)!!.setText(feedback)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        // Waits for the dialog to close, which shows the send handler has run.
        idleUntil { !dialog.isShowing }
    }

    @Test
    fun carouselShowsStubBannersFullWidthAndGifThroughHtml() {
        val image = page(0)
        val width = activity.resources.displayMetrics.widthPixels
        // On a 1080 px wide screen the expected size is 1080 by 1080 * 90 / 728 = 133 px, with
        // integer division dropping the fraction.
        assertEquals(width to width * 90 / 728, image.layoutParams.width to image.layoutParams.height)
        idleUntil { ((image.drawable as? BitmapDrawable)?.bitmap?.width ?: 0) > 48 } // the stub's image, no placeholder
        // Page 1 is the GIF banner. Its WebView is a sibling of the ImageView, and the test reads
        // the HTML last passed to loadDataWithBaseURL.
        val html = shadowOf((page(1).parent as View).findViewById<WebView>(R.id.bannerGif)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("src=\"$BASE_URL/images/promo.gif\""))
    }

    @Test
    fun eachResumeCountsAViewOnTheStub() {
        page(0)
        idleUntil { StubBackend.views["fuel_discount"] == shownBefore + 1 }
        // Counts Volley network threads, so the check below also requires that pausing and
        // resuming leaves no more of them than before.
        val threads = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } }
        val before = threads()
        // Pausing and resuming the activity resumes the visible page again, which the test expects
        // to count a second view.
        controller.pause().resume()
        idleUntil { StubBackend.views["fuel_discount"] == shownBefore + 2 && threads() <= before }
    }

    @Test
    fun clickOpensDestinationOnceWithin200Ms() {
        // Two clicks back to back; the test expects exactly one started activity.
        page(0).run { performClick(); performClick() }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/fuel_discount", opened.action to opened.dataString)
        // nextStartedActivity removes what it returns, so null here means the second click started
        // nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun badRatingCreatesChatWithFeedbackAndGoodRatingOpensUrl() {
        val image = page(2)
        image.performClick()
        // Two stars with feedback: the test expects a chat carrying that text and no started
        // activity.
        rate(2f, "Медленно")
        idleUntil { "Медленно" in StubBackend.chats }
        assertNull(shadowOf(activity).nextStartedActivity)
        // Sleeps 250 ms so that this click falls outside the 200 ms span in which
        // clickOpensDestinationOnceWithin200Ms expects repeat clicks to be dropped.
        Thread.sleep(250)
        image.performClick()
        rate(4f, "")
        // Four stars with empty feedback: the test expects the banner's destination to open
        // instead of a chat.
        assertEquals("https://example.com/banner_app_rating", shadowOf(activity).nextStartedActivity.dataString)
    }
}

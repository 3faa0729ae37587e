/*
 * Robolectric tests of the fuel station screen, opened through MainActivity's screen extra against
 * the stub's benzuber station 17. The first test walks the stage-one choices, the ping and the
 * second-stage text. The second checks how prices join fuels by id, and what a rejected apiKey
 * must do to the activity, the preferences and the screen.
 */
package ru.bratanor.waytaxi

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.bratanor.waytaxi.domain.ui.fuel_station_detail.FuelStationDetailFragment

@RunWith(RobolectricTestRunner::class)
class FuelStationTest {
    private fun openStation(apiKey: String): FuelStationDetailFragment {
        val station = launch(
            MainActivity.SCREEN_KEY to FuelStationDetailFragment::class.java.name,
            "address" to "Ленина, 1", "stationId" to "17", "apiKey" to apiKey, "service" to "benzuber"
        ).get().supportFragmentManager.fragments.single() as FuelStationDetailFragment
        // The prices reply is requested only after the structure reply, so once it is set both
        // LiveData hold values.
        idleUntil { station.viewModel.stationFuelPrices.value != null }
        return station
    }

    private fun View.pick(recycler: Int, position: Int) {
        val list = findViewById<RecyclerView>(recycler)!!
        // Waits until the row is laid out, because the lists fill only after loading.
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun firstStagePicksColumnThenFuelPingsAndMovesOn() {
        val station = openStation(StubBackend.API_KEY)
        val view = station.requireView()
        val next = view.findViewById<View>(R.id.nextButton)!!
        assertEquals("Ленина, 1", view.findViewById<TextView>(R.id.address)!!.text.toString())
        // Before any choice, both the fuel list and the next button are expected hidden.
        assertEquals(View.GONE to View.GONE, view.findViewById<View>(R.id.fuelRecycler)!!.visibility to next.visibility)
        view.pick(R.id.columnRecycler, 1)
        view.pick(R.id.fuelRecycler, 1)
        // With a column and a fuel chosen, next shows and swiping the pager is enabled.
        assertTrue(next.visibility == View.VISIBLE && station.binding.stagesViewPager.isUserInputEnabled)
        view.pick(R.id.columnRecycler, 0) // another column clears the fuel
        // The progress now counts the column alone: 1 of the two steps.
        assertEquals(View.GONE to 1, next.visibility to station.binding.firstStageProgress.progress)
        view.pick(R.id.fuelRecycler, 0)
        // The ping reads service, station, column id and fuel id, so column 0 is id 101 and fuel 0
        // is a92.
        idleUntil { "benzuber 17 101 a92" in StubBackend.pings }
        next.performClick()
        idleUntil { station.childFragmentManager.findFragmentByTag("f1")?.isResumed == true }
        val choice = station.childFragmentManager.findFragmentByTag("f1")!!.requireView() as TextView
        // Expected text: column 0's number, fuel a92's name and its price, 52.10.
        assertEquals("Колонка 1, АИ-92, 52.10", choice.text.toString())
    }

    @Test
    fun pricesLandOnFuelsByIdAndWrongApiKeyLogsOut() {
        val loaded = openStation(StubBackend.API_KEY)
        val prices = loaded.columns.flatMap { it.fuels }.associate { it.id to it.price }
        // Prices join fuels by id; a fuel with no matching price, such as dt, keeps null.
        assertEquals(mapOf("a92" to "52.10", "a95" to "57.30", "dt" to null), prices)
        val preferences = loaded.requireContext().getSharedPreferences("preferences", Context.MODE_PRIVATE)
        // commit writes synchronously, so the token is stored before the next launch.
        preferences.edit().putString("token", "t").commit()
        val station = openStation("wrong")
        val activity = station.requireActivity()
        // A 401 is expected to finish the activity, empty the preferences and leave no columns,
        // then start MainActivity again with kill_auth_toast shown.
        assertTrue(activity.isFinishing && preferences.all.isEmpty() && station.columns.isEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(activity.getString(R.string.kill_auth_toast), ShadowToast.getTextOfLatestToast())
    }
}

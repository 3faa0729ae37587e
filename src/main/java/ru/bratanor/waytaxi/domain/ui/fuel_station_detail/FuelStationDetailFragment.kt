/*
 * Fuel station screen in two stages on a ViewPager2. It reads address, stationId, apiKey and
 * service from its arguments and asks the view model to load the station once per fragment
 * instance. It keeps the chosen column and fuel, which the stage pages read through
 * parentFragment. The progress bar counts how many of those two choices are set, and nextStage
 * advances the pager.
 */
package ru.bratanor.waytaxi.domain.ui.fuel_station_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.bratanor.waytaxi.R
import ru.bratanor.waytaxi.databinding.FragmentFuelStationDetailBinding
import ru.bratanor.waytaxi.domain.models.ColumnInfoDomain
import ru.bratanor.waytaxi.domain.models.FuelInfoDomain

data class FuelStationDetailArgs(val address: String, val stationId: String, val apiKey: String, val service: String)

class FuelStationDetailFragment : Fragment() {
    /**
     * Lazy, so the arguments are read on first use. Every key is required: missing arguments or a
     * missing key throw there.
     */
    val args by lazy {
        requireArguments().run {
            FuelStationDetailArgs(getString("address")!!, getString("stationId")!!, getString("apiKey")!!, getString("service")!!)
        }
    }
    val viewModel by lazy { ViewModelProvider(this)[FuelStationDetailViewModel::class.java] }
    lateinit var binding: FragmentFuelStationDetailBinding
    val columns = mutableListOf<ColumnInfoDomain>()
    var selectedColumn: ColumnInfoDomain? = null
    var selectedFuel: FuelInfoDomain? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, not onCreateView, so a recreated view does not load again.
        viewModel.loadStation(args.stationId, args.apiKey, args.service)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFuelStationDetailBinding.inflate(inflater, container, false)
        binding.stagesViewPager.adapter = object : FragmentStateAdapter(this) {
            // Two fixed pages. Page 1 only displays the choices made on page 0.
            override fun getItemCount() = 2

            override fun createFragment(position: Int) =
                if (position == 0) FirstStageFragment.newInstance() else SecondStageFragment()
        }
        progressFirstStageStatus()
        return binding.root
    }

    fun nextStage() {
        // ViewPager2 clamps the index to the last page, so calling this on page 1 stays on 1.
        binding.stagesViewPager.currentItem += 1
    }

    /** Stage one has two steps: a column, then a fuel. */
    fun progressFirstStageStatus() {
        // Gives 0, 1 or 2. For example, a column chosen with no fuel gives
        // listOfNotNull(column).size = 1.
        binding.firstStageProgress.progress = listOfNotNull(selectedColumn, selectedFuel).size
    }
}

/** The stage after the first: shows the column and the fuel chosen there. */
class SecondStageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext())

    /**
     * Reads the parent's choices on every resume, so the text follows changes made on page 0
     * before this page returns.
     */
    override fun onResume() {
        super.onResume()
        // The cast requires this page to be hosted by FuelStationDetailFragment's pager.
        val parent = parentFragment as FuelStationDetailFragment
        val fuel = parent.selectedFuel
        (view as TextView).text = getString(R.string.second_stage_choice, parent.selectedColumn?.columnNumber, fuel?.name, fuel?.price)
    }
}

/*
 * Lets the user pick a column and then one of that column's fuels for a station. The chosen pair
 * is kept on the parent FuelStationDetailFragment, which this fragment reaches by casting
 * parentFragment. Clicks in the two grids restyle the previously and newly selected holders
 * directly, and a column click refills the fuel grid and clears the chosen fuel. Two LiveData
 * observers on the parent's view model rebuild the parent's column list from structure responses
 * and patch prices from price responses, and both end in updateUIWithNewData, which resets every
 * selection. A 401 price response ends the session and restarts MainActivity.
 */
package ru.bratanor.waytaxi.domain.ui.fuel_station_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.yandex.metrica.YandexMetrica
import ru.bratanor.waytaxi.MainActivity
import ru.bratanor.waytaxi.R
import ru.bratanor.waytaxi.data.remote.models_fuels.ColumnInfoBenzuber
import ru.bratanor.waytaxi.data.remote.models_fuels.FuelPriceFuelUp
import ru.bratanor.waytaxi.data.remote.models_fuels.findFuelById
import ru.bratanor.waytaxi.databinding.FragmentFuelStationDetailFirstStageBinding
import ru.bratanor.waytaxi.domain.adapters.ColumnFuelClickListener
import ru.bratanor.waytaxi.domain.adapters.ColumnsListAdapter
import ru.bratanor.waytaxi.domain.adapters.FuelsListAdapter
import ru.bratanor.waytaxi.domain.adapters.StationColumnItemListener
import ru.bratanor.waytaxi.domain.models.ColumnInfoDomain
import ru.bratanor.waytaxi.domain.models.FuelInfoDomain
import ru.bratanor.waytaxi.utils.killAuth

/**
 * Must be hosted as a child of FuelStationDetailFragment, because every parentFragment cast below
 * throws ClassCastException otherwise.
 */
class FirstStageFragment : Fragment() {

    private lateinit var columnsAdapter: ColumnsListAdapter
    private lateinit var fuelsAdapter: FuelsListAdapter
    /**
     * Reassigned on every onCreateView, so the click lambdas and observers always touch the
     * current view hierarchy.
     */
    private lateinit var binding: FragmentFuelStationDetailFirstStageBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = FragmentFuelStationDetailFirstStageBinding.inflate(inflater, container, false)
        binding.address.text = (parentFragment as FuelStationDetailFragment).args.address
        binding.nextButton.setOnClickListener {
            (parentFragment as FuelStationDetailFragment).nextStage()
        }

        // Both adapters must exist before any observer callback runs, since updateUIWithNewData
        // touches both of them.
        setupFuelsRecycler()
        setupColumnsRecycler()

        // Starts from whatever selection the parent already holds, so returning to this page keeps
        // the button state consistent.
        setNextButtonVisibility()
        observeStationStructureChange()
        observeStationFuelPriceChange()
        return binding.root
    }

    private fun setupFuelsRecycler() {
        binding.fuelRecycler.setHasFixedSize(true)
        // Fuels are laid out four per row.
        binding.fuelRecycler.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)

        fuelsAdapter = FuelsListAdapter(ColumnFuelClickListener { fuel, position ->
            val holder: FuelsListAdapter.FuelViewHolder? = fuelsAdapter.selectedItemPosition?.let {
                binding.fuelRecycler.findViewHolderForAdapterPosition(it) as? FuelsListAdapter.FuelViewHolder
            }
            val newHolder: FuelsListAdapter.FuelViewHolder? =
                binding.fuelRecycler.findViewHolderForAdapterPosition(position) as? FuelsListAdapter.FuelViewHolder
            holder?.binding?.root?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.f_fuels_list_item_row_bg)

            holder?.binding?.fuelPrice?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.f_fuels_list_item_title
                )
            )
            holder?.binding?.fuelTitle?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.f_fuels_list_item_title
                )
            )

            newHolder?.binding?.root?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.f_fuels_list_item_row_selected_bg)

            newHolder?.binding?.fuelPrice?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.f_fuels_list_item_title_selected
                )
            )
            newHolder?.binding?.fuelTitle?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.f_fuels_list_item_title_selected
                )
            )
            // Stored after restyling so that the next click finds this item as the one to
            // un-highlight.
            fuelsAdapter.selectedItemPosition = position
            (parentFragment as FuelStationDetailFragment).selectedFuel = fuel
            val column = (parentFragment as FuelStationDetailFragment).selectedColumn
            val viewModel = (parentFragment as FuelStationDetailFragment).viewModel
            // The ping needs both a column and a fuel id; with no column chosen, only the
            // selection is recorded.
            if (column != null) {
                viewModel.pingColumn(
                    (parentFragment as FuelStationDetailFragment).args.stationId,
                    column.columnId,
                    fuel.id,
                    (parentFragment as FuelStationDetailFragment).args.apiKey,
                    (parentFragment as FuelStationDetailFragment).args.service
                )
            }
            setNextButtonVisibility()
            (parentFragment as FuelStationDetailFragment).progressFirstStageStatus()
        })
        binding.fuelRecycler.adapter = fuelsAdapter
        binding.columnRecycler.setNestedScrollingEnabled(false)
    }

    private fun setupColumnsRecycler() {
        binding.columnRecycler.setHasFixedSize(true)
        // Columns are laid out five per row.
        binding.columnRecycler.layoutManager = GridLayoutManager(requireContext(), 5, GridLayoutManager.VERTICAL, false)
        columnsAdapter = ColumnsListAdapter(StationColumnItemListener { column, position ->

            val holder: ColumnsListAdapter.ColumnViewHolder? = columnsAdapter.selectedPosition?.let {
                binding.columnRecycler.findViewHolderForAdapterPosition(it) as? ColumnsListAdapter.ColumnViewHolder
            }
            val newHolder: ColumnsListAdapter.ColumnViewHolder? =
                binding.columnRecycler.findViewHolderForAdapterPosition(position) as? ColumnsListAdapter.ColumnViewHolder

            holder?.binding?.root?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.f_fuels_list_item_row_bg)

            holder?.binding?.columnNumber?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.f_columns_list_item_title
                )
            )

            newHolder?.binding?.root?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.f_fuels_list_item_row_selected_bg)
            newHolder?.binding?.columnNumber?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.f_columns_list_item_title_selected
                )
            )

            // A column click is the only place that reveals the fuel grid; updateUIWithNewData
            // hides it again.
            showFuelRelatedViews()
            fuelsAdapter.selectedItemPosition = null
            // Clearing first means the new column's fuels are not diffed against the previous
            // column's items.
            fuelsAdapter.submitList(null)
            fuelsAdapter.submitList(column.fuels)
            columnsAdapter.selectedPosition = position
            binding.fuelLabel.requestLayout()
            binding.fuelLabel.invalidate()
            binding.fuelRecycler.requestLayout()
            binding.fuelRecycler.invalidate()
            (parentFragment as FuelStationDetailFragment).selectedFuel = null
            (parentFragment as FuelStationDetailFragment).selectedColumn = column
            setNextButtonVisibility()

            (parentFragment as FuelStationDetailFragment).progressFirstStageStatus()
        })
        binding.columnRecycler.adapter = columnsAdapter
        binding.columnRecycler.setNestedScrollingEnabled(false)
    }

    private fun setNextButtonVisibility() {
        val column = (parentFragment as FuelStationDetailFragment).selectedColumn
        val fuel = (parentFragment as FuelStationDetailFragment).selectedFuel
        // Example: column chosen, fuel still null, so the button is GONE and swiping in the
        // parent's pager is disabled until a fuel is picked.
        binding.nextButton.visibility = if (fuel == null || column == null) View.GONE else View.VISIBLE
        (parentFragment as FuelStationDetailFragment).binding.stagesViewPager.isUserInputEnabled =
            fuel != null && column != null
    }

    private fun showFuelRelatedViews() {
        binding.fuelLabel.visibility = View.VISIBLE
        binding.fuelRecycler.visibility = View.VISIBLE
    }

    private fun hideFuelRelatedViews() {
        binding.fuelLabel.visibility = View.GONE
        binding.fuelRecycler.visibility = View.GONE
    }

    private fun observeStationStructureChange() {
        (parentFragment as FuelStationDetailFragment).viewModel.stationStructure.observe(viewLifecycleOwner) { data ->
            if (data != null) {
                // Only a code of 200 with a non-null list rebuilds the columns; any other response
                // leaves the current list and UI untouched.
                val structure: List<ColumnInfoBenzuber>? = data.response as List<ColumnInfoBenzuber>?
                if (structure != null && data.code == 200) {
                    (parentFragment as FuelStationDetailFragment).columns.clear()
                    structure.forEach {
                        (parentFragment as FuelStationDetailFragment).columns.add(
                            ColumnInfoDomain(
                                columnId = "${it.columnId}",
                                columnNumber = "${it.columnNumber}",
                                columnLocked = it.columnLocked,
                                postpay = it.postpay,
                                fuels = it.products.map { fuel ->
                                    FuelInfoDomain(
                                        fuel.productId,
                                        fuel.productName,
                                        "${fuel.productPrice}"
                                    )
                                }
                            )
                        )
                    }

                    // Passes the parent's own mutable list, which the price observer later edits
                    // in place.
                    updateUIWithNewData((parentFragment as FuelStationDetailFragment).columns)
                }
            }
        }
    }

    /**
     * Called after every data refresh, so any new structure or prices discard the current column
     * and fuel choice.
     */
    private fun updateUIWithNewData(data: List<ColumnInfoDomain>) {
        (parentFragment as FuelStationDetailFragment).selectedFuel = null
        (parentFragment as FuelStationDetailFragment).selectedColumn = null
        columnsAdapter.selectedPosition = null
        fuelsAdapter.selectedItemPosition = null
        fuelsAdapter.submitList(null)
        // The price path resubmits the same list object after mutating it, which a ListAdapter
        // would skip as unchanged; submitting null first forces the rows to be bound again.
        columnsAdapter.submitList(null)
        columnsAdapter.submitList(data)
        binding.columnRecycler.requestLayout()
        binding.columnRecycler.invalidate()
        // The fuel grid stays hidden until a column is clicked, since no column is selected now.
        hideFuelRelatedViews()
        setNextButtonVisibility()
    }

    private fun observeStationFuelPriceChange() {
        (parentFragment as FuelStationDetailFragment).viewModel.stationFuelPrices.observe(viewLifecycleOwner) { data ->
            data?.let {
                // A 401 takes priority over any payload; nothing is updated and the user is sent
                // back through MainActivity.
                if (it.code == 401) {
                    // Authorization rejected: drop the session and restart from the main screen
                    val pref = requireActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.kill_auth_toast),
                        Toast.LENGTH_SHORT
                    ).show()
                    YandexMetrica.reportEvent(getString(R.string.kill_auth_toast))
                    killAuth(pref)
                    startActivity(
                        Intent(
                            requireContext(),
                            MainActivity::class.java
                        )
                    )
                    // Finishing the current activity keeps the back button from returning to a
                    // screen that needs the dropped authorization.
                    requireActivity().finish()
                } else {
                    // Any non-401 code other than 200, or a null list, leaves the current prices
                    // unchanged.
                    val prices = it.response as List<FuelPriceFuelUp>?
                    if (prices != null && it.code == 200) {
                        (parentFragment as FuelStationDetailFragment).columns.forEach { column ->
                            column.fuels.forEach { fuel ->
                                fuel.price = prices.findFuelById(fuel.id)?.price
                            }
                        }

                        // Redisplays the edited columns, which also clears the current selection.
                        updateUIWithNewData((parentFragment as FuelStationDetailFragment).columns)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, because the station data is read from the parent's args.
         */
        @JvmStatic
        fun newInstance() = FirstStageFragment()
    }
}

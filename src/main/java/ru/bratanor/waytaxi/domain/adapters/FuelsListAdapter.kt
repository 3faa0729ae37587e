/*
 * Adapter for one column's fuels. It works like ColumnsListAdapter: it diffs by id, shows name and
 * price, and paints the row at selectedItemPosition with the selected background and one shared
 * title color for both texts. Clicks pass the item and its current adapter position to the lambda
 * in ColumnFuelClickListener.
 */
package ru.bratanor.waytaxi.domain.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.bratanor.waytaxi.R
import ru.bratanor.waytaxi.databinding.FFuelsListItemBinding
import ru.bratanor.waytaxi.domain.models.FuelInfoDomain

class FuelsListAdapter(private val listener: ColumnFuelClickListener) :
    ListAdapter<FuelInfoDomain, FuelsListAdapter.FuelViewHolder>(object : DiffUtil.ItemCallback<FuelInfoDomain>() {
        /**
         * Rows are matched by fuel id, so a price change keeps the row in place.
         */
        override fun areItemsTheSame(oldItem: FuelInfoDomain, newItem: FuelInfoDomain) = oldItem.id == newItem.id
        /**
         * price is a var, so a fuel whose price is changed on the same object equals itself in the
         * old list. DiffUtil then sees no change unless a new instance is submitted.
         */
        override fun areContentsTheSame(oldItem: FuelInfoDomain, newItem: FuelInfoDomain) = oldItem == newItem
    }) {
    // Null means no fuel is selected. As with columns, the caller sets it and must rebind the
    // affected rows.
    var selectedItemPosition: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FuelViewHolder(FFuelsListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FuelViewHolder, position: Int) = with(holder.binding) {
        val selected = position == selectedItemPosition
        val titleColor = ContextCompat.getColor(root.context,
            if (selected) R.color.f_fuels_list_item_title_selected else R.color.f_fuels_list_item_title)
        fuelTitle.text = getItem(position).name
        // price may be null when no price was found; TextView shows null as empty text.
        fuelPrice.text = getItem(position).price
        fuelTitle.setTextColor(titleColor)
        fuelPrice.setTextColor(titleColor)
        root.setBackgroundResource(if (selected) R.drawable.f_fuels_list_item_row_selected_bg else R.drawable.f_fuels_list_item_row_bg)
        // The position is taken when the click happens, so it stays correct after the list has
        // been diffed.
        root.setOnClickListener { listener.onClick(getItem(holder.adapterPosition), holder.adapterPosition) }
    }

    class FuelViewHolder(val binding: FFuelsListItemBinding) : RecyclerView.ViewHolder(binding.root)
}

class ColumnFuelClickListener(val clickListener: (fuel: FuelInfoDomain, position: Int) -> Unit) {
    fun onClick(fuel: FuelInfoDomain, position: Int) = clickListener(fuel, position)
}

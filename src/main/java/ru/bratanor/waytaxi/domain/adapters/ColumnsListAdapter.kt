/*
 * RecyclerView adapter for a station's columns. ListAdapter diffs submitted lists by columnId,
 * each row shows the column number, and the row whose position equals selectedPosition gets the
 * selected background and text color. A click passes the item and its current position to the
 * lambda in StationColumnItemListener. Nothing in the adapter changes selectedPosition; the caller
 * sets it and rebinds the rows.
 */
package ru.bratanor.waytaxi.domain.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.bratanor.waytaxi.R
import ru.bratanor.waytaxi.databinding.FColumnsListItemBinding
import ru.bratanor.waytaxi.domain.models.ColumnInfoDomain

class ColumnsListAdapter(private val listener: StationColumnItemListener) :
    ListAdapter<ColumnInfoDomain, ColumnsListAdapter.ColumnViewHolder>(object : DiffUtil.ItemCallback<ColumnInfoDomain>() {
        /**
         * The same id is treated as the same row, so a column whose fields changed is rebound in
         * place rather than removed and inserted.
         */
        override fun areItemsTheSame(oldItem: ColumnInfoDomain, newItem: ColumnInfoDomain) = oldItem.columnId == newItem.columnId
        /**
         * Data-class equality compares every field, the fuels list included, so any change there
         * rebinds the row.
         */
        override fun areContentsTheSame(oldItem: ColumnInfoDomain, newItem: ColumnInfoDomain) = oldItem == newItem
    }) {
    // Null means no row is selected. Assigning it repaints nothing: the rows keep their old look
    // until the old and new positions are rebound.
    var selectedPosition: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ColumnViewHolder(FColumnsListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ColumnViewHolder, position: Int) = with(holder.binding) {
        val selected = position == selectedPosition
        columnNumber.text = getItem(position).columnNumber
        root.setBackgroundResource(if (selected) R.drawable.f_fuels_list_item_row_selected_bg else R.drawable.f_fuels_list_item_row_bg)
        columnNumber.setTextColor(ContextCompat.getColor(root.context,
            if (selected) R.color.f_columns_list_item_title_selected else R.color.f_columns_list_item_title))
        // Reads adapterPosition when the click happens rather than the bound position, so a row
        // moved by a later diff reports where it is now.
        root.setOnClickListener { listener.onClick(getItem(holder.adapterPosition), holder.adapterPosition) }
    }

    class ColumnViewHolder(val binding: FColumnsListItemBinding) : RecyclerView.ViewHolder(binding.root)
}

class StationColumnItemListener(val clickListener: (column: ColumnInfoDomain, position: Int) -> Unit) {
    fun onClick(column: ColumnInfoDomain, position: Int) = clickListener(column, position)
}

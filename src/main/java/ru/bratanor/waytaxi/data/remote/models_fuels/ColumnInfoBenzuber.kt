/*
 * Gson targets for the station structure and prices replies. findFuelById returns the first price
 * with that id, or null when none matches.
 */
package ru.bratanor.waytaxi.data.remote.models_fuels

data class ColumnInfoBenzuber(
    val columnId: Int, val columnNumber: Int, val columnLocked: Boolean, val postpay: Boolean, val products: List<ProductBenzuber>
)

data class ProductBenzuber(val productId: String, val productName: String, val productPrice: Double)

data class FuelPriceFuelUp(val id: String, val price: String)

fun List<FuelPriceFuelUp>.findFuelById(id: String) = find { it.id == id }

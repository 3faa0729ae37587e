/*
 * Screen-side column and fuel records with String ids. A fuel's price is a nullable var that stays
 * null when no price is set for it.
 */
package ru.bratanor.waytaxi.domain.models

data class ColumnInfoDomain(
    val columnId: String, val columnNumber: String, val columnLocked: Boolean, val postpay: Boolean, val fuels: List<FuelInfoDomain>
)

data class FuelInfoDomain(val id: String, val name: String, var price: String?)

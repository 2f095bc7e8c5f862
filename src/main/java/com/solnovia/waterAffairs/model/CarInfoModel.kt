/*
 * Holds a car number with a selection flag that defaults to false.
 */
package com.solnovia.waterAffairs.model

data class CarInfoModel(
    var carNumber: String,
    var isSelected: Boolean = false
)

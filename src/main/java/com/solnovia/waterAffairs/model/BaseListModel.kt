/*
 * Carries one page of typed results with paging counts and a next-page flag.
 */
package com.solnovia.waterAffairs.model

data class BaseListModel<T : Any>(
    var pageNo: Int,
    var pageSize: Int,
    var result: List<T>,
    var appUrl: String,
    var totalNum: Int,
    var hasNext: Boolean
) {

}

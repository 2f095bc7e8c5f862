/*
 * Carries one nullable text message as an immutable value.
 */
package com.solnovia.waterAffairs.ext

class BrowserEvent(

    val msg: String?

)

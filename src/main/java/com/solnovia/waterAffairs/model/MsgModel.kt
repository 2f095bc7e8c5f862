/*
 * Pairs a message id with its content text.
 */
package com.solnovia.waterAffairs.model

data class MsgModel(var id: String, var content: String)

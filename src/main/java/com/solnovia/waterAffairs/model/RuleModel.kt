package com.solnovia.waterAffairs.model

/**
 * What getRule answers; nothing reads its content, so it has no fields.
 */
class RuleModel

/*
 * Groups a file's config id, key, name, size and content type as strings.
 */
package com.solnovia.waterAffairs.model

data class FileModel(
    var fileConfigId: String,
    var fileKey: String,
    var fileName: String,
    var fileSize: String,
    var contentType: String
) {
}

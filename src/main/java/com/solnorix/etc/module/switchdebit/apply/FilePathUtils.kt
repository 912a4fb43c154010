/*
 * Resolves an image Uri to a path; the cursor is closed by use on every path, including the early
 * return inside it.
 */
@file:JvmName("FilePathUtilsKt")

package com.solnorix.etc.module.switchdebit.apply

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * 由图片 Uri 取文件路径：file 取其路径，content 查媒体库的 DATA 列，取不到时为 null
 */
fun getPath(context: Context?, uri: Uri?): String? {
    if (uri == null) {
        return null
    }
    if ("file".equals(uri.scheme, ignoreCase = true)) {
        return uri.path
    }
    // A file Uri needs no Context, so the null-context check comes only after that case.
    if (context == null || !"content".equals(uri.scheme, ignoreCase = true)) {
        return null
    }
    val projection = arrayOf(MediaStore.MediaColumns.DATA)
    context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            // getColumnIndex returns -1 when the provider lacks the column, which falls through to
            // null.
            if (index >= 0) {
                return cursor.getString(index)
            }
        }
    }
    return null
}

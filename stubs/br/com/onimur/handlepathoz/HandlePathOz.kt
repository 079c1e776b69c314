// Stand-in for HandlePathOz (br.com.onimur.handlepathoz), which no registry here serves: a file
// Uri's own path, or a content Uri's stream copied into the cache folder, handed to the listener.
package br.com.onimur.handlepathoz

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import br.com.onimur.handlepathoz.model.PathOz
import java.io.File

class HandlePathOz(private val context: Context, private val listener: HandlePathOzListener.SingleUri) {

    fun getRealPath(uri: Uri) {
        try {
            val path = if (uri.scheme == ContentResolver.SCHEME_FILE) uri.path!! else copyToCache(uri)
            listener.onRequestHandlePathOz(PathOz(path), null)
        } catch (e: Exception) {
            listener.onRequestHandlePathOz(PathOz(""), e)
        }
    }

    private fun copyToCache(uri: Uri): String {
        val resolver = context.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: "document.html"
        val file = File(context.cacheDir, name)
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.absolutePath
    }
}

interface HandlePathOzListener {
    interface SingleUri {
        fun onRequestHandlePathOz(pathOz: PathOz, tr: Throwable?)
    }
}

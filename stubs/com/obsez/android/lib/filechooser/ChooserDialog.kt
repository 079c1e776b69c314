// Stand-in for ChooserDialog (com.obsez.android.lib.filechooser), which no registry here serves:
// lists a folder's subfolders and its files with the suffixes asked for, walks into folders
// (".." goes up) and hands the chosen file to the Result.
package com.obsez.android.lib.filechooser

import android.content.Context
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File

class ChooserDialog(private val context: Context) {

    interface Result {
        fun onChoosePath(path: String, pathFile: File?)
    }

    interface CustomizePathView {
        fun customize(view: TextView)
    }

    private var startFile = ""
    private var dirOnly = false
    private var allowHidden = false
    private var suffixes = emptyList<String>()
    private var titleFollowsDir = false
    private var displayPath = false
    private var customizePathView: CustomizePathView? = null
    private var result: Result? = null

    fun withStartFile(startFile: String) = apply { this.startFile = startFile }

    fun withFilter(dirOnly: Boolean, allowHidden: Boolean, vararg suffixes: String) = apply {
        this.dirOnly = dirOnly
        this.allowHidden = allowHidden
        this.suffixes = suffixes.toList()
    }

    fun titleFollowsDir(followDir: Boolean) = apply { titleFollowsDir = followDir }

    fun displayPath(display: Boolean) = apply { displayPath = display }

    fun customizePathView(customize: CustomizePathView) = apply { customizePathView = customize }

    fun withChosenListener(result: Result) = apply { this.result = result }

    /**
     * Returns this only; the library builds its dialog here.
     */
    fun build() = this

    fun show() {
        val start = File(startFile)
        show(if (start.isDirectory) start else Environment.getExternalStorageDirectory())
    }

    private fun show(dir: File) {
        val files = dir.listFiles().orEmpty()
            .filter { (allowHidden || !it.isHidden) && (it.isDirectory || !dirOnly && hasSuffix(it)) }
            .sortedBy { it.name.lowercase() }
        val entries = listOfNotNull(dir.parentFile) + files
        val names = entries.map { if (it == dir.parentFile) ".." else it.name }.toTypedArray()
        val builder = AlertDialog.Builder(context).setItems(names) { _, which ->
            val chosen = entries[which]
            // A chosen folder is always opened, so even with dirOnly no folder path reaches the
            // Result; the library instead lets the user choose the current folder.
            if (chosen.isDirectory) show(chosen) else result?.onChoosePath(chosen.absolutePath, chosen)
        }
        if (titleFollowsDir) builder.setTitle(dir.name)
        if (displayPath) {
            builder.setView(TextView(context).apply {
                text = dir.absolutePath
                customizePathView?.customize(this)
            })
        }
        builder.show()
    }

    private fun hasSuffix(file: File) = suffixes.isEmpty() || suffixes.any { file.name.endsWith(".$it", true) }
}

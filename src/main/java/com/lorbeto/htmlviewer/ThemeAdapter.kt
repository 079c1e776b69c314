package com.lorbeto.htmlviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.tiagohm.codeview.Theme
import com.lorbeto.htmlviewer.utils.AppPreference

/**
 * Marks the selected theme by the list position saved in AppPreference, not by the theme itself,
 * so the list order must stay the same between runs.
 */
class ThemeAdapter(private val themeList: List<Theme>, private val listener: ThemeListener) :
    RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_theme_single_row, parent, false)
        return ThemeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return themeList.size
    }

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        holder.itemView.apply {
            // Format the theme name to replace hyphens - with spaces
            // and turn the first letter of the name to upper case
            val themeName = themeList[position].name.replace("-", " ").capitalize()
            // Only the first character is upper-cased, e.g. "atom-one-dark" shows as "Atom one
            // dark".
            findViewById<TextView>(R.id.tvThemeName).text = themeName

            // Set on click listener to notify when a theme is changed
            setOnClickListener {
                // This uses the position captured when the row was bound. Other rows' check marks
                // change only when they are bound again.
                listener.onThemeChangedListener(themeList[position])
                // Also save the position of the selected theme
                AppPreference(this.context).editorThemePosition = position
            }

            // Check to see if the current theme is active or not
            // If the current theme is active then display the checked mark
            // and if the current theme is not active then don't display the checked mark
            if (AppPreference(this.context).editorThemePosition == position) {
                // Both branches are needed because recycled rows keep their last visibility, so a
                // reused checked row would otherwise still show the mark.
                findViewById<ImageView>(R.id.imgChecked).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.imgChecked).visibility = View.GONE
            }

        }
    }

    interface ThemeListener {
        fun onThemeChangedListener(theme: Theme)
    }

    class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

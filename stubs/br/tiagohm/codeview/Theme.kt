// Stand-in for CodeView's themes (br.tiagohm.codeview): a name and the page's colours.
package br.tiagohm.codeview

class Theme(val name: String, val background: String, val foreground: String) {
    companion object {
        @JvmField
        val ALL = listOf(
            Theme("default", "#ffffff", "#000000"),
            Theme("android-studio", "#2b2b2b", "#a9b7c6"),
            Theme("github", "#f8f8f8", "#333333"),
            Theme("monokai-sublime", "#23241f", "#f8f8f2"),
            Theme("solarized-dark", "#002b36", "#839496")
        )
    }
}

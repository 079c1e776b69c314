// Stand-in for CodeView's languages (br.tiagohm.codeview): the stand-in highlights none.
package br.tiagohm.codeview

/**
 * Holds only AUTO, while the library lists many languages.
 */
enum class Language { AUTO }

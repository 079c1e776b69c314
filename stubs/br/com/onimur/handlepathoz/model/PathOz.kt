// Stand-in for HandlePathOz's result (br.com.onimur.handlepathoz): the file's path.
package br.com.onimur.handlepathoz.model

class PathOz(val path: String)

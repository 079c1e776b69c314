// Stand-in for the views of activity_main that the kotlin-android-extensions plugin makes, which
// does not load into kotlin-maven-plugin: each view found by its id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorbeto.htmlviewer.R

val Activity.layoutAdContainer: FrameLayout get() = findViewById(R.id.layoutAdContainer)
val Activity.imgClearEditText: ImageView get() = findViewById(R.id.imgClearEditText)
val Activity.editTextURL: EditText get() = findViewById(R.id.editTextURL)
val Activity.layoutWebPageCode: LinearLayout get() = findViewById(R.id.layoutWebPageCode)
val Activity.layoutWebView: LinearLayout get() = findViewById(R.id.layoutWebView)
val Activity.layoutLoadHtmlFile: LinearLayout get() = findViewById(R.id.layoutLoadHtmlFile)
val Activity.layoutPasteURL: LinearLayout get() = findViewById(R.id.layoutPasteURL)

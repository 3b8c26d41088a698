// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/item_home_header.xml (the plugin is gone from Kotlin 2): the ones the app uses.
package kotlinx.android.synthetic.main.item_home_header.view

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.R

val View.subNavRecyclerView: RecyclerView
    get() = findViewById(R.id.subNavRecyclerView)

val View.subNavWebView: WebView
    get() = findViewById(R.id.subNavWebView)

// Stand-in for the views that the kotlin-android-extensions compiler plugin generates for
// layout fragment_work (the served 1.9.22 plugin only reports that it is no longer supported).
// Like the plugin's, a fragment's view is looked up in its current view: null once that is gone.
package kotlinx.android.synthetic.main.fragment_work

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.view.ProgressWebView

@Suppress("UNCHECKED_CAST")
private fun <T> orNull(view: View?): T = view as T

private fun <T : View> Fragment.find(id: Int): T = orNull(view?.findViewById<View>(id))

val Fragment.iv_back: RelativeLayout get() = find(R.id.iv_back)
val Fragment.web_view: ProgressWebView get() = find(R.id.web_view)
val Fragment.tv_title: TextView get() = find(R.id.tv_title)

// Stand-in for the views that the kotlin-android-extensions compiler plugin generates for
// layout activity_main_v2 (the served 1.9.22 plugin only reports that it is no longer supported).
package kotlinx.android.synthetic.main.activity_main_v2

import android.app.Activity
import android.webkit.WebView
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.ui.view.CustomViewPager

val Activity.view_pager: CustomViewPager get() = findViewById(R.id.view_pager)
val Activity.web_view: WebView get() = findViewById(R.id.web_view)

// Stand-in for the views that the kotlin-android-extensions compiler plugin generates for
// layout activity_video_list (the served 1.9.22 plugin only reports that it is no longer supported).
package kotlinx.android.synthetic.main.activity_video_list

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.nordeza.gkwrong.R

val Activity.iv_back: TextView get() = findViewById(R.id.iv_back)
val Activity.rv_video: RecyclerView get() = findViewById(R.id.rv_video)
val Activity.jzvdStd: JzvdStd get() = findViewById(R.id.jzvdStd)

// Stand-in for the uni-app runtime's UTSAndroid (io.dcloud.uts): the host hands in its current
// activity, and local paths resolve to absolute file paths.
package io.dcloud.uts

import android.app.Activity
import java.io.File

object UTSAndroid {
    /** Set by the host (the example, a test); null while there is none. */
    var hostActivity: Activity? = null

    fun getUniActivity(): Activity? = hostActivity

    fun convert2AbsFullPath(path: String): String = File(path.removePrefix("file://")).absolutePath
}

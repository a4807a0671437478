// Stand-in for the uni-app runtime (io.dcloud.uts) that loads the plug-ins: the base classes and
// the annotation that the compiled options and result classes use.
package io.dcloud.uts

annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject

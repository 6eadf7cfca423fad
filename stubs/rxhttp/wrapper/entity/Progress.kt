// Stands in for RxHttp's rxhttp.wrapper.entity.Progress (the library is served by no registry reached here):
// the state of an upload or download, reported to the caller's progress callback.
package rxhttp.wrapper.entity

class Progress(
    val progress: Int, // 0-100
    val currentSize: Long,
    val totalSize: Long
)

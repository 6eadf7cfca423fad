// Stands in for VideoProcessor's com.hw.videoprocessor.util.VideoProgressListener (the library is served by no
// registry reached here): told how far processing has gone, from 0 to 1.
package com.hw.videoprocessor.util

fun interface VideoProgressListener {
    fun onProgress(progress: Float)
}

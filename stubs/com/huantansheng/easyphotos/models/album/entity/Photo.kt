// Stands in for EasyPhotos' com.huantansheng.easyphotos.models.album.entity.Photo (the library is served by no
// registry reached here): one picked or taken item, its Uri and, where known, its file path ("" where not).
package com.huantansheng.easyphotos.models.album.entity

import android.net.Uri

class Photo(val uri: Uri, val path: String)

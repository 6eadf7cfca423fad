// Stands in for EasyPhotos' com.huantansheng.easyphotos.callback.SelectCallback (the library is served by no
// registry reached here). Java, as in the library: the app overrides onResult with both ArrayList<Photo> and
// ArrayList<Photo>?.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import java.util.ArrayList;

public abstract class SelectCallback {

    /** The picked items, at least one. */
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    /** Nothing was picked or taken. */
    public abstract void onCancel();
}

/*
 * Adds nothing to BaseViewModel; the collection activity uses it only as its type argument.
 */
package com.meldevel.yiqiexa.ui.mine.my_collection

import com.meldevel.pedestal_library.lifecycle.BaseViewModel

class MyCollectionViewModel : BaseViewModel() {

}

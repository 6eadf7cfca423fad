/*
 * Supplies the launch screen's view model type, with no state or logic of its own.
 */
package com.meldevel.yiqiexa.ui.launch

import com.meldevel.pedestal_library.lifecycle.BaseViewModel

class LaunchViewModel : BaseViewModel() {

}

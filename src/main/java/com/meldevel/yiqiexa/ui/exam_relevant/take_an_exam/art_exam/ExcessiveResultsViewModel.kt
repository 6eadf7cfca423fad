/*
 * Declares a view model with nothing beyond what BaseViewModel provides.
 */
package com.meldevel.yiqiexa.ui.exam_relevant.take_an_exam.art_exam

import com.meldevel.pedestal_library.lifecycle.BaseViewModel

class ExcessiveResultsViewModel : BaseViewModel() {
    
}

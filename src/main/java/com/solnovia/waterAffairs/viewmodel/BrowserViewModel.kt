/*
 * Exposes two observable fields, newVersion and rule, each carrying a ResultState of its model for
 * observers to react to.
 */
package com.solnovia.waterAffairs.viewmodel

import androidx.lifecycle.MutableLiveData
import com.solnovia.waterAffairs.model.RuleModel
import com.solnovia.waterAffairs.model.VersionModel
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.state.ResultState

class BrowserViewModel : BaseViewModel() {
    var newVersion = MutableLiveData<ResultState<VersionModel>>()
    //规则
    var rule=MutableLiveData<ResultState<RuleModel>>()
}

/*
 * Renders one entry of a lazy PC list, deriving the profile's status, active flag, probe report
 * and busy flag from shared maps keyed by profile id. In argument order, the card's five callbacks
 * activate, initialize, import context, open the editor and remove the profile. Activation,
 * initialization and import run as coroutines in the view model's scope, so they outlive this
 * composition, and each reports its outcome through the shared toast state.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel
import kotlinx.coroutines.launch

// One row of the PC list: shows the card for items[index] and wires its actions.
@Composable
internal fun LazyItemScope.PcManagerItem(
    items: List<PcProfile>,
    index: Int,
    statusMapState: State<Map<String, String>>,
    activePcIdState: State<String?>,
    probeReportState: MutableState<Map<String, List<String>>>,
    busyPcIdState: MutableState<String?>,
    viewModel: AppViewModel,
    toastState: MutableState<String?>,
    editingState: MutableState<PcProfile?>,
) {
    // Reads go through the caller's states on each recomposition, and assignments to the var
    // delegates write straight back into those shared MutableStates.
    val statusMap by statusMapState
    val activePcId by activePcIdState
    val probeReport by probeReportState
    var busyPcId by busyPcIdState
    var toast by toastState
    var editing by editingState

    val pc = items[index]
    // A profile missing from the status map shows "unknown", and one with no probe report gets an
    // empty list.
    val status = statusMap[pc.id] ?: "unknown"
    val active = pc.id == activePcId
    val report = probeReport[pc.id] ?: emptyList()
    val isBusy = busyPcId == pc.id
    PcCard(
        pc,
        active,
        status,
        report,
        isBusy,
        {
            // Busy is one slot shared by all cards. It is set before the launch so this card shows
            // busy at once, and cleared when the coroutine finishes unless another card has taken it.
            busyPcId = pc.id
            viewModel.viewModelScope.launch {
                viewModel.makeActive(pc)
                toast = "已激活 ${pc.nickname}"
                if (busyPcId == pc.id) busyPcId = null
            }
        },
        {
            busyPcId = pc.id
            viewModel.viewModelScope.launch {
                // Either the success text or the exception message becomes the toast. For example,
                // rc 0 and rc 2 give two different messages, and both include the code.
                toast = try {
                    val rc = viewModel.runInitialize(pc)
                    if (rc == 0) "初始化已触发 ($rc)" else "初始化脚本返回码 $rc"
                } catch (e: Exception) { "初始化失败：${e.message}" }
                if (busyPcId == pc.id) busyPcId = null
            }
        },
        {
            // Unlike the two actions above, import never claims the busy slot.
            viewModel.viewModelScope.launch {
                toast = try {
                    val turns = viewModel.importContext(pc)
                    "已导入 $turns 轮上下文"
                } catch (e: Exception) { "导入失败：${e.message}" }
            }
        },
        { editing = pc },
        {
            // The removal is called directly in the callback, and the toast is set right after it.
            viewModel.remove(pc)
            toast = "已删除 ${pc.nickname}"
        }
    )
}

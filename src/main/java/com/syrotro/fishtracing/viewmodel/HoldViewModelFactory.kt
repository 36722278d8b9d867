/*
 * Builds HoldViewModel instances for ViewModelProvider, handing each one the context, DAOs and
 * controller this factory was created with.
 */
package com.syrotro.fishtracing.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syrotro.fishtracing.controller.BoxController
import com.syrotro.fishtracing.dao.BoxDao
import com.syrotro.fishtracing.dao.HoldDao

class HoldViewModelFactory(
    private val context: Context,
    private val holdDao: HoldDao,
    private val boxDao: BoxDao,
    private val boxController: BoxController
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype of HoldViewModel, such as ViewModel
        // itself; any other class falls through to the exception.
        if (modelClass.isAssignableFrom(HoldViewModel::class.java)) {
            return HoldViewModel(context, holdDao, boxDao, boxController) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

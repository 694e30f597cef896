package com.renrador.model.mvvm.view_model

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class CommonViewModel : ViewModel() {

    /** Runs block in viewModelScope; a failed request is logged instead of crashing the app. */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("CommonViewModel", "launchUI: $e")
        }
    }
}

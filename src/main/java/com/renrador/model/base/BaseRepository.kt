/*
 * Moves a suspending request onto Dispatchers.IO and returns the block's ResponseData to the
 * calling coroutine.
 */
package com.renrador.model.base

import com.renrador.model.http.ResponseData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseRepository {

    /** Runs the call on Dispatchers.IO. */
    suspend fun <T> request(block: suspend () -> ResponseData<T>): ResponseData<T> {
        return withContext(Dispatchers.IO) { block() }
    }
}

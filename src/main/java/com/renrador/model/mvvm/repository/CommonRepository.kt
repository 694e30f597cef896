package com.renrador.model.mvvm.repository

import com.renrador.model.base.BaseRepository

/**
 * @name CommonRepository
 */
open class CommonRepository : BaseRepository() {
}

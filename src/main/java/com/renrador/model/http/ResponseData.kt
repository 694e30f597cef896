/*
 * Generic reply envelope: a numeric code, an optional message and a typed data payload.
 */
package com.renrador.model.http

data class ResponseData<T>(val code: Int, val msg: String?, val data: T)

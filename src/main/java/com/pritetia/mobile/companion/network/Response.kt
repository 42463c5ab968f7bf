/*
 * Generic envelope in which Gson fills data from the body's data field.
 */
package com.pritetia.mobile.companion.network

class Response<T>(val data: T)

/*
 * A single callback with no arguments, for signalling an event that carries no data.
 */
package com.solnelia.cleaner_second

interface SimpleCallback {
    fun callBack()
}

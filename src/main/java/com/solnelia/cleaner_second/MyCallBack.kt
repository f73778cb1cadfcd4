/*
 * A callback with two outcomes, success or fail, neither of which carries data.
 */
package com.solnelia.cleaner_second

interface MyCallBack {
    fun success()
    fun fail()
}

/*
 * Wraps a function as an Observer that forwards each changed value; two adapters around one
 * function instance compare equal.
 */
package com.syrotro.fishtracing.viewmodel

import androidx.lifecycle.Observer

internal class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is ObserverAdapter && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}

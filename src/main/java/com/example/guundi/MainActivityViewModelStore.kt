/*
 * Returns the activity's ViewModelStore on each call, exposed as a plain function type.
 */
package com.example.guundi

import androidx.activity.ComponentActivity

class MainActivityViewModelStore(private val activity: ComponentActivity) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): androidx.lifecycle.ViewModelStore = activity.viewModelStore
}

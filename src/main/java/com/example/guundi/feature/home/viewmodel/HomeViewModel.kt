/*
 * Exposes a read-only user name for the home screen; it starts at a fixed value that nothing here
 * changes.
 */
package com.example.guundi.feature.home.viewmodel

import androidx.lifecycle.ViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class HomeViewModel @Inject constructor() : ViewModel() {

    private val _userName = MutableStateFlow("Donald")
    val userName: StateFlow<String> = _userName

}

/*
 * Names the two scan depths, quick and full, that a scan can use.
 */
package com.example.guundi.feature.protection

enum class ScanMode { QUICK, FULL }

/*
 * Names four states a cached analysis can be in.
 */
package com.example.guundi.core.data.repository

enum class LocalCacheState { LOCAL_SIGNATURE, NETWORK, FRESH, STALE }

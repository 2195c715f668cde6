/*
 * Tab entry whose data-class equality compares both the label and the nullable kind.
 */
package com.example.guundi.feature.trusthub

data class OfferTab(val label: String, val kind: String?)

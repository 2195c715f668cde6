/*
 * Turns a content-type function that takes an item into one that takes an index into a fixed list.
 */
package com.example.guundi.feature.scanner

/** Maps an item index to the content type computed for the item at that index. */
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must be a valid position in items; otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}

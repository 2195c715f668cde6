/*
 * A function object that gives every item a null content type.
 */
package com.example.guundi.feature.scanner

object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(_item: Any?): Nothing? {
        return null
    }
}

/*
 * Defines a single-method interface producing one object, so a Kotlin lambda can implement it.
 */
package io.elements.pay.model.public_

fun interface ObjectBuilder<ObjectType> {
    fun build(): ObjectType
}

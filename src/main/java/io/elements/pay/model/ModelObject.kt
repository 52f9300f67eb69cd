/*
 * Lets a model be parcelled as its JSON text: ParcelUtils.writeJson writes the string, and Creator
 * reads it back through the class's serializer.
 */
package io.elements.pay.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A model whose JSON form, written by its class's SERIALIZER, is also its parcel form.
 */
abstract class ModelObject : Parcelable {
    override fun describeContents(): Int = 0

    interface Serializer<T> {
        fun serialize(modelObject: T): JSONObject

        fun deserialize(jsonObject: JSONObject): T
    }

    /**
     * Reads back the JSON that writeToParcel wrote, through the static SERIALIZER of the class.
     */
    class Creator<T : ModelObject>(private val modelClass: Class<T>) : Parcelable.Creator<T> {
        /**
         * Looks up a static getSERIALIZER method by reflection and calls it with no receiver. A
         * null string in the parcel makes the !! throw.
         */
        override fun createFromParcel(parcel: Parcel): T {
            @Suppress("UNCHECKED_CAST")
            val serializer = modelClass.getMethod("getSERIALIZER").invoke(null) as Serializer<T>
            return serializer.deserialize(JSONObject(parcel.readString()!!))
        }

        /**
         * Builds an array of the given size, filled with nulls, through reflection, since an array
         * of the generic T cannot be created directly.
         */
        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> =
            java.lang.reflect.Array.newInstance(modelClass, size) as Array<T?>
    }
}

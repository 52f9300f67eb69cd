/*
 * Keeps parcel data as a single string of JSON text, which is the form ModelObject.Creator reads.
 */
package io.elements.pay.util

import android.os.Parcel
import org.json.JSONObject

object ParcelUtils {
    /**
     * Writes a model's JSON as a string; ModelObject.Creator reads it back.
     */
    fun writeJson(parcel: Parcel, jsonObject: JSONObject) {
        parcel.writeString(jsonObject.toString())
    }
}

/*
 * Shares one Gson instance for converting values to and from JSON text.
 */
package json

import com.google.gson.Gson

object JsonConverter {
    private val gson = Gson()

    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)
}

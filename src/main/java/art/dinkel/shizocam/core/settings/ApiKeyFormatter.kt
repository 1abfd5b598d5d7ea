/*
 * Trims API keys for storage and masks them for display, revealing at most four leading and four
 * trailing characters.
 */
package art.dinkel.shizocam.core.settings

object ApiKeyFormatter {
    fun normalize(value: String): String = value.trim()

    fun mask(value: String): String {
        val key = normalize(value)
        if (key.isBlank()) return "kein Key gespeichert"
        if (key.length <= 8) return "••••${key.takeLast(2)}"
        return "${key.take(4)}••••${key.takeLast(4)}"
    }
}

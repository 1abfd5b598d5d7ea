/*
 * Lists four gaze directions, each carrying a German label text.
 */
package art.dinkel.shizocam.core.model

enum class LookDirection(
    val label: String,
) {
    Left("nach links"),
    Right("nach rechts"),
    Camera("in die Kamera"),
    Down("nach unten"),
}

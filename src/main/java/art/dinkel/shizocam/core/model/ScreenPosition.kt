/*
 * On-screen placements, each carrying a German display label.
 */
package art.dinkel.shizocam.core.model

enum class ScreenPosition(val label: String) {
    Left("links"),
    Right("rechts"),
    Center("Mitte"),
    SplitLeft("Split links"),
    SplitRight("Split rechts")
}

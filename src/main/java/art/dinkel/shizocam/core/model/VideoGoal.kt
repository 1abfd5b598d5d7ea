/*
 * Lists the aims a video can have, each with a German display label.
 */
package art.dinkel.shizocam.core.model

enum class VideoGoal(val label: String) {
    Entertaining("unterhalten"),
    Touching("berühren"),
    Provoking("provozieren"),
    Selling("verkaufen"),
    Inspiring("inspirieren"),
    Educating("aufklären")
}

/*
 * Project stages, declared from Idea to Exported, so ordinal follows that order.
 */
package art.dinkel.shizocam.core.model

enum class ProjectStatus {
    Idea,
    Script,
    Recording,
    Editing,
    Exported
}

/*
 * Names the stages a project can be in, each mapped to a next action.
 */
package art.dinkel.shizocam.core.workflow

enum class ProjectWorkflowState {
    DraftIdea,
    GeneratedScript,
    RolePrepNeeded,
    ReadyToRecord,
    RecordingInProgress,
    NeedsTakeReview,
    ReadyForAutoCut,
    Exporting,
    Exported,
    ReadyToShare,
}

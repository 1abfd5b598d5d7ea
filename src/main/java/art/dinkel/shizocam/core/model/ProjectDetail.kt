/*
 * Groups one project with its roles and scenes; takes and exports default to empty lists.
 */
package art.dinkel.shizocam.core.model

data class ProjectDetail(
    val project: SketchProject,
    val roles: List<SketchRole>,
    val scenes: List<SketchScene>,
    val takes: List<SketchTake> = emptyList(),
    val exports: List<SketchExport> = emptyList()
)

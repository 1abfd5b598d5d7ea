package art.dinkel.shizocam.core.demo

import art.dinkel.shizocam.core.model.SketchProject
import art.dinkel.shizocam.core.model.SketchRole
import art.dinkel.shizocam.core.model.SketchScene

/**
 * In-memory representation of a demo Sketch project.
 *
 * @property project the [SketchProject] itself
 * @property roles all [SketchRole]s belonging to the project
 * @property scenes all [SketchScene]s belonging to the project
 */
data class DemoProject(
    val project: SketchProject,
    val roles: List<SketchRole>,
    val scenes: List<SketchScene>,
)

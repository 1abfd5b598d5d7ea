/*
 * Shows a full-width confirmation button inside a lazy list item. Tapping it passes the id of the
 * detail's project to onConfirm.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import art.dinkel.shizocam.core.model.ProjectDetail

@Composable
internal fun LazyItemScope.RolePrepConfirm(
    onConfirm: (String) -> Unit,
    detail: ProjectDetail
) {
    Button(onClick = { onConfirm(detail.project.id) }, modifier = Modifier.fillMaxWidth()) {
        Text("Ich habe verstanden")
    }
}

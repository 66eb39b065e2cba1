/*
 * Models how an export ends as one of three outcomes. A Transformer listener completes a deferred
 * with ExportSucceeded on onCompleted and with ExportFailed on onError. ExportCancelled carries a
 * reason string instead of a result, and the listener never builds one.
 * CompletableDeferred.complete keeps only the first value, so whichever outcome arrives first wins
 * and later ones are dropped.
 */
package unnamed

import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import kotlinx.coroutines.CompletableDeferred

sealed class ExportOutcome

class ExportSucceeded(val result: ExportResult) : ExportOutcome()

class ExportFailed(val exception: ExportException) : ExportOutcome()

class ExportCancelled(val reason: String) : ExportOutcome()

/** Hands the Transformer's end of job [jobId] to [completion]. */
class ExportListener(
    val jobId: String,
    private val completion: CompletableDeferred<ExportOutcome>,
) : Transformer.Listener {
    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        completion.complete(ExportSucceeded(exportResult))
    }

    override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
        completion.complete(ExportFailed(exportException))
    }
}

package unnamed

import android.os.Handler
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** A running export, as a cancel needs it. */
class ExportJob(
    val stop: () -> Unit,
    val tempFile: File,
    val handler: Handler,
    val progressRunnable: Runnable,
    val complete: (String) -> Unit,
)

object ExportJobs {
    val jobs = ConcurrentHashMap<String, ExportJob>()

    /** The result of each job that ended, by job id. */
    val results = ConcurrentHashMap<String, Result<CompressionResult>>()

    fun finish(result: Result<CompressionResult>, jobId: String) {
        results[jobId] = result
    }

    /** Stops the job, deletes its temp file and ends its wait with the reason; false if no such job runs. */
    fun cancel(jobId: String, reason: String): Boolean {
        val job = jobs[jobId] ?: return false
        job.stop()
        job.tempFile.delete()
        job.handler.removeCallbacks(job.progressRunnable)
        job.complete(reason)
        return true
    }
}

object TempFiles {
    /** A new empty hidden file beside the output. */
    fun create(outputFile: File): File =
        File.createTempFile(".${outputFile.name}.", ".tmp", outputFile.absoluteFile.parentFile)
}

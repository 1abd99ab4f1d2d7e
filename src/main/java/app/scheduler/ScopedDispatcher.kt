/*
 * Runs each Runnable as a coroutine in the given scope, keeping its Job in a map so cancelTask can
 * stop it.
 */
package app.scheduler

import scheduling.BaseScheduler
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class ScopedDispatcher(private val scope: CoroutineScope) : BaseScheduler() {

    constructor(coroutineContext: CoroutineContext) : this(CoroutineScope(coroutineContext))

    /**
     * Keyed by task, so scheduling one Runnable twice replaces the first Job entry.
     */
    private val jobs = ConcurrentHashMap<Runnable, Job>()

    override fun cancelTask(task: Runnable) {
        jobs.remove(task)?.cancel()
    }

    override fun scheduleDelayed(task: Runnable, delayMillis: Long) {
        // Lazy start stores the Job in jobs before its body runs, even with zero delay.
        scope.launch(start = CoroutineStart.LAZY) {
            if (delayMillis > 0) delay(delayMillis)
            try {
                task.run()
            } catch (e: Throwable) {
                // failures of the task are ignored
            }
            cancel(task)
        }.apply { jobs[task] = this }.start()
    }
}

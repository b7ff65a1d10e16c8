/*
 * Supplies RxJava's shared I/O scheduler and looks it up again on every access.
 */
package com.norletor.filemanager.internal.threading

import com.norletor.filemanager.internal.ISchedulerProvider
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class SchedulerProvider : ISchedulerProvider {
    override val io: Scheduler
        get() = Schedulers.io()
}

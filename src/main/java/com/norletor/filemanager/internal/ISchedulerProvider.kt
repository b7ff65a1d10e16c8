/*
 * Exposes one RxJava Scheduler, io, for callers to run work on.
 */
package com.norletor.filemanager.internal

import io.reactivex.Scheduler

internal interface ISchedulerProvider {
    val io: Scheduler
}

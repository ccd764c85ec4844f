/*
 * Runs tasks on an injected ExecutorService and defines a watcher that cancels pending jobs whose
 * activity has finished. JobWatcher.run sweeps its job list, then reschedules itself every 2000 ms
 * on the current thread's Looper until the list is empty.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.log.LinkLogger;
import com.netease.mobile.link.util.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class TaskExecutor {

    private final ExecutorService executor;
    private JobWatcher jobWatcher;

    final class JobEntry {
        Future future;
        Activity activity;
    }

    TaskExecutor(ExecutorService executor) {
        this.executor = executor;
        jobWatcher = null;
    }

    final class JobWatcher implements Runnable {

        private boolean running;
        private final ArrayList<JobEntry> jobs = new ArrayList<JobEntry>();

        @Override
        public final synchronized void run() {
            ArrayList<JobEntry> rmList = new ArrayList<JobEntry>();
            for (JobEntry entry : jobs) {
                // Done jobs and jobs without a future are dropped; a pending job is kept while its
                // activity exists and is not finished, and is cancelled with interruption
                // otherwise.
                if (entry.future != null && !entry.future.isDone()) {
                    // keep the job while its activity is still alive
                    if (entry.activity != null && !CommonUtils.isActivityFinished(entry.activity)) {
                        continue;
                    }
                    LinkLogger.logWithTag("ThreadExecutorService", "finished, cancel the job");
                    entry.future.cancel(true);
                }
                rmList.add(entry);
            }
            // Removal happens after the loop because removing from jobs while iterating over it
            // would throw ConcurrentModificationException.
            for (JobEntry entry : rmList) {
                jobs.remove(entry);
            }
            if (jobs == null || jobs.size() <= 0) {
                LinkLogger.logWithTag("ThreadExecutorService", "stop check");
                running = false;
                return;
            }
            new Handler(Looper.myLooper()).postDelayed(this, 2000);
        }
    }

    public final void execute(Runnable runnable) {
        // The returned Future is not kept, so tasks sent here are not tracked by a JobWatcher.
        executor.submit(runnable);
    }
}

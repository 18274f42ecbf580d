// Stand-in for com.firebase.jobdispatcher.SimpleJobService (firebase-jobdispatcher, not served here): runs
// onRunJob on a background thread and finishes the job with its result.
package com.firebase.jobdispatcher;

public abstract class SimpleJobService extends JobService {
    public abstract int onRunJob(JobParameters job);

    @Override
    public boolean onStartJob(final JobParameters job) {
        new Thread(() -> jobFinished(job, onRunJob(job) == RESULT_FAIL_RETRY), "SimpleJobService").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}

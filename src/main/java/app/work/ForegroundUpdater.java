/*
 * Implements WorkManager's ForegroundUpdater so that setForegroundAsync moves running work into a
 * foreground service. On a background thread from the TaskExecutor, it reads the work's state
 * through WorkSpecDao and rejects work that has no record or has already finished. It then tells
 * the ForegroundProcessor to start foreground for that id and starts SystemForegroundDispatcher
 * with a start-foreground intent. The returned future completes with null on success or with the
 * thrown error.
 */
package app.work;

import android.content.Context;
import android.content.Intent;

import androidx.work.ForegroundInfo;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public class ForegroundUpdater implements androidx.work.ForegroundUpdater {

    private static final String tag = Logger.tagWithPrefix("WMFgUpdater");

    final ForegroundProcessor foregroundProcessor;

    final WorkSpecDao workSpecDao;
    private final TaskExecutor executor;

    public ForegroundUpdater(WorkDatabase workDatabase,
                             ForegroundProcessor foregroundProcessor,
                             TaskExecutor executor) {
        this.foregroundProcessor = foregroundProcessor;
        this.executor = executor;
        // The DAO is taken once from the database and reused for every call.
        this.workSpecDao = workDatabase.workSpecDao();
    }


    @Override
    public ListenableFuture<Void> setForegroundAsync(
            final Context context,
            final UUID id,
            final ForegroundInfo foregroundInfo) {
        final SettableFuture<Void> future = SettableFuture.create();
        executor.executeOnBackgroundThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A future already cancelled by the caller skips all work; the
                            // set(null) below then has no effect on it.
                            if (!future.isCancelled()) {
                                String workSpecId = id.toString();
                                WorkInfo.State state = workSpecDao.getState(workSpecId);
                                // A null state means no stored row for this id. Both cases throw,
                                // so foreground is never started for work that is gone or done.
                                if (state == null || state.isFinished()) {
                                    throw new IllegalStateException("Calls to "
                                            + "setForegroundAsync() must complete before a "
                                            + "ListenableWorker signals completion of work by "
                                            + "returning an instance of Result.");
                                }

                                // The processor is told first; then the system foreground service
                                // is started with an intent carrying the same id and
                                // ForegroundInfo.
                                foregroundProcessor.startForeground(workSpecId, foregroundInfo);
                                Intent intent =
                                        SystemForegroundDispatcher.createStartForegroundIntent(
                                                context,
                                                workSpecId,
                                                foregroundInfo);
                                context.startService(intent);
                            }
                            future.set(null);
                        } catch (Throwable throwable) {
                            future.setException(throwable);
                        }
                    }
                });
        return future;
    }

}

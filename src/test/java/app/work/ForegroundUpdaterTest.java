/*
 * Tests ForegroundUpdater against a real WorkManagerImpl whose executors run every task inline on
 * the calling thread. Each test writes a WorkSpec straight into WorkManager's database, optionally
 * starts it through the processor, then asks the updater to promote it and waits on the returned
 * future. Running work must end up foreground, with a start-foreground intent sent to a service.
 * An unknown id or finished work must fail the future with IllegalStateException.
 */
package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OverwritingInputMerger;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Job 10: promoting work to the foreground, through WorkManager's own database, processor and
 * task executor.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundUpdaterTest {

    /** Work that keeps running until the test ends. */
    public static class RunningWorker extends ListenableWorker {
        public RunningWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public ListenableFuture<Result> startWork() {
            // The returned future is never completed, so the processor keeps this worker running
            // while the test promotes it.
            return SettableFuture.create();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ForegroundInfo info = new ForegroundInfo(7, new Notification());
    private WorkManagerImpl workManager;
    private ForegroundUpdater updater;

    @Before
    public void startWorkManager() {
        // A direct executor runs each task inline, so database writes and processor calls are done
        // before the call that queued them returns.
        Executor direct = Runnable::run;
        workManager = new WorkManagerImpl(app,
                new Configuration.Builder().setExecutor(direct).build(),
                new WorkManagerTaskExecutor(direct), true);
        // Making this instance the process-wide delegate lets code that looks up WorkManagerImpl
        // find it; the after-step clears it so the next test builds its own.
        WorkManagerImpl.setDelegate(workManager);
        updater = new ForegroundUpdater(workManager.getWorkDatabase(),
                workManager.getProcessor(), workManager.getWorkTaskExecutor());
    }

    @After
    public void closeWorkManager() {
        WorkManagerImpl.setDelegate(null);
        workManager.getWorkDatabase().close();
    }

    /**
     * Writes a spec in the given state, with a random UUID string as its id, and returns that id.
     * Nothing is scheduled, so the work runs only if a test starts it through the processor.
     */
    private String insert(WorkInfo.State state) {
        WorkSpec spec = new WorkSpec(UUID.randomUUID().toString(), RunningWorker.class.getName());
        spec.state = state;
        spec.inputMergerClassName = OverwritingInputMerger.class.getName();
        workManager.getWorkDatabase().workSpecDao().insertWorkSpec(spec);
        return spec.id;
    }

    @Test
    public void runningWorkIsPromoted() throws Exception {
        String id = insert(WorkInfo.State.ENQUEUED);
        workManager.getProcessor().startWork(id);
        ShadowLooper.idleMainLooper();

        updater.setForegroundAsync(app, UUID.fromString(id), info).get(5, TimeUnit.SECONDS);
        assertTrue(workManager.getProcessor().isEnqueuedInForeground(id));
        Intent started = null;
        // Drains every started-service intent and keeps the last one, which must be the one sent
        // for the promotion.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
            started = next;
        assertEquals("ACTION_START_FOREGROUND", started.getAction());
        assertEquals(id, started.getStringExtra("KEY_WORKSPEC_ID"));
    }

    @Test
    public void missingOrFinishedWorkFails() throws Exception {
        // Covers one random id that was never inserted and one SUCCEEDED spec, and both must fail.
        // The fail call inside the try throws an AssertionError, which the ExecutionException
        // catch does not swallow.
        for (String id : new String[]{UUID.randomUUID().toString(), insert(WorkInfo.State.SUCCEEDED)}) {
            try {
                updater.setForegroundAsync(app, UUID.fromString(id), info).get(5, TimeUnit.SECONDS);
                fail("work " + id + " was promoted");
            } catch (ExecutionException expected) {
                assertTrue(expected.getCause() instanceof IllegalStateException);
            }
        }
    }
}

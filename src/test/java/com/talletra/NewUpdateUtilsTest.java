/*
 * Robolectric test that drives the download queue's handler by hand and checks the "count" lines
 * it logs under tag "555".
 */
package com.talletra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.stream.Collectors;

/** The download queue, driven through its handler as the download tasks report to it. */
@RunWith(RobolectricTestRunner.class)
public class NewUpdateUtilsTest {

    @Test
    public void aResultForTheQueueHeadRemovesOnlyThatUrl() {
        // Queued tasks are dropped rather than run, so doTest starts no download and only the two
        // messages below reach the handler.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        NewUpdateUtils.getInstance().doTest();
        NewUpdateUtils.mHandler.obtainMessage(935, "http://www.baidu.com.0").sendToTarget();
        NewUpdateUtils.mHandler.obtainMessage(934, "http://www.baidu.com.1").sendToTarget();
        // sendToTarget only queues each message on the paused main looper, and idling it runs both
        // in the order they were sent.
        ShadowLooper.idleMainLooper();
        List<String> counts = ShadowLog.getLogsForTag("555").stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith("count")).collect(Collectors.toList());
        // Because this is list equality, it needs exactly one "count" line across both messages,
        // and that line must read "count = 2".
        assertEquals(List.of("count = 2"), counts);
    }
}

/*
 * Tests the push-driven automatic download and the direct download starter, using the server, task
 * table and sent log from Downloads. A push of type AutoDownload names a list URL. The tests wait
 * for the unique work to finish and for the listed files to reach status 3. They then check that
 * an identical second push fetches the list again but no file. They also check that a server error
 * leaves the work enqueued for a retry with no task stored, and how startDownload reacts to each
 * stored status.
 */
package com.zalteren.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.download.DownloadDao;
import app.download.DownloadDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.zalteren.CustomFirebaseMessagingService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AutoDownloadTest extends Downloads {
    /**
     * Builds the messaging service with Robolectric and hands it a message whose Content JSON
     * holds the list URL on the current server. PushId 7 is expected back as a query parameter on
     * the requests that follow.
     */
    private void push() {
        Robolectric.setupService(CustomFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("t")
                .addData("Type", "AutoDownload").addData("Content", "{\"Url\": \"" + server.url() + "/api/autodownload\"}")
                .addData("PushId", "7").build());
    }

    /**
     * Reads the first WorkInfo of the unique work "WorkScheduler". get(0) throws when nothing is
     * enqueued, so only call it after push.
     */
    private WorkInfo pushWork() throws Exception {
        return WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("WorkScheduler").get().get(0);
    }

    /**
     * Server lines are logged as "server " plus the request line, so a prefix such as "server GET
     * /files/" counts file requests.
     */
    private long count(String prefix) {
        return sent.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void pushedListIsDownloadedOnce() throws Exception {
        byte[] a = serve("a.txt", 2000);
        serve("b.bin", 9000);
        push();
        // Rows and the cached file are written in the background, so both statuses and the push
        // work must be settled before anything is checked.
        await(() -> status("1") == 3 && status("2") == 3 && pushWork().getState().isFinished());
        assertTrue(sent.contains("server GET /api/autodownload?PushId=7"));
        assertTrue(sent.contains("server GET /files/a.txt?PushId=7"));
        assertEquals(List.of(3, 3), ((List<Map<?, ?>>) call("loadDownloads", null)).stream().map(row -> row.get("status")).toList());
        // The pushed list saves under FunoFilm in the cache directory, not into the saved
        // directory that enqueue passes.
        assertArrayEquals(a, Files.readAllBytes(new File(ctx.getCacheDir(), "FunoFilm/a.txt").toPath()));
        push();
        // The file request count alone would not change on a second push, so the wait is on a
        // second list request.
        await(() -> count("server GET /api/") == 2 && pushWork().getState().isFinished());
        // Still two file requests and two tasks, so files already fetched are neither requested
        // nor stored again.
        assertEquals(2, count("server GET /files/"));
        assertEquals(2, tasks.getAllTasks().size());
    }

    @Test
    public void errorAnswerIsRetriedAndStoresNothing() throws Exception {
        server.answerErrors(500);
        push();
        // One run attempt followed by a return to ENQUEUED means WorkManager scheduled a retry
        // instead of failing the work.
        await(() -> pushWork().getRunAttemptCount() == 1 && pushWork().getState() == WorkInfo.State.ENQUEUED);
        assertEquals(List.of(), tasks.getAllTasks());
    }

    /**
     * Only the content id and URL vary. The return value is the number of work requests tagged
     * "flutter_download_task", so it rises by one on each call that enqueues.
     */
    private int start(String contentId, String url) throws Exception {
        new DownloadStarter().startDownload(ctx, 22L, "t", "", "", "0", contentId, url, "a.txt", false, null);
        return WorkManager.getInstance(ctx).getWorkInfosByTag("flutter_download_task").get().size();
    }

    @Test
    public void startDownloadActsOnTheStoredStatus() throws Exception {
        String url = server.url() + "/files/a.txt";
        assertEquals(1, start("1", url));
        String savedDir = task("1").savedDir;
        assertTrue(new File(savedDir).isDirectory());
        // With status 4 stored, starting again enqueues a second request, resets the task to
        // status 1, and keeps its task id equal to the download row's.
        tasks.updateProgress("1", 4, 0, 0, 0, 0);
        assertEquals(2, start("1", url));
        DownloadTask task = task("1");
        assertEquals(1, task.status);
        assertEquals(task.taskId, new DownloadDao(DownloadDatabase.getInstance(ctx)).getAll().get(0).taskId);
        // Status 6 with resume flags but no file in savedDir still enqueues, and it clears
        // resumable.
        tasks.updateProgress("1", 6, 0, 0, 0, 0);
        tasks.updateResumeFlags("1", true, true);
        assertEquals(2, start("1", url));
        assertFalse(task("1").resumable);
        // Once the file exists, start enqueues a third request and leaves status 2.
        new File(savedDir, "a.txt").createNewFile();
        assertEquals(3, start("1", url));
        assertEquals(2, task("1").status);
        assertEquals(4, start("2", url + ".srt"));
        // Content 3 with the same subtitle URL leaves the count at 4 and stores no task.
        assertEquals(4, start("3", url + ".srt"));
        assertNull(task("3"));
    }
}

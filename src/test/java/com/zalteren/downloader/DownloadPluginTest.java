/*
 * Drives the downloader plugin's method channel from the Dart side and checks saved files,
 * database rows, notifications and the messages sent back to Dart. Each test serves random bytes
 * through the base class, enqueues a download into the saved directory, and polls with await until
 * a task status or a sent line appears. The cases cover finishing and listing, pause with ranged
 * resume, the notification's pause action, retry after failure, opening a finished file, raw SQL,
 * removal, refused subtitle URLs, and the DAO's priority ordering.
 */
package com.zalteren.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DownloadPluginTest extends Downloads {
    /**
     * Builds the line that record stores when the background side reports back. It holds the
     * callback handle 22 registered in Downloads.start, then the task id, status and progress,
     * with list arguments printed as "[a, b, c, d]".
     */
    private String background(Object taskId, int status, int progress) {
        return "namaashot/downloader_background  [22, " + taskId + ", " + status + ", " + progress + "]";
    }

    private byte[] saved(String name) throws Exception {
        return Files.readAllBytes(new File(saved, name).toPath());
    }

    /**
     * Looks the notification up by the task's row id. It returns null until one is posted, so
     * await can poll it.
     */
    private String notificationText(String contentId) {
        Notification notification = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(task(contentId).id);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Serves 100 bytes, enqueues them as content 1 without a notification and waits for status 3.
     * Returns the enqueue reply, the task id.
     */
    private Object download(String name) throws Exception {
        serve(name, 100);
        Object id = enqueue(name, "1", false);
        await(() -> status("1") == 3);
        return id;
    }

    @Test
    public void enqueuedDownloadsFinishAndAreListed() throws Exception {
        byte[] a = serve("a.txt", 3000);
        byte[] b = serve("b.bin", 70000);
        Object idA = enqueue("a.txt", "1", true);
        Object idB = enqueue("b.bin", "2", false);
        // Completion messages come from the workers and the notification text from the main
        // looper, so the test waits for all three together.
        await(() -> sent.contains(background(idA, 3, 100)) && sent.contains(background(idB, 3, 100))
                && "Complete".equals(notificationText("1")));
        // Before any byte arrives the plugin reports status 1 with zero progress. record sorts the
        // map keys, so the whole string can be compared.
        assertTrue(sent.contains("namaashot/downloader updateProgress {contentId=1, currentByte=0, progress=0, speed=0, status=1, task_id=" + idA + ", totalByte=0}"));
        for (String method : new String[] {"loadTasks", "loadDownloads"}) {
            List<Map<String, Object>> rows = (List<Map<String, Object>>) call(method, null);
            // Both listing methods return rows of the same shape, and the byte counts come back as
            // longs, hence 3000L and 70000L.
            assertEquals(List.of(3, 3, 3000L, 70000L), List.of(rows.get(0).get("status"), rows.get(1).get("status"),
                    rows.get(0).get("currentByte"), rows.get(1).get("totalByte")));
        }
        assertArrayEquals(a, saved("a.txt"));
        assertArrayEquals(b, saved("b.bin"));
    }

    @Test
    public void pauseLeavesPartialFileAndResumeFinishesIt() throws Exception {
        // 1 MiB on a slowed server, so the pause lands in mid-transfer.
        byte[] big = serve("big.bin", 1 << 20);
        server.slowDown(10);
        Object id = enqueue("big.bin", "1", false);
        await(() -> task("1").currentByte > 0);
        call("pause", Map.of("contentId", "1", "task_id", id));
        // Waiting for status 6 before measuring makes sure writing has stopped.
        await(() -> status("1") == 6);
        long partial = new File(saved, "big.bin").length();
        assertTrue(partial > 0 && partial < big.length);
        server.slowDown(0);
        // resume is keyed by contentId alone.
        call("resume", Map.of("contentId", "1", "requires_storage_not_low", false));
        await(() -> status("1") == 3);
        assertArrayEquals(big, saved("big.bin"));
        // The request must start where the partial file ends. For example, 40000 bytes on disk
        // gives "Range: bytes=40000-", so the file is appended to and not fetched again.
        assertTrue(sent.contains("server GET /files/big.bin Range: bytes=" + partial + "-"));
    }

    @Test
    public void notificationPauseActionPausesTheDownload() throws Exception {
        serve("big.bin", 1 << 20);
        server.slowDown(10);
        enqueue("big.bin", "1", true);
        await(() -> notificationText("1") != null);
        // Sending the first action's PendingIntent under Robolectric delivers it as a tap would.
        shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(task("1").id).actions[0].actionIntent.send();
        await(() -> status("1") == 6 && "Paused".equals(notificationText("1")));
    }

    @Test
    public void retryOfFailedDownloadWorksOnceTheFileExists() throws Exception {
        // Nothing is served yet, so this download ends in status 4.
        enqueue("late.txt", "1", false);
        await(() -> status("1") == 4);
        byte[] late = serve("late.txt", 5000);
        Object id = call("retry", Map.of("contentId", "1", "requires_storage_not_low", false));
        await(() -> status("1") == 3);
        // retry replies with a new task id, and that id is stored on the same content row.
        assertEquals(id, task("1").taskId);
        assertArrayEquals(late, saved("late.txt"));
        // Retrying a finished download is refused with the code invalid_status_download.
        assertEquals("error invalid_status_download", call("retry", Map.of("contentId", "1", "requires_storage_not_low", false)));
    }

    @Test
    public void openRepliesTrueWithViewerAndInvalidStatusWhenUnfinished() throws Exception {
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        // Registers an activity that views text/plain, so open has something to launch.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(viewer, new IntentFilter(Intent.ACTION_VIEW, "text/plain"));
        download("a.txt");
        assertEquals(true, call("open", Map.of("contentId", "1")));
        // The file is handed over as a file-provider content URI, with "saved" as the path segment
        // for the saved directory.
        assertEquals("content://com.zalteren.flutter_downloader.provider/files/saved/a.txt",
                shadowOf(ctx).getNextStartedActivity().getData().toString());
        // Inserts a row for content 2 directly with status 1 and no file, so open refuses it.
        tasks.insertTask("t", "u", "b.txt", saved.getPath(), null, false, false, false, 1, 2, null);
        assertEquals("error invalid_status", call("open", Map.of("contentId", "2")));
    }

    @Test
    public void rawStatementsChangeTheRowsTheyList() throws Exception {
        download("a.txt");
        call("runTaskRawQuery", Map.of("query", "UPDATE task SET status = 5"));
        call("runDownloadRawQuery", Map.of("query", "UPDATE download SET title = 'raw'"));
        assertEquals(5, ((List<Map<String, Object>>) call("loadTasksWithRawQuery", Map.of("query", "SELECT * FROM task"))).get(0).get("status"));
        assertEquals("raw", ((List<Map<String, Object>>) call("loadDownloadWithRawQuery", Map.of("query", "SELECT * FROM download"))).get(0).get("title"));
    }

    @Test
    public void removeDeletesRowsAndTheFileOnlyWhenAsked() throws Exception {
        Object id = download("a.txt");
        // Without should_delete_content only the rows go and the file stays. The next download
        // then reuses content 1.
        call("remove", Map.of("task_id", id, "contentId", "1", "should_delete_content", false));
        assertTrue(new File(saved, "a.txt").exists());
        id = download("b.txt");
        call("remove", Map.of("task_id", id, "contentId", "1", "should_delete_content", true));
        assertFalse(new File(saved, "b.txt").exists());
        assertEquals(List.of(), call("loadTasks", null));
        assertEquals(List.of(), call("loadDownloads", null));
    }

    @Test
    public void storedSubtitleUrlIsRefusedAndPausedTaskWithoutFileIsNotResumed() {
        // Stores a subtitle URL as content 1 with status 2; enqueueing that URL as content 2 then
        // replies invalid_data.
        tasks.insertTask("t", server.url() + "/files/a.srt", "a.srt", saved.getPath(), null, false, false, false, 2, 1, null);
        assertEquals("error invalid_data", enqueue("a.srt", "2", false));
        // Marks content 1 paused and resumable with no file in its directory.
        tasks.updateProgress("1", 6, 40, 400, 1000, 0);
        tasks.updateResumeFlags("1", true, true);
        assertEquals("error invalid_data", call("resume", Map.of("contentId", "1", "requires_storage_not_low", false)));
        // The refused resume also clears resumable.
        assertFalse(task("1").resumable);
    }

    @Test
    public void progressSetsPriorityAndNextTaskSkipsUserPaused() {
        for (int i = 1; i <= 3; i++) {
            // Three tasks, content 1 to 3, all with status 1 and the notification flag on.
            tasks.insertTask("t" + i, "u" + i, "f", "d", null, true, false, false, 1, i, null);
        }
        tasks.updateProgress("1", 2, 10, 1, 10, 0);
        tasks.updateProgress("2", 4, 10, 1, 10, 0);
        tasks.updateProgress("3", 6, 10, 1, 10, 0);
        tasks.pauseTask("3");
        // With content 1 at status 2, content 2 at 4 and content 3 user-paused, getNextTask
        // returns null.
        assertEquals(null, tasks.getNextTask());
        tasks.updateProgress("1", 3, 100, 10, 10, 0);
        // After content 1 reaches status 3 the priorities read 0, 2, 2. The next task is t2,
        // passing over the user-paused t3.
        assertEquals(List.of(0, 2, 2), List.of(task("1").priorityStatus, task("2").priorityStatus, task("3").priorityStatus));
        assertEquals("t2", tasks.getNextTask().taskId);
    }
}

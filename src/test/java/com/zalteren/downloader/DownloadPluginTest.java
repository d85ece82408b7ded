package com.zalteren.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadPluginTest {
    private Downloads app;

    @Before
    public void setUp() throws Exception {
        app = new Downloads();
    }

    @After
    public void tearDown() {
        app.server.stop();
    }

    private String background(Object taskId, int status, int progress) {
        return "namaashot/downloader_background  [22, " + taskId + ", " + status + ", " + progress + "]";
    }

    private byte[] saved(String name) throws Exception {
        return Files.readAllBytes(new File(app.saved, name).toPath());
    }

    private Notification notification(String contentId) {
        NotificationManager manager = app.ctx.getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(app.tasks.getByContentId(contentId).id);
    }

    @Test
    public void enqueuedDownloadsFinishAndAreListed() throws Exception {
        byte[] a = app.serve("a.txt", 3000);
        byte[] b = app.serve("b.bin", 70000);
        Object idA = app.enqueue("a.txt", "1", true);
        Object idB = app.enqueue("b.bin", "2", false);
        app.await(() -> app.sent.contains(background(idA, 3, 100)) && app.sent.contains(background(idB, 3, 100)));
        assertTrue(app.sent.contains("namaashot/downloader updateProgress {contentId=1, currentByte=0, progress=0, speed=0, status=1, task_id=" + idA + ", totalByte=0}"));
        assertTrue(app.sent.contains(background(idB, 2, 46)));
        for (String method : new String[] {"loadTasks", "loadDownloads"}) {
            List<Map<String, Object>> rows = (List<Map<String, Object>>) app.call(method, null);
            assertEquals(List.of(3, 3), List.of(rows.get(0).get("status"), rows.get(1).get("status")));
            assertEquals(List.of(3000L, 70000L), List.of(rows.get(0).get("currentByte"), rows.get(1).get("totalByte")));
        }
        assertArrayEquals(a, saved("a.txt"));
        assertArrayEquals(b, saved("b.bin"));
        assertEquals("Complete", notification("1").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pauseLeavesPartialFileAndResumeFinishesIt() throws Exception {
        byte[] big = app.serve("big.bin", 1 << 20);
        app.server.slowDown(10);
        Object id = app.enqueue("big.bin", "1", false);
        app.await(() -> app.tasks.getByContentId("1").currentByte > 0);
        app.call("pause", Map.of("contentId", "1", "task_id", id));
        app.await(() -> app.status("1") == 6);
        long partial = new File(app.saved, "big.bin").length();
        assertTrue(partial > 0 && partial < big.length);
        app.server.slowDown(0);
        app.call("resume", Map.of("contentId", "1", "requires_storage_not_low", false));
        app.await(() -> app.status("1") == 3);
        assertArrayEquals(big, saved("big.bin"));
        assertTrue(app.sent.contains("server GET /files/big.bin Range: bytes=" + partial + "-"));
    }

    @Test
    public void notificationPauseActionPausesTheDownload() throws Exception {
        app.serve("big.bin", 1 << 20);
        app.server.slowDown(10);
        app.enqueue("big.bin", "1", true);
        app.await(() -> notification("1") != null);
        notification("1").actions[0].actionIntent.send();
        app.await(() -> app.status("1") == 6);
        assertEquals("Paused", notification("1").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void retryOfFailedDownloadWorksOnceTheFileExists() throws Exception {
        app.enqueue("late.txt", "1", false);
        app.await(() -> app.status("1") == 4);
        byte[] late = app.serve("late.txt", 5000);
        Object id = app.call("retry", Map.of("contentId", "1", "requires_storage_not_low", false));
        app.await(() -> app.status("1") == 3);
        assertEquals(id, app.tasks.getByContentId("1").taskId);
        assertArrayEquals(late, saved("late.txt"));
    }

    @Test
    public void openRepliesTrueWithViewerAndInvalidStatusWhenUnfinished() throws Exception {
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        shadowOf(app.ctx.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.ctx.getPackageManager()).addIntentFilterForActivity(viewer, new IntentFilter(Intent.ACTION_VIEW, "text/plain"));
        app.serve("a.txt", 100);
        app.enqueue("a.txt", "1", false);
        app.await(() -> app.status("1") == 3);
        assertEquals(true, app.call("open", Map.of("contentId", "1")));
        Intent started = shadowOf(app.ctx).getNextStartedActivity();
        assertEquals("content://com.zalteren.flutter_downloader.provider/files/saved/a.txt", started.getData().toString());
        app.tasks.insertTask("t", "u", "b.txt", app.saved.getPath(), null, false, false, false, 1, 2, null);
        assertEquals("error invalid_status", app.call("open", Map.of("contentId", "2")));
    }

    @Test
    public void removeDeletesFileAndRows() throws Exception {
        app.serve("a.txt", 100);
        Object id = app.enqueue("a.txt", "1", false);
        app.await(() -> app.status("1") == 3);
        app.call("remove", Map.of("task_id", id, "contentId", "1", "should_delete_content", true));
        assertFalse(new File(app.saved, "a.txt").exists());
        assertEquals(List.of(), app.call("loadTasks", null));
        assertEquals(List.of(), app.call("loadDownloads", null));
    }

    @Test
    public void storedSubtitleUrlIsRefusedAndPausedTaskWithoutFileIsNotResumed() {
        String srt = app.server.url() + "/files/a.srt";
        app.tasks.insertTask("t", srt, "a.srt", app.saved.getPath(), null, false, false, false, 2, 1, null);
        assertEquals("error invalid_data", app.call("enqueue", Map.of("url", srt, "contentId", "2", "show_notification", false,
                "open_file_from_notification", false, "requires_storage_not_low", false, "save_in_public_storage", false)));
        app.tasks.updateProgress("1", 6, 40, 400, 1000, 0);
        app.tasks.updateResumeFlags("1", true, true);
        assertEquals("error invalid_data", app.call("resume", Map.of("contentId", "1", "requires_storage_not_low", false)));
        assertFalse(app.tasks.getByContentId("1").resumable);
    }

    @Test
    public void progressSetsPriorityAndNextTaskSkipsUserPaused() {
        for (int i = 1; i <= 3; i++) {
            app.tasks.insertTask("t" + i, "u" + i, "f", "d", null, true, false, false, 1, i, null);
        }
        app.tasks.updateProgress("1", 2, 10, 1, 10, 0);
        app.tasks.updateProgress("2", 4, 10, 1, 10, 0);
        app.tasks.updateProgress("3", 6, 10, 1, 10, 0);
        app.tasks.pauseTask("3");
        assertEquals(null, app.tasks.getNextTask());
        app.tasks.updateProgress("1", 3, 100, 10, 10, 0);
        assertEquals(List.of(0, 2, 2), List.of(app.tasks.getByContentId("1").priorityStatus,
                app.tasks.getByContentId("2").priorityStatus, app.tasks.getByContentId("3").priorityStatus));
        assertEquals("t2", app.tasks.getNextTask().taskId);
    }
}

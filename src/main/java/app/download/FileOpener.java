/*
 * Builds an ACTION_VIEW intent for a local file that some installed app can open, or returns null
 * when none can. getViewIntent tries the caller's MIME type first, then a type guessed from the
 * file's leading bytes, then one guessed from its name, checking each candidate with
 * PackageManager before returning it, while buildViewIntent builds each candidate.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

public final class FileOpener {

    public static synchronized Intent getViewIntent(Context context, String filePath, String delegatedMimeType) {
            File file = new File(filePath);

            Intent intent = buildViewIntent(context, file, delegatedMimeType);
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            boolean isIntentSafe = list.size() > 0;

            if (isIntentSafe) return intent;

            // No activity handles the given type: guess the MIME type from
            // the file contents, then from the file name
            FileInputStream fileInputStream = null;
            String detectedProtocol;
            try {
                fileInputStream = new FileInputStream(filePath);
                // guessContentTypeFromStream needs a stream that supports mark and reset, which
                // FileInputStream lacks, hence the BufferedInputStream wrapper.
                detectedProtocol = URLConnection.guessContentTypeFromStream(new BufferedInputStream(fileInputStream));
            } catch (Exception e) {
                e.printStackTrace();
                detectedProtocol = null;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Reached when the file cannot be read or its bytes match no known signature; the
            // name-based guess goes by the file extension.
            if (detectedProtocol == null) {
                detectedProtocol = URLConnection.guessContentTypeFromName(filePath);
            }

            if (detectedProtocol != null) {
                intent = buildViewIntent(context, file, detectedProtocol);
                manager = context.getPackageManager();
                list = manager.queryIntentActivities(intent, 0);
                isIntentSafe = list.size() > 0;
                if (isIntentSafe) return intent;
            }

            return null;
    }

    private static Intent buildViewIntent(Context context, File file, String delegatedMimeType) {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // use FileProvider
            // The authority must match a FileProvider declared under this name in the app
            // manifest, and the file must lie in that provider's configured paths, or
            // getUriForFile throws IllegalArgumentException.
            String authority = context.getPackageName() + ".flutter_downloader.provider";
            uri = FileProvider.getUriForFile(context, authority, file);
        } else { // eq. <  Build.VERSION_CODES.N
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, delegatedMimeType);

        // setFlags replaces any earlier flags, so it must come before addFlags; NEW_TASK allows
        // starting from a non-activity context, and the read grant lets the receiving app open the
        // content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }
}

package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** A copy of the asset in the cache directory, under the asset's name. */
    public static File getAssetFile(Context context, String assetName) throws IOException {
        File file = new File(context.getCacheDir(), assetName);
        copyStreamToFile(context.getAssets().open(assetName), file);
        return file;
    }

    /** Writes the stream into the file and closes the stream. */
    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1)
                out.write(buffer, 0, n);
        }
    }
}

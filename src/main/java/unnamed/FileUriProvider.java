package unnamed;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the files under MainActivity.tempFolder() read-only as content:// URIs, so that the
 * system installer can read a copied APK through the read grant of the install intent.
 */
public final class FileUriProvider extends ContentProvider {
    /** The folder served: MainActivity.tempFolder() from API 24, the only levels that use URIs. */
    private static File root(Context context) {
        return new File(context.getCacheDir(), "target_app");
    }

    /** @return the path of [file] below [root]; IllegalArgumentException when it is not below. */
    private static String relativePath(File root, File file) {
        try {
            String rootPath = root.getCanonicalPath() + File.separator;
            String path = file.getCanonicalPath();
            if (!path.startsWith(rootPath)) {
                throw new IllegalArgumentException(file + " is not under " + root);
            }
            return path.substring(rootPath.length());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Authority forAuthority(Context context, String authority) {
        return new Authority(context, authority);
    }

    /** Makes the URIs of one authority. */
    public static final class Authority {
        private final Context context;
        private final String authority;

        Authority(Context context, String authority) {
            this.context = context;
            this.authority = authority;
        }

        public Uri getUriForFile(File file) {
            return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                    .path(relativePath(root(context), file)).build();
        }
    }

    private File file(Uri uri) {
        File root = root(getContext());
        File file = new File(root, uri.getPath());
        // Throws for a path that leads out of the served folder.
        relativePath(root, file);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The folder holds the APKs that copyInstallerApk makes.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}

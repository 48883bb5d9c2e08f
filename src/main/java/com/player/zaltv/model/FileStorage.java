package com.player.zaltv.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

/**
 * Storage helpers for preferences and serialized objects in internal storage.
 */
public final class FileStorage {

    /**
     * Reads a {@link String} stored in the default {@link android.content.SharedPreferences}. Returns an empty string
     * on failure.
     *
     * @param context    The calling {@link Context}.
     * @param preference The name of the preference to be retrieved
     * @return The preference value, if it exists, or an empty string if {@code preference} was not found or an error
     *     occurred.
     */
    public static String readPreference(final Context context, final String preference) {

        // Any failure, including a stored value that is not a string, returns the same empty
        // string as an absent preference, so callers cannot tell these cases apart.
        try {
            final Context appContext = context.getApplicationContext();
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            return preferences.getString(preference, "");
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * Deletes a file ({@code fileName}) that is stored in internal storage.
     * <p>
     * If it does not exist, the method does nothing.
     *
     * @param context  The calling {@link Context}.
     * @param fileName The name of the file to be deleted
     */
    public static void deleteFileQuietly(final Context context, String fileName) {
        // A missing file makes deleteFile return false without throwing, and any exception is
        // swallowed, so exceptions never reach the caller.
        try {
            context.deleteFile(fileName);
        } catch (final Exception e) {
            // failures are ignored
        }
    }

    /**
     * Deletes a file ({@code fileName}) that is stored in internal storage and opens an output stream for a new one.
     *
     * @param context  The calling {@link Context}.
     * @param fileName The name of the file to be deleted and subsequently opened as an output stream.
     * @return A new {@link FileOutputStream} opened with {@link Context#MODE_PRIVATE}.
     * @throws FileNotFoundException if the file cannot be opened.
     * @see Context#openFileOutput(String, int)
     */
    public static FileOutputStream recreateFileOutput(final Context context, final String fileName)
            throws FileNotFoundException {

        // Deleting first means the stream always starts on an empty file; if opening then fails,
        // the old file is already gone.
        deleteFileQuietly(context, fileName);
        return context.openFileOutput(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Writes a file in an atomic manner.
     *
     * @param context  The calling context
     * @param object   Object to be serialized
     * @param fileName Name of the file to be written
     * @return {@code true} if object could be serialized and fileName could be created, {@code false} otherwise
     */
    public static boolean writeObjectAtomically(final Context context, Object object, String fileName) {

        FSTObjectOutput objectOutputStream = null;

        try {
            // The object goes into a separate staged file first, so the destination is only
            // replaced after serialization finished without an IOException.
            final String stagedName = "staged_" + fileName;
            deleteFileQuietly(context, stagedName);

            final FileOutputStream outputStream = context.openFileOutput(stagedName, Context.MODE_PRIVATE);
            objectOutputStream = new FSTObjectOutput(outputStream);

            objectOutputStream.writeObject(object);
            outputStream.getFD().sync();
            objectOutputStream.close();

            final File stagedFile = context.getFileStreamPath(stagedName);
            final File destinationFile = context.getFileStreamPath(fileName);

            // The old destination is removed before the rename; renameTo reports failure by
            // returning false, which is passed straight back.
            deleteFileQuietly(context, fileName);
            return stagedFile.renameTo(destinationFile);
        } catch (final IOException e) {
            // Only IOException is mapped to false; runtime exceptions from serialization propagate
            // after the finally block closes the stream.
            return false;
        } finally {
            // Runs on every path, so after a successful write the stream is closed a second time.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (final IOException e) {
                    // failures are ignored
                }
            }
        }
    }

    /**
     * Reads a serialized object from the specified file.
     *
     * @param context  The calling {@link Context}.
     * @param fileName The name of the file to be read.
     * @return The deserialized {@link Object}, or {@code null} if it could not be read.
     */
    public static Object readObject(Context context, String fileName) {
        FSTObjectInput objectInputStream = null;

        try {
            final Context appContext = context.getApplicationContext();
            final FileInputStream inputStream = appContext.openFileInput(fileName);
            objectInputStream = new FSTObjectInput(inputStream);
            // A missing file, an I/O error, an unknown class and a stored null all give null, so
            // null alone does not say which happened.
            return objectInputStream.readObject();
        } catch (final FileNotFoundException e) {
            // Ignore the exception, file does not exist
            return null;
        } catch (final IOException e) {
            return null;
        } catch (final ClassNotFoundException e) {
            return null;
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (final IOException e) {
                    // failures are ignored
                }
            }
        }
    }
}

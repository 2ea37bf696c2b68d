/*
 * Saves objects to app-private files named by key using Java serialization, and reads them back. A
 * shared static flag can make reads return null until the next successful write.
 */
package xyz.renvozo.klaksontelolet;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheMechanism {
    /**
     * Set to true elsewhere to make readObject return null. writeObject clears it only after the
     * file was written without an exception.
     */
    public static boolean cacheInvalidated = false;

    private CacheMechanism() {
    }

    public static void writeObject(Context context, String key, Object object) throws IOException {
        // MODE_PRIVATE replaces any existing file of this name rather than appending to it.
        try (FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
        }

        //Menyakatan kalau cache sudah valid
        cacheInvalidated = false;
    }

    public static Object readObject(Context context, String key) {
        //kalau cache sudah tidak valid, nggak perlu dibaca
        if (cacheInvalidated)
            return null;

        // Any failure here, such as a missing file or a class that no longer matches, is printed
        // and yields null, the same result as an invalid cache.
        try (FileInputStream fis = context.openFileInput(key)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

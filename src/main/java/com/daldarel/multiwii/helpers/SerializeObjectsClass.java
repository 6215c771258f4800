package com.daldarel.multiwii.helpers;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores an object in a file with Java serialization and reads it back, e.g. the AUX boxes as an
 * .aux file.
 */
public class SerializeObjectsClass {

    /**
     * Creates the folder when missing. A write error is only logged.
     */
    public static void SerializeObject(Object object, String path) {
        new File(path).getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e("SerializeObjects", "SerializeObject: " + e.getMessage());
        }
    }

    public static Object DeserializeObject(String path) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        }
    }
}

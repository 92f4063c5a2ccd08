/*
 * Saves one object to a file in the app's private storage with Java serialization and reads it
 * back, so the object and everything it references must be Serializable. Both methods swallow
 * errors: a failed write only prints a stack trace, and a read returns null when the file is
 * missing or can't be read.
 */
package com.evvorix.hooter.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PersistenceLocal {

	public static void writeObjectToFile(Context context, Object object,
			String filePath) {
		FileOutputStream fileOut = null;
		ObjectOutputStream objectOut = null;
		try {
			// MODE_PRIVATE replaces any earlier file of the same name rather than appending to it.
			fileOut = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			fileOut.getFD().sync();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
					fileOut.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}

	public static Object readObjectFromFile(Context context, String filePath) {
		FileInputStream fileIn = null;
		ObjectInputStream objectIn = null;
		Object object = null;
		try {
			fileIn = context.getApplicationContext().openFileInput(filePath);
			objectIn = new ObjectInputStream(fileIn);
			// The caller gets a plain Object and must cast it to the type it saved, after checking
			// for null.
			object = objectIn.readObject();
		} catch (FileNotFoundException e) {
			// do nothing
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null)
				try {
					objectIn.close();
				} catch (IOException e) {
					// do nothing
				}
		}
		return object;
	}
}

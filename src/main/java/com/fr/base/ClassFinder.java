package com.fr.base;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipFile;

/**
 * Finds where a class is: the class files and the jars (zips) under a folder that hold it.
 * The places found are kept, so each findClass adds to what earlier calls found.
 */
public class ClassFinder {
	private String classPath;
	private List found = new ArrayList();

	/**
	 * @param className the full class name, e.g. "com.fr.util.Consts".
	 */
	public ClassFinder(String className) {
		this.classPath = className.replace('.', '/') + ".class";
	}

	/**
	 * Searches the file or folder at path (and its subfolders when recursive).
	 *
	 * @return the absolute paths of every class file and jar that holds the class, found by
	 *         this call and the ones before it.
	 */
	public List findClass(String path, boolean recursive) {
		if (path != null) {
			search(new File(path), recursive, true);
		}
		return found;
	}

	private void search(File file, boolean recursive, boolean top) {
		if (file.isDirectory()) {
			if (!top && !recursive) {
				return;
			}
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				search(files[i], recursive, false);
			}
			return;
		}
		String name = file.getName().toLowerCase();
		if (name.endsWith(".class")) {
			if (file.getAbsolutePath().replace('\\', '/').endsWith("/" + classPath)) {
				found.add(file.getAbsolutePath());
			}
		} else if (name.endsWith(".jar") || name.endsWith(".zip")) {
			ZipFile zip = null;
			try {
				zip = new ZipFile(file);
				if (zip.getEntry(classPath) != null) {
					found.add(file.getAbsolutePath());
				}
			} catch (IOException e) {
				FRContext.getLogger().log(Level.FINE, file.getAbsolutePath() + ": " + e.getMessage());
			} finally {
				if (zip != null) {
					try {
						zip.close();
					} catch (IOException e) {
						// closed already
					}
				}
			}
		}
	}
}

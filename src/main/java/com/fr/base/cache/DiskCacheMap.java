package com.fr.base.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A Map whose values are kept on disk (one serialized file per value in a temporary folder);
 * only the keys stay in memory. Values must be Serializable. Files are deleted when their
 * entry is removed, and the folder when the program ends.
 */
public class DiskCacheMap extends AbstractMap {

	private final Map files = new HashMap();
	private File directory;
	private long counter = 0;

	public DiskCacheMap() {
	}

	public synchronized int size() {
		return files.size();
	}

	public synchronized boolean containsKey(Object key) {
		return files.containsKey(key);
	}

	public synchronized Object get(Object key) {
		File file = (File) files.get(key);
		return file == null ? null : read(file);
	}

	public synchronized Object put(Object key, Object value) {
		Object old = get(key);
		File file = (File) files.get(key);
		if (file == null) {
			file = new File(directory(), "v" + (counter++) + ".ser");
			file.deleteOnExit();
		}
		write(file, value);
		files.put(key, file);
		return old;
	}

	public synchronized Object remove(Object key) {
		File file = (File) files.remove(key);
		if (file == null) {
			return null;
		}
		Object old = read(file);
		file.delete();
		return old;
	}

	public synchronized void clear() {
		Iterator it = files.values().iterator();
		while (it.hasNext()) {
			((File) it.next()).delete();
		}
		files.clear();
	}

	public Set entrySet() {
		return new AbstractSet() {
			public int size() {
				return DiskCacheMap.this.size();
			}

			public Iterator iterator() {
				final List keys;
				synchronized (DiskCacheMap.this) {
					keys = new ArrayList(files.keySet());
				}
				return new Iterator() {
					private int next = 0;

					public boolean hasNext() {
						return next < keys.size();
					}

					public Object next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						final Object key = keys.get(next++);
						return new SimpleEntry(key, get(key)) {
							public Object setValue(Object value) {
								super.setValue(value);
								return put(key, value);
							}
						};
					}

					public void remove() {
						if (next == 0) {
							throw new IllegalStateException();
						}
						DiskCacheMap.this.remove(keys.get(next - 1));
					}
				};
			}
		};
	}

	private File directory() {
		if (directory == null) {
			try {
				File tmp = File.createTempFile("fr_attach_", "");
				tmp.delete();
				tmp.mkdirs();
				tmp.deleteOnExit();
				directory = tmp;
			} catch (IOException e) {
				throw new CacheException("Cannot make a folder for the disk cache: " + e.getMessage(), e);
			}
		}
		return directory;
	}

	private static void write(File file, Object value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new CacheException("Cannot write the value to the disk cache: " + e.getMessage(), e);
		}
	}

	private static Object read(File file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new CacheException("Cannot read the value from the disk cache: " + e.getMessage(), e);
		}
	}
}

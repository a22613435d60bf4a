package com.fr.base.core.list;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that keeps at most about two pages of pageSize items in memory: full pages are written
 * to a temporary file and read back when asked for. A page whose items cannot be serialized
 * stays in memory. Items can be added and read; clear() drops all and deletes the file.
 */
public class FRCacheList extends AbstractList implements java.io.Serializable {

	private int pageSize;
	private String name;

	// the page being filled
	private List current = new ArrayList();
	// full pages: either a List (kept in memory) or a long[]{offset, length} in the file
	private List pages = new ArrayList();
	private int size = 0;

	private transient RandomAccessFile file;
	private transient File tempFile;
	// the last page read back from the file
	private transient int loadedIndex = -1;
	private transient List loadedPage;

	public FRCacheList(int pageSize, String name) {
		this.pageSize = Math.max(pageSize, 1);
		this.name = name == null ? "cache" : name;
	}

	public synchronized boolean add(Object obj) {
		current.add(obj);
		size++;
		if (current.size() >= pageSize) {
			pages.add(store(current));
			current = new ArrayList();
		}
		return true;
	}

	public synchronized Object get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		int pageIndex = index / pageSize;
		int offset = index % pageSize;
		if (pageIndex == pages.size()) {
			return current.get(offset);
		}
		return page(pageIndex).get(offset);
	}

	public synchronized int size() {
		return size;
	}

	public synchronized void clear() {
		current = new ArrayList();
		pages.clear();
		size = 0;
		loadedIndex = -1;
		loadedPage = null;
		closeFile();
	}

	private Object store(List page) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new ArrayList(page));
			out.close();
			byte[] data = bytes.toByteArray();

			RandomAccessFile raf = openFile();
			long offset = raf.length();
			raf.seek(offset);
			raf.write(data);
			return new long[]{offset, data.length};
		} catch (IOException e) {
			// not serializable, or no file to write: the page stays in memory
			return page;
		}
	}

	private List page(int pageIndex) {
		Object page = pages.get(pageIndex);
		if (page instanceof List) {
			return (List) page;
		}
		if (pageIndex == loadedIndex) {
			return loadedPage;
		}

		long[] pos = (long[]) page;
		try {
			byte[] data = new byte[(int) pos[1]];
			RandomAccessFile raf = openFile();
			raf.seek(pos[0]);
			raf.readFully(data);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			List list = (List) in.readObject();
			in.close();
			loadedIndex = pageIndex;
			loadedPage = list;
			return list;
		} catch (Exception e) {
			throw new RuntimeException("Cannot read cached page " + pageIndex + " of " + name + ": " + e.getMessage(), e);
		}
	}

	private RandomAccessFile openFile() throws IOException {
		if (file == null) {
			tempFile = File.createTempFile("fr_" + name + "_", ".cache");
			tempFile.deleteOnExit();
			file = new RandomAccessFile(tempFile, "rw");
		}
		return file;
	}

	private void closeFile() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				// closing anyway
			}
			file = null;
		}
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// written as plain items, the pages in the file are not carried along
		out.writeInt(pageSize);
		out.writeObject(name);
		out.writeObject(new ArrayList(this));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		pageSize = in.readInt();
		name = (String) in.readObject();
		List all = (List) in.readObject();
		current = new ArrayList();
		pages = new ArrayList();
		size = 0;
		loadedIndex = -1;
		for (int i = 0; i < all.size(); i++) {
			add(all.get(i));
		}
	}

	protected void finalize() throws Throwable {
		closeFile();
		super.finalize();
	}
}

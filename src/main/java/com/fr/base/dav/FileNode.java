package com.fr.base.dav;

/**
 * A file or folder of an Env, named by its path in the Env (e.g. "reportlets/a/b.cpt"). A
 * remote designer may hold a lock on it, kept as the lock owner's id.
 */
public class FileNode {
	private String envPath;
	private boolean isDir;
	private String lock = null;

	public FileNode(String envPath, boolean isDir) {
		this.envPath = envPath;
		this.isDir = isDir;
	}

	public String getEnvPath() {
		return envPath;
	}

	public boolean isDirectory() {
		return isDir;
	}

	/**
	 * @return the last part of the path, e.g. "b.cpt" for "reportlets/a/b.cpt".
	 */
	public String getName() {
		if (envPath == null) {
			return null;
		}
		String path = envPath.replace('\\', '/');
		while (path.endsWith("/") && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}
		int index = path.lastIndexOf('/');
		return index < 0 ? path : path.substring(index + 1);
	}

	/**
	 * @return the id of the lock owner, null when nobody holds a lock.
	 */
	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public String toString() {
		return envPath;
	}
}

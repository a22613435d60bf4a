package com.fr.schedule.entry;

/**
 * 依次给出树节点的id: 1, 2, 3...; 0留给根.
 */
public class IdGenerator {
	private long current = 0;

	public IdGenerator() {
	}

	public synchronized long nextId() {
		return ++current;
	}
}

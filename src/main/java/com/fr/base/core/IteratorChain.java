package com.fr.base.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the given iterators one after the other; null iterators are skipped.
 */
public class IteratorChain implements Iterator {

	private Iterator[] iterators;
	private int index = 0;

	public IteratorChain(Iterator[] iterators) {
		this.iterators = iterators == null ? new Iterator[0] : iterators;
	}

	public boolean hasNext() {
		while (index < iterators.length) {
			if (iterators[index] != null && iterators[index].hasNext()) {
				return true;
			}
			index++;
		}
		return false;
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return iterators[index].next();
	}

	public void remove() {
		if (index >= iterators.length || iterators[index] == null) {
			throw new IllegalStateException();
		}
		iterators[index].remove();
	}
}

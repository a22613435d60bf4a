package com.fr.cell.clipboard;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the grid puts on the clipboard: the copied elements (a CellElementsClip or a
 * FloatElementsClip), offered in ELEMENTS_FLAVOR inside this program, and optionally their text,
 * offered as DataFlavor.stringFlavor to every program.
 */
public class ElementsTransferable implements Transferable, ClipboardOwner {
	/**
	 * The flavor of the copied elements; it reaches no other program.
	 */
	public static final DataFlavor ELEMENTS_FLAVOR = createElementsFlavor();

	private List objectList = new ArrayList();

	private static DataFlavor createElementsFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object", "Report elements",
					ElementsTransferable.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void addObject(Object object) {
		objectList.add(object);
	}

	/**
	 * @return the object added first, or null.
	 */
	public Object getFirstObject() {
		return objectList.isEmpty() ? null : objectList.get(0);
	}

	private Object getFirstObject(boolean string) {
		for (int i = 0; i < objectList.size(); i++) {
			Object obj = objectList.get(i);
			if ((obj instanceof String) == string) {
				return obj;
			}
		}
		return null;
	}

	public DataFlavor[] getTransferDataFlavors() {
		List flavors = new ArrayList();
		if (getFirstObject(false) != null) {
			flavors.add(ELEMENTS_FLAVOR);
		}
		if (getFirstObject(true) != null) {
			flavors.add(DataFlavor.stringFlavor);
		}
		return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		Object obj = null;
		if (ELEMENTS_FLAVOR.equals(flavor)) {
			obj = getFirstObject(false);
		} else if (DataFlavor.stringFlavor.equals(flavor)) {
			obj = getFirstObject(true);
		}
		if (obj == null) {
			throw new UnsupportedFlavorException(flavor);
		}
		return obj;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// nothing is held for the clipboard
	}

	/**
	 * @return the copied elements of a transferable this program put on the clipboard.
	 * @throws UnsupportedFlavorException when it holds no elements (e.g. text of another program).
	 */
	public static Object getElementNotStringTransderData(Transferable transferable) throws UnsupportedFlavorException, IOException {
		return transferable.getTransferData(ELEMENTS_FLAVOR);
	}
}

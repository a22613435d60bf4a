package com.fr.cell.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * One edit of a ReportPane: undo applies the state before it, redo the state after it. An edit
 * without a state before it cannot be undone.
 */
public class UndoStateEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;

	private UndoState oldState;
	private UndoState newState;

	public UndoStateEdit(UndoState oldState, UndoState newState) {
		this.oldState = oldState;
		this.newState = newState;
	}

	public boolean canUndo() {
		return oldState != null && super.canUndo();
	}

	public boolean canRedo() {
		return newState != null && super.canRedo();
	}

	public void undo() throws CannotUndoException {
		if (oldState == null) {
			throw new CannotUndoException();
		}
		super.undo();
		oldState.applyState();
	}

	public void redo() throws CannotRedoException {
		if (newState == null) {
			throw new CannotRedoException();
		}
		super.redo();
		newState.applyState();
	}
}

/*
 * One interface serves every table operation; each operation calls only its matching method, so
 * implementers may leave the others empty. The result reaches the callback before the operation
 * returns.
 */
package de.pelsavia.framework.module.bookmark;

import java.util.List;

/**
 * Ergebnis einer Operation von BookmarkDbContract; es wird auf dem Thread des Aufrufs gemeldet.
 */
public interface BookmarkDBCallback {

	/** @param list Die gefundenen Lesezeichen (leer, wenn keines passt) */
	void select(List<Bookmark> list);

	void update();

	/** @param id Die ep_bo_id der neuen Zeile, -1 bei einem Fehler */
	void insert(long id);

	/** @param count Anzahl der entfernten Zeilen */
	void delete(int count);

	/** @param counter Anzahl der nicht geloeschten Lesezeichen */
	void count(long counter);
}

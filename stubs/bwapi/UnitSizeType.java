package bwapi;

/** Replacement for the JBWAPI class UnitSizeType, written for this project: the size class that scales damage. */
public enum UnitSizeType {
	/**
	 * Unlike JBWAPI, there is no Unknown constant and Independent is not first, so the ordinals
	 * differ.
	 */
	Small, Medium, Large, Independent, None
}

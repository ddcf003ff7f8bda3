package bwapi;

/** Replacement for the JBWAPI class Text, written for this project: text formatting codes (none is used). */
public enum Text {
	/**
	 * Only Default here; JBWAPI's Text also has the colour codes.
	 */
	Default
}

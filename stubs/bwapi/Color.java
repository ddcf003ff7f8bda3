package bwapi;

/** Replacement for the JBWAPI class Color, written for this project: the drawing colours the bot names. */
public enum Color {
	Blue, Brown, Cyan, Green, Grey, Orange, Purple, Red, Teal, White, Yellow
}

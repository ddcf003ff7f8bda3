package ixrito;

import bwapi.Game;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import org.pmw.tinylog.Logger;

/**
 * Answers the other players' chat in kind: a greeting with "gl hf", a "gg" with "gg". Other lines
 * get no answer. The bot's own "GG!" on surrender is sent by CentralIntelligence.
 */
class CentralChatter {
	/**
	 * Frames between taking up a line and answering it, so the answer does not come at once.
	 */
	private static final int REPLY_DELAY = 48;

	private Game game;
	/**
	 * Lines received and not answered yet, oldest first. Lines may arrive before initialize.
	 */
	private final Deque<String> receivedLines = new ArrayDeque<>();
	/**
	 * 0 while no answer is waiting.
	 */
	private int replyFrame = 0;

	void initialize(Game game) {
		this.game = game;
	}

	void update() {
		if (receivedLines.isEmpty()) {
			return;
		}
		// The delay runs from when update first sees a waiting line, not from its arrival. Lines
		// are answered one per delay, so three lines take at least 144 frames.
		if (replyFrame == 0) {
			replyFrame = game.getFrameCount() + REPLY_DELAY;
		}
		if (game.getFrameCount() < replyFrame) {
			return;
		}
		replyFrame = 0;
		// A line that gets no answer still uses up its delay.
		String reply = getReply(receivedLines.poll());
		if (reply != null) {
			game.sendText(reply);
			Logger.info("Chat reply sent: " + reply);
		}
	}

	void receiveChat(String text) {
		if (text == null) {
			return;
		}
		Logger.info("Chat received: " + text);
		receivedLines.add(text);
	}

	/**
	 * @return the answer to a line, or null for a line that gets none
	 */
	private static String getReply(String text) {
		String line = text.toLowerCase(Locale.ROOT);
		// gg is tested first, so "gl gg" is answered "gg". Word boundaries keep "egg" from
		// matching.
		if (line.matches(".*\\b(gg|good game)\\b.*")) {
			return "gg";
		}
		if (line.matches(".*\\b(gl|glhf|hf|hi|hello|hey)\\b.*")) {
			return "gl hf";
		}
		return null;
	}
}

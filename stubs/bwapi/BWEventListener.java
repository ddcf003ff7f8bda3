package bwapi;

/** Replacement for the JBWAPI interface BWEventListener, written for this project: the game's callbacks. */
public interface BWEventListener {
	void onStart();
	void onEnd(boolean winner);
	void onFrame();
	void onSendText(String text);
	void onReceiveText(Player player, String text);
	void onPlayerLeft(Player player);
	void onPlayerDropped(Player player);
	void onNukeDetect(Position target);
	void onSaveGame(String gameName);
	void onUnitDiscover(Unit unit);
	void onUnitEvade(Unit unit);
	void onUnitShow(Unit unit);
	void onUnitHide(Unit unit);
	void onUnitCreate(Unit unit);
	void onUnitDestroy(Unit unit);
	void onUnitMorph(Unit unit);
	void onUnitRenegade(Unit unit);
	void onUnitComplete(Unit unit);
}

package bwapi;

/** Replacement for the JBWAPI class DefaultBWListener, written for this project: callbacks that do nothing. */
public class DefaultBWListener implements BWEventListener {
	@Override
	public void onStart() {
	}

	@Override
	public void onEnd(boolean winner) {
	}

	@Override
	public void onFrame() {
	}

	@Override
	public void onSendText(String text) {
	}

	@Override
	public void onReceiveText(Player player, String text) {
	}

	@Override
	public void onPlayerLeft(Player player) {
	}

	@Override
	public void onPlayerDropped(Player player) {
	}

	@Override
	public void onNukeDetect(Position target) {
	}

	@Override
	public void onSaveGame(String gameName) {
	}

	@Override
	public void onUnitDiscover(Unit unit) {
	}

	@Override
	public void onUnitEvade(Unit unit) {
	}

	@Override
	public void onUnitShow(Unit unit) {
	}

	@Override
	public void onUnitHide(Unit unit) {
	}

	@Override
	public void onUnitCreate(Unit unit) {
	}

	@Override
	public void onUnitDestroy(Unit unit) {
	}

	@Override
	public void onUnitMorph(Unit unit) {
	}

	@Override
	public void onUnitRenegade(Unit unit) {
	}

	@Override
	public void onUnitComplete(Unit unit) {
	}
}

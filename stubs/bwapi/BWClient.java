package bwapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the JBWAPI class BWClient, written for this project: instead of joining a game
 * host, startGame() plays a whole game of the stand-in in the calling thread, on the built-in map
 * (or bwapi.map), firing the listener's events the way the host does. Settings are Java system
 * properties: bwapi.race (our race, default Protoss), bwapi.enemy.race (Terran), bwapi.enemy.name
 * (Opponent), bwapi.map (a map file, default the built-in standin.map), bwapi.frames (frame cap,
 * reaching it is a loss; 20000), bwapi.enemy.attack (frame the enemy squad attacks; 8000) and
 * bwapi.enemy.chat (a line the enemy says at frame 48; none). The enemy plays no strategy: its
 * workers mine, and a squad of its race's basic unit appears early, guards its base, then attacks
 * our buildings, nearest first.
 */
public class BWClient {
	private final BWEventListener listener;
	private Game game;
	private int squadMade;

	public BWClient(BWEventListener listener) {
		this.listener = listener;
	}

	public Game getGame() {
		return game;
	}

	private static Race race(String name) {
		return Race.valueOf(name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());
	}

	public void startGame() {
		String mapPath = System.getProperty("bwapi.map");
		try (BufferedReader in = mapPath == null
				? new BufferedReader(new InputStreamReader(Game.class.getResourceAsStream("standin.map"), StandardCharsets.UTF_8))
				: Files.newBufferedReader(Paths.get(mapPath), StandardCharsets.UTF_8)) {
			String file = mapPath == null ? "standin.map" : String.valueOf(Paths.get(mapPath).getFileName());
			game = new Game(Game.readRows(in), file, race(System.getProperty("bwapi.race", "Protoss")),
					race(System.getProperty("bwapi.enemy.race", "Terran")), System.getProperty("bwapi.enemy.name", "Opponent"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		int cap = Integer.getInteger("bwapi.frames", 20000);
		int attackAt = Integer.getInteger("bwapi.enemy.attack", 8000);
		String chat = System.getProperty("bwapi.enemy.chat");

		// Unlike JBWAPI, this client never calls onSendText, onPlayerLeft, onPlayerDropped,
		// onNukeDetect or onSaveGame.
		game.updateVision();
		listener.onStart();
		dispatch();
		listener.onFrame();
		boolean over = false, won = false;
		while (true) {
			boolean leaving = game.left;
			game.frame++;
			enemyPlays(attackAt);
			for (Unit u : new ArrayList<>(game.units)) {
				if (u.alive) {
					u.step();
				}
			}
			game.scans.removeIf(s -> s[2] < game.frame);
			game.updateVision();
			dispatch();
			if (!leaving) {
				won = !hasBuildings(game.enemy);
				over = won || !hasBuildings(game.self) || game.frame >= cap;
			}
			if (chat != null && game.frame == 48) {
				listener.onReceiveText(game.enemy, chat);
			}
			listener.onFrame();
			if (leaving || over) {
				listener.onEnd(won);
				return;
			}
		}
	}

	private boolean hasBuildings(Player p) {
		for (Unit u : game.units) {
			if (u.alive && u.player == p && u.type.isBuilding()) {
				return true;
			}
		}
		return false;
	}

	/** Whether self may know of u now: own units always, neutrals at frame 0, others while seen (burrowed ones if detected). */
	private boolean accessible(Unit u) {
		if (!u.alive) {
			return false;
		}
		if (u.player == game.self || (game.frame == 0 && u.player == game.neutral)) {
			return true;
		}
		return u.loadedIn == null && game.isVisible((int) u.x / 32, (int) u.y / 32) && (!u.burrowed || game.detects(game.self, u));
	}

	/** The frame's unit events in the host's order: create, complete, discover/show or hide/evade; deaths; morphs, renegades. */
	private void dispatch() {
		for (Unit u : new ArrayList<>(game.units)) {
			if (!u.alive) {
				continue;
			}
			boolean was = u.announced;
			boolean now = accessible(u);
			u.acc = now;
			if (now) {
				if (u.createPending) {
					listener.onUnitCreate(u);
				}
				if (u.completed && !u.completeSent && !u.morphPending) {
					u.completeSent = true;
					listener.onUnitComplete(u);
				}
				if (!was) {
					listener.onUnitDiscover(u);
					listener.onUnitShow(u);
				}
			} else if (was) {
				listener.onUnitHide(u);
				listener.onUnitEvade(u);
			}
			u.createPending = false;
			u.announced = now;
		}
		for (Unit u : new ArrayList<>(game.dead)) {
			if (u.announced) {
				listener.onUnitHide(u);
				listener.onUnitEvade(u);
				listener.onUnitDestroy(u);
			}
			u.acc = false;
			game.units.remove(u);
		}
		game.dead.clear();
		for (Unit u : new ArrayList<>(game.units)) {
			if (u.morphPending && u.acc) {
				listener.onUnitMorph(u);
			}
			if (u.renegadePending && u.acc) {
				listener.onUnitRenegade(u);
			}
			u.morphPending = false;
			u.renegadePending = false;
		}
	}

	/** The enemy: idle workers mine near its depot; a squad of its race's basic unit appears early, guards, then attacks. */
	private void enemyPlays(int attackAt) {
		Player e = game.enemy;
		Race race = e.getRace();
		UnitType basic = race == Race.Zerg ? UnitType.Zerg_Zergling : race == Race.Protoss ? UnitType.Protoss_Zealot : UnitType.Terran_Marine;
		int size = race == Race.Zerg ? 8 : race == Race.Protoss ? 4 : 6;
		Unit depot = null;
		List<Unit> squad = new ArrayList<>();
		for (Unit u : game.units) {
			if (u.alive && u.player == e) {
				if (u.type.isResourceDepot() && depot == null) {
					depot = u;
				}
				if (u.type == basic) {
					squad.add(u);
				}
			}
		}
		if (depot == null) {
			return;
		}
		if (game.frame >= 1000 && game.frame % 200 == 0 && squadMade < size) {
			Position p = depot.besideMe(basic);
			game.spawn(basic, e, p.getX() + squadMade % 4 * 8, p.getY(), true, 0);
			squadMade++;
		}
		if (game.frame % 24 != 0) {
			return;
		}
		for (Unit u : game.units) {
			if (u.alive && u.player == e && u.type.isWorker() && u.isIdle()) {
				Unit best = null;
				for (Unit m : game.units) {
					if (m.alive && m.type.isMineralField() && Math.hypot(m.x - depot.x, m.y - depot.y) < 320
							&& (best == null || workersOn(m) < workersOn(best))) {
						best = m;
					}
				}
				if (best != null) {
					u.gather(best);
				}
			}
		}
		if (game.frame >= attackAt) {
			Position goal = game.self.getStartLocation().toPosition();
			double bestD = Double.MAX_VALUE;
			for (Unit u : game.units) {
				if (u.alive && u.player == game.self && u.type.isBuilding()
						&& Math.hypot(u.x - depot.x, u.y - depot.y) < bestD) {
					bestD = Math.hypot(u.x - depot.x, u.y - depot.y);
					goal = u.pos();
				}
			}
			for (Unit u : squad) {
				if (u.isIdle()) {
					u.attack(goal);
				}
			}
		}
	}

	private int workersOn(Unit mineral) {
		int n = 0;
		for (Unit u : game.units) {
			if (u.alive && u.gatherTarget == mineral) {
				n++;
			}
		}
		return n;
	}
}

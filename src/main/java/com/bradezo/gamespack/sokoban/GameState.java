/*
 * Holds one Sokoban board read from LevelList and applies single steps to it. loadLevel turns the
 * row strings into a grid of cell kinds plus a separate grid of boxes, so a box can sit on a goal.
 * move checks walls and pushes and records each step, so undoMove can reverse it exactly. isSolved
 * then scans for any box off a goal.
 */
package com.bradezo.gamespack.sokoban;

import java.io.Serializable;
import java.util.ArrayList;

import leveldata.LevelList;

/**
 * The board of one Sokoban level: walls, floor and goals, the boxes and the player, and the
 * moves made so far so they can be taken back.
 */
public class GameState implements Serializable {
	public static final char WALL = '#', FLOOR = ' ', GOAL = '.';

	public int width, height, playerX, playerY;
	/** WALL, FLOOR or GOAL for each cell, indexed [row][column]. */
	public char[][] cells;
	public boolean[][] boxes;
	/** One entry per move: {dx, dy, 1 if a box was pushed else 0}. */
	private ArrayList<int[]> history = new ArrayList<int[]>();

	public GameState(int level) {
		loadLevel(level);
	}

	public void loadLevel(int level) {
		// Throws when level is outside the indexes of LevelList.entries.
		String[] rows = LevelList.entries.get(level);
		height = rows.length;
		width = 0;
		for (String row : rows) {
			// Width is that of the longest row; shorter rows are padded with floor below.
			width = Math.max(width, row.length());
		}
		cells = new char[height][width];
		boxes = new boolean[height][width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				char c = x < rows[y].length() ? rows[y].charAt(x) : ' ';
				// '*' and '+' both count as goals, with the box or player stored separately; '$'
				// and '@' stand on floor.
				cells[y][x] = c == '#' ? WALL : (c == '.' || c == '*' || c == '+') ? GOAL : FLOOR;
				boxes[y][x] = c == '$' || c == '*';
				// If a row string held several '@', the last one scanned would win.
				if (c == '@' || c == '+') {
					playerX = x;
					playerY = y;
				}
			}
		}
		// Cleared so undo cannot reach back into the previous level.
		history.clear();
	}

	/**
	 * Moves the player one cell by (dx, dy). A box in the way is pushed when the cell behind it is
	 * neither a wall nor another box. Returns false when nothing moved.
	 */
	public boolean move(int dx, int dy) {
		int x = playerX + dx, y = playerY + dy;
		// There is no bounds check, so a level must wall the player in on every side.
		if (cells[y][x] == WALL) return false;
		boolean push = boxes[y][x];
		if (push) {
			// Example: the player at (2,2) moving right with a box at (3,2) needs (4,2) to be
			// neither a wall nor a box.
			if (cells[y + dy][x + dx] == WALL || boxes[y + dy][x + dx]) return false;
			boxes[y][x] = false;
			boxes[y + dy][x + dx] = true;
		}
		playerX = x;
		playerY = y;
		history.add(new int[] {dx, dy, push ? 1 : 0});
		return true;
	}

	/** Takes back the last move, pulling back the box it pushed. */
	public void undoMove() {
		if (history.isEmpty()) return;
		int[] lastMove = history.remove(history.size() - 1);
		if (lastMove[2] == 1) {
			// After a push, the player stands where the box was and the box is one step further
			// on. Example: after a push right from (2,2), undo clears the box at (4,2), puts it
			// back at (3,2) and returns the player to (2,2).
			boxes[playerY + lastMove[1]][playerX + lastMove[0]] = false;
			boxes[playerY][playerX] = true;
		}
		playerX -= lastMove[0];
		playerY -= lastMove[1];
	}

	/** True when every box stands on a goal. */
	public boolean isSolved() {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (boxes[y][x] && cells[y][x] != GOAL) return false;
			}
		}
		return true;
	}
}

/*
 * Supplies the Sokoban boards as a fixed list that GameState.loadLevel indexes by level number.
 * Rows may differ in length; loadLevel pads shorter rows with floor, and leading spaces keep a row
 * lined up. Each board has one player and as many goals as boxes.
 */
package leveldata;

import java.util.Arrays;
import java.util.List;

/**
 * The Sokoban levels, one row string per board row: '#' wall, ' ' floor, '.' goal, '$' box,
 * '*' box on a goal, '@' player, '+' player on a goal. Each is at most 11 tiles wide.
 */
public class LevelList {
	/**
	 * Arrays.asList gives a fixed-size list; the valid levels are 0 to 6.
	 */
	public static final List<String[]> entries = Arrays.asList(
		new String[] {
			"#######",
			"#     #",
			"# @$ .#",
			"#     #",
			"#######",
		},
		new String[] {
			"########",
			"#      #",
			"# .$ $.#",
			"#  @   #",
			"########",
		},
		new String[] {
			" #####",
			"##   ###",
			"#   $  #",
			"# .#.$ #",
			"#   @  #",
			"########",
		},
		new String[] {
			"#######",
			"#.    #",
			"# $#$ #",
			"#  @  #",
			"# $#  #",
			"#.   .#",
			"#######",
		},
		new String[] {
			"#########",
			"#   #   #",
			"# $ . $ #",
			"#  .@.  #",
			"# $ . $ #",
			"#   #   #",
			"#########",
		},
		new String[] {
			" ######",
			" #    #",
			" # $$ ###",
			"##.# .  #",
			"#  @ #  #",
			"# .$    #",
			"#   #####",
			"#####",
		},
		new String[] {
			"##########",
			"#    #   #",
			"# $$   $ #",
			"#  #.##  #",
			"#  .@. # #",
			"## ### # #",
			" #       #",
			" #########",
		}
	);
}

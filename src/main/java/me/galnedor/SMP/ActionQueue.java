/*
 * Keeps one shared list of ActionOperation objects behind static methods, so every caller uses the
 * same queue; entries are appended at the end and read or removed by index.
 */
package me.galnedor.SMP;

import java.util.ArrayList;

public class ActionQueue {
	private static ArrayList<ActionOperation> actions = new ArrayList<ActionOperation>();
	
	public static void addOperation(ActionOperation operation){
		actions.add(operation);
	}
	
	public static void clearOperations(){
		actions.clear();
	}
	
	public static ActionOperation getOperation(int index){
		return actions.get(index);
	}
	
	public static int getSize(){
		return actions.size();
	}
	
	/**
	 * Removing shifts every later entry down one index, so a loop that removes while counting
	 * upward skips the entry after each removal.
	 */
	public static void removeOperation(int index){
		actions.remove(index);
	}
}

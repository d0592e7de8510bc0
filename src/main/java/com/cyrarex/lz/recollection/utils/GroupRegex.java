package com.cyrarex.lz.recollection.utils;

import com.cyrarex.lz.automaton.RunAutomaton;

import gnu.trove.impl.Constants;
import gnu.trove.map.hash.TIntIntHashMap;

import java.util.Set;

/**
 * 封装多机器构建的DFA，提供高级匹配功能並拥有对机器集的操作功能
 * 支持表达式的串行与并行独立匹配
 */
public final class GroupRegex{
	static final int INITIAL_SIZE = 32;

	/**
	 * Maps the key's hashCode to a slot. Different keys with the same hashCode share one slot.
	 * An absent key reads as -1, so that it is told apart from slot 0.
	 */
	TIntIntHashMap idxMap = new TIntIntHashMap(INITIAL_SIZE, Constants.DEFAULT_LOAD_FACTOR, 0, -1);
	/**
	 * Marks slots freed by del so putRa can reuse them. Slots at pos and above are never used.
	 */
	boolean []slotFree;
	RunAutomaton []dfas = new RunAutomaton[INITIAL_SIZE];
	int pos;

	/**
	 * Initializes the object
	 */
	public GroupRegex() {
		slotFree = new boolean[INITIAL_SIZE];
		pos = 0;
	}
	
	/**
	 * If the specified key exists, delete its record and return true.<br>
	 * Otherwise return false.
	 */
	public final boolean del(String regex) {
		int idx = idxMap.get(hash(regex));
		// A missing key is detected by comparing against the map's no-entry value.
		if (idx != idxMap.getNoEntryValue()) {
			slotFree[idx] = true;
			// The slot is only marked free, not cleared, and pos does not shrink.
			idxMap.remove(hash(regex));
			return true;
		} else
			return false;
	}
	
	/**
	 * If the specified key already exist, replace the old record.<br>
	 * If the specified key is new to the GroupRegex, insert the new record 
	 * 
	 * @param regex The regular expression
	 * @param attachId The attached payload which is available when match is successful 
	 */
	public final boolean put(String regex, Object attachId) {
		// Null regex or null attachId is rejected without being compiled.
		if(regex == null || attachId == null)
			return false;
		RunAutomaton ra = AutomatonTool.reToRa(regex, attachId);
		return putRa(regex, ra);
	}
	
	public final boolean putRa(String key, RunAutomaton ra) {
		if (ra == null)
			return false;
		int idx = idxMap.get(hash(key));
		if (idx == idxMap.getNoEntryValue()) {
			// Reuses the lowest freed slot below pos before taking a new one.
			idx = -1;
			for (int i = 0; i < pos; i++)
				if (slotFree[i]) {
					idx = i;
					break;
				}
			if (idx == -1) {
				// Capacity doubles, for example from 32 to 64.
				if (pos >= dfas.length)
					extendTo(dfas.length * 2);
				idx = pos++;
			}
			dfas[idx] = ra;
			slotFree[idx] = false;
			idxMap.put(hash(key), idx);
			return true;
		} else {
			// An existing key replaces its automaton in the same slot.
			dfas[idx] = ra;
			slotFree[idx] = false;
			return true;
		}
	}
	
	/**
	 * Invoke match method one by one to the inner DFA set.
	 * If the match is successful, the method returns immediately.
	 * Otherwise, it continue test the next DFA in the set.
	 * If none of the DFAs could match the given String, the method returns null.
	 * If any of the DFA accepts the given string, the method returns its accept data as soon as possible.
	 */
	public final Set<Object> serialMatch(String s) {
		Set<Object> res = null;
		// Slots are tried in index order, so a lower slot wins when several match.
		for (int i = 0; i < pos; i++)
			if (!slotFree[i]) {
				res = dfas[i].run2(s);
				if(res != null){
					return res;
				}
			}
		return res;
	}
	
	/**
	 * Invoke march method to all the DFAs, simultaneously. 
	 * It's favorable to concurrency case and perhaps faster when the set in inner DFA set is large. 
	 */
	public final Set<Object> parellMatch(String s) {
		// All automata advance together one character at a time. After the last character the
		// lowest live slot in an accept state returns its data, as serialMatch does.
		int len = s.length();
		boolean[] valid = new boolean[pos];
		int[] positions = new int[pos];
		for(int i=0; i< pos; i++){
			positions[i] = dfas[i].getInitialState();
			if(!slotFree[i]){
				valid[i] = true;
			}
		}
		for(int i=0; i<len; i++){
			for(int j=0; j< pos; j++){
				if(valid[j]){
					positions[j] = dfas[j].step(positions[j], s.charAt(i));
					// -1 is the dead state, and that automaton takes no further part.
					if(positions[j] == -1){
						valid[j] = false;
					}
				}
			}
		}
		for(int j=0; j< pos; j++){
			if(valid[j] && dfas[j].isAccept(positions[j])){
				return dfas[j].getAcceptData(positions[j]);
			}
		}
		return null;
	}
	
	/**
	 * Counts used slots including freed ones, not live entries.
	 */
	public final int size(){
		return pos;
	}
	
	private final void extendTo(int size) {
		RunAutomaton[] newDfas = new RunAutomaton[size];
		boolean[] newSlotFree = new boolean[size];
		System.arraycopy(dfas, 0, newDfas, 0, Math.min(dfas.length, size));
		System.arraycopy(slotFree, 0, newSlotFree, 0, Math.min(slotFree.length, size));
		dfas = newDfas;
		slotFree = newSlotFree;
	}
	
	private final int hash(String s){
		return s.hashCode();
	}

}

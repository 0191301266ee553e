/*
 * Tracks mentions in a chat input by key, and each key maps to a MentionText holding every range
 * where that mention appears. Each text insertion or deletion is forwarded to every entry so its
 * ranges shift, and an entry left with no valid range is dropped. findMention looks up a valid
 * range that ends just before a cursor offset.
 */
package cn.ralvitor.ecalendar.chatroom.mention;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionManager {
	
	/**
	 * A repeated key reuses its existing entry, so the keyword from the first addMention for that
	 * key is kept.
	 */
	private Map<String, MentionText> mentionsByName = new HashMap<String, MentionText>();
	
	public MentionManager() {
		super();
	}
	
	public void  clear(){
		mentionsByName.clear();
	}

	/**
	 * position is the index of the range's first character, the one the "@" prefix is counted
	 * from.
	 */
	public void addMention(String mentionName, String mentionKeyWord , int position) {
		MentionText mention = mentionsByName.get(mentionName);
		if (mention == null) {
			mention = new MentionText(mentionKeyWord);
			mentionsByName.put(mentionName, mention);
		}
		mention.addMention(position);
	}
	
	/**
	 * The list follows HashMap iteration order, not the order of insertion.
	 */
	public List<String> getMentionNames(){
		List<String> accids = new ArrayList<String>();
		for (String accid : mentionsByName.keySet()) {
			MentionText mention = mentionsByName.get(accid);
			accids.add(accid);
		}
		return accids;
	}
	

	public MentionText getMentionText(String accid) {
		return mentionsByName.get(accid);
	}
	
	
	/**
	 * When several ranges end at the same offset, the first one found in map order is returned.
	 */
	public MentionText.MentionRange findMention(int offset) {
		for (String accid : mentionsByName.keySet()) {
			MentionText mention = mentionsByName.get(accid);
			MentionText.MentionRange range = mention.findMentionEndingAt(offset);
			if (range != null) {
				return range;
			}
		}
		return null;
	}
	
	public void onTextInserted(int offset, String text){
		Iterator<String> iter = mentionsByName.keySet().iterator();
		while (iter.hasNext()) {
			String accid = iter.next();
			MentionText mention = mentionsByName.get(accid);
			mention.insertText(offset, text);
			if(!mention.hasPendingMentions()){
				// Removal goes through the iterator, which avoids a
				// ConcurrentModificationException while looping over the key set.
				iter.remove();
			}
		}
	}
	
	public void onTextDeleted(int offset, int length){
		try{

			Iterator<String> iter = mentionsByName.keySet().iterator();
			while (iter.hasNext()) {
				String accid = iter.next();
				MentionText mention = mentionsByName.get(accid);
				mention.removeText(offset, length);
				if(!mention.hasPendingMentions()){
					iter.remove();
				}
			}

		}catch (Exception e){
			// An exception here is printed and swallowed, and the entries not yet visited keep
			// their old ranges.
			e.printStackTrace();
		}

	}

}

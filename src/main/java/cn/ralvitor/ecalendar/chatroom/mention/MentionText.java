/*
 * Holds one mention's display text, "@" plus the name, and every range where it occurs, with start
 * and end both inclusive. Edits after a range leave it, edits before it shift it, and edits
 * landing inside it mark it invalid. An invalid range is skipped by lookups and never becomes
 * valid again.
 */
package cn.ralvitor.ecalendar.chatroom.mention;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MentionText {
	public static class MentionRange{
		public int start;
		public int end;
		public boolean invalid = false;
		
		public MentionRange(int start, int end) {
			super();
			this.start = start;
			this.end = end;
		}
	}
	public String mentionText;
	public List<MentionRange> mentions = new ArrayList<>();

	public MentionText(String displayName) {
		super();
		this.mentionText = "@" + displayName;
	}
	
	public MentionRange addMention(int start){
		// The end is inclusive; for example, with mentionText "@Ann " (length 5) and start 3, end
		// is 7.
		int end = start + mentionText.length() - 1;
		MentionRange mentionRange = new MentionRange(start, end);
		mentions.add(mentionRange);
		return mentionRange;
	}
	
	public void insertText(int offset, String text){
		if (text == null) {
			return;
		}
		int length = text.length();
		for (MentionRange mention : mentions) {
			// For range 3..7, inserting 2 characters at offset 5 grows it to 3..9 and marks it
			// invalid, while inserting at offset 3 shifts it to 5..9 and leaves it valid.
			if (offset > mention.start && offset <= mention.end) {
				mention.end += length;
				mention.invalid = true;
			} else if (offset <= mention.start){
				mention.start += length;
				mention.end += length;
			}
		}
	}
	
	public void removeText(int offset, int length){
		// offset is the end (exclusive) of the deleted span and leftEdge is its start. For range
		// 3..7, deleting 5 characters ending at 8 gives leftEdge 3 and removes the range, while
		// deleting 1 character ending at 6 gives leftEdge 5, so the range becomes invalid and ends
		// at 6.
		int leftEdge = offset - length;
		Iterator<MentionRange> i = mentions.iterator();
		while (i.hasNext()) {
			MentionRange mention = i.next();
			if (offset > mention.start) {
				if (leftEdge <= mention.start) {
					i.remove();
				} else if (leftEdge <= mention.end) {
					mention.invalid = true;
					mention.end -= length;
				}
			} else if (offset <= mention.start){
				mention.start -= length;
				mention.end -= length;
			}
		}
	}
	
	/**
	 * Returns the smallest start among valid ranges, or -1 when none is valid.
	 */
	public int findPendingStart(){
		int earliestStart = -1;
		for (MentionRange mention : mentions) {
			if (mention.invalid) {
				continue;
			}
			if (earliestStart == -1 || mention.start < earliestStart) {
				earliestStart = mention.start;
			}
		}
		return earliestStart;
	}
	
	public MentionRange findMentionEndingAt(int offset){
		// offset is a cursor position, so a range matches when its last character sits just before
		// it.
		int lastPos = offset - 1;
		for (MentionRange mention : mentions) {
			if (!mention.invalid && mention.end == lastPos) {
				return mention;
			}
		}
		return null;
	}
	
	/**
	 * True when at least one range is still valid; an empty list gives false.
	 */
	public boolean hasPendingMentions(){
		if (mentions.size() == 0) {
			return false;
		}
		for (MentionRange mention : mentions) {
			if (!mention.invalid) {
				return true;
			}
		}
		return false;
	}
}

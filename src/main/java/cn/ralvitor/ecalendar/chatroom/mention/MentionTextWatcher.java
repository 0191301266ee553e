/*
 * Keeps a MentionManager in step with edits to a chat input, inserts member mentions at the
 * cursor, and deletes a whole mention when a single-character delete removes its last character.
 * beforeTextChanged records whether the edit shrinks the text, onTextChanged stores its start and
 * counts, and afterTextChanged passes them to handleChange. Edits the watcher makes itself through
 * ChatInputListener are wrapped in suppressCallbacks, so any callbacks they cause only move the
 * cursor.
 */
package cn.ralvitor.ecalendar.chatroom.mention;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.chatroom.SelectTeamMemberActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.List;

public class MentionTextWatcher implements TextWatcher {

	private Context context;
	private MentionManager mentionManager;
	private boolean suppressCallbacks = false;
	/**
	 * Insertion point for addMembers; handleChange updates it on every change, including
	 * suppressed ones.
	 */
	private int cursor;
	private String teamId;

	/**
	 * The next four fields carry one edit's data from the before and on callbacks to
	 * afterTextChanged.
	 */
	private int changeStart;
	private int changeNewCount;
	private int changeOldCount;
	private boolean isDeleting;

	private ChatInputListener editor;
	private boolean readOnly;
	private String groupId;
	private boolean allowAll;
	private boolean allowInvite;


	public MentionTextWatcher(Context context, String teamId, boolean readOnly) {
		this.context = context;
		this.teamId = teamId;
		this.readOnly = readOnly;

		mentionManager = new MentionManager();
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public void setEditor(ChatInputListener editor) {
		this.editor = editor;
	}
	
	public List<String> getMentionNames(){
		return mentionManager == null ? null : mentionManager.getMentionNames();
	}
	
	public void reset(){
		mentionManager.clear();
		suppressCallbacks = false;
		cursor = 0;
	}
	
	/**
	 * isUid picks member_uid as a string or nim_account_id as the key. Only the first member
	 * honours isTail, and later ones are always inserted as tail. A null list inserts one empty
	 * mention, while an empty list does nothing.
	 */
	public void addMembers(List<GroupMember> members, boolean isTail, boolean isUid){
		if (members != null && members.size() > 0) {
			for (int i = 0; i < members.size(); i++) {
				GroupMember gm = members.get(i);
				String accid = isUid ? ""+gm.member_uid : gm.nim_account_id;
				insertMention(accid, gm.member_name, cursor, isTail || i != 0);
			}
		} else if(members == null) {
			insertMention("", "", cursor, isTail);
		}

	}
	
	/**
	 * Existing ranges are shifted by onTextInserted before the new range is added, so the new
	 * range is not moved by its own text. When the mention is not a tail, the range begins one
	 * character before start. For example, with cursor 5 and keyword "Ann", the text "Ann " goes
	 * in at 5, and the range runs from 4 to 4+5-1=8.
	 */
	private void insertMention(String mentionName, String mentionKeyword, int start, boolean 
                               isTail) {
		String dname = mentionKeyword + " ";
		String text ;
		if(isTail){
			text = "" + dname;
		}else {
			text = dname;
		}
		if (editor != null) {
			suppressCallbacks = true;
			editor.replaceRange(text, start, text.length());
			suppressCallbacks = false;
		}
		mentionManager.onTextInserted(start, text);
		int keywordFirstCharIndex =  isTail ? start : start-1;
		mentionManager.addMention(mentionName , dname ,keywordFirstCharIndex);
	}

	/**
	 * Handles only one-character deletes. end is one past the deleted character, so a match means
	 * that character was the mention's last one. For example, with a mention at 4..8, deleting the
	 * character at 8 gives end 9 and count 5, selects 5 characters from 4, and onTextDeleted(9,5)
	 * has leftEdge 4, so the range is removed.
	 */
	private boolean removeMentionAt(int end, int deleteCount) {
		if (deleteCount != 1) {
			return false;
		}

		MentionText.MentionRange mentionRange = mentionManager.findMention(end);
		if (mentionRange != null) {
			int count = end - mentionRange.start;
			if (editor != null) {
				suppressCallbacks = true;
				editor.setSelectionRange(mentionRange.start, count);
				suppressCallbacks = false;
			}
			mentionManager.onTextDeleted(end, count);
			return true;
		}
		return false;
	}

	private void handleChange(Editable s, int start, int newCount, boolean del) {
		// A deletion leaves the cursor at the change start, and an insertion moves it past the new
		// text; this runs before the suppress check.
		cursor = del ? start : start + newCount;

		if (suppressCallbacks) {
			return;
		}
		if (!del) {
			// Bounds check that keeps subSequence inside the current text.
			if (newCount > 0 && s.length() >= start + newCount) {
				CharSequence insertText = s.subSequence(start, start+newCount);
				String inputText = insertText != null ? insertText.toString() : null;
				if (inputText == null) {
					return;
				} else if (inputText.equals("") && !readOnly) {
					if (GroupInfo.isUnknown(groupId)) {
						CommonUtils.showToastCompat(context,"");
						return;
					} else {
						SelectTeamMemberActivity.start((Activity) context, teamId, groupId, allowAll,false,allowInvite, 3001);
					}
				}
				mentionManager.onTextInserted(start, inputText);
			}
		} else {
			// For a deletion newCount is the number of removed characters, so end is the old
			// offset just past them, which is the convention removeText expects.
			int end = start + newCount;
			if (removeMentionAt(end, newCount)) {
				return;
			}
			mentionManager.onTextDeleted(end, newCount);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// A replacement counts as a deletion only when it removes more than it adds. Replacing 3
		// characters with 1 is passed on as a deletion of 3, and the one new character is not
		// treated as an insertion.
		isDeleting = count > after;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		changeStart = start;
		changeNewCount = count;
		changeOldCount = before;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int newCount = changeNewCount;
		if (isDeleting) {
			newCount = changeOldCount;
		}
		handleChange(s, changeStart, newCount, isDeleting);
	}
	/**
	 * Passed on to SelectTeamMemberActivity.start.
	 */
	public void setAllowAll(boolean allowAll) {
		this.allowAll = allowAll;
	}
	public void setAllowInvite(boolean allowInvite) {
		this.allowInvite = allowInvite;
	}
}

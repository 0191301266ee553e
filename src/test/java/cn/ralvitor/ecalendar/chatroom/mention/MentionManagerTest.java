package cn.ralvitor.ecalendar.chatroom.mention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class MentionManagerTest {

    @Test
    public void aMentionMovesWithTextTypedBeforeItAndIsFoundWholeForABackspaceAfterIt() {
        MentionManager mentions = new MentionManager();
        mentions.addMention("nim7", "Lin ", 0); // "@Lin " at 0..4
        mentions.onTextInserted(5, "hi");
        assertEquals(Collections.singletonList("nim7"), mentions.getMentionNames());
        assertEquals(0, mentions.findMention(5).start);

        mentions.onTextInserted(0, "ok ");
        assertNull(mentions.findMention(5));
        assertEquals(3, mentions.findMention(8).start);
    }

    @Test
    public void aMentionEditedInsideIsNoLongerSent() {
        MentionManager typedInto = new MentionManager();
        typedInto.addMention("nim7", "Lin ", 0);
        typedInto.onTextInserted(2, "x");
        assertTrue(typedInto.getMentionNames().isEmpty());

        MentionManager cutInto = new MentionManager();
        cutInto.addMention("nim8", "Mei ", 0);
        cutInto.onTextDeleted(3, 1);
        assertTrue(cutInto.getMentionNames().isEmpty());
    }
}

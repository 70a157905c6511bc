package com.dortarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.models.ChatMessage;
import com.dortarex.ui.activities.ChatMessagesActivity;

import org.junit.Test;

/** Chat between owners over the chat service, and blocking. */
public class ChatTest extends NewsCase {

	/** Opens News, then its Chat tab, and returns the conversations list. */
	private View chatList() throws Exception {
		View view = news().getView();
		view.findViewById(R.id.btn_tab_chat).performClick();
		return view.findViewById(R.id.list_view_conversations);
	}

	private static void send(ChatMessagesActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.chat_text_input_edit)).setText(text);
		chat.findViewById(R.id.chat_text_input_send).performClick();
	}

	@Test
	public void aMessageReachesTheOtherOwnersConversationsAndMessages() throws Exception {
		signedInUser("ann@dogs.test", "Ann");
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		startMain();
		View list = chatList();
		((EditText) ((View) list.getParent().getParent()).findViewById(R.id.search_button)).setText("bob");
		waitFor(() -> count(list) == 1);
		row(list, 0).performClick();
		ChatMessagesActivity chat = next(main);
		assertEquals("Bob Walker", text(chat.getWindow().getDecorView(), R.id.top_title));
		waitFor(() -> chat.findViewById(R.id.chat_text_input_send).isEnabled());
		send(chat, "Hi Bob");
		send(chat, "Walk at six?");
		ListView messages = (ListView) chat.findViewById(R.id.list_view_chat);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("Walk at six?", text(row(messages, 1), R.id.chat_text));

		startMainAs(bob);
		View bobsList = chatList();
		waitFor(() -> count(bobsList) == 1 && QuickBloxManager.getInstance().getUnreadMessageCount() == 2);
		View conversation = row(bobsList, 0);
		assertEquals("Ann Tester", text(conversation, R.id.user_name));
		assertEquals("Walk at six?", text(conversation, R.id.conversation_msg));
		assertEquals("2", text(conversation, R.id.conversation_count));
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.chat_count));
		conversation.performClick();
		ChatMessagesActivity bobsChat = next(main);
		ListView received = (ListView) bobsChat.findViewById(R.id.list_view_chat);
		assertEquals("Hi Bob", ((ChatMessage) received.getAdapter().getItem(0)).getText());
		assertFalse(((ChatMessage) received.getAdapter().getItem(1)).isSentByMe());
		waitFor(() -> QuickBloxManager.getInstance().getUnreadMessageCount() == 0);
	}
}

/*
 * Exercises chat between owners through the app's QuickBlox manager and its chat screen. A
 * separate QBChatService, signed in with a user's xmpp credentials from the server, plays that
 * user's own device. Tests switch users with startMain and startMainAs, so whatever one user sent
 * must come back to the other through the chat service. Messages from the extra device carry
 * sender and recipient properties holding user JSON, which the app reads to label conversations.
 * Blocking is checked in both directions through the server's xmpp/blocked resource.
 */
package com.dortarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.models.ChatMessage;
import com.dortarex.ui.activities.ChatMessagesActivity;
import com.dortarex.ui.dialog.ActivityDialog;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chat between owners over the chat service, and blocking. */
public class ChatTest extends NewsCase {

	/** Opens News, then its Chat tab, and returns the conversations list. */
	private View chatList() throws Exception {
		// The chat tab is opened on the News fragment's view, and the list is looked up in that
		// same view.
		View view = news().getView();
		view.findViewById(R.id.btn_tab_chat).performClick();
		return view.findViewById(R.id.list_view_conversations);
	}

	/** Searches the Chat tab for users and taps the first one found. */
	private void tapFoundUser(View list, String search) throws Exception {
		((EditText) ((View) list.getParent().getParent()).findViewById(R.id.search_button)).setText(search);
		// The search box sits two levels above the list. Waiting for exactly one row makes row 0
		// the searched user.
		waitFor(() -> count(list) == 1);
		row(list, 0).performClick();
	}

	/**
	 * Puts the text into the input field and taps send, without waiting for any delivery.
	 */
	private static void send(ChatMessagesActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.chat_text_input_edit)).setText(text);
		chat.findViewById(R.id.chat_text_input_send).performClick();
	}

	/** Signs in to the chat on the user's own device, as that user. */
	private QBChatService phoneOf(JSONObject user) throws Exception {
		// The login callback is ignored, and polling isLoggedIn is what waits for the sign-in to
		// finish.
		QBChatService phone = new QBChatService();
		phone.login(new QBUser(user.getString("xmpp_user_name"), user.getString("xmpp_password")), result -> {});
		waitFor(phone::isLoggedIn);
		return phone;
	}

	/** Sends from that device a message with the sender and recipient properties that the app reads. */
	private static void send(QBChatService phone, String text, String sender, JSONObject recipient) throws Exception {
		QBChatMessage message = new QBChatMessage();
		message.setBody(text);
		// The recipient id comes from xmpp_user_id. recipient carries the whole user JSON, while
		// sender is passed as given and may be empty.
		message.setRecipientId(recipient.getInt("xmpp_user_id"));
		message.setProperty("sender", sender);
		message.setProperty("recipient", recipient.toString());
		// Both callbacks are empty, so delivery is seen only on the receiving side.
		phone.sendMessage(message, new QBEntityCallback<QBDialog>() {
			public void onSuccess(QBDialog dialog) {}
			public void onError(List<String> errors) {}
		});
	}

	@Test
	public void aMessageReachesTheOtherOwnersConversationsAndMessages() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		startMain();
		tapFoundUser(chatList(), "bob");
		ChatMessagesActivity chat = next(main);
		assertEquals("Bob Walker", text(chat.getWindow().getDecorView(), R.id.top_title));
		// The send button enables only once the chat can send, so the messages are typed after
		// that.
		waitFor(() -> chat.findViewById(R.id.chat_text_input_send).isEnabled());
		send(chat, "Hi Bob");
		send(chat, "Walk at six?");
		ListView messages = (ListView) chat.findViewById(R.id.list_view_chat);
		// Both sent messages show in the sender's own list right away.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("Walk at six?", text(row(messages, 1), R.id.chat_text));

		// The app restarts as bob, so his conversations come only through the chat service.
		startMainAs(bob);
		View bobsList = chatList();
		// Both messages must count as unread before the counters are checked.
		waitFor(() -> count(bobsList) == 1 && QuickBloxManager.getInstance().getUnreadMessageCount() == 2);
		View conversation = row(bobsList, 0);
		assertEquals("Ann Tester", text(conversation, R.id.user_name));
		assertEquals("Walk at six?", text(conversation, R.id.conversation_msg));
		// The same count of 2 shows on the conversation row, on the chat tab badge and on the
		// notification badge.
		assertEquals("2", text(conversation, R.id.conversation_count));
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.chat_count));
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.notification_count));
		conversation.performClick();
		ChatMessagesActivity bobsChat = next(main);
		ListView received = (ListView) bobsChat.findViewById(R.id.list_view_chat);
		assertEquals("Hi Bob", ((ChatMessage) received.getAdapter().getItem(0)).getText());
		assertFalse(((ChatMessage) received.getAdapter().getItem(1)).isSentByMe());
		// Opening the conversation marks both messages as read.
		waitFor(() -> QuickBloxManager.getInstance().getUnreadMessageCount() == 0);

		// Ann writes again while Bob has the chat open: the message shows at once.
		JSONObject annJson = new JSONObject(serverCall(ann, "GET", "users/" + ann, null));
		JSONObject bobJson = new JSONObject(serverCall(bob, "GET", "users/" + bob, null));
		// Sent from the first user's own device while bob's chat is open, it must arrive live as
		// the third row.
		send(phoneOf(annJson), "See you there", annJson.toString(), bobJson);
		waitFor(() -> received.getAdapter().getCount() == 3);
		assertEquals("See you there", text(row(received, 2), R.id.chat_text));
	}

	/**
	 * Two messages arrive from one sender, and only the second names him. Both must end up in a
	 * single conversation labelled with the sender's name.
	 */
	@Test
	public void aMessageWithoutItsSenderLeavesTheConversationWithTheOtherOwner() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		startMain();
		waitFor(() -> QuickBloxManager.getInstance().isLoggedIn());
		JSONObject annJson = new JSONObject(serverCall(ann, "GET", "users/" + ann, null));
		JSONObject bobJson = new JSONObject(serverCall(bob, "GET", "users/" + bob, null));
		QBChatService annsPhone = phoneOf(annJson);
		// the first message lacks its sender, the second is whole
		for (String sender : new String[] { "", annJson.toString() })
			send(annsPhone, "Hi Bob", sender, bobJson);

		startMainAs(bob);
		View bobsList = chatList();
		waitFor(() -> count(bobsList) == 1);
		assertEquals("Ann Tester", text(row(bobsList, 0), R.id.user_name));
	}

	@Test
	public void blockingAUserClosesTheChatAndReopeningAsksToUnblock() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		startMain();
		View list = chatList();
		tapFoundUser(list, "bob");
		ChatMessagesActivity chat = next(main);
		// Tapping the partner's picture opens an alert whose neutral button blocks that user.
		chat.findViewById(R.id.chat_messages_user_pic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> chat.isFinishing());
		// The server's blocked list now names the blocked user.
		assertTrue(serverCall(ann, "GET", "xmpp/blocked", null).contains("Bob"));

		// Searching again shows a blocked-user popup instead of the chat. Its yes button unblocks
		// and then opens the chat.
		tapFoundUser(list, "bob");
		ActivityDialog popup = next(main);
		assertEquals("USER BLOCKED", text(popup.getWindow().getDecorView(), R.id.pop_up_header));
		popup.findViewById(R.id.yes_button).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ChatMessagesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[]", serverCall(ann, "GET", "xmpp/blocked", null));
	}

	@Test
	public void aUserWhoBlockedMeCannotBeOpened() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		// Bob blocks the signed-in user on the server before the app starts.
		serverCall(bob, "POST", "xmpp/blocked", "user_id=" + ann);
		startMain();
		tapFoundUser(chatList(), "bob");
		ActivityDialog popup = next(main);
		assertEquals("THIS USER BLOCKED YOU :-(", text(popup.getWindow().getDecorView(), R.id.pop_up_body));
		// Only the popup opens, and no chat activity follows it.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Rex belongs to the signed-in user. Max belongs to bob, and cid becomes Max's second owner
	 * once bob answers cid's request with status=3. Bob's poke on rex then gives the signed-in
	 * user one notification.
	 */
	@Test
	public void aDogsProfileOffersAChatWithEachOfItsOwners() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long rex = server.addDog(ann, "Rex", 1, true);
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		long cid = server.addUser("cid@dogs.test", "pw", "Cid", "Runner");
		long max = server.addDog(bob, "Max", 2, true);
		long request = new JSONObject(serverCall(cid, "POST", "dogs/" + max + "/ownership_requests", "")).getLong("id");
		serverCall(bob, "POST", "dogs/" + max + "/ownership_requests/" + request, "status=3");
		serverCall(bob, "GET", "dogs/" + rex + "/poke", null);
		startMain();
		waitFor(() -> QuickBloxManager.getInstance().isLoggedIn());
		View list = news().getView().findViewById(R.id.notifications_list_view);
		// Tapping the single notification opens a dog profile, and its action button lists that
		// dog's owners.
		waitFor(() -> count(list) == 1);
		row(list, 0).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity profile = next(main);
		profile.findViewById(R.id.action_bar_action_image_button).performClick();
		ActivityDialog owners = next(profile);
		assertEquals("Cid", text(owners.getWindow().getDecorView(), R.id.owner_2_name));
		// Tapping the second owner's picture opens a chat titled with that owner's full name.
		owners.findViewById(R.id.owner_2_image).performClick();
		ChatMessagesActivity chat = next(owners);
		assertEquals("Cid Runner", text(chat.getWindow().getDecorView(), R.id.top_title));
	}
}

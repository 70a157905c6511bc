/*
 * Shows one chat conversation and sends text messages in it. The conversation is described by
 * static state in QuickBloxManager.ChatHolder (current user, dialog and opponent), which the two
 * start methods set before launching. onCreate reads that state to fill the title, the message
 * list and the profile picture menu. When no dialog exists yet, one is requested and the send
 * button stays disabled until it arrives. The activity registers as a chat listener in onCreate,
 * unregisters in onDestroy, and appends incoming messages from the current opponent to the list.
 */
package com.dortarex.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.model.QBDialog;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.caches.ChatConversationCache;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.models.ChatConversation;
import com.dortarex.fw.models.ChatMessage;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.xmpp.XmppBlocks;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.adapters.ChatMessageAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;

import java.util.ArrayList;
import java.util.List;

public class ChatMessagesActivity extends WoofActivity implements QuickBloxManager.ChatListener {


    /**
     * Shared by the send path and by incoming messages. It is null only until
     * initMessageListAndDialogIfNeeded assigns it.
     */
    ChatMessageAdapter chatMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the view hierarchy already exists when the
        // base class's onCreate runs and the init methods below can find their views.
        setContentView(R.layout.activity_chat_messages);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.translate_left_to_right, R.anim.activity_close_scale);
        initTitleUI();

        initMessageListAndDialogIfNeeded();
        initSendMessageFromUI();
        initOnBlockBehaviour();

        // Registered last, after the adapter exists, because onIncomingChatMessage writes into
        // chatMessageAdapter.
        QuickBloxManager.getInstance().addChatListener(this);
    }

    private void initOnBlockBehaviour() {
        findViewById(R.id.chat_messages_user_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made on the UI thread inside the click handler, so the block-failure popup can
                // be posted back to that thread.
                final Handler handler = new Handler();

                // Block sits in the neutral slot and cancel is the positive button; view profile
                // becomes the negative button when it is added below.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatMessagesActivity.this)
                        .setTitle(QuickBloxManager.ChatHolder.getCurrentUser().getName())
                        .setMessage(R.string.what_whould_you_like)
                        .setNeutralButton(R.string.block_user, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A successful block closes the chat. A failure only shows an
                                // error popup, and the chat stays open.
                                new XmppBlocks(ChatMessagesActivity.this).block(QuickBloxManager.ChatHolder.getCurrentUser(), new Action() {

                                    @Override
                                    public void execute() {
                                        ChatMessagesActivity.this.finish();
                                    }
                                }, new TAction<String>() {
                                    @Override
                                    public void execute(final String message) {

                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                DialogGenerator.generate(ChatMessagesActivity.this, new PopUpError("An error occurred..."));
                                            }
                                        });
                                    }
                                });
                            }
                        })
                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                // The view profile button is added only when the user has at least one dog, and it
                // opens the first dog's profile.
                if (QuickBloxManager.ChatHolder.getCurrentUser().getDogs().size() > 0) {

                    alertDialog.setNegativeButton(R.string.view_profile, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Dog dog = (Dog) QuickBloxManager.ChatHolder.getCurrentUser().getDogs().get(0);
                            ProfileActivity.start(ChatMessagesActivity.this, dog);
                        }
                    });
                }


                alertDialog.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QuickBloxManager.getInstance().removeChatListener(this);
    }

    private void initMessageListAndDialogIfNeeded() {

        final List<ChatMessage> messages = new ArrayList<ChatMessage>();
        if (QuickBloxManager.ChatHolder.getCurrentDialog() != null) { // dialog already known -- no need to init it
            // The dialog's timestamp is refreshed with the current time in milliseconds on every
            // entry, and again for each incoming message.
            QuickBloxManager.getInstance().updateTimeStampForDialog(QuickBloxManager.ChatHolder.getCurrentDialog(), System.currentTimeMillis());

            // Cached messages are copied in only when a conversation for this opponent exists and
            // has a dialog; otherwise the list starts empty.
            ChatConversation cc = ChatConversationCache.getInstance().getByOpponentId(QuickBloxManager.ChatHolder.getOpponent());
            if (cc != null && cc.getQbDialog() != null) {
                messages.addAll(cc.getChatMessages());
            }
        } else {
            // disable 'send' button until get new dialog from call back
            final View sendButton = findViewById(R.id.chat_text_input_send);
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
            // The dialog is requested by the user's XMPP id. The callback is moved onto the UI
            // thread because it touches views and the adapter.
            QuickBloxManager.getInstance().initDialog(QuickBloxManager.ChatHolder.getCurrentUser().getXmppId(), new TAction<QBDialog>() {
                @Override
                public void execute(final QBDialog dialog) {
                    ChatMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.setEnabled(true);
                            sendButton.setAlpha(1.0f);

                            // Storing the new dialog is what lets sendText proceed, since it
                            // refuses to send while the current dialog is null.
                            QuickBloxManager.ChatHolder.setCurrentDialog(dialog);
                            QuickBloxManager.getInstance().updateTimeStampForDialog(QuickBloxManager.ChatHolder.getCurrentDialog(), System.currentTimeMillis());

                            ChatConversation cc = ChatConversationCache.getInstance().getByOpponentId(QuickBloxManager.ChatHolder.getOpponent());
                            if (cc != null && cc.getQbDialog() != null) {
                                messages.addAll(cc.getChatMessages());
                                // Cached messages go into the list the adapter was built with, and
                                // the adapter is then told to redraw.
                                if (chatMessageAdapter != null) {
                                    chatMessageAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    });
                }
            });
        }
        ListView listViewChat = (ListView) findViewById(R.id.list_view_chat);


        chatMessageAdapter = new ChatMessageAdapter(this, messages);
        listViewChat.setAdapter(chatMessageAdapter);


    }

    private void initTitleUI() {

        // Without a current user, the title and picture are left as the layout defines them.
        if (QuickBloxManager.ChatHolder.getCurrentUser() != null) {

            ((TextView) findViewById(R.id.top_title)).setText(QuickBloxManager.ChatHolder.getCurrentUser().getName() + "");

            ImageView iv = (ImageView) findViewById(R.id.chat_messages_user_pic);

            // The placeholder is set first, so the view shows something until the loader replaces
            // it.
            if (iv != null) {
                iv.setImageResource(R.drawable.user_placeholder);
                ImageLoaderUtils.loadProfilePicWithUrlVerify(QuickBloxManager.ChatHolder.getCurrentUser().getProfilePicUrl(), iv, false);
            }
        }
    }

    private void initSendMessageFromUI() {

        ((EditText) findViewById(R.id.chat_text_input_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action sends the text and is reported as handled, so the keyboard's
            // action key does not fall through to its default behaviour.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                sendText(chatMessageAdapter);
                return true;
            }
        });

        findViewById(R.id.chat_text_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendText(chatMessageAdapter);
            }
        });
    }

    private void sendText(ChatMessageAdapter chatMessageAdapter) {

        EditText inputEdit = ((EditText) findViewById(R.id.chat_text_input_edit));

        // Nothing is sent for empty input or while no dialog exists, which covers the window
        // before initDialog's callback arrives.
        if (!inputEdit.getText().toString().isEmpty() && QuickBloxManager.ChatHolder.getCurrentDialog() != null) {

            final ChatMessage message = ChatMessage.createMyMessage(
                    QuickBloxManager.ChatHolder.getCurrentDialog(),
                    inputEdit.getText().toString(),
                    QuickBloxManager.ChatHolder.getCurrentUser(),
                    QuickBloxManager.ChatHolder.getOpponent()
            );

            // The message is shown locally before it is sent, and the input is cleared right after
            // the send call.
            chatMessageAdapter.addMessage(message);
            QuickBloxManager.getInstance().sendToUser(message);
            inputEdit.setText("");
        }
    }

    @Override
    public void onChatLogin() {

    }

    @Override
    public void onFetchOldMessages() {

    }

    /**
     * The holder is updated even when dialog is null, but the activity is launched only for a
     * non-null dialog.
     */
    public static void startWithoutDialogData(Context context, User user, QBDialog dialog) {

        QuickBloxManager.ChatHolder.setCurrentUser(user);
        QuickBloxManager.ChatHolder.setCurrentDialog(dialog);
        Intent intent = new Intent(context, ChatMessagesActivity.class);
        if (dialog != null) {
            context.startActivity(intent);
        }
    }

    public static void startWithoutDialogData(Context context, User user) {
        // no dialog yet; the activity creates it on start
        QuickBloxManager.ChatHolder.setCurrentUser(user);
        // Clearing the dialog makes onCreate take the initDialog path instead of reusing an older
        // dialog left in the holder.
        QuickBloxManager.ChatHolder.setCurrentDialog(null);
        Intent intent = new Intent(context, ChatMessagesActivity.class);
        context.startActivity(intent);

    }

    @Override
    public void onIncomingChatMessage(final ChatMessage chatMessage) {

        // Moved to the UI thread because the adapter is changed inside.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                QuickBloxManager.getInstance().updateTimeStampForDialog(QuickBloxManager.ChatHolder.getCurrentDialog(), System.currentTimeMillis());
                // A message is added only when its sender's XMPP id equals the current opponent,
                // so messages from other conversations, or with no sender, are left out. The
                // timestamp above is refreshed for every incoming message anyway.
                if (chatMessage.getSender() != null && chatMessage.getSender().getXmppId() != null && chatMessage.getSender().getXmppId().equals(QuickBloxManager.ChatHolder.getOpponent())) {
                    chatMessageAdapter.addMessage(chatMessage);
                }
            }
        });


    }

}

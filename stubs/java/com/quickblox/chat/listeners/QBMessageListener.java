// Stand-in for the QuickBlox Android SDK's QBMessageListener: a message that arrived for the signed-in user, with
// its dialog as that user sees it.
package com.quickblox.chat.listeners;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;

public interface QBMessageListener {
    void processMessage(QBDialog dialog, QBChatMessage message);
}

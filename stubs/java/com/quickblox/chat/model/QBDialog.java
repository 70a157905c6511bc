// Stand-in for the QuickBlox Android SDK's QBDialog: a private dialog as one occupant sees it (its unread count).
package com.quickblox.chat.model;

import java.util.List;

public class QBDialog {

    private final String dialogId;
    private final List<Integer> occupants;
    private final long lastMessageDateSent;
    private final int unreadMessageCount;

    public QBDialog(String dialogId, List<Integer> occupants, long lastMessageDateSent, int unreadMessageCount) {
        this.dialogId = dialogId;
        this.occupants = occupants;
        this.lastMessageDateSent = lastMessageDateSent;
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getDialogId() {
        return dialogId;
    }

    public List<Integer> getOccupants() {
        return occupants;
    }

    /** In seconds. */
    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}

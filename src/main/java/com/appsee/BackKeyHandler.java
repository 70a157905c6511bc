/*
 * Deferred action that, when executed, records a BACK action on the event bus if the stored key
 * event is a back-key press; key releases and other keys are ignored.
 */
package com.appsee;

import android.view.KeyEvent;

class BackKeyHandler implements Action2
{
    final WindowCallbackWrapper owner;
    final KeyEvent event;


    @Override
    public void execute() throws Exception
    {
        if (this.event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.event.getAction() == KeyEvent.ACTION_DOWN)
        {
            EventBus.getInstance().addAction(ActionNames.BACK, null, null, null);
        }

    }


    BackKeyHandler(WindowCallbackWrapper owner, KeyEvent event)
    {
        this.owner = owner;
        this.event = event;
    }
}

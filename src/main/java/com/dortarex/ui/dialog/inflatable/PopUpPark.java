/*
 * Shows a yes/no pop-up whose body text and button actions are supplied by the caller. Yes may
 * defer closing until the caller signals it is done. No runs its action and then closes. The close
 * animation hook does nothing here.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.User;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpPark extends InflatableDialog {

    private final Action onNoClick;
    private final TAction<Action> onYesClick;
    private final String header;
    private final String body;
    private User user;
    ImageView	btnYes;
    ImageView	btnNo;

    /**
     * Either action may be null. A null Yes action closes at once; a null No action just closes.
     */
    public PopUpPark(String header, String body, TAction<Action> onYesClick, Action onNoClick)
    {
        this.header			= header;
        this.body		= body;
        this.onYesClick			= onYesClick;
        this.onNoClick			= onNoClick;
    }

    @Override
    public int getLayout()
    {
        return R.layout.pop_up_green_yes_no;
    }

    @Override
    public void initUI(Context context)
    {
        // The buttons and body view are looked up from the dialog after showPopup is called.
        getActivityDialog().showPopup(null);

        btnYes = (ImageView)getActivityDialog().findViewById(R.id.yes_button);
        btnNo = (ImageView)getActivityDialog().findViewById(R.id.no_button);

        ((TextView)getActivityDialog().findViewById(R.id.pop_up_body)).setText(body);

            // With a Yes action, the dialog stays open until that action calls the completion it
            // is given; that completion posts finish to a Handler on the click thread. If the
            // completion is never called, the dialog is not closed by this path.
            btnYes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final Handler handler = new Handler();

                    if (PopUpPark.this.onYesClick != null)
                    {
                        PopUpPark.this.onYesClick.execute(new Action()
                        {
                            @Override
                            public void execute()
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getActivityDialog().finish();
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        getActivityDialog().finish();
                    }
                }
            });

            // The No action runs on the spot during the click, and finish is posted so it runs
            // after the click handling returns.
            btnNo.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    final Handler handler = new Handler();
                    if (PopUpPark.this.onNoClick != null)
                    {
                        PopUpPark.this.onNoClick.execute();
                    }
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getActivityDialog().finish();
                        }
                    });
                }
            });

    }
    @Override
    public boolean shouldPerformCloseAnimationOnFinish()
    {
        return true;
    }

    @Override
    public void performCloseAnimation()
    {

    }
}

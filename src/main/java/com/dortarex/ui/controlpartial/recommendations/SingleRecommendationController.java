/*
 * Builds and fills the view for one recommendation, with a comment box and a share button.
 * generateView inflates the layout, wires both buttons and fills the text and image through
 * loadRecommend, which can be called again to show another recommendation in the same view.
 * Sending a comment disables the input, hands the text to GalleryPictureCommentCreate, and on
 * either callback re-enables the input on the clicking thread, calling the owner's sendComment
 * action on success. Sharing draws the main layout into a JPEG in the cache directory on a
 * background thread, uploads it through AWSManager, and opens a chooser with the returned link.
 */
package com.dortarex.ui.controlpartial.recommendations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.managers.AWSManager;
import com.dortarex.fw.managers.AmazonException;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.serverapi.gallery.GalleryPictureCommentCreate;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SingleRecommendationController {

    /**
     * Kept from generateView for the share flow's dialog, toasts and chooser start.
     */
    private Context context;
    private Action sendComment;
    private Recommendation recommendation;

    public View generateView(Context context, Recommendation rec, Action sendComment) {


        View view = View.inflate(context, R.layout.view_single_recommendation, null);

        this.context = context;
        this.sendComment = sendComment;
        this.recommendation = rec;

        view.findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (view == null) return;
                if (view.findViewById(R.id.comment_edit_text) == null) return;
                // Empty text sends nothing; whitespace alone still counts as text.
                if (((EditText) view.findViewById(R.id.comment_edit_text)).getText().toString().isEmpty()) return;

                // Made on the click's thread, so both callbacks below run their UI changes back on
                // that thread.
                final Handler handler = new Handler();

                // Inputs stay disabled until one of the two callbacks runs, which keeps a second
                // send from starting meanwhile.
                view.findViewById(R.id.send_comment).setEnabled(false);
                view.findViewById(R.id.send_comment).setAlpha(0.7f);
                view.findViewById(R.id.comment_edit_text).setEnabled(false);
                // The request adds the comment on its own thread, so it gets a copy of the list
                // that the shown adapter holds; the list is fetched again on this thread.
                if (rec.getPost().getComments() != null) rec.getPost().setComments(new ArrayList<Comment>(rec.getPost().getComments()));

                // Posts as the dog that is current at click time, on the rec given to generateView
                // rather than any later loadRecommend value.
                new GalleryPictureCommentCreate(context).create(UserManager.getInstance().getCurrentDog(),
                        rec.getPost(),
                        ((EditText)view.findViewById(R.id.comment_edit_text)).getText().toString(),
                        new TAction<Comment>() {
                            @Override
                            public void execute(Comment c) {

                                handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                view.findViewById(R.id.send_comment).setEnabled(true);
                                                view.findViewById(R.id.send_comment).setAlpha(1f);
                                                view.findViewById(R.id.comment_edit_text).setEnabled(true);
                                                ((EditText) view.findViewById(R.id.comment_edit_text)).setText("");
                                                // Lets the owner react to the new comment, after the
                                                // box is cleared.
                                                sendComment.execute();
                                            }
                                        }
                                );

                            }
                        },
                        new TAction<String>() {
                            @Override
                            public void execute(String s) {
                                handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // On failure the typed text is kept, so the user can
                                                // send it again.
                                                view.findViewById(R.id.send_comment).setEnabled(true);
                                                view.findViewById(R.id.send_comment).setAlpha(1f);
                                                view.findViewById(R.id.comment_edit_text).setEnabled(true);
                                                Toast.makeText(context, "there was a problem with your last action", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                );
                            }
                        }
                );
            }
        });

        view.findViewById(R.id.recommend_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareRecommend(view);
            }
        });

        loadRecommend(rec, view);

        return view;
    }

    public void loadRecommend(Recommendation rec, View view) {

        if (view == null) { return; }
        if (rec == null) { return; }

        // The draft is cleared only when switching to a recommendation with a different id;
        // showing the same one again keeps it. The incoming id must not be null.
        if (this.recommendation != null
                && !rec.getId().equals(this.recommendation.getId())) {
            ((EditText) view.findViewById(R.id.comment_edit_text)).setText("");
        }


        this.recommendation = rec;

        // set header
        ((TextView) view.findViewById(R.id.single_text_header)).setText(rec.getTitile());
        ((TextView) view.findViewById(R.id.single_text_subtitle)).setText(rec.getSubtitle());
        ((TextView) view.findViewById(R.id.single_text_body)).setText(rec.getText());

        String timestamp = WoofApplication.getContext().getString(R.string.single_recommendation_controller_posted_at_txt);
        // Day and month without leading zeros and a two-digit year, appended to the localized
        // prefix.
        DateFormat df = new SimpleDateFormat("d/M/yy");
        timestamp += df.format(rec.getTimestamp());

        ((TextView) view.findViewById(R.id.single_timestamp)).setText(timestamp);

        ((ImageView) view.findViewById(R.id.single_image)).setImageDrawable(null);

        if (rec.getPictureUrl() != null && !rec.getPictureUrl().isEmpty()) {
            ImageLoaderUtils.loadSmallPictureWithUrlVerify(rec.getPictureUrl(), ((ImageView) view.findViewById(R.id.single_image)), true);

        } else {
            ((ImageView) view.findViewById(R.id.single_image)).setImageBitmap(null);
        }

    }

    /**
     * The lock covers only starting the thread, so two quick taps still run two uploads.
     */
    private synchronized void shareRecommend(final View view) {

        final WoofDialogPB pd = WoofDialogPB.show(context);
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {


                // Path of the JPEG rendered from the main layout; the file may be absent if
                // writing it failed.
                String prePicUrl = printScreenAndSaveToFile(view);
                final Intent sendIntent;
                final Intent chooser;

                String url = null;
                try {
                    // On AmazonException the dialog is dismissed, a toast is shown, and nothing is
                    // shared.
                    url = new AWSManager().uploadPic(prePicUrl, AWSManager.PicType.TYPE_GALLERY_IMAGE);
                } catch (AmazonException e) {
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    Toast.makeText(context, "there was a problem with your last action - try again later...", Toast.LENGTH_SHORT).show();
                                }
                            });
                    return;
                }

                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The chooser wraps sendIntent; its type and text are set just after.
                chooser = Intent.createChooser(sendIntent, "Choose an action");

                sendIntent.setType("text/plain");
                // The shared text carries the uploaded picture's URL, not the local file path.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this great tip!\n" + url);


                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Dialog dismissal and the chooser run on the thread that tapped
                                // share.
                                pd.dismiss();
                                context.startActivity(chooser);
                            }
                        });

            }
        }

                ).start();


    }


    public String printScreenAndSaveToFile(View view) {

        // timestamp-based file name
        String mPath = WoofApplication.getContext().getCacheDir() + "/" + new Date().getTime() + ".jpg";
        RLog.d("screenshot", "file url = " + mPath);

        LinearLayout v1 = (LinearLayout) view.findViewById(R.id.main_layout);

        Bitmap tmpBm = getBitmapFromView(v1);


        // create a file in the cache dir for the exported image
        File imageFile = new File(mPath);

        OutputStream fout;

        // Write failures only print a stack trace; the path is returned either way.
        try {
            fout = new FileOutputStream(imageFile);
            // JPEG at quality 90 keeps no transparency, which is why getBitmapFromView paints a
            // background first.
            tmpBm.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }
        return mPath;
    }


    /**
     * Renders a laid-out view into a new bitmap of its current size: first its background, or
     * plain white when it has none, then the view itself. A view with zero width or height makes
     * createBitmap throw IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        android.graphics.Bitmap returnedBitmap = android.graphics.Bitmap
                .createBitmap(view.getWidth(), view.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                returnedBitmap);
        android.graphics.drawable.Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(android.graphics.Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }
}

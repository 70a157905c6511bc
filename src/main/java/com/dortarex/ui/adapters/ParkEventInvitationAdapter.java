/*
 * Adapter that shows each invitation's dog picture and name. A missing dog gives an empty name and
 * no picture. The picture is drawn at half opacity unless the invitation's status equals 2.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.ParkEventInvitation;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

/**
 * The dogs invited to a park meet. As in the meet's dog strip, only dogs whose invitation has
 * status 2 are shown at full opacity.
 */
public class ParkEventInvitationAdapter extends BaseAdapter {

    private final Context context;
    private final List<ParkEventInvitation> invitations;

    public ParkEventInvitationAdapter(Context context, List<ParkEventInvitation> invitations) {
        this.context = context;
        this.invitations = invitations;
    }

    @Override
    public int getCount() {
        return invitations.size();
    }

    @Override
    public ParkEventInvitation getItem(int position) {
        return invitations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.iten_park_event_invitation, parent, false);
        }
        CircularImageView image = (CircularImageView) convertView.findViewById(R.id.dog_pic);
        TextView name = (TextView) convertView.findViewById(R.id.dogs_name);
        ParkEventInvitation invitation = getItem(position);
        Dog dog = invitation.getDog();

        // Cleared on every bind and left empty when there is no URL, so a recycled cell never
        // keeps another dog's picture.
        image.setImageDrawable(null);
        name.setText(dog == null ? "" : dog.getName());
        if (dog != null && dog.getPictureUrl() != null) {
            ImageLoaderUtils.loadPictureNormal(dog.getPictureUrl(), image);
        }
        // Alpha is set on every bind, so recycled cells lose their old value. A null status or any
        // value other than 2 gives 0.5; status 2 gives 1.
        image.setAlpha(invitation.getStatus() != null && invitation.getStatus().equals(2) ? 1f : 0.5f);
        return convertView;
    }
}

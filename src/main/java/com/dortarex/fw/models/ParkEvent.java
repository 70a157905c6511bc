/*
 * A park event built on GalleryImage. It adds a public flag, the event time and a list of
 * invitations, and its cache lookups go through ParkEventCache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.ParkEventCache;
import com.dortarex.fw.caches.WoofCache;

import java.util.Date;
import java.util.List;

public class ParkEvent extends GalleryImage {

    public boolean isPublic;
    public Date timeOfEvent;
    public List<ParkEventInvitation> parkEventInvitations;

    @Override
    public int hashCode() {
        // The hash is the Long id narrowed to int, so id 5 gives 5. The id must be non-null, and
        // ids that differ by a multiple of 2^32 get the same hash.
        return getId().intValue();
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public Date getTimeOfEvent() {
        return timeOfEvent;
    }

    public void setTimeOfEvent(Date timeOfEvent) {
        this.timeOfEvent = timeOfEvent;
    }

    public List<ParkEventInvitation> getParkEventInvitations() {
        return parkEventInvitations;
    }

    public void setParkEventInvitations(List<ParkEventInvitation> parkEventInvitations) {
        this.parkEventInvitations = parkEventInvitations;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return ParkEventCache.getInstance();
    }
}

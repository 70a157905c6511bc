/*
 * Pages through the feed endpoint. Each public overload funnels into the six-argument getNext,
 * which builds query parameters from a timestamp cursor, a followed-only flag and a Mode filter.
 * It then parses the returned images and merges them into the current user's cached feed or
 * personal feed before calling onSuccess. A null timestamp requests the first page, and a later
 * timestamp continues from that point. For example, getFirst(dog, true, ...) sends only dog_id and
 * appends the result to the personal feed, or sets it as the feed when that feed is empty.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.GalleryImageParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.Date;
import java.util.List;

public class FeedGet extends AbstractServerControllerConnector
{
    /**
     * Filter selector for the feed request; only Breed uses the attached id.
     */
    public static enum Mode
    {
        Recommendations, PickOfTheDay, Breed;

        /**
         * Enum constants are single shared instances, so an id set on Breed stays on it for every
         * later use until setId is called again.
         */
        Long id;

        private Mode()
        {
        }

        private Mode(Long id)
        {
            this.id = id;
        }

        public Long getId()
        {
            return id;
        }

        /**
         * Mutates the shared constant and returns it, so callers can write Mode.Breed.setId(7)
         * inline as an argument.
         */
        public Mode setId(Long id)
        {
            this.id = id;
            return this;
        }
    }

    public FeedGet(Context context)
    {
        super(context);
    }

    /**
     * Passing a null timestamp makes this the first page; mode-based feeds always use
     * isOnlyFollowed false.
     */
    public synchronized void getFirst(final Dog dog, Mode mode, final TAction<List<GalleryImage>> onSuccess,
                                      final TAction<String> onFail)
    {
        getNext(dog, null, mode, onSuccess, onFail);
    }

    /**
     * No mode is passed, so no filter or breed_id parameter is added.
     */
    public synchronized void getFirst(final Dog dog, final boolean isOnlyFollowed, final TAction<List<GalleryImage>> onSuccess,
                                      final TAction<String> onFail)
    {
        getNext(dog, null, isOnlyFollowed, null, onSuccess, onFail);
    }

    public synchronized void getNext(final Dog dog, final Date timestamp, final boolean isOnlyFollowed, final TAction<List<GalleryImage>> onSuccess,
                                     final TAction<String> onFail)
    {
        getNext(dog, timestamp, isOnlyFollowed, null, onSuccess, onFail);
    }

    /**
     * Mode pages go to the general feed, because isOnlyFollowed is forced to false.
     */
    public synchronized void getNext(final Dog dog, final Date timestamp, FeedGet.Mode mode, final TAction<List<GalleryImage>> onSuccess,
                                     final TAction<String> onFail)
    {
        getNext(dog, timestamp, false, mode, onSuccess, onFail);

    }

    public synchronized void getNext(final Dog dog, final Date timestamp, final boolean isOnlyFollowed, FeedGet.Mode mode, final TAction<List<GalleryImage>> onSuccess,
                                     final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                ParamBuilder param = new ParamBuilder();
                // The timestamp acts as the paging cursor and is sent only when continuing.
                if (timestamp != null)
                {
                    RLog.d("next", "ok");
                    param.addDate("timestamp", timestamp);
                }

                // dog_id is sent only for the followed-only feed; a null dog in that mode silently
                // drops the parameter.
                if (isOnlyFollowed && dog != null)
                {
                    param.addLong("dog_id", dog.getId());
                }

                // A null mode matches none of the branches and adds no filter. Breed sends
                // breed_id from the constant's current id, which may be null if setId was never
                // called.
                if (mode == Mode.Recommendations)
                    param.addText("filter", "recommendations");
                else if (mode == Mode.PickOfTheDay)
                    param.addText("filter", "pick_of_the_day");
                else if (mode == Mode.Breed)
                    param.addLong("breed_id", mode.getId());

                RemoteResponseString responseString = performHTTPGet("feed", param);

                if (responseString.isSuccess())
                {
                    List<GalleryImage> images = new GalleryImageParser().parseToList(responseString.getMessage());
                    User user = UserManager.getInstance().getCurrentUser();

                    // Results are appended when the cached list already has items and replace it
                    // when that list is null or empty, so a first page never stacks on a stale
                    // empty list. With no logged-in user nothing is cached, but onSuccess still
                    // runs.
                    if (user != null)
                    {
                        if (isOnlyFollowed)
                        {
                            if (user.getPersonalFeed() != null && !user.getPersonalFeed().isEmpty())
                                user.addToPersonalFeed(images);
                            else
                                user.setPersonalFeed(images);
                        }
                        else if (user.getFeed() != null && !user.getFeed().isEmpty())
                            user.addToFeed(images);
                        else
                            user.setFeed(images);
                    }

                    onSuccess.execute(images);
                }
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }
}

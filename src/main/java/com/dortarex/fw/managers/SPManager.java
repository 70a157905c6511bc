/*
 * Persists the signed-in user, one current dog and that dog's owners as flat keys in the app's
 * default SharedPreferences, and rebuilds them on read. Dog keys carry the "current_dog_" prefix,
 * user keys "current_user_", and each owner "owner_number_<index>_"; one presence flag for the dog
 * and one for the user decide whether a read returns an object or null. Deleting only clears a
 * flag, so older values stay stored until the next save overwrites them. Saving a user first saves
 * or clears its dog, then writes the user fields, then hands chat credentials to QuickBloxManager,
 * from which getUserFromSP later reads them back.
 */
package com.dortarex.fw.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.quickblox.users.model.QBUser;
import com.dortarex.WoofApplication;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no state of its own; every method opens the default preferences afresh, so any instance
 * behaves the same.
 */
public class SPManager {
    private static final String CURRENT_USER_FOUND = "is_current_user";
    /**
     * Prefix joined directly to a field name, so the user id lives under "current_user_id".
     */
    private static final String CURRENT_USER = "current_user_";

    private static final String ID = "id";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String VK_ID = "vk_id";
    private static final String LOGIN_TYPE = "login_type";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String PICTURE_URL = "picture_url";
    private static final String MAP_VISIBILITY = "map_visibility";
    private static final String NAME = "name";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String IS_MALE = "is_male";
    private static final String BIRTH_DATE = "birth_date";
    private static final String BREED_ID = "breed_id";
    private static final String FOLLOWING_COUNT = "followings_count";
    private static final String FOLLOWERS_COUNT = "followers_count";
    private static final String CURRENT_DOG_FOUND = "is_current_dog";
    private static final String CURRENT_DOG = "current_dog_";
    /**
     * Owner keys are built as prefix + index + "_" + field, e.g. owner 2's first name sits under
     * "owner_number_2_first_name".
     */
    private static final String OWNER_NUMBER = "owner_number_";
    /**
     * Stored without the dog prefix; there is one count for the single current dog.
     */
    private static final String NUMBER_OF_OWNERS = "number_of_owners";

    /**
     * All dog fields go into one editor that is committed at the end; only the owners are written
     * through separate editors.
     */
    public void saveDogToSP(Dog currentDog) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putBoolean(CURRENT_DOG_FOUND, true);
        preferenceEditor.putLong(CURRENT_DOG + ID, currentDog.getId());
        preferenceEditor.putString(CURRENT_DOG + NAME, currentDog.getName());
        preferenceEditor.putString(CURRENT_DOG + PICTURE_URL, currentDog.getPictureUrl());
        if (currentDog.getLatLng() != null) {
            // SharedPreferences has no double type, so coordinates are stored as decimal strings
            // and parsed back with Double.valueOf in getDogFromSP.
            preferenceEditor.putString(CURRENT_DOG + LAT, String.valueOf(currentDog.getLatLng().getLatitude()));
            preferenceEditor.putString(CURRENT_DOG + LNG, String.valueOf(currentDog.getLatLng().getLongitude()));
        } else {
            // A missing location is written as "0", so it reads back as LatLng(0, 0) rather than
            // null.
            preferenceEditor.putString(CURRENT_DOG + LAT, String.valueOf(0));
            preferenceEditor.putString(CURRENT_DOG + LNG, String.valueOf(0));
        }
        preferenceEditor.putBoolean(CURRENT_DOG + IS_MALE, currentDog.isMale());
        if (currentDog.getBirthDate() != null) {
            preferenceEditor.putLong(CURRENT_DOG + BIRTH_DATE, currentDog.getBirthDate().getTime());
        } else {
            // Removing the key stops an earlier dog's birth date from surviving under the shared
            // prefix.
            preferenceEditor.remove(CURRENT_DOG + BIRTH_DATE);
        }

        if (currentDog.getBreed() != null) {
            preferenceEditor.putLong(CURRENT_DOG + BREED_ID, currentDog.getBreed().getId());
        } else {
            // With the key removed, getDogFromSP falls back to breed id 0.
            preferenceEditor.remove(CURRENT_DOG + BREED_ID);
        }

        preferenceEditor.putInt(CURRENT_DOG + FOLLOWERS_COUNT, currentDog.getFollowersAmount());
        preferenceEditor.putInt(CURRENT_DOG + FOLLOWING_COUNT, currentDog.getFollowingsAmount());

        // The owner count is written as zero when there are no owners. Each owner is written
        // through its own editor and committed before this method's final commit.
        if (currentDog.getOwners() != null && currentDog.getOwners().size() != 0) {
            preferenceEditor.putInt(NUMBER_OF_OWNERS, currentDog.getOwners().size());
            for (int i = 0; i < currentDog.getOwners().size(); i++) {
                // The index i is the same one getDogFromSP loops over. If a dog had 3 owners and
                // is re-saved with 1, keys for indices 1 and 2 stay stored but are never read,
                // because the count of 1 bounds the loop.
                saveOwnerToSP(currentDog.getOwners().get(i), i);
            }
        } else {
            preferenceEditor.putInt(NUMBER_OF_OWNERS, 0);
        }

        // commit writes synchronously and its boolean result is ignored here.
        preferenceEditor.commit();
    }

    /**
     * Writes one owner's fields under the index-based prefix and commits them at once.
     */
    private void saveOwnerToSP(User owner, int number) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putLong(OWNER_NUMBER + String.valueOf(number) + "_" + ID, owner.getId());
        preferenceEditor.putString(OWNER_NUMBER + String.valueOf(number) + "_" + FACEBOOK_ID, owner.getFacebookId());
        preferenceEditor.putString(OWNER_NUMBER + String.valueOf(number) + "_" + VK_ID, owner.getVkId());
        preferenceEditor.putInt(OWNER_NUMBER + String.valueOf(number) + "_" + LOGIN_TYPE, owner.getLoginType());
        preferenceEditor.putString(OWNER_NUMBER + String.valueOf(number) + "_" + FIRST_NAME, owner.getFirstName());
        preferenceEditor.putString(OWNER_NUMBER + String.valueOf(number) + "_" + LAST_NAME, owner.getLastName());
        preferenceEditor.putString(OWNER_NUMBER + String.valueOf(number) + "_" + PICTURE_URL, owner.getProfilePicUrl());
        preferenceEditor.putInt(OWNER_NUMBER + String.valueOf(number) + "_" + MAP_VISIBILITY, owner.getMapVisibility());
        preferenceEditor.commit();
    }

    /**
     * Returns null when the dog flag is unset; otherwise every field falls back to a default when
     * its key is absent: id -1, empty strings, male true, zero counts.
     */
    public Dog getDogFromSP() {
        Dog currentDog = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        boolean isCurrentDogFound = preferences.getBoolean(CURRENT_DOG_FOUND, false);

        if (!isCurrentDogFound) {
            return currentDog;
        } else {
            currentDog = new Dog();

            currentDog.setId(preferences.getLong(CURRENT_DOG + ID, -1));
            currentDog.setName(preferences.getString(CURRENT_DOG + NAME, ""));
            currentDog.setPictureUrl(preferences.getString(CURRENT_DOG + PICTURE_URL, ""));
            double lat = Double.valueOf(preferences.getString(CURRENT_DOG + LAT, "0"));
            double lng = Double.valueOf(preferences.getString(CURRENT_DOG + LNG, "0"));
            currentDog.setLatLng(new LatLng(lat, lng));
            currentDog.setMale(preferences.getBoolean(CURRENT_DOG + IS_MALE, true));
            // A removed birth date reads as 0 and becomes the epoch Date, never null.
            currentDog.setBirthDate(new Date(preferences.getLong(CURRENT_DOG + BIRTH_DATE, 0)));
            currentDog.setBreedId(preferences.getLong(CURRENT_DOG + BREED_ID, 0));

            currentDog.setFollowersAmount(preferences.getInt(CURRENT_DOG + FOLLOWERS_COUNT, 0));
            currentDog.setFollowingsAmount(preferences.getInt(CURRENT_DOG + FOLLOWING_COUNT, 0));

            int numberOfOwners = preferences.getInt(NUMBER_OF_OWNERS, 0);
            RLog.d("numberofowner", String.valueOf(numberOfOwners));
            // No owners yields an empty list, never null.
            if (numberOfOwners == 0) {
                currentDog.setOwners(new ArrayList<User>());
            } else {
                ArrayList<User> owners = new ArrayList<>();
                User currentOwner;
                for (int i = 0; i < numberOfOwners; i++) {
                    currentOwner = getOwnerFromSP(i);
                    // owners with incomplete stored data are skipped
                    if (currentOwner == null) {
                        continue;
                    }

                    // Each owner gets its own list holding this same Dog instance, so dog, owner
                    // and dog refer to one another in a cycle.
                    ArrayList<Dog> dogs = new ArrayList<>();
                    dogs.add(currentDog); //because dog already exists.

                    currentOwner.setDogs(dogs);
                    owners.add(currentOwner);
                }
                currentDog.setOwners(owners);
            }

            return currentDog;
        }
    }

    /**
     * Missing keys default to id -1, "-1" for both social ids, login type 0 and empty strings.
     */
    private User getOwnerFromSP(int number) {
        User owner = new User();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        owner.setId(preferences.getLong(OWNER_NUMBER + String.valueOf(number) + "_" + ID, -1));
        owner.setFacebookId(preferences.getString(OWNER_NUMBER + String.valueOf(number) + "_" + FACEBOOK_ID, "-1"));
        owner.setVkId(preferences.getString(OWNER_NUMBER + String.valueOf(number) + "_" + VK_ID, "-1"));
        owner.setLoginType(preferences.getInt(OWNER_NUMBER + String.valueOf(number) + "_" + LOGIN_TYPE, 0));
        owner.setFirstName(preferences.getString(OWNER_NUMBER + String.valueOf(number) + "_" + FIRST_NAME, ""));
        owner.setLastName(preferences.getString(OWNER_NUMBER + String.valueOf(number) + "_" + LAST_NAME, ""));
        owner.setProfilePicUrl(preferences.getString(OWNER_NUMBER + String.valueOf(number) + "_" + PICTURE_URL, ""));
        owner.setMapVisibility(preferences.getInt(OWNER_NUMBER + String.valueOf(number) + "_" + MAP_VISIBILITY, 0));

        // An index that was never written reads id -1 and is dropped here; so is an owner whose
        // getSocialId result equals "-1".
        if (owner.getId() == -1 || owner.getSocialId().equals("-1")) {
            RLog.d("getOwnerFromSP", "returned null");
            return null;
        }

        RLog.d("getOwnerFromSP", "returned ok");
        return owner;
    }

    /**
     * Only the user's first dog is persisted; any further dogs are not stored.
     */
    public void saveUserToSP(User currentUser) {
        if (currentUser.getDogs() != null && !currentUser.getDogs().isEmpty()) {
            saveDogToSP(currentUser.getDogs().get(0));
        } else {
            // Clearing the dog flag keeps getUserFromSP from attaching a dog left over from an
            // earlier save.
            deleteDogFromSP();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putBoolean(CURRENT_USER_FOUND, true);
        preferenceEditor.putLong(CURRENT_USER + ID, currentUser.getId());
        preferenceEditor.putString(CURRENT_USER + FACEBOOK_ID, currentUser.getFacebookId());
        preferenceEditor.putString(CURRENT_USER + FIRST_NAME, currentUser.getFirstName());
        preferenceEditor.putString(CURRENT_USER + LAST_NAME, currentUser.getLastName());
        preferenceEditor.putString(CURRENT_USER + PICTURE_URL, currentUser.getProfilePicUrl());
        preferenceEditor.putInt(CURRENT_USER + MAP_VISIBILITY, currentUser.getMapVisibility());
        preferenceEditor.putString(CURRENT_USER + VK_ID, currentUser.getVkId());
        preferenceEditor.putInt(CURRENT_USER + LOGIN_TYPE, currentUser.getLoginType());
        // This commit lands after the dog's commits, so the dog and user records are written as
        // separate steps.
        preferenceEditor.commit();

        // Chat id, username and password are not put in preferences here; they go to
        // QuickBloxManager instead.
        QuickBloxManager.getInstance().setCurrentQBUser(currentUser.getXmppId(), currentUser.getXmppUserName(), currentUser.getXmppPassword());
    }

    /**
     * Only the flag is cleared; the dog's fields and owner keys remain stored and are overwritten
     * by the next saveDogToSP.
     */
    public void deleteDogFromSP() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putBoolean(CURRENT_DOG_FOUND, false);
        preferenceEditor.commit();
    }

    /**
     * Only the flag is cleared, so getUserId still returns the last saved id afterwards.
     */
    public void deleteUserFromSP () {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putBoolean(CURRENT_USER_FOUND, false);
        preferenceEditor.commit();
    }

    public User getUserFromSP() {
        User currentUser = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        boolean isCurerntUserFound = preferences.getBoolean(CURRENT_USER_FOUND, false);

        if (!isCurerntUserFound) {
            return currentUser;
        } else {
            currentUser = new User();

            // getDogFromSP checks the same flag again, so with it set the list always receives a
            // non-null dog.
            boolean isCurrentDogFound= preferences.getBoolean(CURRENT_DOG_FOUND, false);
            if (isCurrentDogFound) {
                ArrayList<Dog> dogs = new ArrayList<>();
                dogs.add(getDogFromSP());
                currentUser.setDogs(dogs);
            }

            currentUser.setId(preferences.getLong(CURRENT_USER + ID, -1));
            // Empty-string fallback, distinct from the "-1" that the check below rejects.
            currentUser.setFacebookId(preferences.getString(CURRENT_USER + FACEBOOK_ID, ""));
            currentUser.setFirstName(preferences.getString(CURRENT_USER + FIRST_NAME, ""));
            currentUser.setLastName(preferences.getString(CURRENT_USER + LAST_NAME, ""));
            currentUser.setProfilePicUrl(preferences.getString(CURRENT_USER + PICTURE_URL, ""));
            currentUser.setMapVisibility(preferences.getInt(CURRENT_USER + MAP_VISIBILITY, 0));
            currentUser.setVkId(preferences.getString(CURRENT_USER + VK_ID, ""));
            currentUser.setLoginType(preferences.getInt(CURRENT_USER + LOGIN_TYPE, 0));

            // Chat credentials are taken from QuickBloxManager's current user, not from these
            // preferences.
            QBUser currentQBUser = QuickBloxManager.getInstance().getCurrentQBUser();
            currentUser.setXmppId(currentQBUser.getId());
            currentUser.setXmppUserName(currentQBUser.getLogin());
            currentUser.setXmppPassword(currentQBUser.getPassword());

            // A stored id of -1 or a Facebook id of "-1" makes the whole result null even though the
            // flag was set. Email and VK users have no Facebook id, which reads back empty.
            if (currentUser.getId() == -1 || currentUser.getFacebookId().equals("-1")) {
                currentUser = null;
            }

            return currentUser;
        }
    }

    /**
     * Reads the id without checking the user flag; gives -1 only when no user id was ever stored.
     */
    public long getUserId(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        return preferences.getLong(CURRENT_USER + ID,-1);
    }
}

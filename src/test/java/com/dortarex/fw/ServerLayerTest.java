/*
 * Tests of the server layer's request classes and parsers against the local server. They sign
 * users up and in, read the current user and dogs, create dogs, delete walks, upload pictures and
 * find parks near a position, and they check that errors reach the failure callback. Each request
 * takes an ok and a fail callback, and Answer gathers whichever of the two runs so the test can
 * wait on it. newProcess() sits between writing and reading back, so the data comes from the
 * server and what was stored rather than from objects still in memory.
 */
package com.dortarex.fw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.dortarex.WoofTestCase;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.AWSManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.parsers.DogWalkParser;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.dog.DogCreateOrEdit;
import com.dortarex.fw.serverapi.dog.DogDogWalksDelete;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.fw.serverapi.locationService.LocationServicesParksNearby;
import com.dortarex.fw.serverapi.login.Login;
import com.dortarex.fw.serverapi.user.UserGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The server layer's jobs, each through its request class against the stand-in server. */
public class ServerLayerTest extends WoofTestCase {

	/**
	 * Requests and file paths use the Robolectric Application as their context.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** What a request handed to its callbacks, once one of them ran. */
	private class Answer<T> {
		/**
		 * The callbacks run on the request's own thread while the test thread polls, so the fields
		 * are volatile; done is written after value or error, so once done reads true the result
		 * is visible too.
		 */
		volatile T value;
		volatile String error;
		volatile boolean done;
		final TAction<T> ok = v -> { value = v; done = true; };
		final TAction<String> fail = e -> { error = e; done = true; };

		/**
		 * await() returns this, which lets a call chain straight on to value or error.
		 */
		Answer<T> await() throws Exception {
			waitFor(() -> done);
			return this;
		}
	}

	/**
	 * The photo is a blank 300x200 JPEG at quality 90, always written to the same cache file, so
	 * each call overwrites the previous one.
	 */
	private File photo() throws Exception {
		File f = new File(ctx.getCacheDir(), "me.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/**
	 * Recorded requests read as "METHOD /path ...", so a prefix picks out one method and path.
	 */
	private long count(String start) {
		return server.requests().stream().filter(r -> r.startsWith(start)).count();
	}

	@Test
	public void emailRegistrationThenLoginKeepTheToken() throws Exception {
		Answer<User> up = new Answer<>();
		new Login(ctx).signUpEmail("file://" + photo().getPath(), "ann@dogs.test", "pw1", "Ann", "Lee", "", up.ok, up.fail);
		long id = up.await().value.getId();
		// 201: the new user's photo went up and onto their profile.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /users/" + id + " ") && r.contains("image_path=http%3A%2F%2F127.0.0.1")));
		// This is the token that signup stored, kept to compare with the one that login returns.
		String first = UserManager.getInstance().getInAppToken();

		newProcess();
		Answer<User> in = new Answer<>();
		new Login(ctx).loginEmail("ann@dogs.test", "pw1", "", in.ok, in.fail);
		assertEquals(id, (long) in.await().value.getId());
		// Login posts nothing under /users/, so the single such POST is the profile update made at
		// signup.
		assertEquals(1, count("POST /users/"));
		String token = UserManager.getInstance().getInAppToken();
		// Each login gets a new token, different from the one issued at signup.
		assertNotEquals(first, token);
		newProcess();
		// After newProcess() the token is still the one from login.
		assertEquals(token, UserManager.getInstance().getInAppToken());
		Answer<User> me = new Answer<>();
		new UserGet(ctx).getMe(me.ok, me.fail);
		assertEquals("ann@dogs.test", me.await().value.getEmail());
	}

	@Test
	public void wrongPasswordReachesOnFailWithTheServersMessage() throws Exception {
		server.addUser("ann@dogs.test", "pw1", "Ann", "Lee");
		Answer<User> in = new Answer<>();
		new Login(ctx).loginEmail("ann@dogs.test", "pw2", "", in.ok, in.fail);
		// The failure callback gets the server's JSON body unchanged, and its error field holds
		// the message.
		assertEquals("Wrong email or password", new JSONObject(in.await().error).getString("error"));
		// A failed login leaves no token stored.
		assertNull(UserManager.getInstance().getInAppToken());
	}

	@Test
	public void meIsParsedIntoTheCurrentUserWithTheirDogs() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		server.addDog(ann, "Rex", 4, true);
		server.addDog(ann, "Bella", 5, false);
		server.addDog(server.addUser("bob@dogs.test", "pw", "Bob", "B"), "Max", 4, true);
		Answer<User> me = new Answer<>();
		new UserGet(ctx).getMe(me.ok, me.fail);
		User user = me.await().value;
		// getMe stores the parsed user as the current user and passes the same object to the
		// callback.
		assertSame(user, UserManager.getInstance().getCurrentUser());
		assertEquals("Ann", user.getFirstName());
		List<String> names = new ArrayList<>();
		for (Object d : user.getDogs()) names.add(((Dog) d).getName());
		assertEquals("[Rex, Bella]", names.toString());
		// Only the user's own dogs are listed, in the order they were added; Max belongs to
		// another user and is left out, and Rex becomes the current dog.
		assertEquals("Rex", UserManager.getInstance().getCurrentDog().getName());
		assertEquals(ann, (long) UserManager.getInstance().getCurrentDog().getOwners().get(0).getId());
	}

	@Test
	public void aCreatedDogReadsBackAsSent() throws Exception {
		signedInUser("ann@dogs.test", "Ann");
		Dog dog = new Dog();
		// Text the form encoding must carry: reserved characters and non-ASCII.
		dog.setName("Rex & Co = 100% Шарик+");
		dog.setBreedId(4L);
		dog.setMale(true);
		// 1433151000000 ms is a time with a whole-second value, and it must read back to the exact
		// millisecond.
		dog.setBirthDate(new Date(1433151000000L));
		Answer<Dog> made = new Answer<>();
		new DogCreateOrEdit(ctx).create(dog, null, made.ok, made.fail);
		// The id comes from the server's answer, and that is the only thing used to read the dog
		// back.
		long id = made.await().value.getId();

		newProcess();
		Answer<Dog> read = new Answer<>();
		new DogGet(ctx).get(id, read.ok, read.fail);
		Dog back = read.await().value;
		assertEquals("Rex & Co = 100% Шарик+", back.getName());
		assertEquals(4, back.getBreedId());
		assertTrue(back.isMale());
		// The read-back dog matches on name, breed id, sex and birth time.
		assertEquals(1433151000000L, back.getBirthDate().getTime());
	}

	@Test
	public void aNewDogWithoutABirthDateDoesNotReadBackThePreviousDogs() throws Exception {
		signedInUser("ann@dogs.test", "Ann");
		Dog rex = new Dog();
		rex.setName("Rex");
		rex.setBirthDate(new Date(1433151000000L));
		Answer<Dog> first = new Answer<>();
		// Rex is created with a birth date and Max right after him without one.
		new DogCreateOrEdit(ctx).create(rex, null, first.ok, first.fail);
		first.await();
		Dog max = new Dog();
		max.setName("Max");
		Answer<Dog> second = new Answer<>();
		new DogCreateOrEdit(ctx).create(max, null, second.ok, second.fail);
		second.await();

		newProcess();
		assertEquals("Max", UserManager.getInstance().getCurrentDog().getName());
		// Max, the current dog, must not show Rex's birth date.
		assertNotEquals(1433151000000L, UserManager.getInstance().getCurrentDog().getBirthDate().getTime());
	}

	@Test
	public void deletingAnOlderWalkKeepsTheWalkInProgress() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long rex = server.addDog(ann, "Rex", 4, true);
		// A second start ends the first walk.
		DogWalk older = new DogWalkParser().parseToSingle(serverCall(ann, "POST", "dogs/" + rex + "/dog_walks", "lat=32.09&lng=34.8"));
		// Both walks are started through raw server calls as the user, and the second start ends
		// the first walk.
		DogWalk current = new DogWalkParser().parseToSingle(serverCall(ann, "POST", "dogs/" + rex + "/dog_walks", "lat=32.09&lng=34.8"));
		// The dog is parsed from its id alone, so the only walk it carries is the one set here.
		Dog dog = new DogParser().parseToSingle("{\"id\":" + rex + "}");
		dog.setCurrentDogWalk(current);
		Answer<Void> deleted = new Answer<>();
		// The delete's success callback takes no value, so it is adapted to call ok with null.
		new DogDogWalksDelete(ctx).delete(dog, older, () -> deleted.ok.execute(null), deleted.fail);
		// The delete succeeds, with no error passed to the failure callback.
		assertNull(deleted.await().error);
		// Deleting an older walk leaves the current walk object on the dog in place.
		assertSame(current, dog.getCurrentDogWalk());
	}

	@Test
	public void anUploadedPictureIsServedAtItsUrl() throws Exception {
		signedInUser("ann@dogs.test", "Ann");
		File f = photo();
		// uploadPic returns the URL of the stored object under the bucket's GalleryImage path.
		String url = new AWSManager().uploadPic(f.getPath(), AWSManager.PicType.TYPE_GALLERY_IMAGE);
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/woof-client-bucket/GalleryImage/"));
		// Fetching that URL returns exactly the bytes that were uploaded.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void parksNearbyAreOnlyThoseNearTheLastFix() throws Exception {
		signedInUser("ann@dogs.test", "Ann");
		// From 32.09, 34.80 the first park is about 1 km north and 1 km east, while the second is
		// about 34 km south and 38 km east, roughly 51 km away.
		server.addPark("Yarkon", 32.098, 34.810);
		server.addPark("Sacher", 31.781, 35.204);
		// The parks request is sent from the last position kept by LocManager.
		LocManager.setLastLat(32.09);
		LocManager.setLastLon(34.80);
		Answer<List<Park>> near = new Answer<>();
		new LocationServicesParksNearby(ctx).getParks(near.ok, near.fail);
		// Only the park about 1 km away is returned.
		assertEquals(1, near.await().value.size());
		assertEquals("Yarkon", near.value.get(0).getName());
	}

	@Test
	public void failuresReachOnFail() throws Exception {
		// Without a token the server refuses, and its message is handed on.
		Answer<User> refused = new Answer<>();
		// No user is signed in yet, so this request goes out without a token.
		new UserGet(ctx).getMe(refused.ok, refused.fail);
		assertEquals("Please sign in", new JSONObject(refused.await().error).getString("error"));
		// With no server at all, the connection error is.
		signedInUser("ann@dogs.test", "Ann");
		// With the server stopped, the connection fails before any answer comes back.
		server.stop();
		Answer<User> down = new Answer<>();
		new UserGet(ctx).getMe(down.ok, down.fail);
		// The failure callback gets the connection error's text, which names ConnectException.
		assertTrue(down.await().error, down.error.contains("ConnectException"));
		// A failed getMe sets no current user.
		assertNull(UserManager.getInstance().getCurrentUser());
	}

	@Test
	public void partialAnswersKeepWhatTheyLeaveOut() {
		// Login's xmpp password and a user's dog stay when another answer shows the user without them.
		User ann = new UserParser().parseToSingle("{\"id\":7,\"first_name\":\"Ann\",\"xmpp_password\":\"s3\","
				+ "\"dog\":{\"id\":3,\"name\":\"Rex\",\"followers_count\":2,\"city_id\":5,\"owners\":[{\"id\":7}]}}");
		// The parser keeps one object per id: a second answer for id 7 returns the same User and
		// only updates the fields that answer contains.
		assertSame(ann, new UserParser().parseToSingle("{\"id\":7,\"first_name\":\"Ann\"}"));
		assertEquals("s3", ann.getXmppPassword());
		assertEquals("Rex", ((Dog) ann.getDogs().get(0)).getName());
		// A dog without counts, city or owners keeps them; without a birth date it has none.
		Dog rex = new DogParser().parseToSingle("{\"id\":3,\"name\":\"Rex\",\"followers_count\":null}");
		// A null followers_count counts as left out, so the earlier count of 2 stays.
		assertEquals(2, (int) rex.getFollowersAmount());
		assertEquals(5, rex.getCityId());
		// The owner stays the same User instance that the first parse created for id 7.
		assertSame(ann, rex.getOwners().get(0));
		assertNull(rex.getBirthDate());
		// A user shown with a null dog has no dog left.
		new UserParser().parseToSingle("{\"id\":7,\"dog\":null}");
		// An explicit null dog clears the user's dogs, while a dog field that is missing leaves
		// them as they were.
		assertTrue(ann.getDogs().isEmpty());
	}
}

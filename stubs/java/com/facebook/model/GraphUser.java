// Stand-in for the Facebook Android SDK 3.x GraphUser: a Graph user with id and names.
package com.facebook.model;

public class GraphUser {

    private final String id;
    private final String firstName;
    private final String lastName;

    public GraphUser(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    /**
     * Joins the first and last names; the SDK reads the Graph user's own name field.
     */
    public String getName() {
        return firstName + " " + lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

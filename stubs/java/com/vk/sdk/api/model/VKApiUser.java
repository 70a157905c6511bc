// Stand-in for the old VK Android SDK's VKApiUser: a VK user's id, names and largest photo.
package com.vk.sdk.api.model;

public class VKApiUser {
    public int id;
    public String first_name;
    public String last_name;
    public String photo_max;
}

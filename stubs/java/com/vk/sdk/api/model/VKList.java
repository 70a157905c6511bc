// Stand-in for the old VK Android SDK's VKList: a list of parsed models.
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {
}

// Stand-in for the old VK Android SDK's VKError: an error with its message.
package com.vk.sdk.api;

public class VKError {

    public String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

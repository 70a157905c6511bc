/*
 * An empty package-private class that declares no members.
 */
package com.appsee;

class Placeholder {
}

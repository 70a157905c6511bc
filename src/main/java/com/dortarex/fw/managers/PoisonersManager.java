/*
 * Declares an empty class with no fields or methods.
 */
package com.dortarex.fw.managers;

public class PoisonersManager {
}

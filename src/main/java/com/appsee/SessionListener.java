/*
 * Pair of start and stop callbacks with no arguments or results.
 */
package com.appsee;

interface SessionListener
{
    void onStart();


    void onStop();
}

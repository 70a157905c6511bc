/*
 * Mutable record of one touch position and its timestamp, tied to a TapGestureDetector passed at
 * construction.
 */
package com.appsee;

class TouchPoint
{
    final TapGestureDetector target;
    public float posX;
    public float posY;
    public long timestamp;


    public TouchPoint(TapGestureDetector target, float posX, float posY, long timestamp)
    {
        this.target = target;
        this.posX = posX;
        this.posY = posY;
        this.timestamp = timestamp;
    }
}

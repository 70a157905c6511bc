/*
 * Plain holder for a message and an integer code that may be null.
 */
package com.appsee;

class StatusInfo
{
    public String message;
    public Integer code;


}

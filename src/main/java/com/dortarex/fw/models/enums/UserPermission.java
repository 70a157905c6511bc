/*
 * Integer codes for visibility levels: public 0, friends 1, private 2.
 */
package com.dortarex.fw.models.enums;

public class UserPermission
{
public static final int PEMIRSSION_PUBLIC = 0;
public static final int PEMIRSSION_FRIENDS = 1;
public static final int PERMISSION_PRIVTAE = 2;
}

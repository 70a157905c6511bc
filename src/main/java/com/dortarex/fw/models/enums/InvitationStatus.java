/*
 * Integer codes for an invitation's status, from 0 for awaiting through 3 for accepted.
 */
package com.dortarex.fw.models.enums;

public class InvitationStatus
{
public static final int INVITATION_TYPE_AWAITING = 0;
public static final int INVITATION_TYPE_CANCELED = 1;
public static final int INVITATION_TYPE_DECLINED = 2;
public static final int INVITATION_TYPE_ACCEPTED = 3;
}

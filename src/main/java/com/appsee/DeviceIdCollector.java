/*
 * Builds a device identifier and appends it to the caller's StringBuilder when run as an Action2.
 * If the permission check fails or there is no telephony service, it appends a prefix plus Clock's
 * unique id. Otherwise it hashes the device id, the SIM serial and that unique id into a UUID.
 */
package com.appsee;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.jcodec.RefPicMarkingIDR;
import org.jcodec.TapeTimecode;

final class DeviceIdCollector implements Action2 {
  final StringBuilder output;

	@Override
	public void execute() throws Exception {
		Context context = AppContextHolder.getApplication();
		int permissionCode = context.checkCallingOrSelfPermission(TapeTimecode.I(""));
		// A non-zero result means the permission is not granted, since Android's
		// PERMISSION_GRANTED value is 0.
		if (permissionCode != 0)
	    output.append(RefPicMarkingIDR.I("") + Clock.getUniqueId());
    else {
    	TelephonyManager manager = (TelephonyManager)context.getSystemService(TapeTimecode.I(""));

	    if (manager == null) {
	      output.append(RefPicMarkingIDR.I("") + Clock.getUniqueId());
	    } else {
	      // Concatenating with "" turns a null id into the text "null", so hashCode always has a
	      // string to work on; the int hash is then widened to long.
	      long deviceId = ("" + manager.getDeviceId()).hashCode();
	      long simSerialNo = ("" + manager.getSimSerialNumber()).hashCode();
	      long uuidL = ("" + Clock.getUniqueId()).hashCode();
	      // The unique id's hash becomes the most significant 64 bits. The device hash shifted
	      // left by 32 and ORed with the SIM hash becomes the least significant 64 bits.
	      UUID uuid = new UUID(uuidL,deviceId << 32 | simSerialNo);
	      output.append(uuid.toString());
	    }
	  }

	}

	DeviceIdCollector(StringBuilder output) {
    this.output = output;
  }
}

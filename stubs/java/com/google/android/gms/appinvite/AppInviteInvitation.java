// Stand-in for Google Play services' com.google.android.gms.appinvite.AppInviteInvitation
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteInvitation {
    private AppInviteInvitation() {}

    public static String[] getInvitationIds(int resultCode, Intent result) {
        // This stub ignores resultCode, unlike Play services, which returns the ids only for
        // RESULT_OK.
        return result == null ? null : result.getStringArrayExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
    }
}

// Stand-in for Splunk MINT's Mint (not served here): the crash-reporting service; starting a
// session does nothing here (crashes are not reported anywhere).
package com.splunk.mint;

import android.content.Context;

public final class Mint {
    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}

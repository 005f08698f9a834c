/*
 * Waits on the IntentService worker thread until an input method from this app's package appears
 * among the enabled ones, then sets AugsMain.settingsOpened and opens AugsMain.
 */
package org.draterio.pckeyboard.augsservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.veltavel.keyboard.keyboard.emoji.AugsMain;

public class ImeLaunchService extends IntentService {


    public ImeLaunchService() {
        super("MyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String ownPackageName = getPackageName();

        boolean found = false;
        // The loop polls with no pause and ends only once the package is enabled; each pass
        // rescans the whole list.
        while (!found) {

            InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            for (InputMethodInfo imi : inputMM.getEnabledInputMethodList()) {
                String packageName = imi.getPackageName();
                if (packageName.equals(ownPackageName)) {
                    found = true;
                }
            }
        }

        AugsMain.settingsOpened = true;
        Intent intent2 = new Intent(this, AugsMain.class);
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
    }
}

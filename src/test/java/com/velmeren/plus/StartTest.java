/*
 * Checks the first screen a launch reaches: the join screen with its version label, the role shown
 * for value 2, and the agreement dialog showing.
 */
package com.velmeren.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velmeren.plus.ui.activity.TkJoinRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheJoinScreenWithVersionDefaultRoleAndFirstRunAgreement() throws Exception {
        Activity screen = AppRun.launch();

        assertTrue(screen instanceof TkJoinRoomActivity);
        assertEquals("V4.18.5.2", ((TextView) screen.findViewById(R.id.tvAppVersion)).getText().toString());
        // Role values and role names are parallel arrays, so the expected name for value 2 is the
        // one at that value's index in the names array.
        int[] roles = screen.getResources().getIntArray(R.array.tkapp_roles);
        int index = Arrays.stream(roles).boxed().toList().indexOf(2);
        assertEquals(screen.getResources().getStringArray(R.array.tkapp_role_list)[index],
                ((TextView) screen.findViewById(R.id.tvRole)).getText().toString());
        DialogFragment agreement = (DialogFragment) ((TkJoinRoomActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("TkAppSAgreementDialog");
        assertTrue(agreement.getDialog().isShowing());
    }
}

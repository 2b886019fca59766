/*
 * Checks the More tab for a signed-in user and for a fresh install. After sign-in it shows Go live
 * and Upload, and its payment, privacy, upload and live entries each start their screen. A user
 * who reaches More from the register screen sees payments but not Go live or Upload. assertShell
 * checks that each opened screen has the same frame: a title, a side drawer with language-data
 * labels, and a bottom bar.
 */
package com.solralia.firstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class MoreMenuActivityTest extends AppTestBase {

    @Test
    public void signedInUserSeesGoLiveAndUploadAndEachEntryOpensItsScreen() throws Exception {
        HomeActivity home = signIn();
        MoreMenuActivity more = tab(home, R.id.bott_more);
        assertEquals(View.VISIBLE, more.findViewById(R.id.moreMenuGoLive).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.moreMenuUploadVideo).getVisibility());
        assertEquals("Privacy policy", text(more, R.id.moreMenuPrivacy));
        assertEquals("Payments", text(more, R.id.moreMenuPayment));

        click(more, R.id.moreMenuPayment);
        assertEquals(PaymentActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(more, R.id.moreMenuPrivacy);
        Intent privacy = nextStarted();
        assertEquals(WebClientActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy address is fixed at port 8080, unlike the media tests, which read
        // backend.port().
        assertEquals("http://localhost:8080/site/privacy", privacy.getStringExtra("purExtraData"));

        click(more, R.id.moreMenuUploadVideo);
        assertShell(open(nextStarted()), UploadMediaActivity.class, "Upload media");
        // The live tab opens UsersInteract, and its bottom bar marks the live item checked.
        Activity live = tab(more, R.id.bott_live);
        assertShell(live, UsersInteract.class, "Live");
        BottomNavigationView bar = live.findViewById(R.id.NavBot);
        assertTrue(bar.getMenu().findItem(R.id.bott_live).isChecked());
    }

    @Test
    public void newInstallDoesNotSeeGoLiveOrUpload() throws Exception {
        RegisterActivity register = open(launch());
        // The register screen has the bottom bar too, so More is reachable without signing in.
        MoreMenuActivity more = tab(register, R.id.bott_more);
        assertEquals(View.GONE, more.findViewById(R.id.moreMenuGoLive).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.moreMenuUploadVideo).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.moreMenuPayment).getVisibility());
    }

    /** The screen named, with its layout's title, its drawer (labels from the language data) and its bottom bar. */
    private static void assertShell(Activity activity, Class<?> screen, String title) {
        assertEquals(screen, activity.getClass());
        ViewGroup column = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.drawerLayout)).getChildAt(0);
        // Relies on the layout order: the title is the second child of drawerLayout's first child.
        assertEquals(title, ((TextView) column.getChildAt(1)).getText().toString());
        assertNotNull(activity.findViewById(R.id.NavSide));
        assertEquals("Privacy policy", text(activity, R.id.drawerPrivacy));
        assertNotNull(activity.findViewById(R.id.NavBot));
    }
}

/*
 * Tests the rows ContactSourceAdapter builds for three contact sources below a header, including
 * descriptions, colors and the sign-in control. The constructor builds an activity holding a
 * RecyclerView and binds it once. show builds a new adapter each time, so rows read the GuiContext
 * settings as they are at that call; tests call it again after changing settings or login state.
 * Rows are read by adapter position, with 0 being the header.
 */
package cz.dorvezo.settings;

import static cz.dorvezo.TestApp.idle;
import static cz.dorvezo.TestApp.provision;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.forms.widget.ContactSourcesWidget;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.contacts.LoginState;
import cz.dorvezo.libsoftphone.internal.ContactsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSourceAdapterTest {
    private final LoginActivityBase activity;
    private final RecyclerView list;

    public ContactSourceAdapterTest() {
        provision();
        activity = Robolectric.buildActivity(LoginActivityBase.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // Each test runs on a new instance, so the list is bound freshly before every test.
        show();
    }

    private void show() {
        ContactSourceAdapter adapter = new ContactSourceAdapter(activity, null, "Sources", "Footer", null);
        adapter.setItems(List.of(new ContactSourcesWidget.Item("dav", "CardDAV", "base", true),
                new ContactSourcesWidget.Item("ws", "Directory", "base", false),
                new ContactSourcesWidget.Item("ldap", "LDAP", "base", false)));
        list.setAdapter(adapter);
        list.measure(0, 0);
        // The height is large enough to lay out all four rows; findViewHolderForAdapterPosition
        // returns null for a row that was not laid out.
        list.layout(0, 0, 480, 1600);
    }

    private TextView description(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.description);
    }

    private View login(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.login_container);
    }

    @Test
    public void descriptionsFollowTheSourcesConfiguration() {
        // Position 0 is the header text passed to the adapter; the items start at position 1.
        assertEquals("Sources", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // The CardDAV and directory rows show a red warning until their addresses are set, while
        // the LDAP row shows its third item argument.
        assertEquals("Configuration needed", description(1).getText().toString());
        assertEquals(Color.RED, description(1).getCurrentTextColor());
        assertEquals("Configuration needed", description(2).getText().toString());
        assertEquals("base", description(3).getText().toString());

        GuiContext.instance().cardDavPrincipalUrl.set("https://dav.example.org/p/");
        GuiContext.instance().wsContactsUrl.set("https://ws.example.org/contacts");
        show();
        // The description is the host part of the CardDAV principal address; once a username is
        // set it becomes user@host in the normal secondary text color.
        assertEquals("dav.example.org", description(1).getText().toString());
        GuiContext.instance().cardDavUsername.set("alice");
        show();
        assertEquals("alice@dav.example.org", description(1).getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.secondary_text_color), description(1).getCurrentTextColor());
        assertEquals("Company directory", description(2).getText().toString());
    }

    @Test
    public void signInAndConfirmedSignOut() {
        TextView status = login(1).findViewById(R.id.login_status);
        assertEquals("Sign in", status.getText().toString());
        // Index 0 of getCompoundDrawables is the start drawable, so the sign-in text carries an
        // icon there.
        assertNotNull(status.getCompoundDrawables()[0]);
        // Only the first source row offers sign-in; the directory row hides its login control.
        assertEquals(View.GONE, login(2).getVisibility());

        // Signing in needs no confirmation; show rebinds so the row then offers sign-out.
        login(1).performClick();
        assertEquals(LoginState.LoggedIn, ContactsUtil.getLoginState(ContactSource.from("dav")));
        show();
        assertEquals("Sign out", ((TextView) login(1).findViewById(R.id.login_status)).getText().toString());

        login(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(LoginState.LoggedIn, ContactsUtil.getLoginState(ContactSource.from("dav")));
        login(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginState.LoggedOut, ContactsUtil.getLoginState(ContactSource.from("dav")));
    }
}

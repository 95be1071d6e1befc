/*
 * Drives the contact screens end to end under Robolectric. These are the home's Contacts tab
 * (Contact_tab) with its All contacts list (Allcontacts) and favourites list (Fav_contacts), the
 * sync service behind them, and the app's own contact table. Each test starts from the three phone
 * contacts, the SIP account and the two servers set up in setUp and stopped in tearDown. Most
 * tests first wait, through openSynced, for the service sync to finish. The asserts read list rows
 * through their item maps, the phone's contacts provider, the sync table named in preferences and
 * the saved SIP-number strings.
 */
package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.dorrania.app.R;
import com.dorrania.app.api.GlobalClass;
import com.dorrania.app.api.SipManager;
import com.dorrania.app.ui.SipHome;
import com.dorrania.stubs.ApiServer;
import com.dorrania.stubs.ContactsProvider;
import com.dorrania.stubs.Host;
import com.dorrania.stubs.RealActivityGroup;
import com.dorrania.stubs.RealTabActivity;
import com.dorrania.stubs.RealTabHost;
import com.dorrania.stubs.RealTabSpec;
import com.dorrania.stubs.ShadowEmbeddedActivity;
import com.dorrania.stubs.ShadowSandboxAuthority;
import com.dorrania.stubs.SipServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowEmbeddedActivity.class, RealActivityGroup.class, RealTabActivity.class,
        RealTabHost.class, RealTabSpec.class, ShadowSandboxAuthority.class })
public class ContactsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The default shared preferences hold the strings the sync writes and the tests read:
    // siparray, the synced numbers and the sync table's name.
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final SipServer sip = new SipServer();
    private ApiServer api;
    // Raw contact id of Bob, used to find, star or delete him in the provider.
    private long bob;

    @Before
    public void setUp() throws Exception {
        // The contacts provider is registered before anything reads the phone book. The seeded
        // contacts are a starred one with a four-digit number, one with a dashed number, and Carl
        // with no number, whom no list shows.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        api = new ApiServer();
        api.start();
        sip.start();
        addContact("ann", "1001", 1);
        bob = addContact("Bob", "055-50100", 0);
        addContact("Carl", null, 0);
        SipServer.storeAccount(app, "1001", "secret1");
    }

    @After
    public void tearDown() {
        Host.stopServices();
        api.stop();
        sip.stop();
    }

    @Test
    public void serviceSyncListsContactsWithNumbersAndStoresTheSipUsers() {
        Contact_tab tabs = open();
        Allcontacts all = (Allcontacts) tabs.getCurrentActivity();
        assertEquals("Synchronizing contacts, please wait", ShadowToast.getTextOfLatestToast());
        // Binding starts the service, whose sync ends with "Service_Finish": the open list reloads.
        assertTrue(Host.runUntil(() -> names(all).size() == 2, 20000));
        assertEquals(List.of("ann", "Bob"), names(all));
        assertEquals(View.VISIBLE, all.findViewById(R.id.etAllContSearch).getVisibility());
        assertEquals(1, ((SectionIndexer) list(all).getAdapter()).getPositionForSection(2));
        // Rows come back ordered by name, where uppercase B sorts before lowercase a. The dashed
        // 055-50100 is stored as 5550100, without its dash and leading zero, and fav follows the
        // phone's starred flag.
        assertEquals(List.of("Bob|5550100|0", "ann|1001|1"), table());
        assertEquals(2, GlobalClass.getInstance().getCurrentRecord(app).length);
        // Only 1001 is saved as a SIP number, written with a trailing comma.
        assertTrue(Host.runUntil(() -> "1001,".equals(prefs.getString("siparray", "")), 10000));
        // The synced numbers are joined by commas with no trailing one, Bob's cleaned number
        // first.
        assertEquals("5550100,1001", prefs.getString("all contact for get sipbuddies", ""));
    }

    @Test
    public void allContactsSearchStarDeleteAndCall() {
        Contact_tab tabs = openSynced();
        Allcontacts all = (Allcontacts) tabs.getCurrentActivity();
        EditText search = all.findViewById(R.id.etAllContSearch);
        // The search ignores case: bo finds Bob.
        search.setText("bo");
        assertTrue(Host.runUntil(() -> names(all).equals(List.of("Bob")), 5000));
        search.setText("");
        assertTrue(Host.runUntil(() -> names(all).size() == 2, 5000));

        // Row 1 is Bob. Tapping his star stars him in the phone's contacts, and the favourites tab
        // then lists him.
        list(all).getAdapter().getView(1, null, list(all)).findViewById(R.id.ivAddToFav).performClick();
        assertEquals(1, count(Contacts.CONTENT_URI, "starred = 1 AND _id = ?", String.valueOf(bob)));
        tabs.getTabHost().setCurrentTab(1);
        Activity favourites = tabs.getCurrentActivity();
        assertTrue(Host.runUntil(() -> names(favourites).contains("Bob"), 5000));

        tabs.getTabHost().setCurrentTab(0); // the tab starts a new list (FLAG_ACTIVITY_CLEAR_TOP)
        Allcontacts again = (Allcontacts) tabs.getCurrentActivity();
        assertTrue(Host.runUntil(() -> names(again).size() == 2, 5000));
        // Delete removes the phone's raw contact itself, not only the list row.
        pick(list(again), 1, R.string.delete);
        assertEquals(List.of("ann"), names(again));
        assertEquals(0, count(RawContacts.CONTENT_URI, "_id = ?", String.valueOf(bob)));
        // Call on ann's row must end with exactly one call-log entry for 1001.
        pick(list(again), 0, R.string.call_contact);
        assertTrue(Host.runUntil(() -> count(SipManager.CALLLOG_URI, "number = ?", "1001") == 1, 10000));
    }

    @Test
    public void searchWithNoMatchThenAMatchListsTheMatch() {
        Contact_tab tabs = openSynced();
        // An empty result must not stick. A later search that matches shows its rows, and this is
        // checked on both tabs.
        search(tabs.getCurrentActivity(), "zzz", List.of());
        search(tabs.getCurrentActivity(), "b", List.of("Bob"));
        tabs.getTabHost().setCurrentTab(1);
        assertTrue(Host.runUntil(() -> !names(tabs.getCurrentActivity()).isEmpty(), 5000));
        search(tabs.getCurrentActivity(), "xyz", List.of());
        search(tabs.getCurrentActivity(), "a", List.of("ann"));
    }

    @Test
    public void deletingTheOnlySipContactLeavesAListThatLoadsAgain() {
        Contact_tab tabs = openSynced();
        pick(list(tabs.getCurrentActivity()), 0, R.string.delete); // ann, 1001, the only SIP user
        // Deleting the last SIP contact leaves the key holding an empty string, neither a lone
        // comma nor a missing key.
        assertEquals("", prefs.getString("siparray", null));
        tabs.getTabHost().setCurrentTab(1);
        // Switching away and back reloads the list, which must still load, now with Bob alone.
        tabs.getTabHost().setCurrentTab(0);
        assertTrue(Host.runUntil(() -> names(tabs.getCurrentActivity()).equals(List.of("Bob")), 5000));
    }

    @Test
    public void favouritesListStarredContactsAndSaySoWhenNoneIsLeft() {
        Contact_tab tabs = openSynced();
        tabs.getTabHost().setCurrentTab(1);
        Fav_contacts favourites = (Fav_contacts) tabs.getCurrentActivity();
        assertTrue(Host.runUntil(() -> !names(favourites).isEmpty(), 5000));
        assertEquals(List.of("ann"), names(favourites));

        pick(list(favourites), 0, R.string.call_contact);
        assertTrue(Host.runUntil(() -> count(SipManager.CALLLOG_URI, "number = ?", "1001") == 1, 10000));
        // Delete on the favourites list removes the phone contact itself, not just its star, and
        // the emptied list reports it with a toast.
        pick(list(favourites), 0, R.string.delete);
        assertTrue(names(favourites).isEmpty());
        assertEquals("No favourite contacts", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(Contacts.CONTENT_URI, "display_name = ?", "ann"));
    }

    @Test
    public void newContactFromTheMenuIsAddedToThePhoneAndListed() {
        Contact_tab tabs = openSynced();
        Allcontacts all = (Allcontacts) tabs.getCurrentActivity();
        // An empty name is refused with a toast, and the phone book keeps its three contacts.
        newContact(tabs, "", "1003");
        assertEquals("Enter a correct name and number", ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(Contacts.CONTENT_URI, null));

        newContact(tabs, "Dan", "1003");
        // The observer may already have answered, so the list's own dialog can be the latest.
        ProgressDialog adding = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog && "Adding contact...".equals(shadowOf((ProgressDialog) d).getMessage()))
                .findFirst().get();
        // The service's observer hears the change, adds the row and broadcasts "Add".
        assertTrue(Host.runUntil(() -> !adding.isShowing() && names(all).contains("Dan"), 10000));
        // The contact is in the phone's data table with both name and number.
        assertEquals(1, count(Phone.CONTENT_URI, "display_name = ? AND data1 = ?", "Dan", "1003"));
    }

    @Test
    public void renamingOrDeletingAPhoneContactRenamesOrDropsItsRow() {
        Contact_tab tabs = openSynced();
        Allcontacts all = (Allcontacts) tabs.getCurrentActivity();
        ContentValues name = new ContentValues();
        name.put(StructuredName.DISPLAY_NAME, "ann Lee");
        // StructuredName.DISPLAY_NAME is the data1 column, so this selection picks ann's name row.
        app.getContentResolver().update(Data.CONTENT_URI, name, "data1 = ?", new String[] { "ann" });
        app.getContentResolver().delete(RawContacts.CONTENT_URI, "_id = ?", new String[] { String.valueOf(bob) });
        assertTrue(Host.runUntil(() -> names(all).equals(List.of("ann Lee")), 10000));
        // The observer renames ann's row and drops Bob's, in both the list and the sync table.
        assertEquals(List.of("ann Lee|1001|1"), table());
    }

    @Test
    public void refreshListsTheContactsWithTheirIdsAndEndsItsDialogWhenTheServerIsDown() {
        Contact_tab tabs = openSynced();
        Allcontacts all = (Allcontacts) tabs.getCurrentActivity();
        all.new RefreshContact().execute();
        // The refresh keeps numbers of six digits or more: Bob's.
        assertTrue(Host.runUntil(() -> !all.pdialog.isShowing() && !all.progressDialog.isShowing(), 10000));
        assertEquals(List.of("Bob"), names(all));
        // The row's contactid is the same id addContact returned for Bob.
        assertEquals(String.valueOf(bob), ((Map<?, ?>) list(all).getAdapter().getItem(0)).get("contactid"));
        // With the API server stopped, the refresh must still close its dialog.
        api.stop();
        all.new RefreshContact().execute();
        assertTrue(Host.runUntil(() -> !all.pdialog.isShowing(), 10000));
    }

    @Test
    public void adapterLoadShowsStarsAndAStarTakenInASearchIsSavedAndKept() {
        Contact_tab tabs = openSynced();
        // Two SIP numbers are saved before the load; the contacts hold only 1001.
        prefs.edit().putString("siparray", "1001,1002").putString("sipuserarray", "1001,1002").commit();
        myListAdapter adapter = new myListAdapter(new ArrayList<>(), tabs, "ALL_CONTACT");
        adapter.new Background_allcontacts(tabs).execute();
        assertTrue(Host.runUntil(() -> adapter.getCount() == 2, 5000));
        // ann is starred in the phone, so her item carries contactfav 1.
        assertEquals("1", ((Map<?, ?>) adapter.getItem(0)).get("contactfav"));
        adapter.getFilter().filter("b"); // Bob once, though the load adds his row once per SIP number
        assertTrue(Host.runUntil(() -> adapter.getCount() == 1, 5000));
        adapter.getView(0, null, null).findViewById(R.id.ivAddToFav).performClick();
        // A star taken while filtered is written to Bob's table row as fav 1.
        assertEquals(List.of("Bob|5550100|1", "ann|1001|1"), table());
        adapter.getFilter().filter("");
        assertTrue(Host.runUntil(() -> adapter.getCount() == 2, 5000));
        // After the filter clears, Bob's item keeps the star taken during the search.
        assertEquals("1", ((Map<?, ?>) adapter.getItem(1)).get("contactfav"));
    }

    @Test
    public void deleteDuringASearchDropsTheRowPickedAndOnlyItsNumberFromTheSipList() {
        Contact_tab tabs = openSynced();
        Allcontacts all = (Allcontacts) tabs.getCurrentActivity();
        // 10010 begins with 1001, so removing 1001 later shows whether only the whole entry goes.
        prefs.edit().putString("siparray", "1001,10010").putString("sipuserarray", "1001,10010").commit();
        // getdata reloads the list against the SIP numbers just saved.
        all.getdata();
        assertTrue(Host.runUntil(() -> !all.progressDialog.isShowing(), 5000));
        search(all, "b", List.of("Bob"));
        pick(list(all), 0, R.string.delete);
        // Deleting the searched row drops Bob and leaves the full list, with ann.
        assertEquals(List.of("ann"), names(all));
        pick(list(all), 0, R.string.delete);
        // Removing 1001 from 1001,10010 leaves ,10010: the longer number that starts with 1001
        // stays, with the comma before it.
        assertEquals(",10010", prefs.getString("siparray", null));
    }

    @Test
    public void observerSyncOfAPhoneBookWithoutDigitsEnds() throws Exception {
        // The phone book is emptied and given one contact whose number has no digits; the
        // observer's sync must still run to where the key reads 1.
        app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
        addContact("Dan", "unknown", 0);
        new ContactsChangeObserver(null, app).onChange(false);
        assertTrue(Host.runUntil(() -> "1".equals(prefs.getString("check service start or not", "")), 5000));
    }

    @Test
    public void favouritesRefreshListsNewlyStarredContactsAndKeepsTheOneSipUser() {
        ContentValues star = new ContentValues();
        star.put(Contacts.STARRED, 1);
        // Bob is starred only after the favourites list has loaded, so a list of two comes from
        // the refresh.
        Fav_contacts favourites = refreshFavourites(() -> app.getContentResolver().update(Contacts.CONTENT_URI, star,
                "_id = ?", new String[] { String.valueOf(bob) }));
        assertTrue(Host.runUntil(() -> names(favourites).size() == 2, 10000)); // ann and Bob
        assertEquals("1001,", prefs.getString("siparray", "")); // the one SIP user, alone in the answer
    }

    @Test
    public void favouritesRefreshOfAPhoneBookWithoutNumbersListsNone() {
        // With every raw contact deleted there are no numbers, and the refresh empties the list.
        Fav_contacts favourites = refreshFavourites(() -> app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null));
        assertTrue(Host.runUntil(() -> names(favourites).isEmpty(), 10000));
    }

    @Test
    public void favouritesRefreshWithoutANetworkClosesItsDialog() {
        // A null active network makes the refresh stop and close its dialog.
        Fav_contacts favourites = refreshFavourites(() -> shadowOf((ConnectivityManager) app.getSystemService(
                Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null));
        assertTrue(Host.runUntil(() -> !favourites.pdialog.isShowing(), 5000));
    }

    @Test
    public void sipContactsBeyondTheServersSipUsersAreLeftOut() {
        // The answer names 5550100 besides 1001 in contacts, yet siparray keeps 1001 alone.
        api.handle("/API/get_sip_contact.php", form -> "{\"status\":\"1\",\"message\":\"\","
                + "\"request\":{\"sipuser\":\"1001\",\"contacts\":\"1001,5550100\"}}");
        // The service is started directly, with no screen open.
        Host.sipService();
        assertTrue(Host.runUntil(() -> "1001,".equals(prefs.getString("siparray", "")), 20000));
    }

    @Test
    public void favouritesDeleteDuringASearchDropsTheRowPicked() throws Exception {
        // A second starred contact whose name starts with b lets the favourites search narrow to
        // exactly one row.
        addContact("Bea", "055-50111", 1);
        Contact_tab tabs = openSynced();
        tabs.getTabHost().setCurrentTab(1);
        Fav_contacts favourites = (Fav_contacts) tabs.getCurrentActivity();
        assertTrue(Host.runUntil(() -> names(favourites).size() == 2, 5000));
        search(favourites, "b", List.of("Bea"));
        pick(list(favourites), 0, R.string.delete);
        assertEquals(List.of("ann"), names(favourites));
    }

    @Test
    public void allContactsPhoneBookSyncKeepsTheOneSipUserAndWithoutANetworkClosesItsDialog() {
        Allcontacts all = (Allcontacts) openSynced().getCurrentActivity();
        assertTrue(Host.runUntil(() -> "1001,".equals(prefs.getString("siparray", "")), 10000));
        // The SIP list is cleared first, so a value after the sync shows that BackgroundSync wrote
        // it.
        prefs.edit().putString("siparray", "").commit();
        all.new BackgroundSync().execute();
        assertTrue(Host.runUntil(() -> "1001,".equals(prefs.getString("siparray", "")), 10000));
        // With no network, the same sync must still close its dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        all.new BackgroundSync().execute();
        assertTrue(Host.runUntil(() -> !all.pdialog.isShowing(), 5000));
    }

    private long addContact(String name, String number, int starred) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Operation 0 inserts the raw contact. The data rows refer back to it by index 0, so a
        // contact's rows go in one batch.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.STARRED, starred).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        if (number != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).build());
        }
        // The result for operation 0 holds the raw contact's uri, whose last segment is returned
        // as the id.
        return ContentUris.parseId(app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
    }

    /** The home's Contacts tab, on its All contacts list. */
    private Contact_tab open() {
        // setup() takes the home through create, start and resume, so its tabs exist before
        // Contacts is chosen by tag.
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        home.getTabHost().setCurrentTabByTag("Contacts");
        return (Contact_tab) home.getCurrentActivity();
    }

    /** Opens the tab once the service is up (the lists bind it to call) and its sync is done. */
    private Contact_tab openSynced() {
        Host.sipService();
        // The presence of this key marks the service sync as done; the wait after opening then
        // covers the list's own load.
        assertTrue(Host.runUntil(() -> prefs.contains("all contact for get sipbuddies"), 20000));
        Contact_tab tabs = open();
        assertTrue(Host.runUntil(() -> !names(tabs.getCurrentActivity()).isEmpty(), 5000));
        return tabs;
    }

    /** The loaded favourites tab, refreshed by its own sync (BackgroundSync) after the change. */
    private Fav_contacts refreshFavourites(Runnable change) {
        Contact_tab tabs = openSynced();
        tabs.getTabHost().setCurrentTab(1);
        Fav_contacts favourites = (Fav_contacts) tabs.getCurrentActivity();
        assertTrue(Host.runUntil(() -> !names(favourites).isEmpty(), 5000));
        // The change runs after the first load, so what the list shows next comes from
        // BackgroundSync.
        change.run();
        favourites.new BackgroundSync().execute();
        return favourites;
    }

    private void newContact(Contact_tab tabs, String name, String number) {
        // The menu belongs to the tab's parent activity, so the click goes there with the
        // NEW_CONTACT item id Allcontacts defines.
        shadowOf((Activity) tabs.getParent()).clickMenuItem(Allcontacts.NEW_CONTACT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtname)).setText(name);
        ((EditText) dialog.findViewById(R.id.txtnum)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(Activity screen, String text, List<String> found) {
        ((EditText) screen.findViewById(R.id.etAllContSearch)).setText(text);
        // The search text is the failure message, naming the query whose results did not settle.
        assertTrue(text, Host.runUntil(() -> names(screen).equals(found), 5000));
    }

    /** Picks Delete (confirmed) or Call in a list row's dialog. */
    private void pick(ListView list, int row, int item) {
        // A row click opens a dialog whose item 0 is Delete and item 1 is Call. Delete asks for
        // confirmation, accepted here with the positive button, and the looper is idled so the
        // deletion lands.
        list.performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item == R.string.delete ? 0 : 1);
        if (item == R.string.delete) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.MylistView1);
    }

    private static List<String> names(Activity screen) {
        List<String> names = new ArrayList<String>();
        ListView list = list(screen);
        // The adapter is checked on every pass, so a list with no adapter yet gives an empty
        // result instead of failing. Each item's name is read from its map under contactno.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("contactno"));
        }
        return names;
    }

    /** The rows of the sync's contact table: name|number|fav. */
    private List<String> table() {
        // The sync table's name is kept in preferences, so it is read on each call and quoted into
        // the query; rows are ordered by name.
        Cursor c = new DatabaseHelper(app).fetchcalllog("select contact_name, contact_num, fav from '"
                + prefs.getString("dynamic table name", "") + "' order by contact_name");
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        c.close();
        return rows;
    }

    private int count(Uri uri, String selection, String... args) {
        // A null projection suffices because only the row count is used.
        Cursor c = app.getContentResolver().query(uri, null, selection, args, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}

/*
 * Feeds AddressBookManager from a contacts provider registered under the contacts authority, then
 * checks which records it builds. In SMS mode the records come from phone rows. The test expects a
 * contact with an empty number to be left out, and only the first of two numbers to be kept. In
 * e-mail mode the records come from e-mail rows and are loaded in the background, so the test
 * polls for them. Without the READ_CONTACTS permission, nothing is loaded.
 */
package com.lorbeza.freemium.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The address book, read from contacts put into the device's contacts provider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class AddressBookManagerTest
{
    /** The device's contacts: Ann (two numbers, a mail, a photo), Bob (no number), Cid, Dee (mail). */
    public static class DeviceContacts extends ContentProvider
    {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            // Columns follow whatever projection the manager asks for. The rows assume it asks for
            // id, name and value in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
            {
                cursor.addRow(new Object[] {1L, "Ann", "555-1"});
                cursor.addRow(new Object[] {1L, "Ann", "555-2"});
                cursor.addRow(new Object[] {2L, "Bob", ""});
                cursor.addRow(new Object[] {3L, "Cid", "777"});
            }
            else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI))
            {
                cursor.addRow(new Object[] {1L, "Ann", "ann@x.org"});
                cursor.addRow(new Object[] {4L, "Dee", "dee@x.org"});
            }
            else if (uri.getPath().equals("/contacts/1/photo"))
                cursor.addRow(new Object[] {new byte[] {7, 8, 9}});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Before
    public void setUp()
    {
        StartTest.launch(null);
        // Registered under the contacts authority so the manager's resolver queries reach this
        // provider.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void contactsWithPhoneThenWithEmail() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddressBookManager book = new AddressBookManager(RuntimeEnvironment.getApplication());
        book.setupForSMS(false);
        // Bob's empty number leaves him out and Ann's two rows become one record, leaving Ann and
        // then Cid.
        assertEquals(2, book.getRecordCount());
        assertEquals("Ann", book.getName(0));
        // getRecordID takes a list index, here 1 for Cid with id 3. The phone, e-mail and image
        // getters take the record id instead.
        assertEquals(3, book.getRecordID(1));
        assertEquals("555-1", book.getPhoneForRecord(1));
        assertEquals("777", book.getPhoneForRecord(3));
        // Id 2 is Bob, who was not loaded, so his lookup gives an empty string.
        assertEquals("", book.getPhoneForRecord(2));
        assertArrayEquals(new byte[] {7, 8, 9}, book.getImageDataForRecordId(1));

        book.setupForEmail(true);
        // The e-mail records load in the background. The loop waits up to 200 × 10 ms, about two
        // seconds, for Dee to become the second record.
        for (int i = 0; i < 200 && !(book.getRecordCount() == 2 && "Dee".equals(book.getName(1))); i++)
            Thread.sleep(10);
        assertEquals("dee@x.org", book.getEmailForRecord(4));
        assertEquals("ann@x.org", book.getEmailForRecord(1));
        // After switching to e-mail, Ann's phone lookup is empty even though she has numbers.
        assertEquals("", book.getPhoneForRecord(1));
    }

    @Test
    public void withoutThePermissionNothingLoads()
    {
        AddressBookManager book = new AddressBookManager(RuntimeEnvironment.getApplication());
        book.setupForSMS(false);
        // Without the grant, the count is zero rather than an exception.
        assertEquals(0, book.getRecordCount());
    }
}

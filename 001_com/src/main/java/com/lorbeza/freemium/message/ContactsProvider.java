/*
 * A load runs a single contacts query sorted by contact id. It keeps the first row of each contact
 * whose third column is not empty and stores that row as a Contact with either the phone or the
 * email set, depending on the mode. m_isBusy drops a load request while another load is running,
 * and loadContacts clears it when it ends. Photos are read on demand by contact id and are not
 * cached.
 */
package com.lorbeza.freemium.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lorbeza.engine.application.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads contacts that have a phone number or an email into a shared list. Loading can run on a
 * separate thread that writes that list, so the list is synchronized.
 */
public class ContactsProvider
{

	public ContactsProvider(Context context)
	{
		if (context == null)
		{
			throw new NullPointerException();
		}
		m_context = context;
		m_contacts = Collections.synchronizedList(new ArrayList<Contact>());
		m_isBusy = false;
		m_phoneNumberMode = false;
	}

	/**
	 * An inner class, not static, so each Contact holds a reference to its provider. Fields
	 * default to 0 and "", so the field the current mode does not fill reads as empty.
	 */
	public class Contact
	{
		long recordId = 0; 
		String name = "";
		String email = "";
		String phone = "";
	};

	
	public final List<Contact> getContacts()
	{
		// Returns the live synchronized list, not a copy, so callers see it being cleared and
		// refilled by a running load.
		return m_contacts;
	}

	public final byte[] getContactPhoto(long contactId)
	{
		byte[] bytes = null;
		// The contact id is appended to the contacts URI, for example id 42 gives .../contacts/42.
		// A contact with no photo gives a null stream, and then this method returns null.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
		if (photoDataStream != null) {
			bytes = ContactsProvider.convertToByteArray(photoDataStream);
			try {
				photoDataStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bytes;
	}

	public final int getIndex(long recordId)
	{
		int index = -1;
		// Holding the list's lock keeps the size check and the get calls consistent while a loader
		// thread adds entries. Returns -1 when the id is not found.
		synchronized (m_contacts)
		{
			for (int i = 0; i < m_contacts.size(); i++)
			{
				if (m_contacts.get(i).recordId == recordId)
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
	
	public final void loadContactsWithEmail(boolean async)
	{
		// A request made while a load runs is dropped, not queued, and its mode is ignored. For
		// example, asking for email during a phone load leaves only phone contacts in the list.
		if (!m_isBusy)
		{
			m_isBusy = true;
			m_phoneNumberMode = false;
			startLoading(async);
		}
	}
	
	public final void loadContactsWithPhone(boolean async)
	{
		if (!m_isBusy)
		{
			m_isBusy = true;
			m_phoneNumberMode = true;
			startLoading(async);
		}
	}
	
	// Private stuff
	private final Runnable loadContactsRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
	        loadContacts();
		}
	};

	private final void startLoading(boolean async)
	{
		if (async)
		{
			// Fork new thread
			Thread thread = new Thread(null, loadContactsRunnable);
			// The thread runs the shared Runnable, which calls loadContacts; the caller returns
			// without waiting for it.
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		}
		else
		{
			// The synchronous path runs the query on the caller's thread and returns once the list
			// is filled.
			loadContacts();
		}
	}
	
	private final void loadContacts()
	{
		// Clear previous contacts
		m_contacts.clear();
		
		// Query contacts
		Cursor cursor;
		if (m_phoneNumberMode)
		{
			cursor = getContactsWithPhoneCursor();
		}
		else
		{
			cursor = getContactsWithEmailCursor();
		}
	
		// Fill the m_contacts list with valid items
		try
		{
			fillContactsWithCursor(cursor);
		}
		finally
		{
			cursor.close();
			// m_isBusy is cleared even if filling throws, so a later load can still start.
			m_isBusy = false;
		}
	}
	
	private final void fillContactsWithCursor(Cursor cursor)
	{
		try
		{
			// Fill addressBook with contacts 
			if (cursor.moveToFirst()) 
			{
				// Rows arrive sorted by contact id, so all rows of one contact sit together, and
				// comparing with the last kept id is enough to drop repeats. The value -1 matches
				// no real id.
				long lastContactId = -1;
				
				do 
				{
					// Inside a do-while, continue jumps to the moveToNext condition, so the row is
					// skipped, not read again. A contact whose first row has an empty value can
					// still be kept from a later row.
					if (cursor.getLong(CURSOR_CONTACT_ID) == lastContactId)
					{
						// Make sure we have only one entry per contact
						continue;
					}
					else if ((m_phoneNumberMode && (cursor.getString(CURSOR_CONTACT_PHONE).length() > 0)) || (!m_phoneNumberMode && (cursor.getString(CURSOR_CONTACT_PHONE).length() > 0)))
					{
						// Check if cursor data is usable
						Contact newContact = new Contact();
						// Both modes read column 2, which holds the number or the address
						// depending on which query built the cursor.
						newContact.recordId = cursor.getLong(CURSOR_CONTACT_ID);
						newContact.name = cursor.getString(CURSOR_CONTACT_NAME);
						if (m_phoneNumberMode)
						{
							newContact.phone = cursor.getString(CURSOR_CONTACT_PHONE);
						}
						else
						{
							newContact.email = cursor.getString(CURSOR_CONTACT_PHONE);
						}
						m_contacts.add(newContact);
						lastContactId = newContact.recordId;

						Application.trace("%s | %s | %s | %d", newContact.name, newContact.email, newContact.phone, newContact.recordId);
					}
				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			cursor.close();
		}
	}

    private final Cursor getContactsWithEmailCursor()
    {
    	// Fetching all contact details with email
		Uri uri = Email.CONTENT_URI;
	    // The column order must match the CURSOR_ constants: id, name, then value.
	    final String projection[] = 
		{ 
			Email.CONTACT_ID,
			Phone.DISPLAY_NAME,
			Email.DATA1
		};
	    // Sorting by contact id is what lets fillContactsWithCursor drop duplicates by comparing
	    // neighbouring rows.
	    final String sortOrder = Email.CONTACT_ID + " ASC";
        return getContentResolver().query(uri, projection, null, null, sortOrder);
    }

	private final Cursor getContactsWithPhoneCursor()
	{
		// Fetching all contact details with phone number
		Uri uri = Phone.CONTENT_URI;
	    final String projection[] =
			{
				Phone.CONTACT_ID,
				Phone.DISPLAY_NAME,
				Phone.NUMBER 
			};
		final String sortOrder = Phone.CONTACT_ID + " ASC";
		return getContentResolver().query(uri, projection, null, null, sortOrder);
	}

    private final ContentResolver getContentResolver()
	{
		return m_context.getContentResolver();
	}
	
	/**
	 * Reads 4096 bytes at a time until read returns -1. If an IOException occurs, it returns
	 * whatever was read up to that point.
	 */
	private static final byte[] convertToByteArray(InputStream inputStream)
	{
	   byte[] buffer = new byte[IMAGE_BUFFER_SIZE];
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();

	   try
	   {
		   while (true) 
		   {
			   int n = inputStream.read(buffer);
			   if (-1 != n) 
			   {
				   baos.write(buffer, 0, n);
			   }
			   else
			   {
				   break;
			   }
		   }
	   }
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return baos.toByteArray(); 
	}

	// Private Properties ////////////////////////////////////////////////
	private final Context m_context;
	private final List<Contact> m_contacts;
	private boolean m_isBusy;
	private boolean m_phoneNumberMode;
	/**
	 * The email and phone indices are both 2 because both projections put the value third.
	 */
	private static final int CURSOR_CONTACT_ID = 0;
	private static final int CURSOR_CONTACT_NAME = 1;
	private static final int CURSOR_CONTACT_EMAIL = 2;
	private static final int CURSOR_CONTACT_PHONE = 2;
	private static final int IMAGE_BUFFER_SIZE = 4096;
}

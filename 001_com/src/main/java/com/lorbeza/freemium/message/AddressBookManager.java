/*
 * Gives native code indexed access to the device contacts, backed by a ContactsProvider. The
 * constructor checks once whether READ_CONTACTS is granted. setupForSMS or setupForEmail then
 * chooses which contacts to load. A load runs only when the mode changes or when
 * refreshAddressBook is called. Readers index the provider's shared list directly, so counts and
 * positions hold only while no load is running.
 */
package com.lorbeza.freemium.message;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorbeza.engine.application.Application;

import java.util.List;

public class AddressBookManager 
{	
	public AddressBookManager(final Context context)
	{
		Application.trace("Create AddressBookManager.");
		if (context == null)
		{
			throw new NullPointerException();
		}
		
		String permission = android.Manifest.permission.READ_CONTACTS;
		int res = context.checkCallingOrSelfPermission(permission);
		// Checked only here, so this instance does not see a permission granted later.
		m_hasReadContactsPermission = (res == PackageManager.PERMISSION_GRANTED); 
		Application.trace("READ_CONTACTS permission: %s", (m_hasReadContactsPermission ? "granted" : "denied"));
		m_contactsProvider = new ContactsProvider(context);
		m_mode = MODE_NONE;
	}

	public final void setupForSMS(boolean async)
	{
		Application.trace("Setup AddressBookManager for SMS/Phone.");
		// Calling again with the same mode does not reload; refreshAddressBook does that.
		if (m_mode != MODE_SMS)
		{
			m_mode = MODE_SMS;
			refreshAddressBook(async);
		}
	}
	
	public final void setupForEmail(boolean async)
	{
		Application.trace("Setup AddressBookManager for Email.");
		if (m_mode != MODE_EMAIL)
		{
			m_mode = MODE_EMAIL;
			refreshAddressBook(async);
		}
	}

	public final void refreshAddressBook(boolean async)
	{
		Application.trace("Refresh AddressBookManager cache.");
		// Without permission nothing loads, and the list stays as it was, which is empty for a new
		// instance.
		if (hasPermission())
		{
			switch (m_mode)
			{
				case MODE_SMS: // Filling Address Book with Contacts that have Phone Numbers

					m_contactsProvider.loadContactsWithPhone(async);
					break;
				case MODE_EMAIL: // Filling Address with Contacts that have Email Addresses
					m_contactsProvider.loadContactsWithEmail(async);
					break;
				// Reached when a refresh runs before either setup call, while the mode is still
				// MODE_NONE.
				default:
					Application.trace("AddressBook mode must be SMS or Email.");
					break;
			}
		}
	}
	

	protected final boolean hasPermission()
	{
		boolean result = false;
		if (!m_hasReadContactsPermission)
		{
			// In debug builds a missing permission throws, with the manifest line to add in the
			// message. In release builds this just returns false.
			if (Application.isDebug())
			{
				String message = "You need to add this in your AndroidManifest to retrieve contacts: <uses-permission android:name=\"android.permission.READ_CONTACTS\" />";
				Application.trace(message);
				throw new RuntimeException(message);
			}
		}
		else
		{
			result = true;
		}
		return result;
	}
	
	private final List<ContactsProvider.Contact> getContacts()
	{
		return m_contactsProvider.getContacts();
	}
	
	public final int getRecordCount()
	{
		Application.trace("Request AddressBookManager record count.");
		return getContacts().size();
	}
	
	public final String getName(int index)
	{
		// index is a position in the current list, from 0 to getRecordCount() - 1. A reload
		// between the two calls can clear the list and shift the positions.
		return getContacts().get(index).name;
	}

	public final long getRecordID(int index)
	{
		return getContacts().get(index).recordId;
	}
	
	private final int getIndex(long recordId)
	{
		return m_contactsProvider.getIndex(recordId);
	}

	
	public final byte[] getImageDataForRecordId(long recordId)
	{
		return m_contactsProvider.getContactPhoto(recordId);
	}
	
	/**
	 * Looks a record up by its id, not its position, and returns "" when the id is not in the
	 * list. In SMS mode the email field is also "", since each load fills only one of the two
	 * fields.
	 */
	public final String getEmailForRecord(long recordId)
	{
		int index = getIndex(recordId);
		
		return index < 0 ? "" : getContacts().get(index).email;
	}
	
	public final String getPhoneForRecord(long recordId)
	{
		int index = getIndex(recordId);
		
		return index < 0 ? "" : getContacts().get(index).phone;
	}
	
	// Private Properties ///////////////////////////////////////////////
	private final ContactsProvider m_contactsProvider;
	private final boolean m_hasReadContactsPermission;
	private int m_mode;
	
	private static final int MODE_NONE = 0;
	private static final int MODE_SMS = 1;
	private static final int MODE_EMAIL = 2;		
}

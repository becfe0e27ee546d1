/*
 * Connects native game code to the Facebook Android SDK: login, extra permissions, Graph GET
 * requests and feed, share and request dialogs are started here, and each outcome returns through
 * the native onFacebook* callbacks. Login and dialogs run on the UI thread through
 * Application.runInUiThread, and HTTP work runs in AsyncTasks that deliver results in
 * onPostExecute. State shared between calls is m_session, the request codes registered on the
 * activity, and m_requestId for pending permission requests. onActivityResult routes activity
 * results by request code, while SessionStatusCallback reports session state changes.
 * newPermissions and the dialog methods do nothing while m_session is null, so login has to come
 * first.
 */
package com.lorbeza.gameengineaddons;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.IActivityResultCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FacebookWrapper implements IActivityResultCallback
{
    /**
     * Request code registered in login; onActivityResult forwards its result to the session and
     * then reports authorization.
     */
    private static final int REQUEST_PERMISSIONS= 3432343;
    /**
     * Milliseconds, used for both the connect and the socket-read timeout, so each blocking phase
     * may take up to 30 seconds.
     */
    private static final int REQUEST_TIMEOUT = 30000;

	/**
	 * Set by login and openForReadRequest and cleared by closeSession; it is read both on the UI
	 * thread and in background tasks.
	 */
	private Session 				  m_session;
	private GameActivity 			  m_activity;
	private Session.StatusCallback 	  m_statusCallback               = new SessionStatusCallback();
	/**
	 * Queue of requests that wait for the session to open or its token to update;
	 * processPendingRequests drains it and SessionStatusCallback clears it on CLOSED.
	 */
	private List<PermissionRequest>   m_permissionRequests      	 = new ArrayList<PermissionRequest>();
	/**
	 * Request codes of unanswered newPermissions calls; onActivityResult routes a result here only
	 * while its code is still listed.
	 */
	private List<Integer>			  m_requestId    				 = new ArrayList<Integer>();
	
	private final String 			  m_appId;
	
	public FacebookWrapper( String appId, GameActivity activity )
	{
		this.m_appId 		 = appId;
		this.m_activity      = activity;
		
		// Reports an app activation to the SDK's app-events logging as soon as the wrapper is
		// built.
		AppEventsLogger.activateApp( m_activity, appId );

		Application.trace( "FacebookWrapper ctr." );
	}

	/**
	 * On any exception native code still gets a reply: an empty token and an empty message.
	 */
	public void login( final boolean compatibilityMode, final String [] permissions)
	{
		// Stored globally in Settings on the calling thread, and read back by validateSession when
		// it has to log in again.
		Settings.setPlatformCompatibilityEnabled( compatibilityMode );
        // Captured because inside the Runnable, this refers to the anonymous Runnable, not the
        // wrapper.
        final FacebookWrapper wrapper = this;
        
		Application.runInUiThread( new Runnable () 
		{
			public void run () 
			{
				try
				{
				Application.trace( "Facebook login. Application id : " + m_appId );
				Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
				AppEventsLogger.activateApp( m_activity, m_appId );
				
				// 0xFACE is the Facebook SDK's default login request code.
				m_activity.addActivityResultCallback( 0xFACE, wrapper );
				// Both codes are registered before the session is opened, so the login result
				// reaches onActivityResult.
				m_activity.addActivityResultCallback( REQUEST_PERMISSIONS, wrapper );
				
				m_session = Session.getActiveSession();
				if ( m_session == null ) 
				{
					Application.trace( "Facebook login. Session is null" );						
					openForReadRequest( Arrays.asList( permissions ) );					
				} 
				else 
				{
					Application.trace( "Facebook login. Session state : " + m_session.getState() );					
					// Permissions are refreshed first, so the session's permission list is
					// current.
					m_session.refreshPermissions();

					// An opened session is checked against the Graph API before success is
					// reported; a session that is not opened is logged out first, so
					// openActiveSession starts from a cleared state.
					if ( m_session.isOpened() )
					{
						validateSession( permissions );
					}
					else
					{
						logout();
						openForReadRequest( Arrays.asList( permissions ) );
					}
				}
				}
				catch( Exception e )
				{
					Application.trace( e.toString() + e.getStackTrace() + e.getMessage() );
					onFacebookAuthorizeComplete( "", ""  );
				}
			}

		});
	}
	
	/**
	 * allowLoginUI is true, so the login screen may appear; state changes are delivered to
	 * m_statusCallback.
	 */
	private void openForReadRequest( List<String> permissions )
	{
		Application.trace( "FacebookWrapper.openForReadRequest" );
						
		Session.openActiveSession( m_activity, /* allowLoginUI = */true, permissions, m_statusCallback );
		// Re-read so that m_session holds the session openActiveSession made active.
		m_session = Session.getActiveSession();
	}
	
	/**
	 * Fetches /me with the current token in the background. A response with the error marker makes
	 * it log out and call login again with the same permissions and compatibility setting;
	 * otherwise it reports the token and state.
	 */
	public void validateSession( final String [] permissions )
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground( Void ... arg0 ) 
			{
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT );
				HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT );
				HttpClient httpclient = new DefaultHttpClient( httpParams );
				// Read once: logout on the UI thread may clear the field meanwhile.
				final Session session = m_session;
				if ( session != null )
				{
					try 
					{
						HttpGet request = new HttpGet("https://graph.facebook.com/me?access_token=" + session.getAccessToken());
						
						HttpResponse httpResponse = httpclient.execute(request);
								
						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						httpResponse.getEntity().writeTo( stream );
						stream.close();
								
						return stream.toString();
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The marker string itself is returned, so a missing session and a failed request
				// both take the error path in onPostExecute.
				return "\"error\":";
			}
			
			@Override
			protected void onPostExecute( final String response ) {
				// For example, a Graph error body such as {"error":{...}} contains the marker,
				// which leads to logout followed by a fresh login.
				if ( response.contains( "\"error\":" ) )
				{
					logout();
					login( Settings.getPlatformCompatibilityEnabled(), permissions );
				}
				else if ( m_session != null )
				{			
					// m_session is checked again because logout on the UI thread may have cleared
					// it while the request ran.
					onFacebookAuthorizeComplete( m_session.getAccessToken(), String.valueOf( m_session.getState() ) );
				}
			}
		};
		task.execute();
	}
	
	/**
	 * requestId doubles as the activity request code; the matching branch of onActivityResult
	 * reports the session's permissions afterwards. With no session nothing happens and native
	 * code gets no callback.
	 */
	public void newPermissions( int requestId, String [] permissions, boolean isRequestReadPermission )
	{
		Application.trace( "FacebookWrapper.newPermissions with id: " + requestId );
		
		if ( m_session != null )
		{
			m_activity.addActivityResultCallback( requestId, this );
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(m_activity, Arrays.asList( permissions ) );
			newPermissionsRequest.setRequestCode( requestId );
			// Recorded before the request starts, so onActivityResult can recognise its result.
			m_requestId.add( requestId );
			if ( isRequestReadPermission )
			{
				m_session.requestNewReadPermissions( newPermissionsRequest );
			}
			else 
			{
				m_session.requestNewPublishPermissions( newPermissionsRequest );
			}
		}
	}
		
	/**
	 * request must be a full URL and is fetched with a GET off the UI thread; no session is
	 * required. On any failure the default body "{" is reported, e.g. a network exception gives
	 * onFacebookRequestComplete(requestId, "{").
	 */
	public void executeRequest( int requestId, String request )
	{
		AsyncTask<RequestWithId, Void, RequestWithId> task = 
				new AsyncTask<RequestWithId, Void, RequestWithId>() 
		{
			@Override
			protected RequestWithId doInBackground( RequestWithId ... params ) 
			{
				// Starts with "{" as the body; it is replaced only when the response is read in
				// full.
				RequestWithId result = new RequestWithId( params[0].id, "{" );
				
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT );
				HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT );
				HttpClient httpclient = new DefaultHttpClient( httpParams );
				
				try {
					HttpResponse httpResponse = httpclient.execute(new HttpGet(params[0].request ) );
							
					ByteArrayOutputStream stream = new ByteArrayOutputStream();

					httpResponse.getEntity().writeTo( stream );
					stream.close();
							
					String responseString = stream.toString();
					result.request = responseString;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute( final RequestWithId response ) {
				onFacebookRequestComplete( response.id, response.request );
			}
		};
		RequestWithId req = new RequestWithId( requestId, request );
		// Passed as a one-element array, and doInBackground reads only params[0].
		task.execute( new RequestWithId [] { req } );
	}
	
	/**
	 * Uses the native share dialog when it can be shown and useFacebookV2 is set, otherwise the
	 * web feed dialog. The share dialog takes the caption, description, name, picture and link
	 * keys, and its result arrives later through onActivityResult. Returns without any callback if
	 * m_session is null.
	 */
	public void publishStreamDialog( final int requestId, final Bundle params, final boolean useFacebookV2 )
	{
		Application.trace( "publishStreamDialogRequest params : " + params.toString() );
		
		final FacebookWrapper wrapper = this;
		Application.runInUiThread( new Runnable () 
		{
			public void run () 
			{
				if ( m_session == null ) return;
				
				try
				{
					if ( m_session.isOpened() )
					{
						// Both conditions must hold; if the share dialog is unavailable, the feed
						// dialog is used even when V2 was asked for.
						if ( FacebookDialog.canPresentShareDialog( m_activity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG ) && useFacebookV2 )
						{
							// requestId is not in m_requestId, so its result reaches the final,
							// dialog branch of onActivityResult.
							m_activity.addActivityResultCallback( requestId, wrapper );
							FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder( m_activity )
							.setCaption( params.getString( "caption" ) )
							.setDescription( params.getString( "description" ) )
							.setName( params.getString( "name" ) )
							.setPicture( params.getString( "picture" ) )
							.setLink( params.getString( "link" ) ).setRequestCode( requestId )
							.build();
							// Registers the pending call with the UI helper so the later activity
							// result can be matched to this dialog.
							m_activity.getUiHelper().trackPendingDialogCall( shareDialog.present() );
						}
						else
						{
							WebDialog dialog = (new WebDialog.FeedDialogBuilder( m_activity,
									m_session,
									params ))
									.setOnCompleteListener( new WebDialog.OnCompleteListener()
							{
								public void onComplete( Bundle values, FacebookException error )
								{
									// Replaced so the getString call below cannot fail on a null
									// bundle.
									if ( values == null )
									{
										values = new Bundle();
									}
									if ( error == null )
									{
										// When the story is posted, echo the success
										// and the post Id.
										final String postId = values.getString("post_id");
										if ( postId != null )
										{
											Application.trace("publishStreamDialogRequest - post id :" + postId);				
											onFacebookRequestComplete(requestId, postId );
										}
										else
										{
											// User clicked the Cancel button
											Application.trace("publishStreamDialogRequest - Publish cancelled");
											onFacebookRequestComplete(requestId, "}" );
										}
									}
									else
									{
										// Generic, ex: network error
										onFacebookRequestComplete(requestId, "}" );
									}
								}

							})
							.build();

							dialog.show();
						}

					}
					else
					{
						Application.trace("Facebook Session isn't opened!"); 
						// "}" is the reply this class uses for cancel, error and unopened session
						// alike.
						onFacebookRequestComplete(requestId, "}" );
					}
				}
				catch( Exception e )
				{
					Application.trace( e.toString() + e.getStackTrace() + e.getMessage() );
					onFacebookRequestComplete(requestId, "}" );
				}
			}

		});
	}
	
	/**
	 * Shows the web requests dialog. It is successful only when the result has a "request" key,
	 * and then reports String.valueOf(values.get("response")), which is the text "null" when that
	 * key is absent.
	 */
	public void appRequests( final int requestId, final Bundle params )
	{
		Application.trace( "appRequests params : " + params.toString() );
		
		Application.runInUiThread( new Runnable () 
		{
			public void run ()
			{
				if ( m_session == null ) return;
				
				try 
				{
					if ( m_session.isOpened() )
					{
						WebDialog dialog = (new WebDialog.RequestsDialogBuilder( m_activity,
									m_session,
									params ))
						.setOnCompleteListener( new WebDialog.OnCompleteListener()
						{
							public void onComplete( Bundle values, FacebookException error )
							{
								
								if ( values == null )
								{
									values = new Bundle();
								}
								if ( error != null )
								{
									Application.trace("appRequests - Response : " + error );
									// Cancel and other errors give the same "}" reply; only the
									// trace differs.
									if ( error instanceof FacebookOperationCanceledException )
									{
										Application.trace("appRequests - Request cancelled : " + values.toString() );
										onFacebookRequestComplete(requestId, "}");
									}
									else
									{
										Application.trace("appRequests - Network Error.");
										onFacebookRequestComplete( requestId, "}" );
									}
								}
								else
								{
									Application.trace("appRequests - Response : " + values.toString() );
									final String requestResponse = values.getString("request");
									if ( requestResponse != null )
									{
										Application.trace( "appRequests - Request sent" );				
										onFacebookRequestComplete( requestId, String.valueOf( values.get( "response" ) ) );
									}
									else
									{
										// User clicked the Cancel button
										Application.trace( "appRequests - Request cancelled" );
										onFacebookRequestComplete( requestId, "}" );
									}
								}
							}

						})
						.build();

						dialog.show();
					}
					else
					{
						Application.trace("Facebook Session isn't opened!"); 
						onFacebookRequestComplete( requestId, "}" );
					}
				}
				catch( Exception e )
				{
					Application.trace( e.toString() + e.getStackTrace() + e.getMessage() );
					onFacebookRequestComplete( requestId, "}" );
				}
			}

		});
	}

	/**
	 * Forced close, so cached token information is cleared as well.
	 */
	public void logout()
	{
		Application.trace( "Facebook logout." );
		closeSession( true );
	}
	
	/**
	 * forced clears the stored token; otherwise the session is only closed. The SDK's active
	 * session is reset to null even when m_session was already null.
	 */
	public void closeSession( boolean forced )
	{
		if ( m_session != null )
		{
			if ( forced )
			{
				m_session.closeAndClearTokenInformation();
			}
			else
			{
				m_session.close();
			}
			// Cleared before setActiveSession so the wrapper and the SDK both drop the session.
			m_session = null;
			Session.setActiveSession( m_session );
			Application.trace( "FacebookWrapper logout. Session status : %s", String.valueOf( m_session ) );
		}
		Session.setActiveSession( null );
	}
	
	/**
	 * Checks run in this order: login code, permissions code, pending newPermissions codes, then
	 * any other code as a dialog result. Nothing is handled while m_session is null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Application.trace( "onActivityResult with requestCode: " + requestCode );
		
		if ( m_session != null )
		{
			if ( requestCode == 0xFACE )
			{
				m_session.onActivityResult( m_activity, 0xFACE, resultCode, data );
			} 
			else if ( requestCode == REQUEST_PERMISSIONS ) 
			{
				m_session.onActivityResult( m_activity, REQUEST_PERMISSIONS, resultCode, data);
				onFacebookAuthorizeComplete( m_session.getAccessToken(), String.valueOf( m_session.getState() ) );
			} 
			else if ( m_requestId.contains( requestCode ) )
			{
				// Boxed so that List.remove removes by value; remove(int) would treat the code as
				// an index.
				m_requestId.remove( Integer.valueOf( requestCode ) );
				m_activity.removeActivityResultCallback( requestCode );
				m_session.onActivityResult(m_activity, requestCode, resultCode, data);
				// Sized to the permission count so toArray fills this array.
				String [] permissionsArray = new String[ m_session.getPermissions().size() ];
				onFacebookNewPermissionComplete( requestCode, m_session.getPermissions().toArray( permissionsArray ) );
			}
			else
			{
				// The callback is removed first; both onError and onComplete report the completion
				// gesture with the pending call's own request code.
				m_activity.removeActivityResultCallback( requestCode );
				m_activity.getUiHelper().onActivityResult(requestCode, resultCode, data, 
						new FacebookDialog.Callback() {
					@Override
					public void onError( FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
					{
						String results = FacebookDialog.getNativeDialogCompletionGesture( data );
						onFacebookRequestComplete( pendingCall.getRequestCode(), results );
					}

					@Override
					public void onComplete( FacebookDialog.PendingCall pendingCall, Bundle data ) 
					{
						String results = FacebookDialog.getNativeDialogCompletionGesture( data );
						onFacebookRequestComplete( pendingCall.getRequestCode(), results );
					}
				});
			}
		}
	}
	
	/**
	 * Returns true when every element of subset is in superset, so an empty subset gives true.
	 */
	private boolean isSubsetOf( Collection<String> subset, Collection<String> superset ) 
	{
	    for ( String string : subset )
	    {
	        if ( !superset.contains( string ) ) 
	        {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Queues the request and returns the login request code, so its result comes back through the
	 * login path.
	 */
	private int createRequestCodeCallback( int requestId, Runnable callback, List<String> permissions ) 
	{
		m_permissionRequests.add( new PermissionRequest( requestId, callback, permissions ) );
		return 0xFACE;
	}
	
	/**
	 * Runs each queued callback whose permissions the session holds, and reports "}" for the rest.
	 * The queue is cleared in every case; with no session, queued entries are dropped without a
	 * reply.
	 */
	private void processPendingRequests() 
	{
		if ( m_session != null )
		{
			for ( PermissionRequest request : m_permissionRequests )
			{
				if ( m_session.getPermissions().containsAll( request.permissions ) )
				{
					request.callback.run();
				}
				else
				{
					onFacebookRequestComplete( request.requestId, "}" );
				}
			}
		}
		m_permissionRequests.clear();
	}

	/**
	 * Declared native, so the implementations are bound through JNI and these calls cross into
	 * native game code.
	 */
	public native void onFacebookAuthorizeComplete( String authResponse, String message );
	public native void onFacebookAuthorizeError( String errorMsg );
	public native void onFacebookRequestComplete( int requestId, String response );
	public native void onFacebookLogoutComplete();
	public native void onFacebookNewPermissionComplete( int requestId, String [] permissions );
	
	/**
	 * On OPENED, queued requests take precedence over the authorization report.
	 * CLOSED_LOGIN_FAILED reports an empty token, OPENED_TOKEN_UPDATED drains the queue, and
	 * CLOSED clears it and reports logout. Other states are ignored.
	 */
	private class SessionStatusCallback implements Session.StatusCallback 
	{
		@Override
		public void call( Session session, SessionState state, Exception e ) 
		{
			Application.trace( "Facebook Session. State : " + session.getState() + ", Session : " + session ); 
			if ( state.equals( SessionState.OPENED ) )
			{
				if ( m_permissionRequests.size() > 0 )
				{
					processPendingRequests();
				}
				else
				{
					Application.trace("Facebook Session isOpened.");					
					onFacebookAuthorizeComplete( session.getAccessToken(), String.valueOf( session.getState() ) );
				}
			}
			else if ( state.equals( SessionState.CLOSED_LOGIN_FAILED ) )
			{
				// For example, a failed login that was not cancelled reports the message
				// "CLOSED_LOGIN_FAILED".
				String statusMsg = String.valueOf( session.getState() );
				if ( e != null )
				{
					Application.trace( "Facebook Session. State : " + session.getState() + ", Exception : " + e.getClass().getName() );
					// A user cancel is reported as "CANCELED" instead of the state name.
					if ( e instanceof com.facebook.FacebookOperationCanceledException )
					{
						statusMsg = "CANCELED";
					}
				}
				onFacebookAuthorizeComplete( "", statusMsg );
			}
			else if ( state.equals( SessionState.OPENED_TOKEN_UPDATED ) )
			{
				processPendingRequests();
			}
			else if ( state.equals( SessionState.CLOSED ) )
			{
				m_permissionRequests.clear();
				onFacebookLogoutComplete();
			}
		}
	}

	/**
	 * Holds the id used to report failure, the action to run once granted, and the permissions
	 * that action needs.
	 */
	public class PermissionRequest
	{
		public Runnable callback = null;
		public int		requestId    = -1;
		public List<String> permissions = null;
		
		public PermissionRequest( int _requestId, Runnable _callback, List<String> _permissions )
		{
			this.requestId = _requestId;
			this.callback = _callback;
			this.permissions = _permissions;
		}
	}
	
	/**
	 * request holds the URL on the way in and is replaced by the response body on the way out,
	 * while id stays the same.
	 */
	private class RequestWithId
	{
		public int id;
		public String request;
		
		public RequestWithId( int _id, String _req )
		{
			this.id = _id;
			this.request = _req;
		}
	}
}

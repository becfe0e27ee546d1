/*
 * Bridges the game engine's achievement interface to Google Play Games services through one
 * GoogleApiClient that is built in the constructor and connected on demand. The client's
 * connection callbacks and two activity-result handlers share m_authStatus and report each sign-in
 * outcome to the listener. Progress updates go out only while that status is granted, as either an
 * unlock or a set-steps call. Loaded achievements are turned into a JSON array string, and a reset
 * runs on a background task that gets an OAuth token and posts to the Games management endpoint.
 * Connect, update and load calls are posted to the UI thread.
 */
package com.lorbeza.dex.achievement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.JsonWriter;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.gameengineaddons.achievement.google.GoogleAchievementInterface;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class GoogleAchievementImpl implements GoogleAchievementInterface
{
    protected GameActivity m_activity;
    /**
     * Receives every sign-in, load and reset outcome; it may be called on the UI thread or on the
     * reset task's background thread.
     */
    private final GoogleAchievementInterface.GoogleAchievementListener m_listener;
    private GoogleApiClient m_client;
    private GPSCallback m_gpsCallback;
    
    private enum AuthStatus
    {
    	authUnknown,
    	authGranted,
    	authRejected
    }
    /**
     * Gates updateAchievement. It starts unknown and returns to unknown after a sign-out from a
     * Games view. It becomes granted when onConnected runs or authenticatePlayer finds the client
     * connected, and rejected on any failure or suspension.
     */
    private volatile AuthStatus m_authStatus = AuthStatus.authUnknown;
    
    static final int RC_RESOLVE = 9001;
	/**
	 * These two codes are registered with the activity below so their results reach the matching
	 * handler. The auth code is also used for connection resolution and for the recovery screens
	 * raised during a reset.
	 */
	static final int GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE = 9009;
	static final int GPACHIEVEMENT_ACTIVITY_INTENT_CODE = 9010;
    
    public GoogleAchievementImpl(GameActivity activity, final GoogleAchievementInterface.GoogleAchievementListener listener)
    {
        m_listener = listener;
        m_activity = activity;
        // Handles the result of the sign-in resolution started in onConnectionFailed. RESULT_OK
        // triggers a new connect, whose outcome arrives in GPSCallback; any other result is
        // reported as a rejected sign-in.
        m_activity.addActivityResultCallback(GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE, new IActivityResultCallback()
		{
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				Application.trace( "GoogleAchievement onActivityResult. ResultCode : " + resultCode );
				if( resultCode == Activity.RESULT_OK )
				{
					// Skipping connect while a connection is in progress or already up avoids a
					// second attempt that would report its outcome again.
					if (! m_client.isConnecting() && ! m_client.isConnected() )
		            {
		                m_client.connect();
		            }
				}
				else
				{
					synchronized(m_authStatus)
					{
						m_authStatus = AuthStatus.authRejected;
					}
					m_listener.authentificationComplete( false, "GoogleAchievement Google Play Service sign in failed." );
				}
			}
		});
        // Handles the return from the achievements view started by showAchievements; only
        // RESULT_SIGN_OUT is acted on, and other result codes are ignored.
        m_activity.addActivityResultCallback(GPACHIEVEMENT_ACTIVITY_INTENT_CODE, new IActivityResultCallback()
		{
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				Application.trace( "GoogleAchievement intent onActivityResult. ResultCode : " + resultCode );
				if( resultCode == GamesActivityResultCodes.RESULT_SIGN_OUT )
				{
					// User most likely signed out from the leaderboard or achievement view.
					m_client.disconnect();
					synchronized(m_authStatus)
					{
						// Unknown rather than rejected: updates are dropped until the player signs
						// in again, but the sign-out is not counted as a refusal.
						m_authStatus = AuthStatus.authUnknown;
					}
					m_listener.authentificationComplete( false, "GoogleAchievement User most likely signed out from the leaderboard or achievement view" );
				}
			}
		});
        
        
        // One GPSCallback instance serves as both the connection listener and the failure
        // listener, so it must exist before the client is built.
        m_gpsCallback = new GPSCallback(m_activity);
        m_client = new GoogleApiClient.Builder(m_activity)
				        .addApi(Games.API).addScope(Games.SCOPE_GAMES) // Add non-default APIs and scopes here         
				        .addConnectionCallbacks(m_gpsCallback)         
				        .addOnConnectionFailedListener(m_gpsCallback) 
				        .build(); 
    }

    @Override
    public boolean isAPIAvailable(  ) 
    {
    	// Any status other than SUCCESS (for example services missing, disabled or needing an
    	// update) yields false.
    	return GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_activity) == ConnectionResult.SUCCESS;
    }

    @Override
    public boolean isConnectedToSystem(  ) 
    {      
        return m_client.isConnected();
    }
    
    /**
     * Receives the outcome of each m_client.connect(). Every path sets the auth status and
     * notifies the listener, except a successful resolution launch, which leaves that to the auth
     * activity-result handler.
     */
    private class GPSCallback implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
	{
		/**
		 * Shadows the outer m_activity; it is the host activity used to launch a resolution.
		 */
		private Activity m_activity;
		public GPSCallback(Activity activity)
		{
			m_activity = activity;
		}
		
		@Override
		public void onConnected(Bundle connectionHint)
		{
			Application.trace( "GoogleApiClient onConnected" );
    		synchronized(m_authStatus)
			{	
				m_authStatus = AuthStatus.authGranted;
			}
			// On success the listener's message argument carries the player's display name rather
			// than an error text.
			m_listener.authentificationComplete( true, Games.Players.getCurrentPlayer(m_client).getDisplayName() );
		}

		@Override
		public void onConnectionSuspended(int cause)
		{
			// Any cause other than the two known constants keeps the text "unknown.".
			String causeString = "unknown.";
			if( cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
			{
				causeString = "network lost.";
			}
			else if( cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED )
			{
				causeString = "service disconnected.";
			}
			Application.trace( "GoogleApiClient onConnectionSuspended, cause : " + causeString );
    		synchronized(m_authStatus)
			{	
				// A suspension counts as a rejection, so updates stop until a later connect
				// succeeds.
				m_authStatus = AuthStatus.authRejected;
			}
			m_listener.authentificationComplete( false, "GoogleApiClient onConnectionSuspended, cause : " + causeString );
		}

		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
			Application.trace( "GoogleApiClient onConnectionFailed : " + result.toString() + " Error Code : " + result.getErrorCode() );

        	  // Sign-in required or resolution required: let the user resolve it
        	  if( result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED )
              {
            	  try
                  {
                      // The listener is not called here; the result comes back under code 9009 to
                      // the constructor's auth handler, which reconnects on RESULT_OK.
                      result.startResolutionForResult( m_activity, GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE );
                  }
                  catch (IntentSender.SendIntentException e)
                  {
                	  Application.trace( "GoogleApiClient startResolutionForResult : " + e.toString() );
                	  synchronized(m_authStatus)
                	  {
                		  m_authStatus = AuthStatus.authRejected;
                	  }
                	  m_listener.authentificationComplete( false, "GoogleApiClient startResolutionForResult : " + e.toString() );
                  }
              }
              else
              {
            	  // Other error codes get no resolution attempt and end sign-in as rejected.
            	  synchronized(m_authStatus)
      			  {	
      					m_authStatus = AuthStatus.authRejected;
      			  }
                  m_listener.authentificationComplete( false, "GoogleApiClient onConnectionFailed : " + result.toString() );
              }
		}
		
	}
    
    @Override
    public void authenticatePlayer()
    {
    	// Already connected: success is reported at once on the caller's thread. Otherwise the
    	// outcome arrives later through GPSCallback.
    	if( m_client.isConnected() )
		{	
    		synchronized(m_authStatus)
			{	
				m_authStatus = AuthStatus.authGranted;
			}
			m_listener.authentificationComplete( true, Games.Players.getCurrentPlayer(m_client).getDisplayName() );
		}
    	else
    	{
    		Application.trace( "GoogleAchievement authenticatePlayer - connecting to google play services." );
            Application.runInUiThread(new Runnable()
            {
            	public void run()
            	{
            		// Only exceptions thrown synchronously by connect land here; asynchronous
            		// failures arrive in onConnectionFailed.
            		try
            		{
                		m_client.connect(); // connection will be treated in GPSCallback
                	}
            		catch( Exception e)
            		{
            			synchronized(m_authStatus)
            			{	
            				m_authStatus = AuthStatus.authRejected;
            			}
            			Application.trace( e.toString() + e.getStackTrace() + e.getMessage() );
            			m_listener.authentificationComplete( false, e.toString() + e.getStackTrace() + e.getMessage() );
            		}
            	}
            });
    	}
    }

    @Override
    public void updateAchievement( final String achievementKey, int currentProgress, final int desiredProgress, final int maxProgress )
    {
    	// Calls are silently dropped unless sign-in was granted. currentProgress is used only to
    	// skip updates that would not raise the step count.
    	synchronized(m_authStatus)
    	{
        	if( m_authStatus == AuthStatus.authGranted )
        	{
            	// Case choice, for example: desired 1, max 1 unlocks whatever currentProgress is.
            	// Desired 3, current 2, max 10 sets the steps to 3. Desired 2, current 2 does
            	// nothing. Desired 5 equal to max 5 still takes the set-steps branch if 5 exceeds
            	// current.
            	if( desiredProgress == maxProgress && maxProgress == 1 )
            	{
            		Application.runInUiThread(new Runnable()
                    {
            			public void run()
            			{
            				// The unlock outcome is only traced; the listener is not told.
            				Games.Achievements.unlockImmediate(m_client, achievementKey).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() 
        			        {
                                @Override
                                public void onResult(final Achievements.UpdateAchievementResult result) {
                        			int statusCode = result.getStatus().getStatusCode();
                                        Application.trace( "GoogleAchievement unlock onAchievementUpdated : " + achievementKey + ", statusCode : " + statusCode );
                                }
        			        });

            			}
                    });

            	}
            	else if( desiredProgress > currentProgress )
            	{
            		Application.runInUiThread(new Runnable()
                    {
            			public void run()
            			{
			        		// setStepsImmediate sets the absolute step count to desiredProgress
			        		// rather than adding to it, so repeating a call with the same value
			        		// changes nothing.
			        		Games.Achievements.setStepsImmediate(m_client, achievementKey, desiredProgress).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>()
        			        {
                                @Override
                                public void onResult(final Achievements.UpdateAchievementResult result) {
                        			int statusCode = result.getStatus().getStatusCode();
                                    Application.trace( "GoogleAchievement increment onAchievementUpdated : " + achievementKey + ", statusCode : " + statusCode );
                                }
        			        });

            			}
                    });

            	}
        	}
    	}
    }

    @Override
    public void loadAchievements(  ) 
    {
    	Application.runInUiThread(new Runnable()
        {
			public void run()
			{
		        // Passing false for forceReload lets the Games library answer from its cached
		        // data. No auth status check is made before loading.
		        Games.Achievements.load(m_client, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()
		        {
                    @Override
                    public void onResult(final Achievements.LoadAchievementsResult result) {
                        // This runs even when the load failed. The buffer returned then is passed
                        // to writeJsonAchievements, and the result's own status is reported.
                        String jsonAchievements = writeJsonAchievements( result.getAchievements() );
                        Application.trace( "GoogleAchievement loadAchievements : " + jsonAchievements );
                        m_listener.achievementLoaded( result.getStatus().isSuccess(), jsonAchievements );
                    }
		        });

			}
        });
    }

    public void showAchievements(  ) 
    {
        // Does nothing when not connected. The request code routes a sign-out inside the view back
        // to the second activity-result handler.
        if( m_client.isConnected() )
        {
            m_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_client),GPACHIEVEMENT_ACTIVITY_INTENT_CODE);
        }
    }

	// Resets the current player's achievements through the Games management API.
    public void resetAchievements(String requestKey)
    {
    	// The account name can only be read from a connected client; otherwise the reset is
    	// dropped, as updates are.
    	if( isAPIAvailable(  ) && m_client.isConnected() )
    	{    
    		// The account name is what GoogleAuthUtil needs to issue a token in ResetterTask.
    		String accountName = Games.getCurrentAccountName(m_client);
        	// The single null argument is ignored by doInBackground.
        	new ResetterTask(m_activity, accountName, requestKey).execute((Void) null);
    	}
	}
    /**
     * mPosted becomes true only when the POST returned a response. onPostExecute then reports true
     * on the UI thread, while every failure path reports false from the background thread.
     */
    private class ResetterTask extends AsyncTask<Void, Void, Void>
	{
		public Context mContext;
		public String mAccountName;
		public String mRequestKey;
		private boolean mPosted;

		public ResetterTask( Context con, String name, String requestKey )
		{
			mContext = con;
			mAccountName = name;
			mRequestKey = requestKey;
		}
		
		/**
		 * Every failure below reports false; onPostExecute reports true only when the POST went
		 * through.
		 */
		protected Void doInBackground(Void ... params)
		{
			try
			{
				// GoogleAuthUtil.getToken expects the "oauth2:" prefix followed by space-separated
				// scope URLs.
				String scopes = "oauth2:"
					 + "https://www.googleapis.com/auth/userinfo.profile "
					 + "https://www.googleapis.com/auth/games";

				// extract the auth token
	            String accesstoken = GoogleAuthUtil.getToken(mContext, mAccountName, scopes);

	            // create a POST request
	            HttpClient client = new DefaultHttpClient();
	            // getToken blocks, which is why the token request and the POST run in
	            // doInBackground instead of on the UI thread.
	            HttpPost post = new HttpPost("https://www.googleapis.com/games/v1management/achievements/reset?access_token="+accesstoken);

	            // issue the POST
	            HttpResponse response = client.execute(post);
	            
	            Application.trace( "Reset achievements done. Response : " +
			    		inputStreamToString( response.getEntity( ).getContent( ) ) );
	            // Reached only after execute returned and the response body was read; reading
	            // problems are swallowed inside inputStreamToString.
	            mPosted = true;
			}
			catch(final GooglePlayServicesAvailabilityException playEx)
			{
			    // The dialog is built and shown on the UI thread.
			    m_activity.runOnUiThread(new Runnable()
			    {
			        public void run()
			        {
			            GooglePlayServicesUtil.getErrorDialog(playEx.getConnectionStatusCode(),
			                                                       m_activity,
			                                                       GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE).show();
			        }
			    });
			    m_listener.achievementUpdated(mRequestKey, false); 
			} 
			catch (UserRecoverableAuthException userAuthEx)
			{
				// The recovery screen uses the auth request code. Its result therefore reaches the
				// constructor's auth handler, which on RESULT_OK only reconnects the client; the
				// reset itself is not retried.
				m_activity.startActivityForResult(userAuthEx.getIntent(), GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE);
				m_listener.achievementUpdated(mRequestKey, false); 
			}
			catch (IOException transientEx)
			{
				m_listener.achievementUpdated(mRequestKey, false); 
			}
			catch (GoogleAuthException authEx)
			{
				m_listener.achievementUpdated(mRequestKey, false); 
			}
			catch (Exception e) 
			{	
				m_listener.achievementUpdated(mRequestKey, false); 
			}

			return null;
		}
		 
		/**
		 * Joins the lines with their line terminators dropped, reading with the platform's default
		 * charset. On an IOException it returns whatever was read before the error.
		 */
		private StringBuilder inputStreamToString( InputStream is )
		{
			String line = "";
			StringBuilder total = new StringBuilder( );

			// Wrap a BufferedReader around the InputStream
			BufferedReader rd = new BufferedReader( new InputStreamReader( is ) );

			// Read response until the end
			try
			{
				while ( ( line = rd.readLine( ) ) != null )
				{
					total.append( line );
				}
			}
			catch (IOException e)
			{
				Application.trace ("Failed to read response: " + e.getMessage(), e );
			};

			// Return full string
			return total;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (mPosted)
				m_listener.achievementUpdated(mRequestKey, true);
		}
	}


    
    /**
     * Builds one JSON object per buffered achievement. For example, an incremental achievement at
     * 3 of 10 steps, revealed and locked, becomes
     * {"id":…,"title":…,"description":…,"isIncremental":true,"currentSteps":3,"totalSteps":10,"isHidden":false,"isUnlocked":false}.
     */
    private String writeJsonAchievements( AchievementBuffer buffer ) 
    {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();

        try
        {
            JsonWriter writer;
			writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.beginArray();
			for( int i=0; i< buffer.getCount(); i++)
			{
				Achievement achievement = buffer.get(i);
				
				writer.beginObject();
				writer.name("id").value( achievement.getAchievementId() );
				writer.name("title").value( achievement.getName() );
				writer.name("description").value( achievement.getDescription() );
					
				int type = achievement.getType();
				boolean isIncremental = type == Achievement.TYPE_INCREMENTAL;
				writer.name("isIncremental").value( isIncremental );
					
				// Standard achievements report 1 of 1 steps, so the engine can read every entry
				// the same way.
				int currentSteps = 1, totalSteps = 1;
				if( isIncremental )
				{
					currentSteps = achievement.getCurrentSteps();
					totalSteps = achievement.getTotalSteps();
				}
				writer.name("currentSteps").value( currentSteps );
				writer.name("totalSteps").value( totalSteps );
	
				// A revealed, still-locked achievement gives false for both flags.
				int state = achievement.getState();
				writer.name("isHidden").value( state == Achievement.STATE_HIDDEN );
				writer.name("isUnlocked").value( state == Achievement.STATE_UNLOCKED );
					
	            writer.endObject();
			}
			
			writer.endArray();
			writer.close();
			// The buffer is released only after the whole array has been written.
			buffer.close();
		} 
        catch (UnsupportedEncodingException e) 
        {
			Application.trace( "GoogleAchievement writeJsonAchievements UnsupportedEncodingException. Error : " + e.getMessage() );
		} 
        catch (IOException e) 
        {
			Application.trace( "GoogleAchievement writeJsonAchievements IOException. Error : " + e.getMessage() );
		}

        // After an exception the writer was not closed, so the returned string may be empty or
        // hold only partly written JSON.
        return out.toString();
    }
}

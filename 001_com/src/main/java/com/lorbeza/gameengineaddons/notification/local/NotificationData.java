package com.lorbeza.gameengineaddons.notification.local;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Object to represent a local notification entry
 */
public class NotificationData
{
    public String title;
    public String subTitle;
    public String ticker;
    public int    alarmId;
    public long   fireTime;
    public long   repeatInterval;
    public String soundfileName;
    public boolean soundEnabled;

    /*
     * Initialize values from a JSON string
     * @param json serialized notification
     */
    public final boolean initializeWithJson(String json) 
    {
        try 
        {
            // The constructor either returns an object or throws, so the null check below is
            // always true.
            JSONObject data = new JSONObject(json);
            
            if(data != null)
            {
                // unserialize from json
                title          = data.optString("title");
                subTitle       = data.optString("subTitle");
                ticker         = data.optString("ticker");
                // Missing keys give "", 0 or false instead of failing.
                alarmId        = data.optInt("alarmId");
                fireTime       = data.optLong("fireTime");
                repeatInterval = data.optLong("repeatInterval");
                soundEnabled   = data.optBoolean("soundEnabled");
                // key matches the field name written by toJsonString
                soundfileName  = data.optString("soundfileName");
            }
        }
        catch (JSONException e) 
        {
            return false;
        }
        
        return true;
    }
    
    /*
     * Serialize a notification to Json format so that it can fit into a sharedPreference
     */
    public final String toJsonString()
    {
        JSONObject jsonObject = new JSONObject();
        
        // get all attributes of the object through reflection
        Field[] fields =   this.getClass().getDeclaredFields();
        try 
        {
            // iterate on all attributes
            for(Field field : fields)
            {
                // and set them as a field in json object
                jsonObject.put(field.getName(), field.get(this));
            }
        } 
        catch(Exception e) 
        {
          System.out.println(e);
        }
        
        return jsonObject.toString();
    }
    
    public final boolean isExpired()
    {
        // Compared against epoch milliseconds.
        return fireTime < System.currentTimeMillis();
    }
    
    public final boolean isRepeating()
    {
        return repeatInterval > 0;
    }
    
    public final void updateFireTimeToNextRepeat()
    {
        if(isRepeating() && isExpired())
        {
            long now = System.currentTimeMillis();
            // Jumps straight past now: fireTime 1000, interval 500, now 2200 gives count 3 and a
            // new fireTime of 2500.
            long repeatCount = (now - fireTime) / repeatInterval + 1;
            fireTime += repeatInterval * repeatCount;
        }
    }

    
};

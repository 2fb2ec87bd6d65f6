/*
 * Wraps the FlurryAgent analytics calls behind one shared instance, gated by an enable flag. While
 * the flag is false, every session, user and event call does nothing and logs nothing. The flag
 * starts false, so setEnable(true) must come before anything is recorded. The login and logout
 * helpers chain startSession or stopSession with the LOGIN or LOGOUT event and, when a login is
 * given, the user id.
 */
package prilador.client.android.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import prilador.client.android.util.Log;

public class FlurryManager {
    
    private static final String TAG = "FlurryManager";
    
    /**
     * Each constant carries the event name that logEvent(Events) sends to FlurryAgent.
     */
    public static enum Events {
        
        LOGIN("Login user"),
        LOGOUT("Logout user");
        
        private final String eventId;
        
        private Events(String eventId) {
            this.eventId = eventId;
        }
        
    }
    
    /**
     * Created eagerly when the class loads, so HTTPS use is set on the agent before getInstance
     * can return.
     */
    private static final FlurryManager INSTANCE = new FlurryManager();
    
    private boolean enable = false;
    /**
     * Set by startSession even while disabled; only that same call reads it back.
     */
    private String apiKey = "";
    
    private FlurryManager() {
        FlurryAgent.setUseHttps(true);
    }
    
    /**
     * Also turns the agent's own logging on or off to match, but neither starts nor stops a
     * session.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        FlurryAgent.setLogEnabled(enable);
    }
    
    public void setUserId(String login) {
        if (enable) {
            FlurryAgent.setUserId(login);
            Log.i(TAG, "Set user login: " + login);
        }
    }

    public void startSession(Context context, String apiKey) {
        this.apiKey = apiKey;
        if (enable) {
            FlurryAgent.onStartSession(context, this.apiKey);
            Log.i(TAG, "Start session");
        }
    }

    public void stopSession(Context context) {
        if (enable) {
            FlurryAgent.onEndSession(context);
            Log.i(TAG, "Stop session");
        }
    }
    
    /**
     * The session starts before the LOGIN event. For example, userLogin(ctx, key, "bob") runs
     * startSession, then the LOGIN event, then setUserId("bob"), and each step is skipped when
     * disabled.
     */
    public void userLogin(Context context, String apiKey) {
        startSession(context, apiKey);
        userLogin();
    }
    
    public void userLogin(Context context, String apiKey, String login) {
        userLogin(context, apiKey);
        setUserId(login);
    }
    
    /**
     * Ends the session before logging LOGOUT, the reverse of the login order.
     */
    public void userLogout(Context context) {
        if (enable) {
            stopSession(context);
            userLogout();
            Log.i(TAG, "User logout and stop session");
        }
    }
    
    public void userLogin() {
        if (enable) {
            logEvent(Events.LOGIN);
            Log.i(TAG, "User login");
        }
    }
    
    public void userLogin(String login) {
        userLogin();
        setUserId(login);
    }
    
    public void userLogout() {
        if (enable) {
            logEvent(Events.LOGOUT);
            Log.i(TAG, "User logout");
        }
    }
    
    public void logEvent(FlurryManager.Events event) {
        if (enable) {
            FlurryAgent.logEvent(event.eventId);
            Log.i(TAG, "Log event: " + event.eventId);
        }
    }
    
    public void logEvent(String eventId) {
        if (enable) {
            FlurryAgent.logEvent(eventId);
            Log.i(TAG, "Log event: " + eventId);
        }
    }
    
    /**
     * Puts the single pair into a new one-entry map, so logEvent("Buy", "item", "gem") sends
     * {item=gem}.
     */
    public void logEvent(String eventId, String parameterName, String parameterValue) {
        if (enable) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(parameterName, parameterValue);
            FlurryAgent.logEvent(eventId, parameters);
            Log.i(TAG, "Log event: " + eventId);
        }
    }
    
    public void logEvent(String eventId, Map<String, String> parameters) {
        if (enable) {
            FlurryAgent.logEvent(eventId, parameters);
            Log.i(TAG, "Log event: " + eventId);
        }
    }
    
    public void onPageView() {
        if (enable) {
            FlurryAgent.onPageView();
            Log.i(TAG, "On page view");
        }
    }

    public static FlurryManager getInstance() {
        return INSTANCE;
    }

}

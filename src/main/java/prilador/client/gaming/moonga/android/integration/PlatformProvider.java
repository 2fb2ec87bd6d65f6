/*
 * Lazily creates a single PlatformProvider whose constructor reads the tierPlatform application
 * property once and creates a MoongaPlatform when it equals "moonga"; for any other value
 * getTierPlatform returns null. Because the choice is made in the constructor, later changes to
 * the property are not seen.
 */
package prilador.client.gaming.moonga.android.integration;

import android.content.Context;

import prilador.client.android.util.ApplicationProperties;
import prilador.client.android.util.Log;

/**
 * Provider determining the platform implementation of current build {@link TierPlatform}
 * This implementation relies on an {@link ApplicationProperties} constant {@value #TIER_PLATFORM}
 *
 */
public class PlatformProvider {
	
	private final static String TAG = "PlatformProvider";
	
	/**
	 * Created on the first getInstance call; after that, the Context passed to getInstance is not
	 * used.
	 */
	private static PlatformProvider INSTANCE = null;
		
	private TierPlatform tierPlatform = null;
	
	private final static String TIER_PLATFORM = "tierPlatform";
	
	private PlatformProvider(Context c) {
		Log.i(TAG, "Chosen tier platform: "+ApplicationProperties.getInstance().getStringProperty(TIER_PLATFORM));
		if(ApplicationProperties.getInstance().getStringProperty(TIER_PLATFORM).equals(MoongaPlatform.MOONGA)) {
			tierPlatform = new MoongaPlatform();
		}		
	}
	
	public TierPlatform getTierPlatform() {
		return tierPlatform;
	}
	
	public static PlatformProvider getInstance(Context c) {
		if(INSTANCE == null) {
			INSTANCE = new PlatformProvider(c);
		}
		return INSTANCE;
	}
	
}

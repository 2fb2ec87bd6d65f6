package prilador.client.gaming.moonga.android;

import java.util.HashMap;
import java.util.Map;

import prilador.status.PriladorStatus;
import prilador.status.PriladorStatusClass;

/**
 * 
 * The class that encapsulates the status of any performed operation. The class is to be able
 * to represent a success (OK) but with an optional error message if needed. 
 * 
 * It can also represent a failed operation.
 * 
 * <p>{@code
 * MoongaStatus status = new MoongaStatus(StatusCode.SUCCESS, "Store initialized successfully");}</p>
 * 
 * <p>{@code
 * MoongaStatus status = new MoongaStatus(StatusCode.KO, "Store initialization failed");}</p>
 * 
 *
 */
public class MoongaStatus extends PriladorStatusClass<MoongaStatus.StatusCode> {

	/**
	 * Result codes. SUCCESS and KO are the general outcomes, and the others name specific failures
	 * or states.
	 */
	public enum StatusCode {
		SUCCESS,KO,KO_CARD_NOT_OWNED,ALREADY_PLAYED, 
		KO_INVALID_SLOT, KO_INVALID_PURCHASE, KO_ALREADY_IN_DECK, KO_UNEXISTING_GAMECODE,
		INVALID_GAME_CODE, NOT_ENOUGH_PP, NET_ERROR, EXCEPTION, JOINED, NO_SESSION, KO_LAZY_REGISTRATION, NEW_USER_PROMPT,
		KO_UPDATE_PROFILE, KO_MARKET,NO_MEMEBER
	}
	 
	
	/**
	 * Extra named values attached to a status, such as "imageFileName" read by RewardsView on
	 * failure.
	 */
	private Map<String, Object> parameters = new HashMap<String, Object>();
	
	/**
	 * If you want to build a status and have a status code and an error message (optional for non errors), you should use this constructor.
	 * 
	 * @param statusCode The status code represented by this class
	 * @param message The error message that needs to be sent to the humans
	 */
	
	public MoongaStatus(StatusCode statusCode, String message) {
		super(statusCode, message);
	}
	
	/**
	 * Same as above, also keeping the exception behind this status.
	 */
	public MoongaStatus(StatusCode statusCode, String message, Exception e) {
		super(statusCode, message, e);
	}
	
	/**
	 * If you want to build a status based on a parent PriladorStatus and the current object has a status code
	 * and an error message (optional for non errors), you should use this constructor.
	 * 
	 * @param parent The parent PriladorStatus
	 * @param statusCode The status code represented by this class
	 * @param message The error message that needs to be sent to the humans
	 */
	public MoongaStatus(PriladorStatus parent, StatusCode statusCode, String message) {
		super(parent, statusCode, message);
	}
	
	/**
	 * If you want to build a status based on a parent PriladorStatus and the current object has a status code
	 * and an error message (optional for non errors), you should use this constructor.
	 * 
	 * @param parent The parent PriladorStatus
	 * @param statusCode The status code represented by this class
	 * @param message The error message that needs to be sent to the humans
	 * @param e The exception behind this status
	 */
	public MoongaStatus(PriladorStatus parent, StatusCode statusCode, String message,
			Exception e) {
		super(parent, statusCode, message,e);
	}
	
	/**
	 * A second value under the same name replaces the first.
	 */
	public void addParameter(String name, Object o){
		parameters.put(name, o);
	}
	
	/**
	 * Returns null both for an absent name and for a name stored with a null value.
	 */
	public Object getParameter(String name){
		return (parameters.containsKey(name)) ? parameters.get(name) : null;
	}
	
}

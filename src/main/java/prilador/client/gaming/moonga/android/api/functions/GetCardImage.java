/*
 * Downloads one card picture and stores it as a private app file. execute builds a GET URL from
 * the base url, the image size, the shared player's language, the card id and the extension, then
 * passes it to the inherited execute(request, result). parseResponse writes the response bytes to
 * imageFileName. Every status it builds, and any status passed to setStatusParameter, carries
 * cardId and imageFileName so callers can tell which image it refers to.
 */
package prilador.client.gaming.moonga.android.api.functions;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

import prilador.client.android.application.Application;
import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.CardManager;

public class GetCardImage extends MoongaFunction 
{
	private static final String TAG = "GetCardImage";
		
	/**
	 * These defaults are always replaced by the constructor arguments.
	 */
	private Integer cardId = Card.EMPTY_CARD;
	private Card.CardImageSize size = Card.CardImageSize.LARGE;
	private Card.CardImageExtension extension = Card.CardImageExtension.JPG;
	private Context context = null;
	private String imageFileName = "";
	
	
	
	/**
	 * url is the base of the image path, not a full file URL; imageFileName is the name of the
	 * local file under the app's private files directory.
	 */
	public GetCardImage(Context context, String url, Card.CardImageSize size, Card.CardImageExtension extension, Integer cardId, String imageFileName)
	{
		super(url, TAG);
		
		this.context = context;
		this.cardId = cardId;
		this.size = size;
		this.extension = extension;
		this.imageFileName = imageFileName;
		
	}//GetCardImage
	
	
	
	@Override
	public void execute(MoongaFunctionResult functionResult)
	{
		// URL example: base "u", size value "l", language "fr", cardId 12 and extension value
		// ".jpg" give "u/l/fr/12.jpg". No separator is added before extension.extension.
		try
		{
			/* Prepare the HTTP get method */
			HttpGet get = new HttpGet(getUrl() + "/" + size.size + "/" +
					                  PlayBox.getInstance().getPlayer().getLanguage() +
					                  "/" + cardId + extension.extension);	
			/* Do the request*/
			execute(get, functionResult);
		}//try
		catch(Exception exception)
		{
			Log.e(TAG, "Exception during card image download execution", exception);
			// Any exception, including one from reading the player's language, is reported only
			// when a callback is given; otherwise it is only logged.
			if(functionResult!=null)
			{
				MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "GetCardImage.execute");
				status.addParameter("cardId", cardId);
				status.addParameter("imageFileName", imageFileName);
				functionResult.functionFailed(status);
			}
		}//catch
		
	}//execute
	
	
	
	@Override
	public MoongaStatus parseResponse(MoongaResponse moongaResponse)
	{
		FileOutputStream fileImage = null;
		
		// The file is opened through the application context, while the constructor's context is
		// used only for the cleanup in the NullPointerException branch.
		ContextWrapper cw = new ContextWrapper(Application.getAppContext());
		try
		{
			// MODE_PRIVATE replaces any existing file with the same name.
			fileImage = cw.openFileOutput(imageFileName, Context.MODE_PRIVATE);
		}//try
		catch (FileNotFoundException e)
		{
			Log.e(TAG, "Exception during card image openning", e);
			return new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "GetCardImage.parseResponse", e);
		}//catch

		// When the response holds no file, getFile gives null and toByteArray throws the
		// NullPointerException handled below.
		ByteArrayOutputStream file = moongaResponse.getFile();
		try
		{
			fileImage.write(file.toByteArray());
			fileImage.flush();
			fileImage.close();
		}//try
		catch (IOException e)
		{
			Log.e(TAG, "Exception during card image writing", e);
			MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "GetCardImage.parseResponse", e);
			status.addParameter("cardId", cardId);
			status.addParameter("imageFileName", imageFileName);
			return status;
		}//catch
		catch (NullPointerException e) 
		{
			// openFileOutput has already created the file, so it is deleted here to leave no empty
			// image behind. The name to delete is rebuilt from cardId, size and extension through
			// CardManager.buildFileName.
			ContextWrapper contextWrapper = new ContextWrapper(context);
			String fileName = CardManager.buildFileName(cardId, size, extension);
			File file2Delete = contextWrapper.getFileStreamPath(fileName);
			file2Delete.delete();
			
			MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.EXCEPTION, "GetCardImage.parseResponse: received image == null", e);
			status.addParameter("cardId", cardId);
			status.addParameter("imageFileName", imageFileName);
			return status;
		}//catch
		
		
		MoongaStatus status = new MoongaStatus(MoongaStatus.StatusCode.SUCCESS, "GetCardImage.parseResponse");;
		status.addParameter("cardId", cardId);
		status.addParameter("imageFileName", imageFileName);
		return status;

	}//parseResponse
	
	
	
	@Override
	public MoongaStatus setStatusParameter(MoongaStatus status)
	{
		// Adds the same two keys as parseResponse so that statuses built elsewhere identify the
		// image too.
		status.addParameter("cardId", cardId);
		status.addParameter("imageFileName", imageFileName);
		return status;
	}//setStatusParameter
	

	
}//GetCardImage

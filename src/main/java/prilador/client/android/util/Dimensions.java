package prilador.client.android.util;

/**
 * ディスプレイ依存の主要な変数について管理します。
 */
public class Dimensions {
	
	/**
	 * メニューボタンの文字サイズ
	 */
	public static float menuBTNTextSize = 0f;
	
	/**
	 * 購入フレームの本文の文字サイズ
	 */
	public static float shopTextDetail   = 0f;
	
	/**
	 * 購入フレームの題名の文字サイズ
	 */
	public static float shopTextTitle     = 0f;
	
	/**
	 * マーケットダイアログ本文の文字サイズ
	 */
	public static float marketDialogTextDetail   = 0f;
	
	public static void init(){
		int width = Device.getScreenWidth();
		// From 320 px on, width / 320 is integer division, so 480 px gives 1.0 and 640 px gives 2.0:
		// the sizes the duel's HP/PP box is fitted to. A narrower screen scales down, 240 px giving
		// 0.75, instead of getting 0. Device.initDevice must run first, otherwise the width is 0
		// and every size becomes 0.
		float scale = width < 320 ? width / 320f : width / 320;
		//ボトム メニューボタンの文字サイズの映射
		initMenuBottomTextSize(scale);
		//ショップフレームの文字サイズの映射
		initShopTextSize(scale);
		//マーケットダイアログの文字サイズの映射
		initMarketTextSize(scale);
	}
	
	/**
	 * ボトム　メニューボタン の文字サイズ
	 */
	private static void initMenuBottomTextSize(float scale){
		String language = Device.getCurrentDeviceLanguageCode();
		// Japanese uses smaller button text than other languages.
		if(language.equals("ja")){
			menuBTNTextSize = scale * 16;
		}else{
			menuBTNTextSize = scale * 18;
		}
		
	}
	
	/**
	 * ショッピングフレームの文字サイズ
	 */
	private static void initShopTextSize(float scale){
		String language = Device.getCurrentDeviceLanguageCode();
		if(language.equals("ja")){
			shopTextDetail  = scale * 15;
			shopTextTitle   = scale * 18;
		}else{
			shopTextDetail  = scale * 14;
			shopTextTitle   = scale * 19;
		}
	}
	
	/**
	 * マーケットの文字サイズ
	 */
	private static void initMarketTextSize(float scale){
		marketDialogTextDetail = scale * 10;
	}

}

/*
 * Shows the market's confirmation dialogs for buying, selling and withdrawing a card, then sends
 * the chosen action to MoongaAPI with the one shared result callback. Each action first stores a
 * follow-up in the static marketMethod, and the callback runs it after a success, so the follow-up
 * that runs is whichever action assigned it last. On success the callback closes the progress box,
 * refreshes the registered MarketView and closes any open card zoom before running the follow-up.
 * setMarketView must have been called before any action succeeds.
 */
package prilador.client.gaming.moonga.android.market;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilador.client.android.application.Application;
import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.gui.util.ProgressBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Dimensions;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.MoongaActivity;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.R;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;

public class Market {
	
	/**
	 * Registered from outside through setMarketView; the success callback redraws it after every
	 * completed buy, sell or withdrawal.
	 */
	private static MarketView marketView = null; 

	/**
	 * Follow-up dialog for the action in progress, overwritten by each action; it must be assigned
	 * before the API call, because functionSucceeded calls it without a null check.
	 */
	static MarketInterface marketMethod = null;

	/**
	 * Single result handler passed to buyCard, sellCard and withdrawCard, so all three share the
	 * same success and failure handling.
	 */
	static MoongaFunctionResult marketFunctionResult = new MoongaFunctionResult() {

		public void functionSucceeded(MoongaStatus status) {
			// The progress box opened right after each API call is closed first, on both success
			// and failure.
			ProgressBox.close();
			// refresh our market screen
			Market.getMarketView().marketFunction();
			// A zoomed card dialog may still be open over the market; it is closed only when it
			// exists and is showing.
			if (MarketCardZoom.dialog != null && MarketCardZoom.dialog.isShowing()) {
				MarketCardZoom.dialog.cancel();
			}
			// Shows the message of the action that just finished, such as the bought card notice
			// or the resale offer after a withdrawal.
			marketMethod.method();
		}

		public void functionFailed(MoongaStatus status) {
			ProgressBox.close();
			// Only a KO_MARKET status that carries a "msg" parameter gives the user feedback; any
			// other failure just closes the progress box silently.
			if (status.getStatusCode() == MoongaStatus.StatusCode.KO_MARKET && status.getParameter("msg") != null) {
				String message = (String) status.getParameter("msg");
				// affichage du message d'erreur
				DialogBox.show(MoongaAPI.getInstance().getCurrentActivity(), 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.fail), 
					message, 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.ok), 
					null,
					null);
			}
		}
	};

	/**
	 * 
	 * @param txnId of market card to bought
	 */
	public static void buyCard(final String txnId, String price) {
		// Builds the confirmation from the shared market_dialog layout, adding a centred text line
		// to its content area.
		final DialogBox dialogBox = new DialogBox(MoongaAPI.getInstance().getCurrentActivity());
		dialogBox.setContentView(R.layout.market_dialog);

		TextView dTitle = (TextView) dialogBox.findViewById(R.id.market_dialog_title);
		dTitle.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.market));
		dTitle.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		
		LinearLayout dContent = (LinearLayout) dialogBox.findViewById(R.id.market_dialog_content);
		dContent.setGravity(Gravity.CENTER);
		
		TextView dTxt = new TextView(MoongaAPI.getInstance().getCurrentActivity());
		dTxt.setGravity(Gravity.CENTER);
		dTxt.setTextSize(Dimensions.marketDialogTextDetail);
		dTxt.setTextColor(Color.BLACK);
		dTxt.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		// The price is only shown in this sentence, e.g. "… 120 …" followed by the coin unit; the
		// purchase request itself carries only txnId.
		dTxt.setText(
			AndroidResources.getString(Application.getAppContext().getResources(), R.string.you_sure_buy_card) + " " + price + " " + AndroidResources.getString(Application.getAppContext().getResources(), R.string.copper_coins));
		dTxt.setPadding(10, 10, 10, 10);
		dContent.addView(dTxt);

		Button btnLeft = (Button) dialogBox.findViewById(R.id.market_dialog_btnleft);
		btnLeft.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.no));
		btnLeft.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The left button is the "no" answer and just closes the dialog.
				dialogBox.cancel();
			}
		});

		Button btnRight = (Button) dialogBox.findViewById(R.id.market_dialog_btnright);
		btnRight.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.yes));
		btnRight.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirmation closes before the request so the progress box is the only
				// dialog showing while it runs.
				dialogBox.cancel();
				// preparer l'affichage des messages de retour
				marketMethod = new MarketInterface() {
					public void method() {
						DialogBox.show(MoongaAPI.getInstance().getCurrentActivity(), 
							AndroidResources.getString(Application.getAppContext().getResources(), R.string.market), 
							AndroidResources.getString(Application.getAppContext().getResources(), R.string.you_have_owned_this_card), 
							AndroidResources.getString(Application.getAppContext().getResources(), R.string.ok), 
							null,
							null);
					}
				};
				MoongaAPI.getInstance().buyCard(txnId, marketFunctionResult);
				ProgressBox.show(MoongaAPI.getInstance().getCurrentActivity(), R.layout.progress_box,
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.market), 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.process_buy_card), true);
			}
		});

		dialogBox.show();
	}

	/**
	 * 
	 * @param cardId of card to sold
	 */
	public static void sellCard(final String cardId) {
		// Reuses market_dialog, this time with its price entry row shown instead of a text line.
		final DialogBox dialogBox = new DialogBox(MoongaAPI.getInstance().getCurrentActivity());
		dialogBox.setContentView(R.layout.market_dialog);

		TextView dTitle = (TextView) dialogBox.findViewById(R.id.market_dialog_title);
		dTitle.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.how_much_you_want_sell));
		dTitle.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));

		// View.VISIBLE shows the price entry row in the shared market dialog.
		dialogBox.findViewById(R.id.market_dialog_edit).setVisibility(View.VISIBLE);
		final EditText editText = (EditText) dialogBox.findViewById(R.id.market_dialog_content_editext);
		editText.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		
		Button btnLeft = (Button) dialogBox.findViewById(R.id.market_dialog_btnleft);
		btnLeft.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.cancel));
		btnLeft.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBox.cancel();
			}
		});

		Button btnRight = (Button) dialogBox.findViewById(R.id.market_dialog_btnright);
		btnRight.setText(AndroidResources.getString(Application.getAppContext().getResources(), R.string.ok));
		btnRight.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(), MoongaActivity.getNormalFonts()));
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBox.cancel();
				// A blank or whitespace-only entry closes the dialog and does nothing else; any
				// other text leads to a second yes/no confirmation.
				if (!editText.getText().toString().trim().equals("")) {
					// The left handler performs the sale; the right one only lets the dialog
					// close.
					DialogBox.DialogBoxInterface dbi = new DialogBox.DialogBoxInterface() {
						public void onLeftClick() {
							marketMethod = new MarketInterface() {
								public void method() {
									DialogBox.show(MoongaAPI.getInstance().getCurrentActivity(), 
											AndroidResources.getString(Application.getAppContext().getResources(), R.string.market), 
											AndroidResources.getString(Application.getAppContext().getResources(), R.string.the_card_already_sold), 
											AndroidResources.getString(Application.getAppContext().getResources(), R.string.ok), 
											null,
											null);
								}
							};
							// The price sent is the raw text, while the confirmation shows it
							// trimmed; with an entry of " 50 " the user sees "50" but " 50 " is
							// passed to sellCard.
							MoongaAPI.getInstance().sellCard(cardId, editText.getText().toString(), marketFunctionResult);
							ProgressBox.show(MoongaAPI.getInstance().getCurrentActivity(), R.layout.progress_box,
								AndroidResources.getString(Application.getAppContext().getResources(), R.string.market), 
								AndroidResources.getString(Application.getAppContext().getResources(), R.string.process_sell_card), true);
						}
						public void onRightClick() {}
					};
					DialogBox.show(MoongaAPI.getInstance().getCurrentActivity(), 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.market), 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.you_sure_sell_card) + " " + 
						editText.getText().toString().trim() + " " + AndroidResources.getString(Application.getAppContext().getResources(), R.string.copper_coins),
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.yes), 
						AndroidResources.getString(Application.getAppContext().getResources(), R.string.no),
						dbi);
				}
			}
		});
		dialogBox.show();
	}

	/**
	 * 
	 * @param cardId of selected card to withdraw
	 * @param txnId of card transaction to withdraw
	 */
	public static void withdraw(final String cardId, final String txnId) {
		// Assigned before the user answers, so it is in place even if the withdrawal is declined;
		// after a successful withdrawal it offers to put the card back on sale.
		marketMethod = new MarketInterface() {
			public void method() {
				DialogBox.show(
					MoongaAPI.getInstance().getCurrentActivity(), 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.market), 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.sell_card_in_another_price),
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.yes), 
					AndroidResources.getString(Application.getAppContext().getResources(), R.string.no),
					new DialogBox.DialogBoxInterface() {
						public void onLeftClick() {
							// Resale uses cardId, while the withdrawal itself is requested with
							// txnId, so both ids must be supplied.
							Market.sellCard(cardId);
						}
						public void onRightClick() {}
					});
			}
		};
		DialogBox.show(MoongaAPI.getInstance().getCurrentActivity(), 
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.market), 
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.you_sure_withdraw_card),
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.yes), 
				AndroidResources.getString(Application.getAppContext().getResources(), R.string.no),
                new DialogBox.DialogBoxInterface() {
                        // Confirming sends the withdrawal and shows progress; success then runs
                        // the resale offer set above.
                        public void onLeftClick() {
    					MoongaAPI.getInstance().withdrawCard(txnId, marketFunctionResult);
    					ProgressBox.show(MoongaAPI.getInstance().getCurrentActivity(), R.layout.progress_box,
    						AndroidResources.getString(Application.getAppContext().getResources(), R.string.market), 
    						AndroidResources.getString(Application.getAppContext().getResources(), R.string.process_withdraw_card), true);
                        }
                        public void onRightClick() {}
                });
	}

	public static MarketView getMarketView() {
		return marketView;
	}

	public static void setMarketView(MarketView marketView) {
		Market.marketView = marketView;
	}

	/**
	 * Follow-up action run by marketFunctionResult after a successful market call.
	 */
	interface MarketInterface {
		void method();
	}
}

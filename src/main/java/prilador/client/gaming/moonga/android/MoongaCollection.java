/*
 * Screen showing the player's card collection as a 4-column grid of small card images. With slot
 * index 0 it has attack and support tabs; with any other index it shows one type. Slot 5 shows
 * support and any other slot shows attack. init() shows a progress box and asks MoongaAPI for the
 * collection. The getCollectionResult callback then builds the adapter for the returned card type
 * in initCollection, which also reveals and animates the panel. Tapping a card re-reads the
 * collection from PlayBox and opens ZoomCard at that position. Outside slot 0, ZoomCard opens in
 * swap mode for the slot.
 */
package prilador.client.gaming.moonga.android;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.gui.util.ProgressBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;
import prilador.client.gaming.moonga.android.api.player.Card;
import prilador.client.gaming.moonga.android.api.player.Card.CardType;

public class MoongaCollection extends AbstractView implements
		Button.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "MoongaCollection";
	private GridView gridView = null;
	private SmallImageAdapter attAdapter = null;
	private SmallImageAdapter suppAdapter = null;
	private Button btnAttack = null;
	private Button btnSupport = null;
	/**
	 * Tells the item-click handler which collection the grid shows. It must be changed together
	 * with the adapter, or taps would index the wrong array.
	 */
	private boolean isAttCollection = true;
	private View collectionView = null;
	private MenuActivity context = null;
	/**
	 * 0 means browsing both types; any other value is the deck slot being filled, and selects
	 * single-type, swap mode.
	 */
	private int cardSlotIndex = 0;

	/**
	 * On either outcome it unlocks the login process and closes the progress box. Only success
	 * rebuilds the grid, using the cardType parameter carried back in the status.
	 */
	private MoongaFunctionResult getCollectionResult = new MoongaFunctionResult() {

		public void functionSucceeded(MoongaStatus status) {
			LoginProcess.unLockLoginProcess();
			ProgressBox.close();
			initCollection((CardType) status.getParameter("cardType"));			
		}

		public void functionFailed(MoongaStatus status) {
			LoginProcess.unLockLoginProcess();
			ProgressBox.close();
		}

	};

	public MoongaCollection(MenuActivity context, int cardSlotIndex,
			AbstractView parent) {
		super(parent);
		this.context = context;
		this.cardSlotIndex = cardSlotIndex;
		onCreate();
	}

	public MoongaCollection(MenuActivity context, AbstractView parent) {
		super(parent);
		this.context = context;
		onCreate();
	}

	public void onCreate() {
		collectionView = LayoutInflater.from(context).inflate(
				R.layout.moonga_collection, null);
		gridView = (GridView) collectionView.findViewById(R.id.colletion_gridview);
		// Kept hidden until initCollection has data, which then shows it with a slide-up
		// animation.
		collectionView.findViewById(R.id.bgfilter_collection).setVisibility(
				View.GONE);

		// Tab buttons are wired only in two-tab mode; in single-type mode btn_attack becomes a
		// label and the support button is hidden later.
		if (cardSlotIndex == 0) {
			this.btnAttack = (Button) collectionView.findViewById(R.id.btn_attack);
			this.btnSupport = (Button) collectionView
					.findViewById(R.id.btn_surpport);
			this.btnAttack.setOnClickListener(this);
			this.btnSupport.setOnClickListener(this);
			this.btnAttack.setTypeface(FontStyle.getNormalStyle(context,
					MoongaActivity.getNormalFonts()));
			this.btnSupport.setTypeface(FontStyle.getNormalStyle(context,
					MoongaActivity.getNormalFonts()));
		}

		collectionView.findViewById(R.id.bgfilter_collection).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.bgfiltercollection));
		collectionView.findViewById(R.id.moongacolletion).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.pagecollection));
	}

	private void singleTypeCollection(CardType cardType) {
		String btnString = "";
		Card[] cards = null;
		// For a type other than ATTACK or SUPPORT, the label stays empty and the card array stays
		// null.
		if (cardType.equals(CardType.ATTACK)) {
			btnString = AndroidResources.getString(context.getResources(),
					R.string.text_btnattack);
			cards = PlayBox.getInstance().getPlayer().getAttackCollection()
					.toCardArray();
		} else if (cardType.equals(CardType.SUPPORT)) {
			btnString = AndroidResources.getString(context.getResources(),
					R.string.text_btnsupport);
			cards = PlayBox.getInstance().getPlayer().getSupportCollection()
					.toCardArray();
		}
		// Reuses the attack button as the header for whichever single type is shown, with no
		// unselected partner.
		Button btn = (Button) collectionView.findViewById(R.id.btn_attack);
		btn.setText(btnString);
		btn.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity
				.getNormalFonts()));
		SmallImageAdapter smallImageAdapter = new SmallImageAdapter(context);
		smallImageAdapter.setCardArray(cards);
		refreshCollectionShow(btn, null, smallImageAdapter);
	}

	private void initCollection(CardType cardType) {

		if (cardSlotIndex == 0) {
			// The attack adapter is kept in attAdapter, and the support adapter is cached in
			// suppAdapter, so onClick can switch tabs without fetching again.
			if (cardType.equals(CardType.ATTACK)) {
				attAdapter = new SmallImageAdapter(context);
				attAdapter.setCardArray(PlayBox.getInstance().getPlayer()
						.getAttackCollection().toCardArray());
				refreshCollectionShow(btnAttack, btnSupport, attAdapter);
			} else {
				// Set only here, after a successful support fetch, so the grid and the flag change
				// together.
				isAttCollection = false;
				suppAdapter = new SmallImageAdapter(context);
				suppAdapter.setCardArray(PlayBox.getInstance().getPlayer()
						.getSupportCollection().toCardArray());
				refreshCollectionShow(btnSupport, btnAttack, suppAdapter);
			}
		} else {
			collectionView.findViewById(R.id.btn_surpport).setVisibility(View.GONE);
			singleTypeCollection(cardType);
		}
		// A new listener replaces the previous one on every successful load.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Card[] cards;
				// Reads the live collection at tap time instead of the adapter's array. The
				// position stays valid only while the collection is unchanged since the grid was
				// filled.
				if (isAttCollection)
					cards = PlayBox.getInstance().getPlayer()
							.getAttackCollection().toCardArray();
				else
					cards = PlayBox.getInstance().getPlayer()
							.getSupportCollection().toCardArray();
				List<Card> cardsList = new ArrayList<Card>();
				for (int i = 0; i < cards.length; i++) {
					cardsList.add(cards[i]);
				}
				ZoomCard zoomCards;
				// A non-zero slot opens ZoomCard in SWAPCARD mode for that slot; slot 0 opens a
				// plain viewer.
				if (cardSlotIndex != 0)
					zoomCards = new ZoomCard(context, cardsList, ZoomCard.SWAPCARD,
							cardSlotIndex);
				else
					zoomCards = new ZoomCard(context, cardsList);

				zoomCards.onShow(position, MoongaCollection.this);
			}

		});
		collectionView.findViewById(R.id.bgfilter_collection).setVisibility(View.VISIBLE);
		collectionView.findViewById(R.id.bgfilter_collection)
				.startAnimation(
						AnimationUtils.loadAnimation(context,
								R.anim.translate_up_to_0));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_attack:
			isAttCollection = true;
			refreshCollectionShow(btnAttack, btnSupport, attAdapter);
			break;
		case R.id.btn_surpport:
			// Support cards are fetched on the first press only. Later presses reuse the cached
			// adapter. The grid reads support cards once it shows them, so a failed fetch leaves
			// the attack cards readable.
			if (suppAdapter == null) {
				updatingCollection(CardType.SUPPORT);
			} else {
				isAttCollection = false;
				refreshCollectionShow(btnSupport, btnAttack, suppAdapter);
			}
			break;
		}
	}

	private void refreshCollectionShow(Button selectedBTN,
			Button unselectedBTN, SmallImageAdapter smallImageAdapter) {
		// Gold background and black text mark the active tab. The other tab gets button2 and the
		// opaque ARGB color 0xffd9b662.
		selectedBTN.setBackgroundResource(R.drawable.buttongold);
		selectedBTN.setTextColor(Color.BLACK);

		if (unselectedBTN != null) {
			unselectedBTN.setBackgroundResource(R.drawable.button2);
			unselectedBTN.setTextColor(0xffd9b662);
		}
		setSpellViews(smallImageAdapter);
	}

	private void setSpellViews(SmallImageAdapter smallImageAdapter) {
		gridView.setNumColumns(4);
		gridView.setAdapter(smallImageAdapter);
	}

	private void updatingCollection(CardType cardType) {
		// The request is asynchronous; the grid changes only when getCollectionResult is called
		// back.
		ProgressBox.show(
				context,
				R.layout.progress_box,
				MoongaConstants.TITLE,
				AndroidResources.getString(context.getResources(),
						R.string.update_collection), true);
		MoongaAPI.getInstance().getCollection(context, cardType,
				getCollectionResult);
	}

	public void init() {
		// Slot 5 opens support cards. Every other slot, including 0, starts on attack, which fills
		// attAdapter before the attack tab can be pressed again.
		if (cardSlotIndex == 5) {
			isAttCollection = false;
			updatingCollection(CardType.SUPPORT);
		} else {
			isAttCollection = true;
			updatingCollection(CardType.ATTACK);
		}
	}

	public View getView() {
		return (collectionView);
	}

	public void onDestroy() {

	}

}

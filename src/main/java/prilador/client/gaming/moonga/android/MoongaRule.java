/*
 * Shows the game rules as a swipeable gallery of page images on a black screen. onCreate, which
 * getView also calls, builds a new gallery sized to a 720:1280 portrait frame and stores that size
 * in imageWidth and imageHeight. It must run before init, which fills in the page names, attaches
 * the inner adapter and makes a long press act as the activity's back action. The adapter draws
 * one image per page and adds a button to the first page that opens the complete rules in a web
 * view.
 */
package prilador.client.gaming.moonga.android;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import prilador.client.android.application.Application;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;

public class MoongaRule extends AbstractView {

	/**
	 * the id of the rule image view inside each gallery item
	 */
	private static final int RULES_IV = 0;
	/**
	 * Page count that init uses, giving pages named rules_p1 through rules_p12.
	 */
	private static final int TUTORIAL_IMAGE_NUMBER_EN = 12;
	private static final int TUTORIAL_IMAGE_NUMBER_JA = 16;
	private RuleImagesAdapter imageAdapter = null;
	/**
	 * the screen image gallery of moonga
	 */
	private MoongaGallery gallery = null;
	/**
	 * the names of the tutorial pages, filled afresh by init
	 */
	private List<String> stringImageList = new ArrayList<String>();
	private MenuActivity context = null;
	/**
	 * Frame size set by onCreate and read by the adapter to size and place the first page's
	 * button; both stay 0 until onCreate runs.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;

	public MoongaRule(MenuActivity context, AbstractView parent) {
		super(parent);
		this.context = context;
	}

	public View onCreate() {
		RelativeLayout rulesView = new RelativeLayout(context);
		rulesView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		rulesView.setBackgroundColor(Color.BLACK);
		rulesView.setGravity(Gravity.CENTER);
		// Each call builds a fresh gallery, and init attaches the adapter to whichever gallery is
		// current.
		gallery = new MoongaGallery(context, null);
		// The first branch runs whenever the screen is no taller than the 1280:720 image, so the
		// image fits its height. For example, 1920x1080 gives height 1920 and width
		// 1920*720/1280 = 1080.
		if (Device.getScreenHeight() * 720 <= Device.getScreenWidth() * 1280) {
			imageHeight = Device.getScreenHeight();
			imageWidth = (Device.getScreenHeight() * 720) / 1280;
		} else {
			// Taller screens fit the width instead: 720x1600 gives 1600*720 = 1152000 > 720*1280 =
			// 921600, so width is 720 and height is 720*1280/720 = 1280.
			imageHeight = (Device.getScreenWidth() * 1280) / 720;
			imageWidth = (Device.getScreenWidth());
		}
		gallery.setLayoutParams(new ViewGroup.LayoutParams(imageWidth,
				imageHeight));
		rulesView.addView(gallery);	
		return rulesView;
	}

	@Override
	public void init() {
		int tutorialImageNumber = TUTORIAL_IMAGE_NUMBER_EN;
		// Clearing first keeps a repeated init from appending a second set of page names.
		stringImageList.clear();
		for (int i = 1; i <= tutorialImageNumber; i++) {
			stringImageList.add("rules_p" + i);
		}
		imageAdapter = new RuleImagesAdapter();
		// The adapter keeps a reference to this same list, not a copy, so getCount reflects the
		// list as init filled it.
		imageAdapter.setStringImageList(stringImageList);
		gallery.setAdapter(imageAdapter);	
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?>arg0,
					View arg1,int arg2,long arg3){
				// A long press on any page calls the activity's back handling and returns true, so
				// the event is consumed.
				context.onBackPressed();
				return true;
				}					
			});
	}

	@Override
	public View getView() {
		return onCreate();
	}

	@Override
	public void onDestroy() {

	}

	class RuleImagesAdapter extends BaseAdapter {
		private List<String> stringImageList;

		public void setStringImageList(List<String> stringImageList) {
			this.stringImageList = stringImageList;
		}

		@Override
		public int getCount() {
			return stringImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled item view already holds the image view, so a new layout is built only
			// when convertView is null; either way the page image for this position is then set.
			if (convertView == null) {
				view = createRulesView();
			} else {
				view = convertView;
			}
			initRuleView(view, position);
			return view;
		}

		private View createRulesView() {
			RelativeLayout ruleLayout = new RelativeLayout(context);
			ruleLayout.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			ruleLayout.setGravity(RelativeLayout.CENTER_HORIZONTAL);
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			// The fixed id lets initRuleView find the image view again inside a recycled layout.
			imageView.setId(RULES_IV);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ruleLayout.addView(imageView);
			return ruleLayout;
		}

		private void initRuleView(View view, int position) {
			view.findViewById(RULES_IV)
					.setBackgroundDrawable(
							AndroidResources.getBitMap(context.getResources(),
									stringImageList.get(position)));
		
			// Only the first page gets the button. Its size comes from the frame: imageWidth 1080
			// gives 540 wide and 1080*57/388 = 158 high. Padding places it a quarter of the width
			// from the left and three quarters of the height down.
			if (position == 0) {
				RelativeLayout replayLayout = new RelativeLayout(context);
				replayLayout.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.WRAP_CONTENT,
						Gallery.LayoutParams.WRAP_CONTENT));
				Button Btn = new Button(context);
				Btn.setLayoutParams(new Gallery.LayoutParams(imageWidth / 2,
						(imageWidth * 57) / 388));
				 Btn.setText("Complete rules");
				 Btn.setBackgroundDrawable(AndroidResources.getBitMapDrawable(context.getResources(), R.drawable.button2));
				 Btn.setTextColor(-2509214);
				 Btn.setGravity(Gravity.CENTER);
				 Btn.setTypeface(FontStyle.getNormalStyle(Application.getAppContext(),MoongaActivity.getNormalFonts()));
				replayLayout.addView(Btn);
				replayLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				replayLayout.setPadding(imageWidth / 4, imageHeight * 3 / 4, 0, 0);
				((RelativeLayout)view).addView(replayLayout);
				Btn.setOnClickListener(new View.OnClickListener(){	
				@Override
				public void onClick(View arg0) {
					// A tap opens a web view on the rules URL, with this rules screen as its
					// parent view.
					new MoongaWebview(MoongaRule.this).reFreshView(MoongaConstants.MoongaUrl.RULES_URL.getUrl());}});
			}
		}
	}



}

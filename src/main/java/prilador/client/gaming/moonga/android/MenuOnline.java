package prilador.client.gaming.moonga.android;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewSwitcher;

import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.Device;
import prilador.client.android.util.FontStyle;
import prilador.client.android.util.Log;
import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.functions.Chat;
import prilador.client.gaming.moonga.android.chat.ChatManager;
import prilador.client.gaming.moonga.android.chat.LanguageRoom;

/**
 * This view acts as the chat screen and the news screen. While the chat is shown, the messages of
 * the selected room are polled from the server every ten seconds and displayed in a ListView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MenuOnline extends AbstractView implements View.OnClickListener{

    /**
     * CHAT and NEWS are also the child indices passed to switcher.setDisplayedChild, so they must
     * match the order of the switcher's children in the layout.
     */
    public static final int CHAT = 0;
    public static final int NEWS = 1;

    /** debug tag */
    private static final String TAG = "MoongaOnLine";

    /** Chat title button. When this button is pressed, the main chat window appears. */
    private Button chat = null;

    /** News title button. When this button is pressed, the news window appears. */
    private Button news = null;

    /** Room title button. When this button is pressed, language dialog appears. */
    private Button room = null;

    /** Send button. Moonga chat message is send when this button is pressed. */
    private Button send = null;

    private EditText sendMessages = null;

    /** Indicates which room, determined by the room button, is displayed. */
    private Integer roomId = 3;

    /** root online view with all its subviews */
    private View onlineView = null;

    /** WebView for moonga news */
    private WebView webView = null;

    private MenuActivity context = null;

    /** ListView to put the received chat message into. */
    private ListView chatListView = null;

    /** Chat function used to get the messages of the MoongaChat. */
    private Chat getChatMessages = null;

    /** Chat function used to send the chat messages of the MoongaChat. */
    private Chat sendChatMessages = null;

    private PopupWindow languagePop = null;

    /** Runnable which executes the getChatMessages transaction to receive chat messages */
    private Runnable getChatRunnable = new Runnable() {
        // Runs on its own thread and polls the current room while isChat is true. Clearing isChat
        // stops the loop only at the next check, which comes after a sleep of up to ten seconds.
        // The loop locks this runnable, not isChat: a Boolean is the shared Boolean.TRUE, which
        // any other code may lock too.
        public void run() {
            synchronized (this) {
                while (isChat) {
                    // The room id is read again each round, so a room swap takes effect on the
                    // next poll.
                    getChatMessages.setRoomId(getRoomId());
                    getChatMessages.execute(getChatMessageFunctionResult);
                    try {
                        // 10000 ms gives the ten-second polling interval.
                        Thread.sleep(10000L);
                    } catch (InterruptedException ignored) {
                        Log.e(TAG, "Exception during getChatRunnable sleep", ignored);
                    }
                }
            }
        }
    };

    /** Called after getChatMessages */
    private MoongaFunctionResult getChatMessageFunctionResult = new MoongaFunctionResult() {
        // Hides the list loading indicator. The list is refreshed and scrolled to the newest
        // message only when the poll added messages.
        public void functionSucceeded(MoongaStatus message) {
            onlineView.findViewById(R.id.chat_processlist).setVisibility(View.GONE);
            if (ChatManager.getAddedSize() > 0) {
                ChatManager.getMessageViewAdapter(context, getRoomId()).notifyDataSetChanged();
                chatListView.setSelection(ChatManager.getMessageViewAdapter(context, getRoomId())
                        .getCount() - 1);
            }
        }

        public void functionFailed(MoongaStatus message) {
        }
    };

    /** Listener for after sending a chat message */
    private MoongaFunctionResult sendChatMessagesResult = new MoongaFunctionResult() {
        // Both outcomes re-enable the button and hide the progress indicator. Only a successful
        // send clears the input; after a failure the message stays, to be sent again.
        public void functionSucceeded(MoongaStatus message) {
            send.setClickable(true);
            onlineView.findViewById(R.id.chat_processing).setVisibility(View.GONE);
            sendMessages.setText("");
        }

        public void functionFailed(MoongaStatus arg0) {
            send.setClickable(true);
            onlineView.findViewById(R.id.chat_processing).setVisibility(View.GONE);
        }
    };

    /** Used to hold ChatView and News View. */
    private ViewSwitcher switcher = null;

    /** Whether the chat messages are currently being polled. */
    protected Boolean isChat = false;

    public MenuOnline(MenuActivity _context, AbstractView parent, int onlineOption) {
        super(parent);
        this.context = _context;
        // onCreate must run first because displayChild uses the buttons, web view and switcher it
        // sets up.
        onCreate();
        displayChild(onlineOption);
    }

    public void onCreate() {
        // Separate "get" and "send" Chat functions, so polling and sending each keep their own
        // room id and state.
        getChatMessages = new Chat("get");
        sendChatMessages = new Chat("send");
        onlineView = LayoutInflater.from(MenuActivity.getMenuActivity()).inflate(
                R.layout.menu_online, null);
        webView = (WebView) onlineView.findViewById(R.id.online_webview);
        switcher = (ViewSwitcher) onlineView.findViewById(R.id.online_switcher);
        // override default animation.
        AnimationSet in = new AnimationSet(true);
        Rotate3D rotation = new Rotate3D(0, 0, Device.getScreenWidth() / 2,
                Device.getScreenHeight() / 2, 120, false);
        // Both switch animations run for 1000 ms, combined with a translate loaded from resources.
        rotation.setDuration(1000);
        in.addAnimation(rotation);
        in.addAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_left_to_0));

        AnimationSet out = new AnimationSet(true);
        rotation = new Rotate3D(0, 0, Device.getScreenWidth() / 2, Device.getScreenHeight() / 2,
                1200, true);
        rotation.setDuration(1000);
        out.addAnimation(rotation);
        out.addAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_left_to_1));

        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);

        chat = (Button) onlineView.findViewById(R.id.online_chat);
        news = (Button) onlineView.findViewById(R.id.online_news);
        room = (Button) onlineView.findViewById(R.id.online_room);
        send = (Button) onlineView.findViewById(R.id.chat_send);
        sendMessages = (EditText) onlineView.findViewById(R.id.chat_edittext);
        chatListView = (ListView) onlineView.findViewById(R.id.chat_listview);

        room.setText(ChatManager.getRoomNameResourceId(getRoomId()));

        chat.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
        news.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
        room.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
        send.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
        sendMessages.setTypeface(FontStyle.getNormalStyle(context, MoongaActivity.getNormalFonts()));
        // add listeners to buttons
        chat.setOnClickListener(this);
        news.setOnClickListener(this);
        room.setOnClickListener(this);
        send.setOnClickListener(this);
        // show the messages of the current room and scroll to the last one.
        chatListView.setAdapter(ChatManager.getMessageViewAdapter(context, getRoomId()));
        chatListView.setSelection(ChatManager.getMessageViewAdapter(context, getRoomId()).getCount() - 1);

    }

    /**
     * Shows the chat or the news child and highlights the matching title button.
     * 
     * @param child
     *            CHAT or NEWS
     */
    private void displayChild(int child) {
        // The selected button gets the gold background and black text, the other gets the normal
        // background. Only CHAT starts polling; NEWS stops it by clearing isChat.
        if (child == CHAT) {
            chat.setBackgroundDrawable(AndroidResources.getDrawable(context.getResources(),
                    R.drawable.buttongold));
            chat.setTextColor(Color.BLACK);
            news.setBackgroundDrawable(AndroidResources.getDrawable(context.getResources(),
                    R.drawable.button));
            // Opaque ARGB colour used for the text of the unselected title button.
            news.setTextColor(0xFFeecb6d);
            buildChatRoom();
        } else if (child == NEWS) {
            news.setBackgroundDrawable(AndroidResources.getDrawable(context.getResources(),
                    R.drawable.buttongold));
            news.setTextColor(Color.BLACK);
            chat.setBackgroundDrawable(AndroidResources.getDrawable(context.getResources(),
                    R.drawable.button));
            chat.setTextColor(0xFFeecb6d);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.loadUrl(MoongaConstants.MoongaUrl.NEWS_URL.getUrl());	
            webView.requestFocus();
            isChat = false;
        }
        // The CHAT/NEWS value passed in is used directly as the switcher child index.
        switcher.setDisplayedChild(child);
    }

    private void buildChatRoom() {
        // The guard keeps a second polling thread from starting while one is already running.
        if (!isChat) {
        	isChat = true;
        	new Thread(getChatRunnable).start();
        }
    }

    public void init() {
        context.setOptions(4);
    }

    /**
     * @see prilador.client.gaming.moonga.android.AbstractView#getView()
     */
    public View getView() {
        if (onlineView == null) {
            onCreate();
        }
        return onlineView;
    }

    /**
     * @see prilador.client.gaming.moonga.android.AbstractView#onDestroy()
     */
    public void onDestroy() {
        isChat = false;
        // Stops polling and closes the room popup if it is open before the bottom menu is
        // dismissed.
        if (languagePop != null && languagePop.isShowing()) {
            languagePop.dismiss();
            languagePop = null;
        }
        MenuActivity.getMenuActivity().dismissBottomMenu();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chat_send:
            // The text is trimmed, so input of only whitespace sends nothing.
            sendMessage(sendMessages.getText().toString().trim());
            break;
        case R.id.online_chat:
            if (switcher.getDisplayedChild() != CHAT)
                displayChild(CHAT);
            break;
        case R.id.online_room:
            showLanguageRoom();
            break;
        case R.id.online_news:
            if (switcher.getDisplayedChild() != NEWS)
                displayChild(NEWS);
            break;
        }
    }

    /**
     * Send message to server.
     * 
     * @param messages
     *            the messages to send
     */
    private void sendMessage(String messages) {
        // Empty input is ignored. The send button stays disabled until the send's reply, which
        // blocks duplicate sends of the same text.
        if (!messages.equals("")) {
            send.setClickable(false);
            onlineView.findViewById(R.id.chat_processing).setVisibility(View.VISIBLE);
            sendChatMessages.setRoomId(getRoomId());
            sendChatMessages.setMessage(messages);
            sendChatMessages.execute(sendChatMessagesResult);
        }
    }

    /**
     * @param _roomId
     *            the id of the chat room selected in the language dialog
     */
    private void swapRoom(int _roomId) {
        // Choosing the current room does nothing. Otherwise the old room's messages are cleared
        // and the loading indicator is shown until the next poll succeeds.
        if (_roomId != getRoomId()) {
            ChatManager.clearMessages(getRoomId());
            ChatManager.getMessageViewAdapter(context, getRoomId()).notifyDataSetChanged();
            onlineView.findViewById(R.id.chat_processlist).setVisibility(View.VISIBLE);
            // Saved to the preferences so getRoomId and the polling thread pick up the new room.
            setRoomId(_roomId);
            room.setText(ChatManager.getRoomNameResourceId(getRoomId()));
        }
    }

    /**
     * Shows the list of languages available and prompts the player to select one of
     * them(implements pop up window).
     * 
     */
    private void showLanguageRoom() {
        // The popup and its LanguageRoom are built once, with the room id current at that time,
        // and then reused.
        if (languagePop == null) {
            languagePop = new PopupWindow(context);
            LanguageRoom languageRoom = new LanguageRoom(context, new LanguageRoom.RoomOberser() {
                public void handleLanRoomSwap(int id) {
                    swapRoom(id);
                }

                public void handleClose() {
                    languagePop.dismiss();
                }
            }, getRoomId());
            // Height covers the screen below its top offset.
            languagePop.setHeight(Device.getScreenHeight()-Device.getScreenTop());
            languagePop.setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
            languagePop.setContentView(languageRoom.getView());
            ColorDrawable cDrawable = new ColorDrawable(0x00ffffff);// transparent
            languagePop.setTouchable(true);
            languagePop.setOutsideTouchable(true);
            // A non-null background lets touches outside the popup dismiss it.
            languagePop.setBackgroundDrawable(cDrawable);
            languagePop.setAnimationStyle(R.style.window_bottom_vertical_move);
        }
        languagePop.showAtLocation(onlineView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Store the roomId to the preferences and the instance variable.
     * 
     * @param _roomId
     *            the roomId to store to the Preferences
     */
    public void setRoomId(int _roomId) {
        synchronized (this) {
            roomId = _roomId;
            Preferences.saveIntValue(context, "Moonga", "ChatRoomId",
                    _roomId);
        }
    }

    /**
     * @return the roomId from Preferences
     */
    public int getRoomId() {
        // A stored 0 counts as no saved room, so the in-memory id (initially 3) is kept.
        synchronized (this) {
            int storedId = Preferences.getIntValue(context, "Moonga",
                    "ChatRoomId");
            if (storedId != 0) {
                roomId = storedId;
            }
            return roomId;
        }
    }

    /**
     * Optional back button implementation.
     * 
     * @see prilador.client.gaming.moonga.android.AbstractView#onBackPressed()
     */
    public boolean onBackPressed() {
        // Back is consumed only when it closes an open room popup; otherwise it is left to the
        // caller.
        boolean result = false;
        if (languagePop != null && languagePop.isShowing()) {
            languagePop.dismiss();
            result = true;
        }
        return result;
    }

}

package com.melvorix.guestapp.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvorix.guestapp.Adapter.StayChatMessagesAdapter;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.Util.Gsonify;
import com.melvorix.modulesdk.Callbacks.GetStayMessagesCallback;
import com.melvorix.modulesdk.Callbacks.SendStayMessagesCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Message;
import com.melvorix.modulesdk.Model.Stay;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment used to display the chat interface
 */
public class StayChatFragment extends Fragment {

    /* Static variables */
    private static final String TAG = "StaysChatFragment";
    /**
     * Key under which newInstance stores the stay as JSON; onCreateView reads the same literal
     * "stay".
     */
    private static final String STAY = "stay";

    /* Data */
    private StayChatMessagesAdapter mStayChatMessagesAdapter;
    private ArrayList<Message> messages = new ArrayList<>();
    private Stay stay;
    private EditText inputEditText;
    private Timer updateTimer = null;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Accepts a stay to use for creating the chat interface, and returns a constructed fragment
     * @param stay The stay object to use to load data from
     * @return An instance of this fragment, constructed using the provided params
     */
    public static StayChatFragment newInstance(Stay stay) {
        StayChatFragment staysChatFragment = new StayChatFragment();
        Bundle args = new Bundle();
        args.putString(STAY, Gsonify.objectToJson(stay));
        staysChatFragment.setArguments(args);
        return staysChatFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stay_chat, container, false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HoistGroupMobileKeySDK.CHAT_MESSAGE_ACTION);
        // Registered in onCreateView but unregistered in onDestroy, so a view recreated within one
        // fragment instance registers the receiver again.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        //Restore the stay from the arguments and construct the adapter with it
        stay = (Stay) Gsonify.objectfromJson(getArguments().getString("stay"), Stay.class);
        // finish() does not stop this method, so the rest of setup still runs with a null stay.
        if (stay == null) {
            getActivity().finish();
        }

        RecyclerView recyclerView = view.findViewById(R.id.fragment_stay_chat_recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        mStayChatMessagesAdapter = new StayChatMessagesAdapter(stay, messages);
        recyclerView.setAdapter(mStayChatMessagesAdapter);
        // This replaces the layout manager set above; the scroll call in messagesCallback needs
        // this instance.
        recyclerView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));

        mSwipeRefreshLayout = view.findViewById(R.id.fragment_stay_chat_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateMessages();
            }
        });

        inputEditText = view.findViewById(R.id.chat_input);
        ImageButton chatSend = view.findViewById(R.id.chat_send);
        chatSend.setOnClickListener(sendButtonClickListener);
        inputEditText.setOnEditorActionListener(editorActionListener);
        // Shows the spinner until the first fetch, which the timer starts in onResume, calls back.
        mSwipeRefreshLayout.setRefreshing(true);
        return view;
    }

    /**
     * Pauses the update timer
     */
    @Override
    public void onPause() {
        // Cancelling on pause stops polling while the fragment is not visible; onResume makes a
        // new timer.
        deleteTimer();
        super.onPause();
    }

    /**
     * Resumes the update timer
     */
    @Override
    public void onResume() {
        super.onResume();
        // The timer fires at once (delay 0), so resuming triggers an immediate fetch.
        createTimer();
    }

    /**
     * Stops the update timer and unregisters the broadcast receiver
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteTimer();
        // Registered in onCreateView, which may never have run.
        if (mSwipeRefreshLayout != null) getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Intent receiver that responds to message update intents from the SDK
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no site extra gives 0 and only refreshes a stay whose site id is 0.
            int siteId = intent.getIntExtra("site", 0);
            if (stay.getSite().getId() == siteId) {
                updateMessages();
            }
        }
    };

    /************
     * Helpers  *
     ************/

    /**
     * Instantiate an update timer, if it hasn't already been instantiated
     */
    private void createTimer() {
        // Guards against stacking a second timer if onResume runs twice without onPause.
        if (updateTimer == null) {
            updateTimer = new Timer();
            // Runs on the timer's background thread, not the main thread, so the SDK call starts
            // off the UI thread.
            updateTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateMessages();
                }
            }, 0, 5 * 1000); // update every 5s
        }
    }

    /**
     * Destroy the active timer, if it hasn't already been destroyed
     */
    private void deleteTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Calls update messages method
     */
    private void updateMessages() {
        // Every refresh path, timer, swipe, broadcast and send success, funnels through here and
        // shares one callback.
        HoistGroupMobileKeySDK.getStayMessages(getContext(), stay, messagesCallback);
    }

    /**********************
     * Listeners/Callbacks*
     **********************/

    /**
     *  When the user presses the Enter key, checks whether there was input
     *  to be sent and if yes, calls the send
     */
    final private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only a hardware or IME Enter key event sends; editor actions that arrive with a null
            // event are ignored.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                String inputString = inputEditText.getText().toString();
                if (inputString.length() > 0) {
                    HoistGroupMobileKeySDK.sendStayMessage(getContext(), stay, inputString, sendMessageCallback);
                }
            }
            // Returning false lets the default editor action still run.
            return false;
        }
    };

    /**
     * This callback is fired when the SDK returns a message or network error.
     * In the case of a message, it replaces existing messages with the returned ones.
     */
    private final GetStayMessagesCallback messagesCallback = new GetStayMessagesCallback() {
        @Override
        public void onSuccess(ArrayList<Message> messages) {
            // An answer that arrives after the user left the chat has no screen to update.
            if (!isAdded()) return;
            try {
                // The list is replaced in place because the adapter holds this same list instance.
                StayChatFragment.this.messages.clear();
                StayChatFragment.this.messages.addAll(messages);
                mStayChatMessagesAdapter.notifyDataSetChanged();
                // Scrolls to the newest message; with an empty list the position is -1.
                linearLayoutManager.scrollToPosition(StayChatFragment.this.messages.size() - 1);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.chat_message_fetch_failed), Toast.LENGTH_LONG).show();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Integer errorCode, String message) {
            if (!isAdded()) return;
            Toast.makeText(getContext(), getString(R.string.chat_message_fetch_failed), Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onNetworkUnavailable(boolean isOn) {
            if (!isAdded()) return;
            Toast.makeText(getContext(), getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Send button click funtionality
     */
    final private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String inputString = inputEditText.getText().toString();
            if (inputString.length() > 0) {
                HoistGroupMobileKeySDK.sendStayMessage(getContext(), stay, inputString, sendMessageCallback);
            }
        }
    };

    /**
     * This callback is fired when the SDK returns a successful, failed or network unavailable message for sending messages
     */
    private final SendStayMessagesCallback sendMessageCallback = new SendStayMessagesCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            // The input is cleared only on success, so a failed send keeps the text for retry.
            inputEditText.setText("");
            Toast.makeText(inputEditText.getContext(), getString(R.string.chat_message_send_worked), Toast.LENGTH_LONG).show();
            updateMessages();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Integer errorCode, String message) {
            if (!isAdded()) return;
            Toast.makeText(inputEditText.getContext(), getString(R.string.chat_message_send_failed), Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onNetworkUnavailable(boolean isOn) {
            if (!isAdded()) return;
            Toast.makeText(inputEditText.getContext(), getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };
}

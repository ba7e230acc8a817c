/*
 * Shows the recorded sessions of one room in a list. The list is first filled from a JSON response
 * passed in the launching intent and then reloaded page by page from the record-list API. initData
 * reads the intent extras and builds the adapter over the shared playbackItem list. initListener
 * wires the time-range popup, pull-to-refresh and load-more, and each of these goes through
 * fetchPlaybackList and changes that list on the UI thread. currentPage, isLastPage, starttime and
 * endtime are shared paging state: every refresh or new filter resets the page to 1 before it
 * fetches. Tapping an item either joins a playback room or plays its MP4 URL directly.
 */
package com.velmeren.plus.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.SkinTool;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.adapter.PlaybackAdapter;
import com.velmeren.plus.ui.dialog.ChooseTimeRangePopup;
import com.velmeren.plus.util.TkAppCallBack;
import com.velmeren.plus.util.TkAppUIUtils;
import com.velmeren.plus.util.net.HeaderHttpClient;
import com.velmeren.plus.util.net.OnRequestListener;
import com.velmeren.plus.util.net.TkClientApI;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class PlayBackListActivity extends Activity implements View.OnClickListener {
    private TextView tvRoomId;
    private TextView tvTimeRange;
    private ImageView ivTimeSelect;
    private RecyclerView rvPlayBackList;
    /**
     * The list the adapter was built over. Every result callback changes it in place and then
     * calls notifyDataSetChanged, so it is never reassigned after initData.
     */
    private List<PlaybackItem> playbackItem;
    private PlaybackAdapter playbackAdapter;
    private SmartRefreshLayout smlPlayBack;
    private ConstraintLayout clSelectTime;
    private ChooseTimeRangePopup chooseTimeRangePopup;
    private String serial;
    private String userName;
    private String userPwd;
    private int userType;
    private RelativeLayout loadGif;
    private LinearLayout llContent;
    private ImageView ivLoading;
    private TextView tvNoDataHint;
    private TkAppCallBack tkAppCallBack;
    /**
     * One-based number of the last page requested. Load-more raises it before the request and
     * lowers it again on error, so it always names a page that succeeded or is in flight.
     */
    private int currentPage = 1;
    /**
     * Set when a load-more page comes back empty. It blocks further load-more requests until a
     * refresh or a new time filter clears it.
     */
    private boolean isLastPage = false;
    /**
     * Unix-second strings for the chosen day, from getDayStartAndEndTimestamp. Null means no
     * filter, and fetchPlaybackList then leaves the key out of the request.
     */
    private String starttime;
    private String endtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws. Phones
        // are locked to portrait and tablets keep their own orientation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!TkAppUIUtils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        setContentView(R.layout.activity_play_back_list);
        initView();
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // initData must follow initView because it fills tvRoomId and the RecyclerView.
        // initListener must follow initData because it registers on the popup and adapter that
        // initData creates.
        initData();
        initListener();
    }


    private void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvRoomId = findViewById(R.id.tvRoomId);
        tvTimeRange = findViewById(R.id.tvTimeRange);
        ivTimeSelect = findViewById(R.id.ivTimeSelect);
        tvTimeRange.setOnClickListener(this);
        ivTimeSelect.setOnClickListener(this);
        rvPlayBackList = findViewById(R.id.rvPlayBackList);
        smlPlayBack = findViewById(R.id.smlPlayBack);
        clSelectTime = findViewById(R.id.clSelectTime);
        loadGif = findViewById(R.id.loadGif);
        llContent = findViewById(R.id.llContent);
        ivLoading = findViewById(R.id.ivLoading);
        tvNoDataHint = findViewById(R.id.tvNoDataHint);
    }

    private void initData() {
        chooseTimeRangePopup = new ChooseTimeRangePopup(this);
        serial = getIntent().getStringExtra("serial");
        userName = getIntent().getStringExtra("userName");
        userPwd = getIntent().getStringExtra("userPwd");
        // userType falls back to 2 when the launcher passed no value.
        userType = getIntent().getIntExtra("userType", 2);
        playbackItem = new ArrayList<>();
        //解析传入的回放数据
        String responseJson = getIntent().getStringExtra("responseJson");
        // A missing extra, or a missing data or list key, leaves the list empty. Malformed JSON is
        // only logged, and the list also stays empty because addAll is the last step.
        if (responseJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseJson);
                // 获取"data"对象
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    // 获取"list"数组
                    JSONArray listArray = dataObject.optJSONArray("list");
                    if (listArray != null) {
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds PlaybackItem objects and not maps.
                        Type listType = new TypeToken<List<PlaybackItem>>() {
                        }.getType();
                        // 解析JSON数据
                        List<PlaybackItem> playbackItems = new Gson().fromJson(listArray.toString(), listType);
                        if (playbackItems != null) {
                            playbackItem.addAll(playbackItems);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        playbackAdapter = new PlaybackAdapter(this, playbackItem);
        rvPlayBackList.setAdapter(playbackAdapter);
        // Tablets get a two-column vertical grid and phones a single column, over the same
        // adapter.
        if (TkAppUIUtils.isPad(this)) {
            rvPlayBackList.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        } else {
            rvPlayBackList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        }
        tvRoomId.setText(serial);
        // This callback shows and hides the content and loading views. It is registered with the
        // room client only when a playback room is joined.
        tkAppCallBack = new TkAppCallBack(this, llContent, loadGif);
    }


    private void initListener() {
        chooseTimeRangePopup.setOnChooseTimeClickListener(new ChooseTimeRangePopup.OnChooseTimeClickListener() {
            @Override
            public void onChooseAllTime() {
                // "All time" clears both bounds and reloads from page 1, replacing every row
                // instead of appending.
                tvTimeRange.setText(R.string.tkapp_all_time);
                starttime = null;
                endtime = null;
                currentPage = 1;
                isLastPage = false;
                fetchPlaybackList(currentPage, new PlaybackListCallback() {
                    @Override
                    public void onResult(List<PlaybackItem> result) {
                        playbackItem.clear();
                        playbackItem.addAll(result);
                        playbackAdapter.notifyDataSetChanged();
                        smlPlayBack.finishRefresh();
                        // resetNoMoreData re-enables load-more after an earlier page ended the
                        // list.
                        smlPlayBack.resetNoMoreData();
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the existing rows stay and the refresh header ends in its
                        // failed state.
                        smlPlayBack.finishRefresh(false);
                    }
                });
            }

            @Override
            public void onChooseTimeRange() {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date. Its month is zero-based, so the label adds 1:
                // month index 0 is shown as 1.
                DatePickerDialog datePickerDialog = new DatePickerDialog(PlayBackListActivity.this, (view, year, month, dayOfMonth) -> {
                    String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                    chooseTimeRangePopup.setTimeRangeText(date);
                    tvTimeRange.setText(date);
                    // The month is passed unchanged because Calendar also counts months from 0.
                    String[] timestamps = getDayStartAndEndTimestamp(year, month, dayOfMonth);
                    starttime = timestamps[0];
                    endtime = timestamps[1];
                    chooseTimeRangePopup.dismiss();
                    currentPage = 1;
                    isLastPage = false;
                    fetchPlaybackList(currentPage, new PlaybackListCallback() {
                        @Override
                        public void onResult(List<PlaybackItem> result) {
                            playbackItem.clear();
                            playbackItem.addAll(result);
                            playbackAdapter.notifyDataSetChanged();
                            smlPlayBack.finishRefresh();
                            smlPlayBack.resetNoMoreData();
                        }

                        @Override
                        public void onError(String message) {
                            smlPlayBack.finishRefresh(false);
                        }
                    });
                }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        smlPlayBack.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more appends the next page. Refresh and the time filters reset to page 1
                // instead.
                if (!isLastPage) {
                    // The page is raised before the request so the callback knows which page it
                    // got. onError lowers it again.
                    currentPage++;
                    fetchPlaybackList(currentPage, new PlaybackListCallback() {
                        @Override
                        public void onResult(List<PlaybackItem> result) {
                            // An empty page ends paging. isLastPage stops further requests and the
                            // footer shows no more data. Non-empty pages are appended below the
                            // current rows.
                            if (result.isEmpty()) {
                                isLastPage = true;
                                smlPlayBack.finishLoadMoreWithNoMoreData();
                            } else {
                                playbackItem.addAll(result);
                                playbackAdapter.notifyDataSetChanged();
                                smlPlayBack.finishLoadMore();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // Rolling back means the next load-more asks for the same page again.
                            currentPage--;
                            smlPlayBack.finishLoadMore(false);
                        }
                    });
                } else {
                    // When already at the end, the footer is closed at once without sending a
                    // request.
                    smlPlayBack.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                isLastPage = false;
                fetchPlaybackList(currentPage, new PlaybackListCallback() {
                    @Override
                    public void onResult(List<PlaybackItem> result) {
                        playbackItem.clear();
                        playbackItem.addAll(result);
                        playbackAdapter.notifyDataSetChanged();
                        smlPlayBack.finishRefresh();
                        smlPlayBack.resetNoMoreData();
                    }

                    @Override
                    public void onError(String message) {
                        smlPlayBack.finishRefresh(false);
                    }
                });
            }
        });
        playbackAdapter.setOnItemClickListener(new PlaybackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PlaybackItem playbackItem, int pos) {
                RoomClient roomClient = RoomClient.getInstance();
                // Items of any type other than 5 join a playback room. The loading overlay is
                // shown, and the join map carries the record's serial and title, the user's name
                // and password, and fixed domain and host values.
                if (playbackItem.type != 5) {
                    loadGif.setVisibility(View.VISIBLE);
                    SkinTool.getmInstance().setLoadingSkin(getApplicationContext(), ivLoading);
                    Map<String, Object> map = new HashMap<>();
                    map.put("serial", playbackItem.serial);
                    map.put("nickname", userName);
                    map.put("password", userPwd);
                    map.put("companydomain", "www");
                    map.put("host", "rooms.service.example");
                    map.put("recordtitle", playbackItem.recordtitle);
                    // The callbacks are registered before the join call so that join results reach
                    // tkAppCallBack.
                    roomClient.regiestInterface(tkAppCallBack, tkAppCallBack);
                    roomClient.joinPlayBackRoom(PlayBackListActivity.this, map);
                } else {
                    roomClient.joinRoomWithMediaUrl(PlayBackListActivity.this, playbackItem.mp4Url);//播放视频
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // These are two separate checks. The ids differ, so at most one of them acts on a click.
        if (v.getId() == R.id.ivBack) {
            finish();
        }
        if (v.getId() == R.id.tvTimeRange || v.getId() == R.id.ivTimeSelect) {
            // The popup is anchored below the time-selector row.
            chooseTimeRangePopup.showBelow(clSelectTime);
        }
    }

    /**
     * Builds the request from the room and user fields, the page number and any set time bounds,
     * then posts it through the signed API client. In every branch, success, server error and
     * network error, the callback runs on the UI thread through runOnUiThread.
     */
    public void fetchPlaybackList(int page, PlaybackListCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("serial", serial);
        map.put("userName", userName);
        map.put("userPwd", userPwd);
        map.put("userType", userType);
        map.put("page", page);
        if (starttime != null) {
            map.put("starttime", starttime);
        }
        if (endtime != null) {
            map.put("endtime", endtime);
        }
        HeaderHttpClient.getInstance().postApiSign(TkClientApI.getRoomRecordList, serial, userName, map, new OnRequestListener() {
            @Override
            public void onSuccess(JSONObject message) {
                // optInt returns 0 when "result" is missing, so such a reply takes the success
                // branch. Any non-zero code goes to onError with the server's "msg".
                int result = message.optInt("result");
                if (result == 0) {
                    JSONObject data = message.optJSONObject("data");
                    List<PlaybackItem> list = new ArrayList<>();
                    // A missing data object or list array is delivered as an empty list through
                    // onResult, not as an error.
                    if (data != null) {
                        // 获取"list"数组
                        JSONArray listArray = data.optJSONArray("list");
                        if (listArray != null) {
                            // 创建TypeToken<List<PlaybackItem>>对象
                            Type listType = new TypeToken<List<PlaybackItem>>() {
                            }.getType();
                            // 解析JSON数据
                            list = new Gson().fromJson(listArray.toString(), listType);
                        }
                    }
                    // This is an effectively final copy so the lambda below can capture it.
                    List<PlaybackItem> finalList = list;
                    runOnUiThread(() -> {
                        // The no-data hint is shown only when page 1 is empty, and any non-empty
                        // page hides it.
                        if (finalList == null || finalList.isEmpty()) {
                            // A later empty page only marks the end; the rows above stay.
                            if (page == 1) {
                                tvNoDataHint.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tvNoDataHint.setVisibility(View.GONE);
                        }
                        callback.onResult(finalList);
                    });
                } else {
                    String msg = message.optString("msg");
                    runOnUiThread(() -> {
                        callback.onError(msg);
                    });
                }
            }

            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    callback.onError(message);
                });

            }
        });
    }


    /**
     * Result interface for fetchPlaybackList. Both methods are called on the UI thread.
     */
    public interface PlaybackListCallback {
        void onResult(List<PlaybackItem> result);

        void onError(String message);
    }

    /**
     * Gson fills these fields by matching JSON key names in each list entry. mp4Url is read only
     * for type 5 items.
     */
    public class PlaybackItem {
        public int type; //5 为mp4视频
        public String serial;
        public String recordtitle;
        public long starttime;
        public long duration;
        public String mp4Url;
    }

    /**
     * Returns the start and end of one day in the device's default time zone as Unix seconds. The
     * month is zero-based. The end is 23:59:59.999, and dividing by 1000 truncates it to the last
     * whole second of the day, so both bounds fall inside that day.
     */
    public static String[] getDayStartAndEndTimestamp(int year, int month, int day) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(year, month, day, 0, 0, 0);
        // getInstance carries the current milliseconds, and set does not clear them. This line
        // zeroes them so the start lies exactly on midnight.
        startCalendar.set(Calendar.MILLISECOND, 0);
        long startTimestamp = startCalendar.getTimeInMillis() / 1000;

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(year, month, day, 23, 59, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
        long endTimestamp = endCalendar.getTimeInMillis() / 1000;

        // The array holds the start at index 0 and the end at index 1, as decimal strings ready
        // for the request map.
        return new String[]{String.valueOf(startTimestamp), String.valueOf(endTimestamp)};
    }
}

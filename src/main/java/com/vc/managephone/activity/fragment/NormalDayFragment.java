/*
 * Shows one list of lock-time ranges that mixes special-day entries with regular entries, and
 * hides the edit and delete buttons on special-day rows. When its view is built, the fragment
 * registers DataGotReceiver on the host activity. When the host broadcasts that lock data has been
 * fetched, the receiver posts a message to handler, which reads both lists from
 * M_ListLockTimeActivity, copies them into normalDayLvData and installs a fresh
 * NormalDayLvAdapter. The adapter draws every row itself, using normalDayLvData and the inflater
 * saved in onCreateView. Edit clicks open AddLockTimeActivity with the row's id and split times,
 * and delete clicks go to the host's ShowDialog.
 */
package com.vc.managephone.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vc.managephone.R;
import com.vc.managephone.activity.AddLockTimeActivity;
import com.vc.managephone.activity.M_ListLockTimeActivity;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作日列表
 */
public class NormalDayFragment extends Fragment{

    private View fv;// 缓存Fragment view

    private ListView normalDayLv;// 工作日详细时间列表
    private TextView emptyNormalDayTv;// 为空的视图
    private NormalDayLvAdapter normalDayLvAdapter = null; // 工作日列表适配器

    /**
     * Each adapter built over this list holds it by reference, so clearing and refilling it
     * changes what the list shows; every entry carries the keys "id", "locktime" and "manageType".
     */
    private List<Map<String, Object>> normalDayLvData = new ArrayList<Map<String, Object>>();// 工作日数据集

    /**
     * Saved in onCreateView for use by getView, so rows can only be inflated after that call has
     * set it.
     */
    private LayoutInflater inflater = null;

    private DataGotReceiver dataGotReceiver;// 数据收取完成的广播接收器

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        fv = inflater.inflate(R.layout.fragment_normal_day, null);
        normalDayLv = (ListView) fv.findViewById(R.id.normalDayLv);
        emptyNormalDayTv = (TextView) fv.findViewById(R.id.emptyNormalDayTv);
        // While the adapter reports zero items, the ListView shows emptyNormalDayTv instead of
        // rows, for example before the first broadcast arrives.
        normalDayLv.setEmptyView(emptyNormalDayTv);

        // With empty from and to arrays, SimpleAdapter binds no fields itself and only supplies
        // the count and items from normalDayLvData; getView below does all the binding.
        normalDayLvAdapter = new NormalDayLvAdapter(getActivity(), normalDayLvData, R.layout.list_item_normal_day,
                new String[] {}, new int[] {});

        normalDayLv.setAdapter(normalDayLvAdapter);

        this.inflater = inflater;
        // A new receiver is registered with the activity on every onCreateView call.
        // onDestroyView unregisters it.
        IntentFilter dataGotFilter = new IntentFilter(M_ListLockTimeActivity.ACTION_FINISH_LIST_LOCK_GET_DATA);
        dataGotReceiver = new DataGotReceiver();
        getActivity().registerReceiver(dataGotReceiver, dataGotFilter);

        return fv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(dataGotReceiver);
    }

    /**
     * 通知数据收取完成，刷新列表
     */
    class DataGotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (M_ListLockTimeActivity.ACTION_FINISH_LIST_LOCK_GET_DATA.equals(intent.getAction())) {
                // onReceive only posts a message, and the list is rebuilt later when handler
                // processes it.
                handler.sendEmptyMessage(FINISH_LIST_LOCK_GET_DATA);
            }
        }

    }

    private static final int FINISH_LIST_LOCK_GET_DATA = 0;// 通知数据收取完成，刷新列表
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // 通知数据收取完成，刷新列表
                case FINISH_LIST_LOCK_GET_DATA:

                    // Both casts require the host activity to be M_ListLockTimeActivity, and both
                    // lists are read again on every message.
                    List<Map<String, Object>> stimeDbList = ((M_ListLockTimeActivity) getActivity()).getStimeDbList();
                    List<Map<String, Object>> timeDbList = ((M_ListLockTimeActivity) getActivity()).getTimeDbList();

                    // Clearing first makes repeated broadcasts replace the rows instead of
                    // appending to them; for example, two broadcasts each carrying 2 special and 3
                    // regular entries still leave 5 rows.
                    normalDayLvData.clear();

                    // Special-day rows (manageType 0) always come before regular rows (manageType
                    // 1).
                    for (Map<String, Object> stimeMap : stimeDbList) {
                        Map<String, Object> stimeDataMap = new HashMap<String, Object>();
                        // Only id and locktime are copied from each source map, and any other keys
                        // are dropped.
                        stimeDataMap.put("id", stimeMap.get("id"));
                        stimeDataMap.put("locktime", stimeMap.get("locktime"));
                        stimeDataMap.put("manageType", 0); // 特殊日

                        normalDayLvData.add(stimeDataMap);
                    }

                    for (Map<String, Object> timeMap : timeDbList) {
                        Map<String, Object> timeDataMap = new HashMap<String, Object>();
                        timeDataMap.put("id", timeMap.get("id"));
                        timeDataMap.put("locktime", timeMap.get("locktime"));
                        timeDataMap.put("manageType", 1); // 常规

                        normalDayLvData.add(timeDataMap);
                    }

                    Log.i("addLock", "normalDayLvAdapter.notifyDataSetChanged()");
                    // A new adapter over the same list is installed rather than notifying the old
                    // one, and setAdapter makes the ListView redraw from the refilled data.
                    normalDayLvAdapter = new NormalDayLvAdapter(getActivity(), normalDayLvData,
                            R.layout.list_item_normal_day, new String[] {}, new int[] {});
                    normalDayLv.setAdapter(normalDayLvAdapter);

                    Log.d("20141031", "normalDayLvData -> " + normalDayLvData);

                    break;
            }
        };
    };

    /**
     * 工作日列表
     */
    class NormalDayLvAdapter extends SimpleAdapter {

        public NormalDayLvAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so nothing carries
            // over from a previously drawn row.
            final View v = inflater.inflate(R.layout.list_item_normal_day, null);
            TextView normalTimeTv = (TextView) v.findViewById(R.id.normalTimeTv);
            ImageButton normalTimeEditBtn = (ImageButton) v.findViewById(R.id.normalTimeEditBtn);
            ImageButton normalTimeDelBtn = (ImageButton) v.findViewById(R.id.normalTimeDelBtn);

            normalTimeTv.setText((String) normalDayLvData.get(position).get("locktime"));

            int manageType = (Integer) normalDayLvData.get(position).get("manageType");
            // INVISIBLE hides the buttons but keeps their layout space in the row.
            if (manageType == 0) {// 0:特殊日
                normalTimeEditBtn.setVisibility(View.INVISIBLE);
                normalTimeDelBtn.setVisibility(View.INVISIBLE);
            } else {// 1:常规
                normalTimeEditBtn.setVisibility(View.VISIBLE);
                normalTimeEditBtn.setVisibility(View.VISIBLE);
            }

            normalTimeEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // For example, "08:00-12:00" splits into starttime "08:00" and stoptime
                        // "12:00". A value without a dash fails on index 1, a null value fails on
                        // split, and a non-Integer id fails its cast; the catch below reports all
                        // three with a toast.
                        String lockTime = (String) normalDayLvData.get(position).get("locktime");
                        String startTime = lockTime.split("-")[0];
                        String stopTime = lockTime.split("-")[1];
                        Intent intent = new Intent(getActivity(), AddLockTimeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", (Integer) normalDayLvData.get(position).get("id"));
                        bundle.putString("starttime", startTime);
                        bundle.putString("stoptime", stopTime);
                        // This type tells AddLockTimeActivity that the range belongs to workdays,
                        // whereas WeekendFragment sends WEEKEND.
                        bundle.putInt("type", ConstantsUtil.WORKDAY);
                        intent.putExtras(bundle);

                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        CommonUtil.Toast_SHORT(getActivity(), "数据有误，请删除重新添加");
                        e.printStackTrace();
                    }
                }
            });

            normalTimeDelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // position is captured from getView, so the id is read from whichever entry
                    // sits at that index when the button is clicked, and the host activity's
                    // ShowDialog receives it.
                    int id = (Integer) normalDayLvData.get(position).get("id");
                    ((M_ListLockTimeActivity) getActivity()).ShowDialog(id);
                }
            });

            return v;
        }

    }

}

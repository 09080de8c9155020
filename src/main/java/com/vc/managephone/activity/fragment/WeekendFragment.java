/*
 * Shows one list of weekend lock-time ranges in which special-day entries come first, followed by
 * regular entries, and hides the edit and delete buttons on special-day rows. The fragment
 * registers DataGotReceiver on the host activity when its view is created and unregisters it when
 * the view is destroyed. When the fetch-finished broadcast arrives, the receiver posts a message
 * to handler, which reads both weekend lists from M_ListLockTimeActivity, rebuilds weekendLvData
 * and sets a new WeekendLvAdapter. Each row is drawn in getView from weekendLvData, with edit
 * clicks sent to AddLockTimeActivity and delete clicks sent to the host's ShowDialog.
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
 * 周末休息日
 */
public class WeekendFragment extends Fragment{

    private View fv;// 缓存Fragment view

    private ListView weekendLv;// 周末休息日详细时间列表
    private TextView emptyWeekendTv;// 周末休息日为空的视图
    private WeekendLvAdapter weekendLvAdapter = null; // 周末休息日列表适配器

    /**
     * The adapter reads this list by reference, and every entry holds "id", "locktime" and
     * "manageType" (0 for special day, 1 for regular).
     */
    private List<Map<String, Object>> weekendLvData = new ArrayList<Map<String, Object>>();// 周末休息日数据集

    /**
     * getView depends on this inflater, so it must be set in onCreateView before the ListView
     * draws any row.
     */
    private LayoutInflater inflater = null;

    private DataGotReceiver dataGotReceiver;// 数据收取完成的广播接收器

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        fv = inflater.inflate(R.layout.fragment_weekend, null);
        weekendLv = (ListView) fv.findViewById(R.id.weekendLv);
        emptyWeekendTv = (TextView) fv.findViewById(R.id.emptyWeekendTv);
        // Until the first broadcast fills weekendLvData, the adapter count is zero and
        // emptyWeekendTv is shown instead of rows.
        weekendLv.setEmptyView(emptyWeekendTv);

        // The from and to arrays are empty, so the base adapter binds nothing; it only reports the
        // size and items of weekendLvData, and getView fills each row.
        weekendLvAdapter = new WeekendLvAdapter(getActivity(), weekendLvData, R.layout.list_item_weekend, new String[] {},
                new int[] {});

        weekendLv.setAdapter(weekendLvAdapter);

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
                // The broadcast is turned into a message so that the rebuild runs inside handler
                // rather than inside onReceive.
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

                    // Both casts assume the host is M_ListLockTimeActivity, and the weekend lists
                    // are fetched again on each message.
                    List<Map<String, Object>> swtimeDbList = ((M_ListLockTimeActivity) getActivity()).getSwtimeDbList();
                    List<Map<String, Object>> wtimeDbList = ((M_ListLockTimeActivity) getActivity()).getWtimeDbList();

                    // Without this clear, every broadcast would append another copy of the rows;
                    // with it, 1 special and 2 regular entries always give exactly 3 rows.
                    weekendLvData.clear();

                    // Special-day rows (manageType 0) always come before regular rows (manageType
                    // 1).
                    for (Map<String, Object> swtimeMap : swtimeDbList) {
                        Map<String, Object> swtimeDataMap = new HashMap<String, Object>();
                        // Only the id and locktime keys are copied into the new row map.
                        swtimeDataMap.put("id", swtimeMap.get("id"));
                        swtimeDataMap.put("locktime", swtimeMap.get("locktime"));
                        swtimeDataMap.put("manageType", 0); // 特殊日

                        weekendLvData.add(swtimeDataMap);
                    }

                    for (Map<String, Object> wtimeMap : wtimeDbList) {
                        Map<String, Object> wtimeDataMap = new HashMap<String, Object>();
                        wtimeDataMap.put("id", wtimeMap.get("id"));
                        wtimeDataMap.put("locktime", wtimeMap.get("locktime"));
                        wtimeDataMap.put("manageType", 1); // 常规

                        weekendLvData.add(wtimeDataMap);
                    }

                    Log.i("addLock", "weekendLvAdapter.notifyDataSetChanged()");
                    // Setting a new adapter over the same list forces the ListView to redraw from
                    // the rebuilt data.
                    weekendLvAdapter = new WeekendLvAdapter(getActivity(), weekendLvData, R.layout.list_item_weekend,
                            new String[] {}, new int[] {});
                    weekendLv.setAdapter(weekendLvAdapter);

                    break;
            }
        };
    };

    /**
     * 周末休息日列表
     */
    class WeekendLvAdapter extends SimpleAdapter {

        public WeekendLvAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and does not reuse convertView.
            final View v = inflater.inflate(R.layout.list_item_weekend, null);
            TextView weekendTimeTv = (TextView) v.findViewById(R.id.weekendTimeTv);
            ImageButton weekendTimeEditBtn = (ImageButton) v.findViewById(R.id.weekendTimeEditBtn);
            ImageButton weekendTimeDelBtn = (ImageButton) v.findViewById(R.id.weekendTimeDelBtn);

            weekendTimeTv.setText((String) weekendLvData.get(position).get("locktime"));

            int manageType = (Integer) weekendLvData.get(position).get("manageType");
            Log.d("20141031", "getView position " + position + " data " + weekendLvData.get(position));

            // Special-day rows (0) make both buttons INVISIBLE, which keeps their layout space in
            // the row.
            if (manageType == 0) {// 0:特殊日
                weekendTimeEditBtn.setVisibility(View.INVISIBLE);
                weekendTimeDelBtn.setVisibility(View.INVISIBLE);
            } else {// 1:常规
                weekendTimeEditBtn.setVisibility(View.VISIBLE);
                weekendTimeEditBtn.setVisibility(View.VISIBLE);
            }

            weekendTimeEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // For "19:00-23:00", startTime is "19:00" and stopTime is "23:00". A
                        // locktime without a dash, a null locktime or a non-Integer id throws, and
                        // the catch shows the short toast instead of opening the editor.
                        String lockTime = (String) weekendLvData.get(position).get("locktime");
                        String startTime = lockTime.split("-")[0];
                        String stopTime = lockTime.split("-")[1];
                        Intent intent = new Intent(getActivity(), AddLockTimeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", (Integer) weekendLvData.get(position).get("id"));
                        bundle.putString("starttime", startTime);
                        bundle.putString("stoptime", stopTime);
                        // WEEKEND marks the range for AddLockTimeActivity as a weekend entry, in
                        // contrast to WORKDAY in NormalDayFragment.
                        bundle.putInt("type", ConstantsUtil.WEEKEND);
                        intent.putExtras(bundle);

                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        CommonUtil.Toast_SHORT(getActivity(), "数据有误，请删除重新添加");
                        e.printStackTrace();
                    }
                }
            });

            weekendTimeDelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The index is captured when the row is drawn, so the click reads the id at
                    // that index in weekendLvData and passes it to the host activity's ShowDialog.
                    int id = (Integer) weekendLvData.get(position).get("id");
                    ((M_ListLockTimeActivity) getActivity()).ShowDialog(id);
                }
            });

            return v;
        }

    }

}

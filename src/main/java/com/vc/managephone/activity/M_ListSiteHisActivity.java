/*
 * Shows one child's website browsing history for a single day, fetched from a server and listed
 * with name, time and URL. onCreate reads the parent id and student id, wires the views and
 * buttons, then requests today's records; the previous/next buttons move a day offset between -7
 * and 0 and request that day. getData posts the form on a worker thread and hands a freshly built
 * list to the handler, which runs on the UI thread, swaps it into enHisDataList and rebuilds the
 * adapter. Each reply carries the offset it was asked for, so a reply for a day the user has
 * already left is dropped.
 */
package com.vc.managephone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.URl_Submit;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three message codes below are the only values handleMessage acts on; the worker thread sends
 * them so that the dialog, list and toasts are only touched on the UI thread.
 */
public class M_ListSiteHisActivity extends Activity {

    // handler处理的消息
    private final static int REBUILD_ENHIS_LIST = 0;// 重建浏览记录列表
    private final static int CANCEL_PD = 1;// 取消显示ProgressDialog
    private final static int SHOW_PD = 2;// 显示ProgressDialog

    // 上一天、下一天按钮,日期显示文本框
    private Button preDateBtn, nextDateBtn;
    private TextView currentDateTv;
    // 进度条
    private ProgressDialog pd;
    private ImageButton backBtn;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private String parentId = "";
    private String StuId = null;
    // 浏览记录
    private SimpleAdapter enHisAdapter;
    /**
     * Replaced wholesale by the handler with each accepted reply rather than edited in place, so
     * the adapter and the click listener always read the same list.
     */
    private List<Map<String,Object>> enHisDataList = new ArrayList<Map<String,Object>>();
    private ListView enHisListView;
    private TextView emptyListTv;
    // 当前正在选择日期的偏移量
    // 当前日期为0，前一天为-1，后一天为+1
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_m_listsitehis);
        // The launching intent must carry extras, since getExtras() returns null when there are
        // none.
        parentId = this.getIntent().getExtras().getString("parentId");
        StuId = CommonUtil.getStudentID(getApplicationContext());
        init();
        setBtnListener();
        String date = sdf.format(System.currentTimeMillis());
        getData(date);
    }

    /**
     * 获取网址浏览记录
     */
    private void getData(final String date) {
        // When NetMethod.Networkislable reports false, nothing is requested, no dialog is shown
        // and the displayed day stays unchanged.
        if (!NetMethod.Networkislable(this)) {
            return;
        }
        // Captured at call time so the reply can be compared with whatever offset is current when
        // it arrives.
        final int asked = offset; // 这次要的是哪一天
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在本线程自己的列表里建,由handler交给界面线程;界面的适配器读的列表这里不动
                List<Map<String,Object>> enHisDataList = new ArrayList<Map<String,Object>>();
                try {
                    // Sent from the worker, but the dialog is shown on the UI thread by the
                    // handler.
                    handler.sendEmptyMessage(SHOW_PD);
                    HttpPost httpRequest = new HttpPost(
                            URl_Submit.GET_WEB_HIS);
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    String timestamp = CommonUtil.getTimestamp();
                    String hascode = CommonUtil.getTimeCode(timestamp);
                    params.add(new BasicNameValuePair("parid", parentId));
					params.add(new BasicNameValuePair("stuid", StuId));
                    params.add(new BasicNameValuePair("dt", date));
                    params.add(new BasicNameValuePair("timestamp", timestamp));
                    params.add(new BasicNameValuePair("code", hascode));
                    params.add(new BasicNameValuePair("type", "0"));
                    // The request parameters, including both ids and the day, are written to the
                    // error log.
                    Log.e("150120", "获取网址浏览记录传参，parentId="+parentId+",StuId="+StuId+",dt="+date);
                    httpRequest.setEntity(new UrlEncodedFormEntity(params,
                            HTTP.UTF_8));
                    HttpResponse httpResponse = new DefaultHttpClient()
                            .execute(httpRequest);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // Any status other than 200, a success flag other than 1, or any exception
                    // (network, JSON, decoding) ends in CANCEL_PD, which dismisses the dialog and
                    // shows the failure toast.
                    if (code == 200) {
                        // 取得返回的字符串
                        String strResult = EntityUtils.toString(httpResponse
                                .getEntity());
                        JSONObject jsonobj = new JSONObject(strResult)
                                .getJSONObject("result");
                        Log.e("150120", "获取网址浏览记录resultJSON>>"+jsonobj.toString());
                        int success = jsonobj.getInt("success");
                        if (success == 1) {
                            // A null "list" is detected by searching the serialized JSON text; in
                            // that case an empty list is still delivered, so the empty view
                            // replaces the previous day's rows.
                            if (!jsonobj.toString().contains("\"list\":null")) {
                                JSONArray joList = jsonobj
                                        .getJSONArray("list");
                                enHisDataList.clear();
                                for (int i = 0; i < joList.length(); i++) {
                                    JSONObject jo = joList.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // The server's placeholder name is replaced by a fixed display
                                    // label; the comparison ignores case.
                                    if("未命名".equalsIgnoreCase(jo.getString("WebsiteName"))){
                                    	map.put("WebsiteName", "屏蔽网址");
                                    }else{
                                    	map.put("WebsiteName", jo.getString("WebsiteName"));
                                    }
                                    map.put("DT", jo.getString("DT"));
                                    map.put("URL",  "http://"+URLDecoder.decode(jo.getString("URL"),"utf-8"));
                                    enHisDataList.add(map);
                                }
                                if(!enHisDataList.isEmpty()){
                            		// Rows are ordered by plain string comparison of DT,
                            		// ascending.
                            		Collections.sort(enHisDataList, new Comparator<Map<String,Object>>(){
										@Override
										public int compare(
												Map<String, Object> object1,
												Map<String, Object> object2) {
											return ((String)object1.get("DT")).compareTo((String)object2.get("DT"));
										}
                            		});
                            	}
                            } else {
                                enHisDataList.clear();
                            }
                            // arg1 carries the requested offset and obj carries the new list;
                            // nothing here touches the list the adapter currently reads.
                            handler.obtainMessage(REBUILD_ENHIS_LIST, asked, 0, enHisDataList).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(CANCEL_PD);
                        }
                    } else {
                        handler.sendEmptyMessage(CANCEL_PD);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(CANCEL_PD);
                    Log.e("150120", "获取网址浏览记录解析异常="+e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void rebuildEnHisList() {
        // Must only run after the handler has assigned the new list, because the adapter binds to
        // whatever enHisDataList holds at this moment.
        Log.e("test", "rebuildEnHisList,enHisDataList.size()>>"
                + enHisDataList.size());
        // 使用自定义的item布局
        enHisAdapter = new SimpleAdapter(this, enHisDataList,
                R.layout.item_listsitehis_listview, new String[] { "WebsiteName", "DT", "URL" },
                new int[] { R.id.enHisName, R.id.enHisTime, R.id.enHisUrl });
        enHisListView.setAdapter(enHisAdapter);

        // 为每一个ListViewItem添加点击监听器
        enHisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position indexes the same list the adapter was built from, so the row tapped
				// maps to its own URL.
				Uri uri =Uri.parse((String) enHisDataList.get(position).get(
						"URL"));
				Intent it  = new Intent(Intent.ACTION_VIEW,uri);
				it.setData(uri);
				it.setAction(Intent.ACTION_VIEW);
				
				startActivity(it);
				
            }
        });
    }

    /**
     * 控件初始化
     */
    private void init() {

        backBtn = (ImageButton) findViewById(R.id.backBtn);
        // 按钮和日期文本框辨识
        preDateBtn = (Button) findViewById(R.id.preDateBtn);
        nextDateBtn = (Button) findViewById(R.id.nextDateBtn);
        currentDateTv = (TextView) findViewById(R.id.currentDateTv);

        // 浏览记录
        enHisListView = (ListView) findViewById(R.id.enHisListView);
        emptyListTv = (TextView) findViewById(R.id.emptyListTv);
        // With no rows the ListView hides itself and shows emptyListTv instead.
        enHisListView.setEmptyView(emptyListTv);

        // ProgressDialog
        pd = new ProgressDialog(this);
        pd.setTitle("正在获取……");
    }

    /**
     * 绑定事件
     */
    private void setBtnListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        preDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops at seven days back: from 0, seven presses reach -7, and the eighth shows
                // the toast instead of requesting.
                if (offset > -7) {
                    offset--;
                    // The day is derived from the current time, not from the shown date; at offset
                    // -7 the product is -604800000 ms, which still fits in an int. For example,
                    // offset -1 formats the moment exactly 24 hours ago as yyyy-MM-dd.
                    String date = sdf.format(System.currentTimeMillis()
                            + offset * 24 * 60 * 60 * 1000);
                    getData(date);
                } else {
                    Toast.makeText(getApplicationContext(), "仅可查看最近7天内的记录",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        nextDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only moves forward while behind today; at 0 the toast is shown and nothing is
                // requested.
                if (offset < 0) {
                    offset++;
                    String date = sdf.format(System.currentTimeMillis()
                            + offset * 24 * 60 * 60 * 1000);
                    getData(date);
                } else {
                    Toast.makeText(getApplicationContext(), "已经是今天的记录了",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and simply closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created on the UI thread along with the activity, so its messages are handled there even
     * when sent from the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REBUILD_ENHIS_LIST:
                // The dialog is left showing here; it is dismissed when the reply for the current
                // offset, or a failure, arrives.
                if (msg.arg1 != offset) { // 用户已点到别的日子,这个回答过时了
                    break;
                }
                enHisDataList = (List<Map<String,Object>>) msg.obj;
                rebuildEnHisList();
                // The header date is recomputed from the offset only on a successful reply, so
                // after a failure it still shows the last loaded day.
                String date = sdf.format(System.currentTimeMillis() + offset
                        * 24 * 60 * 60 * 1000);
                currentDateTv.setText(date);
                pd.dismiss();
                break;
            case CANCEL_PD:
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "获得服务器信息失败",
                        Toast.LENGTH_SHORT).show();
                break;
            case SHOW_PD:
                pd.show();
                break;
            default:
                break;
            }
        }
    };

    /** 友盟统计 */
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported by class name and paired with onPause below.
        MobclickAgent.onPageStart(this.getClass().getName()); // 手动统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }
}

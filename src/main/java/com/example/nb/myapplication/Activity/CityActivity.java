/*
 * Lets the user pick a city from a list grouped by header letter, with a row of twelve city
 * buttons as the list header, an alphabet sidebar and a search box. Tapping a header city, calling
 * setCurrentCity, or pressing Back returns currentCity to the caller in the "cityname" extra,
 * using the caller's "code" extra as the result code. The sidebar, the search box and scrolling
 * all map between list indexes and ListView positions by adding or removing the header view count.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nb.myapplication.Adapter.CitysAdapter;
import com.example.nb.myapplication.Entity.GetAllCitys;
import com.example.nb.myapplication.Entity.SortModel;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.WordsNavigation;
import com.example.nb.myapplication.Util.PinYinUtils;

import java.util.ArrayList;

public class CityActivity extends BaseActivity  implements View.OnClickListener{
    private ArrayList<SortModel> list;
    private ListView listView;
    private EditText query;
    private ImageView back;
    /**
     * Read from the launching intent's "code" extra (default 0) and passed back as the result
     * code.
     */
    private int CODE;
    private TextView beijin;
    private TextView shanghai;
    private TextView guangzhou;
    private TextView shenzhen;
    private TextView chengdu;
    private TextView hangzhou;
    private TextView nanjin;
    private TextView suzhou;
    private TextView chongqin;
    private TextView tianjin;
    private TextView wuhan;
    private TextView xian;
    /**
     * Starts empty, so pressing Back before choosing returns an empty cityname.
     */
    private String currentCity="";

    private TextView tv;
    private WordsNavigation word;
    /**
     * A single handler shared across updateWord calls, so each call can cancel the previous
     * pending hide.
     */
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        // Views must exist before listeners are set, and list must be loaded before the adapter
        // and the scroll and search callbacks use it.
        try {
            CODE = getIntent().getIntExtra("code",0);
            inntView();
            setListener();
            inntInfo();
            setSideBarInfo();
            setAdapter();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        CitysAdapter citysAdapter=new CitysAdapter(list,this,listView);
        listView.setAdapter(citysAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            // Example: with one header view, firstVisibleItem 0 (the header itself) is clamped to
            // list index 0 by Math.max, and firstVisibleItem 4 maps to list index 3.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the sidebar highlight in step with the header word of the first visible
                // row. List positions count the header row, list indexes do not.
                word.setTouchIndex(list.get(Math.max(0, firstVisibleItem - listView.getHeaderViewsCount())).getHeaderWord());
            }
        });
    }

    private void inntView() {
        query=(EditText) findViewById(R.id.query);
        listView=(ListView) findViewById(R.id.listview);
        // Inflated with no parent and added before setAdapter runs, which older ListView versions
        // require for header views.
        LinearLayout headView= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.citys_listview_head_layout,null);
        beijin= (TextView) headView.findViewById(R.id.beijin);
        shanghai= (TextView) headView.findViewById(R.id.shanghai);
        guangzhou= (TextView) headView.findViewById(R.id.guangzhou);
        shenzhen= (TextView) headView.findViewById(R.id.shenzhen);
        chengdu= (TextView) headView.findViewById(R.id.chengdu);
        hangzhou= (TextView) headView.findViewById(R.id.hangzhou);
        nanjin= (TextView) headView.findViewById(R.id.nanjin);
        suzhou= (TextView) headView.findViewById(R.id.suzhou);
        chongqin= (TextView) headView.findViewById(R.id.chongqin);
        tianjin= (TextView) headView.findViewById(R.id.tianjin);
        wuhan= (TextView) headView.findViewById(R.id.wuhan);
        xian= (TextView) headView.findViewById(R.id.xian);
        listView.addHeaderView(headView);
        back=(ImageView) findViewById(R.id.back);
    }
    private void setListener() {
        back.setOnClickListener(this);
        beijin.setOnClickListener(this);
        shanghai.setOnClickListener(this);
        guangzhou.setOnClickListener(this);
        shenzhen.setOnClickListener(this);
        chengdu.setOnClickListener(this);
        hangzhou.setOnClickListener(this);
        nanjin.setOnClickListener(this);
        suzhou.setOnClickListener(this);
        chongqin.setOnClickListener(this);
        tianjin.setOnClickListener(this);
        wuhan.setOnClickListener(this);
        xian.setOnClickListener(this);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = query.getText().toString();
                    // Only the first character of the input is used: it is converted to pinyin,
                    // and the first letter of that pinyin must match a header word exactly for the
                    // list to jump. Input made only of spaces leaves the list where it is.
                    if (text.trim().length() >=1) {
                        String firstChar = text.substring(0, 1);
                        String tag = PinYinUtils.getPinyin(firstChar).substring(0, 1);
                        updateListView(tag);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void inntInfo() {
        // The list order sets the positions that updateListView and the scroll listener rely on.
        list= (ArrayList<SortModel>) GetAllCitys.getallcitys();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Each header city uses its displayed text as the result and returns at once.
            case R.id.beijin:
                currentCity=beijin.getText().toString();
                returnData();
                break;
            case R.id.shanghai:
                currentCity=shanghai.getText().toString();
                returnData();
                break;
            case R.id.guangzhou:
                currentCity=guangzhou.getText().toString();
                returnData();
                break;
            case R.id.shenzhen:
                currentCity=shenzhen.getText().toString();
                returnData();
                break;
            case R.id.chengdu:
                currentCity=chengdu.getText().toString();
                returnData();
                break;
            case R.id.hangzhou:
                currentCity=hangzhou.getText().toString();
                returnData();
                break;
            case R.id.nanjin:
                currentCity=nanjin.getText().toString();
                returnData();
                break;
            case R.id.suzhou:
                currentCity=suzhou.getText().toString();
                returnData();
                break;
            case R.id.chongqin:
                currentCity=chongqin.getText().toString();
                returnData();
                break;
            case R.id.tianjin:
                currentCity=tianjin.getText().toString();
                returnData();
                break;
            case R.id.wuhan:
                currentCity=wuhan.getText().toString();
                returnData();
                break;
            case R.id.xian:
                currentCity=xian.getText().toString();
                returnData();
                break;
        }
    }
    private void setSideBarInfo() {
        tv=(TextView)findViewById(R.id.tv);

        word=(WordsNavigation)findViewById(R.id.words);

        handler=new Handler();

        word.setOnWordsChangeListener(new WordsNavigation.onWordsChangeListener() {
            @Override
            public void wordsChange(String words) {
                updateWord(words); //更新中间显示的字
                updateListView(words);    //更新listview位置
            }
        });
    }
    //更新中间TextView的内容
    private  void updateWord(String words){
        // Only the overlay shows "A" for the sidebar's 搜 entry. wordsChange still passes the
        // original "搜" to updateListView, so the list moves only if some header word equals it.
        if("搜".equals(words)){
            words="A";
        }
        tv.setText(words);
        tv.setVisibility(View.VISIBLE);
        //500毫秒后 文本框隐藏
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv.setVisibility(View.GONE);
            }
        },500);
    }
    //更新listview的位置
    private  void updateListView(String words){
        // A linear scan that stops at the first item with a matching header word. With no match,
        // the position is left unchanged. Example: one header view and the first "B" at index 3
        // gives setSelection(4).
        for(int i=0; i<list.size();i++){
            String headword=list.get(i).getHeaderWord();
            if(words.equals(headword)){
                listView.setSelection(i + listView.getHeaderViewsCount());
                break;
            }
        }
    }
    /**
     * A public entry point that sets the chosen city, sends the result and finishes the activity.
     */
    public void setCurrentCity(String text) {
        currentCity=text;
        returnData();
    }

    /**
     * 监听Back键按下事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always delivers a result, even an empty one, instead of the default finish that
        // would report RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnData();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void returnData() {
        Intent intent=new Intent();
        intent.putExtra("cityname",currentCity);
        // The result code is the caller's code rather than RESULT_OK. For example, launching with
        // code 5 yields setResult(5, intent).
        setResult(CODE,intent);
        finish();
    }
}

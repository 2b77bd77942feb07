/*
 * Shows the shares the current user has joined, one at a time, with a list of the people taking
 * part in the share on screen. Each resume fetches the joined shares from the server, and the one
 * at currentPosition fills the header views. Its claimers then load into a ListView through
 * ClaimerAdapter, which holds claimerList by reference. The previous and next buttons wrap around
 * the list. Other controls open the detail screen, leave the share after a confirmation dialog, or
 * open the share's group chat. setShareRadioButton must be called before an empty reply arrives,
 * since that path uses the button without a null check.
 */
package com.example.nb.myapplication.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.Activity.Share_Detail_Activity;
import com.example.nb.myapplication.Adapter.ClaimerAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.Entity.ShareClaimer;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.ShareRadioButton;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ShareModel;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Finish_JoinShareFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ImageView iv_show_pic,iv_sex;
    private TextView tv_money,tv_now,//已加入参与人数
            tv_title,     //标题
            tv_address,   //地址
            tv_promulgator,//发布人
            tv_shareing_time;//分享时间
    private List<EatOrDrink> eatOrDrinkList;
    private LinearLayout ll_null;
    private ListView lv_joining_share;
    /**
     * People taking part in the shown share; the adapter reads this same list object, so every
     * clear or addAll must be followed by notifyDataSetChanged.
     */
    private List<ShareClaimer> claimerList;
    /**
     * Share currently on screen; null when the server returns no shares, which makes the item,
     * delete and group clicks do nothing.
     */
    private EatOrDrink eatOrdrink;
    private ClaimerAdapter adapter;
    private ImageView next_one,last_one,delete_share;
    /**
     * Index into eatOrDrinkList of the shown share; refresh resets it to 0 and the arrow clicks
     * wrap it within 0..size-1.
     */
    private int currentPosition;
    private ShareRadioButton shareRadioButton;
    private LinearLayout ll_share_item;
    private ImageView to_group;

    public void setShareRadioButton(ShareRadioButton shareRadioButton) {
        this.shareRadioButton = shareRadioButton;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_finish_join_share,null);
        // setView must run first: setListener and setAdapter use the views it finds, and the
        // adapter is built on the claimerList it creates.
        setView();
        setListener();
        setAdapter();
        return view;
    }

    private void setListener() {
        next_one.setOnClickListener(this);
        last_one.setOnClickListener(this);
        delete_share.setOnClickListener(this);
        ll_share_item.setOnClickListener(this);
        to_group.setOnClickListener(this);
    }

    private void setView() {
        eatOrDrinkList = new ArrayList<>();
        claimerList = new ArrayList<>();
        iv_show_pic = (ImageView) view.findViewById(R.id.iv_show_pic);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_now = (TextView) view.findViewById(R.id.tv_now);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_promulgator = (TextView) view.findViewById(R.id.tv_promulgator);
        tv_shareing_time = (TextView) view.findViewById(R.id.tv_shareing_time);
        ll_null = (LinearLayout) view.findViewById(R.id.ll_null);
        lv_joining_share = (ListView) view.findViewById(R.id.lv_joining_share);
        next_one = (ImageView) view.findViewById(R.id.next_one);
        last_one = (ImageView) view.findViewById(R.id.last_one);
        delete_share = (ImageView) view.findViewById(R.id.delete_share);
        ll_share_item = (LinearLayout) view.findViewById(R.id.ll_share_item);
        to_group = (ImageView) view.findViewById(R.id.to_group);
    }

    //设置适配器
    private void setAdapter(){
        adapter = new ClaimerAdapter(1,getActivity(),claimerList);
        lv_joining_share.setAdapter(adapter);
    }

    /**
     * Asks the server for the joined shares with the fixed arguments 0 and 2. An empty reply
     * clears the shown share, sets the counter to "(0)" and shows the empty placeholder. A
     * non-empty reply hides the placeholder and shows the share at currentPosition. A null parse
     * result or a failed request leaves the views as they were.
     */
    private void getInfo(int position,int state){
        String url = Constant.FIND_MY_JOIN_SHARE;
        ShareModel.getInstance().findMySharePlan(0,2,url,new ObjectCallBack(){
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    // Replaces the list object rather than filling it, so the old list that
                    // refresh cleared is dropped.
                    eatOrDrinkList = JsonUtil.getInstance().getShareList(String.valueOf(o));
                    if(eatOrDrinkList!=null){
                        if(eatOrDrinkList.size()==0){
                            eatOrdrink = null;
                            shareRadioButton.setTv_count3("(0)");
                            ll_null.setVisibility(View.VISIBLE);
                        }else{
                            ll_null.setVisibility(View.INVISIBLE);
                            // currentPosition is 0 here after refresh, so the first share is
                            // shown.
                            setInfo(currentPosition);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {

            }
        });
    }

    //设置相关信息
    private void setInfo(int position){
        eatOrdrink = eatOrDrinkList.get(position);//获取当前的分享实体类
        tv_title.setText("标题："+eatOrdrink.getTitle());       //标题
        tv_now.setText(String.valueOf(eatOrdrink.getNowNumberPeple()));   //当前人数
        tv_money.setText(String.valueOf(eatOrdrink.getPerMoney()));       //每人需要花费的额度
        tv_address.setText(eatOrdrink.getAddress());//地址
        String nickname = eatOrdrink.getNickname();//发布人昵称
        // Falls back to the username when the nickname is null or empty.
        if(nickname==null||"".equals(nickname)){
            nickname = eatOrdrink.getUsername();
        }
        tv_promulgator.setText(nickname);
        String sex = eatOrdrink.getSex();//发布人性别
        // getSex must not be null, since it is trimmed before matching; values other than the two
        // known ones show the unknown-sex icon.
        if("女".equals(sex.trim())){
            iv_sex.setImageResource(R.mipmap.girl);
        }else if("男".equals(sex.trim())){
            iv_sex.setImageResource(R.mipmap.man);
        }else{
            iv_sex.setImageResource(R.mipmap.unknown_sex);
        }
        //发布人头像
        String picname = eatOrdrink.getSpare1();
        // The picture name comes from getSpare1; loading is shown while it loads and touxiang_test
        // is the fallback image.
        ImageLoader.getInstance().loadImage(R.drawable.loading,R.mipmap.touxiang_test,picname,iv_show_pic,true);
        //分享时间
        try {
            String time = eatOrdrink.getShareTime();
            // shareTime is a string of epoch milliseconds; a value that is not a number throws, is
            // caught below, and leaves the time view with its old text.
            long timeMillis = Long.parseLong(time);
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
            Date curDate = new Date(timeMillis);
            String date = format.format(curDate);
            tv_shareing_time.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //每项分享的领取列表
        if(eatOrdrink!=null){
            claimerList.clear();
            adapter.notifyDataSetChanged();
            getClaimerList();
        }
        //当前浏览条目指示
        if(shareRadioButton!=null){
            // The counter is 1-based: position 2 of 5 shares shows "(3/5)".
            int currentcount = position+1;
            int allcount = eatOrDrinkList.size();
            shareRadioButton.setTv_count3("("+currentcount+"/"+allcount+")");
        }
    }

    //获取参与人列表
    private void getClaimerList(){
        String url = Constant.FIND_SHAREING_USER;
        // Captures the share the request is for, so the reply can be checked against whatever is
        // shown when it arrives.
        final EatOrDrink share = eatOrdrink;
        ShareModel.getInstance().findShareApply(0,eatOrdrink.getShId(),url,new ObjectCallBack(){
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    List<ShareClaimer> list = JsonUtil.getInstance().getShareClaimer(String.valueOf(o));
                    // Notify even when the result is empty, so the list cleared in setInfo is
                    // redrawn as empty. Each reply holds all the members and replaces those of an
                    // earlier reply; a reply for a share no longer shown is dropped.
                    if(list!=null&&adapter!=null&&share==eatOrdrink){
                        claimerList.clear();
                        if(list.size()!=0){
                            claimerList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onLoginFailed(Object o) {

            }
        });
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so changes made on the detail screen or elsewhere show up;
        // browsing restarts at the first share.
        refresh();
        super.onResume();
    }

    private void refresh(){
        eatOrDrinkList.clear();
        currentPosition = 0;//没有分享计划之前置为0
        getInfo(0,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.last_one:
                if(eatOrDrinkList!=null&&eatOrDrinkList.size()>0){
                    // Wraps backwards: at position 0 with 4 shares it moves to 3.
                    if(currentPosition==0){
                        currentPosition = eatOrDrinkList.size()-1;
                    }else{
                        currentPosition = currentPosition - 1;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.next_one:
                if(eatOrDrinkList!=null&&eatOrDrinkList.size()>0){
                    // Wraps forwards: at position 3 with 4 shares it moves back to 0.
                    if(currentPosition==eatOrDrinkList.size()-1){
                        currentPosition = 0;
                    }else{
                        currentPosition = currentPosition + 1;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.ll_share_item:
                if(eatOrdrink!=null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item",eatOrdrink);
                    // The share travels as a Serializable under "item", with type 2 telling the
                    // detail screen how it was opened.
                    Intent intent = new Intent(SaveContacts.app,Share_Detail_Activity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("type",2);
                    startActivity(intent);
                }
                break;
            case R.id.delete_share:
                if(eatOrdrink!=null){
                    showDialog();
                }
                break;
            case R.id.to_group:
                // isloading_groupinfo blocks a second lookup while one is in flight; it is cleared
                // when the request fails, when parsing throws, or when toGroup finishes.
                if(eatOrdrink!=null&&!isloading_groupinfo){
                    isloading_groupinfo = true;
                    int shid = eatOrdrink.getShId();
                    String url = Constant.FIND_SHARE_GROUP_BY_SHID;
                    ShareModel.getInstance().getGroupInfo(url,String.valueOf(shid),new ObjectCallBack(){

                        @Override
                        public void onLoginSucceed(Object o) {
                            try {
                                // The reply must be JSON whose "data" object carries hxGroupid;
                                // the chat opens only when that field is present and not empty.
                                JSONObject object = new JSONObject(o.toString()).getJSONObject("data");
                                if(!object.isNull("hxGroupid")){
                                    String hxGroupid = object.getString("hxGroupid");
                                    if(!"".equals(hxGroupid)){
                                        toGroup(hxGroupid);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isloading_groupinfo = false;
                            }
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            isloading_groupinfo = false;
                            Toast.makeText(getActivity(),o.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }

    boolean isloading_groupinfo = false;
    /**
     * Looks the group up in the SaveContacts cache. Only when it is found does it set
     * SaveContacts.currentGroup and start NewChattingActivity with the group chat type and the
     * group id as userId. If it is not found, nothing opens, but the loading flag is still
     * cleared.
     */
    private void toGroup(String toChatId) throws Exception{
        int chatType = Constant.CHATTYPE_GROUP;
        //获取当前群组信息
        ChatGroup currentChatGroup = SaveContacts.getInstance().getChatGroup(toChatId);
        if(currentChatGroup!=null){
            SaveContacts.currentGroup = currentChatGroup;
            Bundle bundle = new Bundle();
            Intent chatIntent = new Intent(getActivity(), NewChattingActivity.class);
            bundle.putInt("chatType",chatType);
            bundle.putString("userId",toChatId);
            chatIntent.putExtras(bundle);
            startActivity(chatIntent);
        }
        isloading_groupinfo = false;
    }

    //显示对话框
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否删除该记录");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteJoinShare();
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    /**
     * Finds the current user's own entry in the shown share's claimer list by comparing its id
     * with User.getId(), then asks the server to remove it by its said. Nothing is sent when the
     * user is not in the list. On success, refresh reloads the shares from the first one; on
     * failure, the server's message is shown as a toast.
     */
    private void deleteJoinShare(){
        if(claimerList!=null){
            String url = Constant.DELETE_JOINSHARE;
            for (int i = 0; i < claimerList.size(); i++) {
                ShareClaimer claimer = claimerList.get(i);
                int id = claimer.getId();
                if(id == User.getId()){
                    int said = claimer.getSaid();
                    ShareModel.getInstance().exitShare(String.valueOf(said),url,new ObjectCallBack(){
                        @Override
                        public void onLoginSucceed(Object o) {
                            refresh();
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(getActivity(),o.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Stops after the first match, so at most one exit request is sent.
                    break;
                }
            }
        }
    }
}

/*
 * Lists incoming requests, each either a friend invitation or an application to join a chat group,
 * showing an avatar, a display name, the message and an accept button. Accepting a plain
 * invitation calls the Hyphenate contact manager directly. Accepting a group application stores
 * the requester's id in addIds and the group id in groupId, then posts the one shared runnable.
 * That runnable passes both to ManageFriend and reports the result by broadcasting
 * UPDATE_NEWFRIEND_REQUEST_LIST on success, or ADD_CHATGROUP_FRIEND_FAIL with the error text on
 * failure. Because addIds and groupId are fields, the runnable sends whatever the latest tap
 * stored.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.AddFriendRequest;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

public class addFriendRequsetAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<AddFriendRequest> requestList;
    /**
     * Group id of the most recently accepted group request; the click handler writes it just
     * before posting the runnable, and the runnable reads it when it runs.
     */
    String groupId;
    /**
     * Overwritten with each bound row's group id and used only to pick that row's display; it
     * keeps no value per row.
     */
    private String hxgGroupId;
    /**
     * Holds at most one requester id at a time, because every group accept clears it before
     * adding.
     */
    List<String> addIds;
    Handler handler;
    Runnable runnable;

    public addFriendRequsetAdapter(Context c, List<AddFriendRequest> requestList) {
        this.context = c;
        this.requestList = requestList;
        inflater = LayoutInflater.from(context);
        addIds = new ArrayList<>();
        // Created on the thread that builds the adapter, so posted work runs on that thread's
        // looper, normally the UI thread.
        handler = new Handler();
        // Built once and reused for every group accept; it takes its inputs from the fields rather
        // than from parameters.
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ManageFriend.getInstance().addchatgroupfriends(addIds, groupId, new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            context.sendBroadcast(new Intent(Constant.UPDATE_NEWFRIEND_REQUEST_LIST));
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            // The failure object is turned into text with toString and sent as the
                            // "error" extra.
                            context.sendBroadcast(new Intent(Constant.ADD_CHATGROUP_FRIEND_FAIL).putExtra("error", o.toString()));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public int getCount() {
        return requestList.size();
    }

    @Override
    public Object getItem(int position) {
        return requestList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RequestHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_item_request, null);
            holder = new RequestHolder();
            holder.btn_adopt = (Button) convertView.findViewById(R.id.btn_adopt);
            holder.headPic = (ImageView) convertView.findViewById(R.id.headPic);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            holder.group_sign = (ImageView) convertView.findViewById(R.id.group_sign);
            convertView.setTag(holder);
        }
        try {
            holder = (RequestHolder) convertView.getTag();
            AddFriendRequest addFriendRequest = (AddFriendRequest) getItem(position);
            // An empty group id marks a plain friend invitation, and any other value marks an
            // application to join that group.
            hxgGroupId = addFriendRequest.getHxGroupId();
            String reason = addFriendRequest.getMessage();
            holder.reason.setText(reason);
            String icon = addFriendRequest.getIcon();
            ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, icon, holder.headPic, true);
            if ("".equals(hxgGroupId)) {
                // Falls back to the username when the nickname is empty, and hides the group badge
                // for plain invitations.
                holder.nickname.setText("".equals(addFriendRequest.getNickname()) ? addFriendRequest.getUsername() : addFriendRequest.getNickname());
                holder.group_sign.setVisibility(View.INVISIBLE);
            } else {
                String name = "".equals(addFriendRequest.getNickname()) ? addFriendRequest.getUsername() : addFriendRequest.getNickname();
                // Appends a bracketed note naming the requested group, using the group id when the
                // group name is empty, then shows the group badge.
                name = name + "(请求加入群聊：" + ("".equals(addFriendRequest.getGroupName()) ? addFriendRequest.getGroupId() : addFriendRequest.getGroupName()) + ")";
                holder.nickname.setText(name);
                holder.group_sign.setVisibility(View.VISIBLE);
            }
            holder.btn_adopt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The request is fetched again at tap time through the captured position,
                        // so it reflects the list as it is when tapped.
                        AddFriendRequest request = (AddFriendRequest) getItem(position);
                        groupId = String.valueOf(request.getGroupId());
                        final String newFriendId = request.getNewFriendId();
                        // An empty group id takes the plain friend path; any other value goes
                        // through ManageFriend with the runnable.
                        if ("".equals(groupId)) {
                            // The list reloads once the app server has saved the friend (DemoHelper's onContactAdded).
                            EMClient.getInstance().contactManager().acceptInvitation(newFriendId);
                        } else {
                            // Clearing first keeps the batch down to the one requester just
                            // accepted.
                            addIds.clear();
                            addIds.add(newFriendId);
                            // post queues the runnable rather than running it here, so the
                            // ManageFriend call starts after this click handler returns.
                            if (handler != null && runnable != null) {
                                handler.post(runnable);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class RequestHolder {
        ImageView headPic;
        TextView nickname, reason;
        Button btn_adopt;
        ImageView group_sign;
    }
}

/*
 * Turns server response strings into lists of app entity objects: shares, eat-or-drink posts,
 * share applicants, chat groups, group categories, barrage items, movie types and group members.
 * Most parsers expect an envelope object whose integer "state" is 0 on success and whose "data" is
 * an array. Each array element becomes one entity, and only keys that are present and non-null are
 * copied, so the others keep the entity's defaults. The parsers handle failure differently: some
 * return an empty list, some return null, two catch every exception, and the last two never read
 * "state". Callers reach one shared instance through getInstance, and it keeps no parsing state
 * between calls.
 */
package com.example.nb.myapplication.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.nb.myapplication.Entity.BarrageItem;
import com.example.nb.myapplication.Entity.ChatGroupUser;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.Entity.Groupclass;
import com.example.nb.myapplication.Entity.JoinShare;
import com.example.nb.myapplication.Entity.MovieClass;
import com.example.nb.myapplication.Entity.ShareClaimer;
import com.example.nb.myapplication.R;
import com.hyphenate.chat.adapter.EMAGroup;
import com.hyphenate.easeui.domain.ChatGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Set on the first getInstance call and reused by every later one.
     */
    static JsonUtil jsonUtil;

    /**
     * Being synchronized, two threads making the first call at the same moment cannot each create
     * an instance; every later call just returns the stored one.
     */
    public static synchronized JsonUtil getInstance() {
        if (jsonUtil == null) {
            jsonUtil = new JsonUtil();
        }
        return jsonUtil;
    }

    /**
     * 分享（一个）
     *
     * @param result
     * @return
     * @throws JSONException
     */
    public List<JoinShare> getJoinshare(String result) throws JSONException {
        // The list starts empty, so a non-zero state gives an empty list rather than null, unlike
        // getJoinshareList. Malformed text or a missing "state" key throws JSONException to the
        // caller.
        List<JoinShare> shareList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(result);
        // org.json getInt throws JSONException when the key is absent or its value cannot be
        // turned into an int, so "state" is mandatory even for error replies.
        int state = jsonObject.getInt("state");
        if (state == 0) {
            // On success "data" must be an array. Anything else throws, and no partial list is
            // returned.
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JoinShare shareClass = new JoinShare();
                JSONObject object = array.getJSONObject(i);
                // isNull is true both for an absent key and for an explicit JSON null, so in
                // either case the field keeps whatever JoinShare starts with.
                if (!object.isNull("address")) {
                    shareClass.setAddress(object.getString("address"));
                }
                if (!object.isNull("releaseTime")) {
                    // Times are read as long, while ids, counts and money are read as int. A
                    // non-numeric string in any of these throws and aborts the whole parse.
                    shareClass.setReleaseTime(object.getLong("releaseTime"));
                }
                if (!object.isNull("city")) {
                    shareClass.setCity(object.getString("city"));
                }
                if (!object.isNull("latitude")) {
                    // Coordinates are kept as the strings the server sends and are never parsed
                    // into numbers here.
                    shareClass.setLatitude(object.getString("latitude"));
                }
                if (!object.isNull("county")) {
                    shareClass.setCounty(object.getString("county"));
                }
                if (!object.isNull("title")) {
                    shareClass.setTitle(object.getString("title"));
                }
                if (!object.isNull("spid")) {
                    shareClass.setSpid(object.getInt("spid"));
                }
                if (!object.isNull("ssid")) {
                    shareClass.setSsid(object.getInt("ssid"));
                }
                if (!object.isNull("nowNumberPeople")) {
                    shareClass.setNowNumberPeople(object.getInt("nowNumberPeople"));
                }
                if (!object.isNull("province")) {
                    shareClass.setProvince(object.getString("province"));
                }
                if (!object.isNull("shareTime")) {
                    shareClass.setShareTime(object.getLong("shareTime"));
                }
                if (!object.isNull("id")) {
                    shareClass.setId(object.getInt("id"));
                }
                if (!object.isNull("state")) {
                    // Each item's own "state" is read as a string, separate from the envelope's
                    // integer "state" checked above.
                    shareClass.setState(object.getString("state"));
                }
                if (!object.isNull("predictperMoney")) {
                    shareClass.setPredictperMoney(object.getInt("predictperMoney"));
                }
                if (!object.isNull("remarks")) {
                    shareClass.setRemarks(object.getString("remarks"));
                }
                if (!object.isNull("longitude")) {
                    shareClass.setLongitude(object.getString("longitude"));
                }
                // Every element is added even when all its keys were null, so the list always has
                // as many entries as the data array.
                shareList.add(shareClass);
            }
        }
        return shareList;
    }

    /**
     * 分享（List）
     *
     * @param result
     * @return
     * @throws JSONException
     */
    public List<JoinShare> getJoinshareList(String result) throws JSONException {
        // Starts as null, so the result is null when state is non-zero and an empty list when
        // state is 0 but "data" is an empty array.
        List<JoinShare> shareList = null;
        JSONObject jsonObject = new JSONObject(result);
        int state = jsonObject.getInt("state");
        if (state == 0) {
            JSONArray array = jsonObject.getJSONArray("data");
            // The list is created only after "data" has been read successfully.
            shareList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JoinShare shareClass = new JoinShare();
                    JSONObject object = array.getJSONObject(i);
                    if (!object.isNull("address")) {
                        shareClass.setAddress(object.getString("address"));
                    }
                    if (!object.isNull("releaseTime")) {
                        shareClass.setReleaseTime(object.getLong("releaseTime"));
                    }
                    if (!object.isNull("city")) {
                        shareClass.setCity(object.getString("city"));
                    }
                    if (!object.isNull("latitude")) {
                        shareClass.setLatitude(object.getString("latitude"));
                    }
                    if (!object.isNull("county")) {
                        shareClass.setCounty(object.getString("county"));
                    }
                    if (!object.isNull("title")) {
                        shareClass.setTitle(object.getString("title"));
                    }
                    if (!object.isNull("spid")) {
                        shareClass.setSpid(object.getInt("spid"));
                    }
                    if (!object.isNull("ssid")) {
                        shareClass.setSsid(object.getInt("ssid"));
                    }
                    if (!object.isNull("nowNumberPeople")) {
                        shareClass.setNowNumberPeople(object.getInt("nowNumberPeople"));
                    }
                    if (!object.isNull("province")) {
                        shareClass.setProvince(object.getString("province"));
                    }
                    if (!object.isNull("shareTime")) {
                        shareClass.setShareTime(object.getLong("shareTime"));
                    }
                    if (!object.isNull("id")) {
                        shareClass.setId(object.getInt("id"));
                    }
                    if (!object.isNull("state")) {
                        shareClass.setState(object.getString("state"));
                    }
                    if (!object.isNull("predictperMoney")) {
                        shareClass.setPredictperMoney(object.getInt("predictperMoney"));
                    }
                    if (!object.isNull("remarks")) {
                        shareClass.setRemarks(object.getString("remarks"));
                    }
                    if (!object.isNull("longitude")) {
                        shareClass.setLongitude(object.getString("longitude"));
                    }
                    // The field mapping is the same as in getJoinshare, key for key.
                    shareList.add(shareClass);
                }
            }
        }
        return shareList;
    }

    /**
     * 主页一起去吃喝
     * @param result
     * @return
     * @throws Exception
     */
    public List<EatOrDrink> getShareList(String result) throws Exception {
        // The result is an empty list when state is non-zero. Parse errors propagate to the
        // caller.
        List<EatOrDrink> shareList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(result);
        int state = jsonObject.getInt("state");
        if (state == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                EatOrDrink shareClass = new EatOrDrink();

                // The cast throws ClassCastException rather than JSONException if an element is
                // not a JSON object.
                JSONObject object = (JSONObject) jsonArray.get(i);
                if (!object.isNull("address")) {
                    shareClass.setAddress(object.getString("address"));
                }
                if (!object.isNull("releaseTime")) {
                    // Unlike JoinShare, EatOrDrink takes times, people counts and id as strings.
                    // getString turns a numeric JSON value into its text, so 12 becomes "12".
                    shareClass.setReleaseTime(object.getString("releaseTime"));
                }
                if (!object.isNull("allNumberPeople")) {
                    shareClass.setAllNumberPeople(object.getString("allNumberPeople"));
                }
                if (!object.isNull("shId")) {
                    // shId and callNumberPeople are the only values read as int for this entity.
                    shareClass.setShId(object.getInt("shId"));
                }
                if (!object.isNull("city")) {
                    shareClass.setCity(object.getString("city"));
                }
                if (!object.isNull("latitude")) {
                    shareClass.setLatitude(object.getString("latitude"));
                }
                if (!object.isNull("sex")) {
                    shareClass.setSex(object.getString("sex"));
                }
                if (!object.isNull("county")) {
                    shareClass.setCounty(object.getString("county"));
                }
                if (!object.isNull("icon")) {
                    shareClass.setIcon(object.getString("icon"));
                }
                if (!object.isNull("title")) {
                    shareClass.setTitle(object.getString("title"));
                }
                if (!object.isNull("spare1")) {
                    shareClass.setSpare1(object.getString("spare1"));
                }
                if (!object.isNull("perMoney")) {
                    shareClass.setPerMoney(object.getString("perMoney"));
                }
                if (!object.isNull("nowNumberPeople")) {
                    // The key "nowNumberPeople" is stored through setNowNumberPeple.
                    shareClass.setNowNumberPeple(object.getString("nowNumberPeople"));
                }
                if (!object.isNull("callNumberPeople")) {
                    shareClass.setCallNumberPeople(object.getInt("callNumberPeople"));
                }
                if (!object.isNull("province")) {
                    shareClass.setProvince(object.getString("province"));
                }
                if (!object.isNull("shareTime")) {
                    shareClass.setShareTime(object.getString("shareTime"));
                }
                if (!object.isNull("nickname")) {
                    shareClass.setNickname(object.getString("nickname"));
                }
                if (!object.isNull("id")) {
                    shareClass.setId(object.getString("id"));
                }
                if (!object.isNull("state")) {
                    shareClass.setState(object.getString("state"));
                }
                if (!object.isNull("category")) {
                    shareClass.setCategory(object.getString("category"));
                }
                if (!object.isNull("remarks")) {
                    shareClass.setRemarks(object.getString("remarks"));
                }
                if (!object.isNull("longitude")) {
                    shareClass.setLongitude(object.getString("longitude"));
                }
                if (!object.isNull("username")) {
                    shareClass.setUsername(object.getString("username"));
                }
                if (!object.isNull("spare2")) {
                    // The server key "spare2" fills the location name, while "spare1" above goes
                    // to setSpare1.
                    shareClass.setLocationName(object.getString("spare2"));
                }
                // Image keys img1 through img9 map one to one onto setImg1..setImg9. Any that are
                // absent or null stay unset, so a post with three pictures fills only img1 to img3
                // if the server sends them that way.
                if (!object.isNull("img1")) {
                    shareClass.setImg1(object.getString("img1"));
                }
                if (!object.isNull("img2")) {
                    shareClass.setImg2(object.getString("img2"));
                }
                if (!object.isNull("img3")) {
                    shareClass.setImg3(object.getString("img3"));
                }
                if (!object.isNull("img4")) {
                    shareClass.setImg4(object.getString("img4"));
                }
                if (!object.isNull("img5")) {
                    shareClass.setImg5(object.getString("img5"));
                }
                if (!object.isNull("img6")) {
                    shareClass.setImg6(object.getString("img6"));
                }
                if (!object.isNull("img7")) {
                    shareClass.setImg7(object.getString("img7"));
                }
                if (!object.isNull("img8")) {
                    shareClass.setImg8(object.getString("img8"));
                }
                if (!object.isNull("img9")) {
                    shareClass.setImg9(object.getString("img9"));
                }

                shareList.add(shareClass);
            }
        }
        return shareList;
    }

    /**
     * 分享申请
     * @param result
     * @return
     * @throws Exception
     */
    public List<ShareClaimer> getShareClaimer(String result) throws Exception {
        // The result is an empty list when state is non-zero. Unlike JoinShare, an applicant's
        // "state" and "category" are read as int here, so string values that are not numeric
        // throw.
        List<ShareClaimer> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(result);
        int state = jsonObject.getInt("state");
        if (state == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                ShareClaimer shareClass = new ShareClaimer();

                JSONObject object = (JSONObject) jsonArray.get(i);
                if (!object.isNull("address")) {
                    shareClass.setAddress(object.getString("address"));
                }
                if (!object.isNull("releaseTime")) {
                    shareClass.setReleaseTime(object.getLong("releaseTime"));
                }
                if (!object.isNull("shId")) {
                    // The key "shId" is stored through setShid.
                    shareClass.setShid(object.getInt("shId"));
                }
                if (!object.isNull("city")) {
                    shareClass.setCity(object.getString("city"));
                }
                if (!object.isNull("latitude")) {
                    shareClass.setLatitude(object.getString("latitude"));
                }
                if (!object.isNull("sex")) {
                    shareClass.setSex(object.getString("sex"));
                }
                if (!object.isNull("county")) {
                    shareClass.setCounty(object.getString("county"));
                }
                if (!object.isNull("icon")) {
                    shareClass.setIcon(object.getString("icon"));
                }
                if (!object.isNull("title")) {
                    shareClass.setTitle(object.getString("title"));
                }
                if (!object.isNull("predictperMoney")) {
                    shareClass.setPredictperMoney(object.getInt("predictperMoney"));
                }
                if (!object.isNull("nowNumberPeople")) {
                    shareClass.setNowNumberPeople(object.getInt("nowNumberPeople"));
                }
                if (!object.isNull("shareTime")) {
                    shareClass.setShareTime(object.getLong("shareTime"));
                }
                if (!object.isNull("nickname")) {
                    shareClass.setNickname(object.getString("nickname"));
                }
                if (!object.isNull("id")) {
                    shareClass.setId(object.getInt("id"));
                }
                if (!object.isNull("state")) {
                    shareClass.setState(object.getInt("state"));
                }
                if (!object.isNull("remarks")) {
                    shareClass.setRemarks(object.getString("remarks"));
                }
                if (!object.isNull("longitude")) {
                    shareClass.setLongitude(object.getString("longitude"));
                }
                if (!object.isNull("username")) {
                    shareClass.setUsername(object.getString("username"));
                }
                if (!object.isNull("said")) {
                    // "said" and "spid" are numeric ids read as int. A value outside int range
                    // throws JSONException.
                    shareClass.setSaid(object.getInt("said"));
                }
                if (!object.isNull("category")) {
                    shareClass.setCategory(object.getInt("category"));
                }
                if (!object.isNull("spid")) {
                    shareClass.setSpid(object.getInt("spid"));
                }
                // One ShareClaimer is added per data element, in server order.
                list.add(shareClass);
            }
        }
        return list;
    }

    /**
     * 我发现的群
     *
     * @param result
     * @return
     */
    public List<ChatGroup> getFindGroupList(String result) {
        // Every exception, including malformed JSON or a value of the wrong type, is printed and
        // swallowed. Items parsed before the failure stay in the list, so the caller may get a
        // partial list instead of an error.
        List<ChatGroup> groupList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int state = jsonObject.getInt("state");
            if (state == 0) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ChatGroup item;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each ChatGroup wraps a new EMAGroup, and the server fields are then set on
                    // the ChatGroup itself.
                    item = new ChatGroup(new EMAGroup());
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    if (!object.isNull("groupName")) {
                        item.setGroupName(object.getString("groupName"));
                    }
                    if (!object.isNull("groupId")) {
                        // The numeric "groupId" goes through setMygroupId, while "hxGroupid" below
                        // is kept as a string.
                        item.setMygroupId(object.getInt("groupId"));
                    }
                    if (!object.isNull("desc")) {
                        item.setDesc(object.getString("desc"));
                    }
                    if (!object.isNull("groupTime")) {
                        item.setGroupTime(object.getString("groupTime"));
                    }
                    if (!object.isNull("id")) {
                        item.setId(object.getInt("id"));
                    }
                    if (!object.isNull("hxGroupid")) {
                        item.setHxGroupid(object.getString("hxGroupid"));
                    }
                    if (!object.isNull("longitude")) {
                        item.setLongitude(object.getString("longitude"));
                    }
                    if (!object.isNull("latitude")) {
                        item.setLatitude(object.getString("latitude"));
                    }
                    if (!object.isNull("mapState")) {
                        // mapState is copied as a string, and this parser does nothing else with
                        // it.
                        item.setMapState(object.getString("mapState"));
                    }

                    groupList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupList;
    }

    /**
     * 地图包含我的群
     *
     * @param result
     * @return
     */
    public List<ChatGroup> getMapGroupList(String result) {
        // Same envelope handling and exception swallowing as getFindGroupList. On top of the
        // common group fields it also copies distance, gsid and groupIcon.
        List<ChatGroup> groupList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int state = jsonObject.getInt("state");
            if (state == 0) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ChatGroup item;
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = new ChatGroup(new EMAGroup());
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    if (!object.isNull("groupName")) {
                        item.setGroupName(object.getString("groupName"));
                    }
                    if (!object.isNull("groupId")) {
                        item.setMygroupId(object.getInt("groupId"));
                    }
                    if (!object.isNull("desc")) {
                        item.setDesc(object.getString("desc"));
                    }
                    if (!object.isNull("groupTime")) {
                        item.setGroupTime(object.getString("groupTime"));
                    }
                    if (!object.isNull("id")) {
                        item.setId(object.getInt("id"));
                    }
                    if (!object.isNull("hxGroupid")) {
                        item.setHxGroupid(object.getString("hxGroupid"));
                    }
                    if (!object.isNull("longitude")) {
                        item.setLongitude(object.getString("longitude"));
                    }
                    if (!object.isNull("latitude")) {
                        item.setLatitude(object.getString("latitude"));
                    }
                    if (!object.isNull("mapState")) {
                        item.setMapState(object.getString("mapState"));
                    }
                    if (!object.isNull("distance")) {
                        // Distance is stored as the raw string the server sends, with no unit
                        // conversion.
                        item.setDistance(object.getString("distance"));
                    }
                    if (!object.isNull("gsid")) {
                        item.setGsid(object.getString("gsid"));
                    }
                    if (!object.isNull("groupIcon")) {
                        item.setGroupIcon(object.getString("groupIcon"));
                    }
                    groupList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupList;
    }

    //获取群分类
    public List<Groupclass> getGroupList(String jsontext) throws Exception {
        // Returns null when state is non-zero. Items go into a separate list that is assigned only
        // after the loop ends, and any exception propagates, so a caller never receives a
        // partially filled list.
        List<Groupclass> groupclassList = null;
        JSONObject jsonObject = new JSONObject(jsontext);
        int state = jsonObject.getInt("state");
        if (state == 0) {
            List<Groupclass> groupclasses = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                Groupclass groupclass = new Groupclass();
                if (!object.isNull("sortName")) {
                    groupclass.setSortName(object.getString("sortName"));
                }
                if (!object.isNull("gsid")) {
                    // gsid is kept as a string, matching the string gsid that getMapGroupList
                    // stores on ChatGroup.
                    groupclass.setGsid(object.getString("gsid"));
                }
                groupclasses.add(groupclass);
            }
            groupclassList = groupclasses;
        }
        return groupclassList;

    }

    //获取弹幕
    public List<BarrageItem> getBarrageList(Context context, String result) throws Exception {
        // Returns null when state is non-zero. The context is used only to inflate one view per
        // item.
        List<BarrageItem> barrageItemList = null;
        JSONObject jsonObject = new JSONObject(result);
        int state = jsonObject.getInt("state");
        if (state == 0) {
            List<BarrageItem> barrageItems = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                BarrageItem item = new BarrageItem();
                if (!object.isNull("icon")) {
                    item.setIcon(object.getString("icon"));
                }
                if (!object.isNull("danmaku")) {
                    // The server key "danmaku" carries the barrage text, which is stored through
                    // setText.
                    item.setText(object.getString("danmaku"));
                }
                if (!object.isNull("dmid")) {
                    item.setDmid(object.getString("dmid"));
                }
                if (!object.isNull("id")) {
                    item.setId(object.getInt("id"));
                }
                if (!object.isNull("time")) {
                    item.setTime(object.getLong("time"));
                }
                if (!object.isNull("signature")) {
                    item.setSignature(object.getString("signature"));
                }
                if (!object.isNull("sex")) {
                    item.setSex(object.getString("sex"));
                }
                if (!object.isNull("nickname")) {
                    item.setNickname(object.getString("nickname"));
                }
                if (!object.isNull("sort")) {
                    // "sort" is read as int. A non-numeric string throws and aborts the list.
                    item.setSort(object.getInt("sort"));
                }
                // Inflating with a null parent ignores the root's layout_ attributes. The root of
                // barrage_item must be a LinearLayout, or the cast throws ClassCastException. Each
                // item gets its own view instance.
                LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.barrage_item, null);
                item.setView(ll);
                barrageItems.add(item);
            }
            barrageItemList = barrageItems;
        }
        return barrageItemList;

    }


    /**
     * 影视类型
     * @param result
     * @return
     */
    public List<MovieClass> getMovieclass(String result) throws JSONException {
        // No "state" check is made here. A reply without a "data" array throws JSONException.
        JSONObject jsonObject = new JSONObject(result);
        List<MovieClass> list =new ArrayList<>();
        // A fixed first entry named "全部" with id "0" comes before the server entries. An empty
        // data array therefore yields a one-element list, and data index i lands at list index
        // i+1.
        list.add(new MovieClass("全部","0"));
        JSONArray array = jsonObject.getJSONArray("data");
        for (int i=0;i<array.length();i++){
            JSONObject object = (JSONObject) array.get(i);
            MovieClass movieClass = new MovieClass();
            if (!object.isNull("vcName")){
                movieClass.setName(object.getString("vcName"));
            }
            if (!object.isNull("vcId")){
                // vcId is stored as a string, the same type as the "0" of the fixed first entry.
                movieClass.setVcId(object.getString("vcId"));
            }
            list.add(movieClass);
        }
        return list;
    }


    /**
     * 获取群成员列表
     */
    public List<ChatGroupUser> getGroupMember(int currentid, String json) throws Exception {
        // "state" is not read. Every element of "data" becomes a member, and parse errors
        // propagate.
        List<ChatGroupUser> userList = new ArrayList<>();
        JSONObject object = new JSONObject(json);
        JSONArray jsonArray = object.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            ChatGroupUser chatGroupUser = new ChatGroupUser();
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            if (!jsonObject.isNull("nickname")) {
                chatGroupUser.setNickname(jsonObject.getString("nickname"));
            }
            if (!jsonObject.isNull("groupNick")) {
                chatGroupUser.setGroupNick(jsonObject.getString("groupNick"));
            }
            if (!jsonObject.isNull("icon")) {
                chatGroupUser.setIcon(jsonObject.getString("icon"));
            }
            if (!jsonObject.isNull("username")) {
                chatGroupUser.setUsername(jsonObject.getString("username"));
            }
            if (!jsonObject.isNull("id")) {
                // The "id" read in the comparison below is not guarded by isNull, so a member
                // without an id throws JSONException and the whole call fails.
                chatGroupUser.setId(jsonObject.getInt("id"));
            }
            // the current user is put at the head of the list
            if (currentid == jsonObject.getInt("id")) {
                // For example, with currentid 7 and ids [3, 7, 5], the result is [7, 3, 5]. If
                // several entries match, each is inserted at the front, so the last match ends up
                // first.
                userList.add(0, chatGroupUser);
            }else {
                userList.add(chatGroupUser);
            }

        }
        return userList;
    }
}

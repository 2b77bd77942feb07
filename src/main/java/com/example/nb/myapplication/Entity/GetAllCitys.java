/*
 * Builds a fresh list of city names wrapped in SortModel objects on every call, and returns it
 * ordered by each model's getPinyin() value. The single static method does all the work: it
 * appends hard-coded names in a fixed sequence, then sorts that same list in place with an
 * anonymous comparator before handing it back. No state is kept between calls, so every call
 * allocates new SortModel objects and repeats the whole sort. A caller may add, remove or reorder
 * entries in the returned list without affecting what any later call returns, since nothing is
 * cached or shared.
 */
package com.example.nb.myapplication.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 全国城市
 * */
public class GetAllCitys {

    /**
     * Takes no input and never returns null or an empty list, because the list is created locally
     * and filled before the return. Any exception can come only from SortModel's constructor,
     * which runs once per name here, or from getPinyin(), which runs many times during the sort.
     * Because the method rebuilds and re-sorts the list each time, a caller that needs the list
     * repeatedly should keep the result rather than call this again, if the cost matters.
     */
    public static List<SortModel> getallcitys() {

        // Starts with the default ArrayList capacity and grows as names are appended. No
        // deduplication is done: a name added more than once produces that many separate SortModel
        // entries, and after the sort they sit next to each other because their keys compare
        // equal.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        // Each name is passed to SortModel exactly as written, with no trimming or suffix handling
        // here. The order of these add calls is not the order callers see, because the sort at the
        // end reorders every entry. Insertion order survives only among entries whose getPinyin()
        // values compare equal, since the sort keeps ties in the order they were added.
        mSortList.add(new SortModel("石家庄市"));
        mSortList.add(new SortModel("唐山市"));
        mSortList.add(new SortModel("秦皇岛市"));
        mSortList.add(new SortModel("邯郸市"));
        mSortList.add(new SortModel("邢台市"));
        mSortList.add(new SortModel("保定市"));
        mSortList.add(new SortModel("张家口市"));
        mSortList.add(new SortModel("承德市"));
        mSortList.add(new SortModel("沧州市"));
        mSortList.add(new SortModel("廊坊市"));
        mSortList.add(new SortModel("衡水市"));

        // The blank lines between runs of add calls only group the source text; they have no
        // effect on the list, and a new name can be added anywhere in this block with the same
        // result after sorting.
        mSortList.add(new SortModel("忻州市"));
        mSortList.add(new SortModel("晋中市"));
        mSortList.add(new SortModel("运城市"));
        mSortList.add(new SortModel("临汾市"));
        mSortList.add(new SortModel("吕梁市"));
        mSortList.add(new SortModel("太原市"));
        mSortList.add(new SortModel("大同市"));
        mSortList.add(new SortModel("阳泉市"));
        mSortList.add(new SortModel("长治市"));
        mSortList.add(new SortModel("晋城市"));
        mSortList.add(new SortModel("朔州市"));

        mSortList.add(new SortModel("呼和浩特市"));
        mSortList.add(new SortModel("包头市"));
        mSortList.add(new SortModel("乌海市"));
        mSortList.add(new SortModel("赤峰市"));
        mSortList.add(new SortModel("通辽市"));
        mSortList.add(new SortModel("沈阳市"));
        mSortList.add(new SortModel("大连市"));
        mSortList.add(new SortModel("鞍山市"));
        mSortList.add(new SortModel("抚顺市"));
        mSortList.add(new SortModel("本溪市"));
        mSortList.add(new SortModel("丹东市"));
        mSortList.add(new SortModel("锦州市"));
        mSortList.add(new SortModel("营口市"));
        mSortList.add(new SortModel("阜新市"));
        mSortList.add(new SortModel("辽阳市"));
        mSortList.add(new SortModel("盘锦市"));
        mSortList.add(new SortModel("铁岭市"));
        mSortList.add(new SortModel("朝阳市"));
        mSortList.add(new SortModel("葫芦岛市"));
        mSortList.add(new SortModel("长春市"));
        mSortList.add(new SortModel("吉林市"));
        mSortList.add(new SortModel("四平市"));
        mSortList.add(new SortModel("辽源市"));
        mSortList.add(new SortModel("通化市"));
        mSortList.add(new SortModel("白山市"));
        mSortList.add(new SortModel("松原市"));
        mSortList.add(new SortModel("白城市"));
        mSortList.add(new SortModel("哈尔滨市"));
        mSortList.add(new SortModel("齐齐哈尔市"));
        mSortList.add(new SortModel("鸡西市"));
        mSortList.add(new SortModel("双鸭山市"));
        mSortList.add(new SortModel("鹤岗市"));
        mSortList.add(new SortModel("大庆市"));
        mSortList.add(new SortModel("伊春市"));
        mSortList.add(new SortModel("佳木斯市"));
        mSortList.add(new SortModel("七台河市"));
        mSortList.add(new SortModel("牡丹江市"));
        mSortList.add(new SortModel("黑河市"));

        // Adding a name here means adding one more SortModel call anywhere in the block; nothing
        // else in the method needs to change, since the list has no fixed size and the sort places
        // the new entry by its key alone.
        mSortList.add(new SortModel("无锡市"));
        mSortList.add(new SortModel("徐州市"));
        mSortList.add(new SortModel("常州市"));
        mSortList.add(new SortModel("南通市"));
        mSortList.add(new SortModel("连云港市"));
        mSortList.add(new SortModel("淮阴市"));
        mSortList.add(new SortModel("盐城市"));
        mSortList.add(new SortModel("扬州市"));
        mSortList.add(new SortModel("镇江市"));
        mSortList.add(new SortModel("泰州市"));
        mSortList.add(new SortModel("宿迁市"));
        mSortList.add(new SortModel("宁波市"));
        mSortList.add(new SortModel("丽水市"));
        mSortList.add(new SortModel("宁波市"));
        mSortList.add(new SortModel("温州市"));
        mSortList.add(new SortModel("嘉兴市"));
        mSortList.add(new SortModel("湖州市"));
        mSortList.add(new SortModel("绍兴市"));
        mSortList.add(new SortModel("金华市"));
        mSortList.add(new SortModel("衢州市"));
        mSortList.add(new SortModel("舟山市"));
        mSortList.add(new SortModel("台州市"));
        mSortList.add(new SortModel("合肥市"));
        mSortList.add(new SortModel("芜湖市"));
        mSortList.add(new SortModel("蚌埠市"));
        mSortList.add(new SortModel("淮南市"));
        mSortList.add(new SortModel("亳州市"));
        mSortList.add(new SortModel("阜阳市"));
        mSortList.add(new SortModel("滁州市"));
        mSortList.add(new SortModel("安庆市"));
        mSortList.add(new SortModel("宣城市"));
        mSortList.add(new SortModel("黄山市"));

        mSortList.add(new SortModel("池州市"));
        mSortList.add(new SortModel("马鞍山市"));
        mSortList.add(new SortModel("淮北市"));
        mSortList.add(new SortModel("铜陵市"));
        mSortList.add(new SortModel("宿州市"));
        mSortList.add(new SortModel("巢湖市"));
        mSortList.add(new SortModel("六安市"));
        mSortList.add(new SortModel("福州市"));
        mSortList.add(new SortModel("厦门市"));
        mSortList.add(new SortModel("莆田市"));
        mSortList.add(new SortModel("三明市"));
        mSortList.add(new SortModel("泉州市"));
        mSortList.add(new SortModel("宁德市"));
        mSortList.add(new SortModel("漳州市"));

        mSortList.add(new SortModel("南平市"));
        mSortList.add(new SortModel("龙岩市"));
        mSortList.add(new SortModel("南昌市"));
        mSortList.add(new SortModel("景德镇市"));
        mSortList.add(new SortModel("萍乡市"));
        mSortList.add(new SortModel("九江市"));
        mSortList.add(new SortModel("宜春市"));
        mSortList.add(new SortModel("抚州市"));
        mSortList.add(new SortModel("新余市"));
        mSortList.add(new SortModel("鹰潭市"));
        mSortList.add(new SortModel("赣州市"));
        mSortList.add(new SortModel("济南市"));
        mSortList.add(new SortModel("青岛市"));
        mSortList.add(new SortModel("淄博市"));
        mSortList.add(new SortModel("枣庄市"));
        mSortList.add(new SortModel("东营市"));
        mSortList.add(new SortModel("烟台市"));
        mSortList.add(new SortModel("潍坊市"));
        mSortList.add(new SortModel("济宁市"));
        mSortList.add(new SortModel("泰安市"));
        mSortList.add(new SortModel("威海市"));
        mSortList.add(new SortModel("日照市"));
        mSortList.add(new SortModel("莱芜市"));
        mSortList.add(new SortModel("临沂市"));
        mSortList.add(new SortModel("德州市"));
        mSortList.add(new SortModel("聊城市"));
        mSortList.add(new SortModel("郑州市"));
        mSortList.add(new SortModel("开封市"));
        mSortList.add(new SortModel("洛阳市"));
        mSortList.add(new SortModel("平顶山市"));
        mSortList.add(new SortModel("安阳市"));
        mSortList.add(new SortModel("鹤壁市"));
        mSortList.add(new SortModel("新乡市"));
        mSortList.add(new SortModel("焦作市"));
        mSortList.add(new SortModel("濮阳市"));
        mSortList.add(new SortModel("许昌市"));
        mSortList.add(new SortModel("漯河市"));
        mSortList.add(new SortModel("三门峡市"));

        mSortList.add(new SortModel("南阳市"));
        mSortList.add(new SortModel("商丘市"));
        mSortList.add(new SortModel("信阳市"));
        mSortList.add(new SortModel("黄石市"));
        mSortList.add(new SortModel("十堰市"));
        mSortList.add(new SortModel("宜昌市"));
        mSortList.add(new SortModel("襄樊市"));
        mSortList.add(new SortModel("鄂州市"));
        mSortList.add(new SortModel("荆门市"));
        mSortList.add(new SortModel("孝感市"));
        mSortList.add(new SortModel("荆州市"));
        mSortList.add(new SortModel("黄冈市"));
        mSortList.add(new SortModel("咸宁市"));
        mSortList.add(new SortModel("长沙市"));
        mSortList.add(new SortModel("株洲市"));
        mSortList.add(new SortModel("湘潭市"));
        mSortList.add(new SortModel("衡阳市"));
        mSortList.add(new SortModel("邵阳市"));
        mSortList.add(new SortModel("岳阳市"));
        mSortList.add(new SortModel("常德市"));
        mSortList.add(new SortModel("张家界市"));
        mSortList.add(new SortModel("益阳市"));
        mSortList.add(new SortModel("郴州市"));
        mSortList.add(new SortModel("永州市"));
        mSortList.add(new SortModel("怀化市"));
        mSortList.add(new SortModel("娄底市"));
        mSortList.add(new SortModel("韶关市"));
        mSortList.add(new SortModel("珠海市"));
        mSortList.add(new SortModel("佛山市"));
        mSortList.add(new SortModel("揭阳市"));
        mSortList.add(new SortModel("江门市"));
        mSortList.add(new SortModel("湛江市"));
        mSortList.add(new SortModel("茂名市"));
        mSortList.add(new SortModel("肇庆市"));
        mSortList.add(new SortModel("惠州市"));
        mSortList.add(new SortModel("梅州市"));
        mSortList.add(new SortModel("汕尾市"));
        mSortList.add(new SortModel("河源市"));
        mSortList.add(new SortModel("阳江市"));
        mSortList.add(new SortModel("清远市"));
        mSortList.add(new SortModel("东莞市"));
        mSortList.add(new SortModel("中山市"));
        mSortList.add(new SortModel("潮州市"));
        mSortList.add(new SortModel("云浮市"));
        mSortList.add(new SortModel("南宁市"));
        mSortList.add(new SortModel("柳州市"));
        mSortList.add(new SortModel("桂林市"));
        mSortList.add(new SortModel("梧州市"));
        mSortList.add(new SortModel("北海市"));
        mSortList.add(new SortModel("防城港市"));
        mSortList.add(new SortModel("钦州市"));
        mSortList.add(new SortModel("贵港市"));
        mSortList.add(new SortModel("玉林市"));
        mSortList.add(new SortModel("崇左市"));
        mSortList.add(new SortModel("来宾市"));
        mSortList.add(new SortModel("贺州市"));
        mSortList.add(new SortModel("百色市"));
        mSortList.add(new SortModel("河池市"));
        mSortList.add(new SortModel("海口市"));
        mSortList.add(new SortModel("三亚市"));
        mSortList.add(new SortModel("自贡市"));
        mSortList.add(new SortModel("攀枝花市"));
        mSortList.add(new SortModel("泸州市"));
        mSortList.add(new SortModel("德阳市"));
        mSortList.add(new SortModel("绵阳市"));
        mSortList.add(new SortModel("广元市"));
        mSortList.add(new SortModel("遂宁市"));
        mSortList.add(new SortModel("内江市"));
        mSortList.add(new SortModel("乐山市"));
        mSortList.add(new SortModel("南充市"));
        mSortList.add(new SortModel("宜宾市"));
        mSortList.add(new SortModel("达州市"));
        mSortList.add(new SortModel("贵阳市"));
        mSortList.add(new SortModel("六盘水市"));
        mSortList.add(new SortModel("遵义市"));
        mSortList.add(new SortModel("安顺市"));
        mSortList.add(new SortModel("昆明市"));
        mSortList.add(new SortModel("曲靖市"));
        mSortList.add(new SortModel("玉溪市"));
        mSortList.add(new SortModel("保山市"));
        mSortList.add(new SortModel("昭通市"));
        mSortList.add(new SortModel("丽江市"));
        mSortList.add(new SortModel("普洱市"));
        mSortList.add(new SortModel("临沧市"));
        mSortList.add(new SortModel("铜川市"));
        mSortList.add(new SortModel("宝鸡市"));
        mSortList.add(new SortModel("咸阳市"));
        mSortList.add(new SortModel("渭南市"));
        mSortList.add(new SortModel("延安市"));
        mSortList.add(new SortModel("汉中市"));
        mSortList.add(new SortModel("榆林市"));
        mSortList.add(new SortModel("庆阳市"));
        mSortList.add(new SortModel("平凉市"));
        mSortList.add(new SortModel("酒泉市"));
        mSortList.add(new SortModel("武威市"));
        mSortList.add(new SortModel("定西市"));
        mSortList.add(new SortModel("陇南市"));
        mSortList.add(new SortModel("兰州市"));
        mSortList.add(new SortModel("嘉峪关市"));
        mSortList.add(new SortModel("金昌市"));
        mSortList.add(new SortModel("白银市"));
        mSortList.add(new SortModel("天水市"));
        mSortList.add(new SortModel("西宁市"));
        mSortList.add(new SortModel("银川市"));
        mSortList.add(new SortModel("石嘴山市"));
        mSortList.add(new SortModel("吴忠市"));
        mSortList.add(new SortModel("固原市"));
        mSortList.add(new SortModel("中卫市"));
        mSortList.add(new SortModel("克拉玛依市"));
        mSortList.add(new SortModel("乌鲁木齐市"));
        mSortList.add(new SortModel("石河子市"));
        mSortList.add(new SortModel("阿拉尔市"));
        mSortList.add(new SortModel("五家渠市"));
        mSortList.add(new SortModel("哈密市"));
        mSortList.add(new SortModel("吐鲁番市"));
        mSortList.add(new SortModel("阿克苏市"));
        mSortList.add(new SortModel("喀什市"));
        mSortList.add(new SortModel("和田市"));
        mSortList.add(new SortModel("伊宁市"));
        mSortList.add(new SortModel("塔城市"));
        mSortList.add(new SortModel("阿勒泰市"));
        mSortList.add(new SortModel("博乐市"));
        mSortList.add(new SortModel("昌吉市"));
        mSortList.add(new SortModel("阜康市"));
        mSortList.add(new SortModel("库尔勒市"));
        mSortList.add(new SortModel("阿图什市"));
        mSortList.add(new SortModel("乌苏市"));
        mSortList.add(new SortModel("拉萨市"));
        mSortList.add(new SortModel("日喀则市"));
        mSortList.add(new SortModel("青铜峡市"));
        mSortList.add(new SortModel("灵武市"));
        mSortList.add(new SortModel("鄂尔多斯市"));
        mSortList.add(new SortModel("呼伦贝尔市"));
        mSortList.add(new SortModel("巴彦淖尔市"));
        mSortList.add(new SortModel("乌兰察布市"));
        mSortList.add(new SortModel("霍林郭勒市"));
        mSortList.add(new SortModel("满洲里市"));
        mSortList.add(new SortModel("牙克石市"));
        mSortList.add(new SortModel("扎兰屯市"));
        mSortList.add(new SortModel("根河市"));
        mSortList.add(new SortModel("额尔古纳市"));
        mSortList.add(new SortModel("丰镇市"));
        mSortList.add(new SortModel("二连浩特市"));
        mSortList.add(new SortModel("乌兰浩特市"));
        mSortList.add(new SortModel("阿尔山市"));
        mSortList.add(new SortModel("台北市"));
        mSortList.add(new SortModel("台中市"));
        mSortList.add(new SortModel("基隆市"));
        mSortList.add(new SortModel("高雄市"));
        mSortList.add(new SortModel("台南市"));
        mSortList.add(new SortModel("新竹市"));
        mSortList.add(new SortModel("嘉义市"));
        // These last two names are stored without the suffix that the other entries carry, so any
        // code that splits or matches names on that suffix must accept both forms when handling
        // items from this list.
        mSortList.add(new SortModel("香港"));
        mSortList.add(new SortModel("澳门"));
        // Collections.sort sorts mSortList in place rather than producing a copy, and it is a
        // stable sort, so entries with equal keys keep their relative add order. For example, if
        // two models with equal getPinyin() values were added at positions 5 and 9, the one from
        // position 5 still comes first afterwards. The sort runs after all adds, so moving it
        // earlier would leave later entries unsorted.
        Collections.sort(mSortList, new Comparator<SortModel>() {
            // The comparator has no tie-break and no null handling of its own: the ordering is
            // whatever compareTo on the getPinyin() values defines, and a null from
            // lhs.getPinyin() throws NullPointerException at the call below.
            @Override
            public int compare(SortModel lhs, SortModel rhs) {
                // A negative result places lhs before rhs, a positive one after, and zero leaves
                // the pair in add order because the sort is stable.
                return lhs.getPinyin().compareTo(rhs.getPinyin());
            }
        });

        // Returns the same ArrayList that was filled and sorted, typed as List, so it stays
        // mutable and callers receive a new instance on each call.
        return mSortList;
    }

}

/*
 * Supplies the home screen list: a fixed set of function rows followed, once data arrives, by a
 * lesson row and a draft row. The function rows are chosen once, when the adapter is created, from
 * UserConfig. The constructor wires the view-holder factory so that video and edit holders hand
 * their refresh callbacks to studyItem and editItem. appendCollegeLesson and appendDraft add data
 * to those items. If the matching row is already in defaultList, they refresh only its holder
 * through the stored callback. Otherwise they insert the row and resubmit defaultList.
 */
package com.dranero.yyjj.ui.yone.home;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.yone.home.base.BaseAdapter;
import com.dranero.yyjj.ui.yone.home.base.ItemClickListener;
import com.dranero.yyjj.ui.yone.home.vo.HomeVOWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home2Adapter extends BaseAdapter<HomeVOWrapper> {
    /**
     * Evaluated in the field initialiser, so UserConfig is read only once per adapter. When isOpen
     * is 1 there are two function rows; otherwise, including when the config is missing, there are
     * six. This same instance is later mutated by the append methods.
     */
    private final List<HomeVOWrapper> defaultList = new ArrayList<HomeVOWrapper>() {
        {
            //配置默认功能项
            //默认功能项是否开启总开关的判断
            if (UserConfig.getInstance() != null && UserConfig.getInstance().getSysConfig() != null && UserConfig.getInstance().getSysConfig().getIsOpen() == 1) {
                //是
                add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zzqc, R.mipmap.yone_txt_home_icon_mulit_edit, R.mipmap.yone_home_bg_icon_mulit_edit, 4, false, true)));
                add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_sppj, R.mipmap.yone_txt_home_icon_plus_edit, R.mipmap.yone_hom_bg_plus_video_edit, 6, false, true)));
            } else {
                //非
                add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zndjjs, R.mipmap.yone_txt_home_icon_create_cut, R.mipmap.yone_home_bg_icon_create_edit, 3, false, false)));
                add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_jsec, R.mipmap.yone_txt_home_icon_ex_edit, R.mipmap.yone_home_bg_icon_ex_edit, 1, false, false)));
                add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zzqc, R.mipmap.yone_txt_home_icon_mulit_edit, R.mipmap.yone_home_bg_icon_mulit_edit, 4, false, true)));
                add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_sppj, R.mipmap.yone_txt_home_icon_plus_edit, R.mipmap.yone_hom_bg_plus_video_edit, 6, false, true)));
                add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_sdqc, R.mipmap.yone_txt_home_icon_deep_mulit_edit, R.mipmap.yone_home_bg_icon_deep_mulit_edit, 0, false, true)));
                add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zdsbjs, R.mipmap.yone_txt_home_icon_auto_point, R.mipmap.yone_home_bg_icon_auto_point_edit, 5, true, false)));
            }
        }
    };

    private final List<HomeVOWrapper> auditList = new ArrayList<HomeVOWrapper>() {
        {
            add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_jsec, R.mipmap.yone_txt_home_icon_ex_edit, R.mipmap.yone_home_bg_icon_ex_edit, 1, false, false)));
            add(new HomeVOWrapper(new HomeVOWrapper.HomeFunItem(R.string.home_subTitle_zzqc, R.mipmap.yone_txt_home_icon_mulit_edit, R.mipmap.yone_home_bg_icon_mulit_edit, 4, false, false)));
        }
    };


    /**
     * The study and edit items hold the inner lists that the append methods fill and that the view
     * holders display.
     */
    private final HomeVOWrapper.HomeStudyItem studyItem = new HomeVOWrapper.HomeStudyItem();

    HomeVOWrapper.HomeEditItem editItem = new HomeVOWrapper.HomeEditItem();
    /**
     * The wrappers are created once here, so the append methods check for and insert the same
     * objects on every call.
     */
    private final Map<String, HomeVOWrapper> optionList = new HashMap<String, HomeVOWrapper>() {
        {
            put("collegeLesson", new HomeVOWrapper(studyItem));
            put("editDraft", new HomeVOWrapper(editItem));
        }
    };

    private final HashMap<String, List> hashMapList = new HashMap<>();


    public Home2Adapter(ItemClickListener.ItemClick itemClick) {
        super(itemClick);
        // The factory reports each holder's callback with its view type. Only the video and edit
        // types are forwarded, to the item whose row they display; other types are ignored.
        setVhFactory(new HomeVHolderFactory((callback, vType) -> {
            if (vType == HomeVHolderFactory.type_video) {
                studyItem.notifyCallback(callback);
            }
            if (vType == HomeVHolderFactory.type_edit) {
                editItem.notifyCallback(callback);
            }
        }));
        // Copies the list, so rows inserted into defaultList later do not appear under
        // "defaultData".
        hashMapList.put("defaultData", new ArrayList<>(defaultList));
        hashMapList.put("collegeLesson", studyItem.getInnerItemVideoList());
        hashMapList.put("editDraft", editItem.getInnerItemEdits());
        submitList(defaultList);
    }


    /**
     * The function item shown at the given row; the row must be a function row.
     */
    public HomeVOWrapper.HomeFunItem getFunc(int position) {
        // The row's payload is cast directly; a row whose payload is not a HomeFunItem throws
        // ClassCastException.
        return (HomeVOWrapper.HomeFunItem) getCurrentList().get(position).provideMultiType();
    }

    /**
     * 附加 云课堂 大学 数据
     */
    public void appendCollegeLesson(List<HomeVOWrapper.HomeStudyItem.InnerItemVideo> coursewares) {
        studyItem.getInnerItemVideoList().addAll(coursewares);
        // When the lesson row is already shown, only its holder is refreshed. If no holder has
        // registered a callback yet, nothing is notified, and the data is shown when the row is
        // next bound.
        if (defaultList.contains(optionList.get("collegeLesson"))) {
            if (studyItem.getNotifyCallback() != null) {
                studyItem.getNotifyCallback().vHolderNotify();
            }
        } else {
            // Places lessons before the draft row. For example, with six function rows and the
            // draft row at index 6, lessons go to 6 and drafts move to 7. Without a draft row, the
            // index stays 6, the end of the list.
            int index = defaultList.size();
            if (defaultList.contains(optionList.get("editDraft"))) {
                index = defaultList.indexOf(optionList.get("editDraft"));
            }
            defaultList.add(index, optionList.get("collegeLesson"));
            submitList(defaultList);
        }
    }

    public void appendDraft(List<HomeVOWrapper.HomeEditItem.InnerItemEdit> innerItemEdits) {
        List<HomeVOWrapper.HomeEditItem.InnerItemEdit> list = editItem.getInnerItemEdits();
        list.addAll(innerItemEdits);
        // Sorts newest first, because the dates are compared in reverse order. An entry edited
        // later moves ahead of an earlier one. If either date does not match the pattern, the pair
        // counts as equal.
        list.sort(new Comparator<HomeVOWrapper.HomeEditItem.InnerItemEdit>() {
            // A new formatter is created for each appendDraft call. editDate strings must match
            // this pattern to be ordered.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            @Override
            public int compare(HomeVOWrapper.HomeEditItem.InnerItemEdit lhs, HomeVOWrapper.HomeEditItem.InnerItemEdit rhs) {
                try {
                    Date date1 = sdf.parse(lhs.getEditDate());
                    Date date2 = sdf.parse(rhs.getEditDate());
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    return 0;
                }
            }
        });
        if (defaultList.contains(optionList.get("editDraft"))) {
            if (editItem.getNotifyCallback() != null) {
                editItem.getNotifyCallback().vHolderNotify();
            }
        } else {
            // The draft row always goes last, so a lesson row added earlier stays ahead of it.
            defaultList.add(defaultList.size(), optionList.get("editDraft"));
            submitList(defaultList);
        }
    }

}

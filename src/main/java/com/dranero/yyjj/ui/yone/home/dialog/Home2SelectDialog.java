/*
 * Shows a full-width dialog in which the user picks one of two or three option cards, then opens
 * CreateActivity in an edit mode worked out from the dialog's SelectType and the picked card.
 * onCreate chooses the card images, the description text and the extra views to show from
 * selectType, and starts with the left card picked. The three card click handlers share the select
 * field (0 left, 1 right, 2 the grhj card) and switch each card between its _un and _ed image. The
 * create button maps selectType and select through getEditMode, reports the mode through
 * PointUtils.send, opens CreateActivity and dismisses, while the close area only dismisses.
 */
package com.dranero.yyjj.ui.yone.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.yone.home.drawer.CreateActivity;
import com.dranero.yyjj.utils.point.PointUtils;

public class Home2SelectDialog extends Dialog {

    /**
     * Layout variant given to the constructor. onCreate and getEditMode compare it by identity, so
     * the int given to each constant plays no part in either.
     */
    public enum SelectType {
        ZNDJ_ZDSB_GRHJ(0),
        ZNDJ_SDXQ(1),
        ZDSB_JSEC(2);

        SelectType(int type) {
        }
    }

    /**
     * Set once at construction and read in onCreate and by the create button. If it matches none
     * of the three constants, onCreate leaves every resource id at 0 and getEditMode returns 0.
     */
    SelectType selectType;

    ImageView home2_dialog_bg;
    ImageView iv_content;
    ImageView iv_baby;
    ImageView iv_hard;
    ImageView iv_card_left;
    ImageView iv_card_grhj;
    ImageView iv_card_right;
    TextView tv_desc;
    ImageView btn_create;
    FrameLayout fl_close;
    ImageView home2_dialog_text;

    /**
     * Index of the picked card: 0 left, 1 right, 2 the grhj card. It starts at 0 to match the left
     * card that onCreate draws as picked.
     */
    int select = 0;

    public Home2SelectDialog(Context context, SelectType selectType) {
        super(context, R.style.CustomDialog2);
        this.selectType = selectType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home2_select_dialog);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // MATCH_PARENT makes the dialog span the window width; x and y of 0 add no offset from
            // its gravity.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);
        }
        home2_dialog_bg = findViewById(R.id.home2_dialog_bg);
        iv_content = findViewById(R.id.iv_content);
        iv_baby = findViewById(R.id.iv_baby);
        iv_hard = findViewById(R.id.iv_hard);
        iv_card_left = findViewById(R.id.iv_card_left);
        iv_card_grhj = findViewById(R.id.iv_card_grhj);
        iv_card_right = findViewById(R.id.iv_card_right);
        tv_desc = findViewById(R.id.tv_desc);
        btn_create = findViewById(R.id.btn_create);
        fl_close = findViewById(R.id.fl_close);
        home2_dialog_text = findViewById(R.id.home2_dialog_text);
        // Resource ids for the left (scznscjs) and right (bybkjssp) cards: a description string
        // plus an unpicked (_un) and picked (_ed) image. They start at 0, which is not a valid
        // resource id, and each branch below fills all six.
        int home2_dialog_scznscjs_txt = 0;
        int home2_dialog_card_scznscjs_un = 0;
        int home2_dialog_card_scznscjs_ed = 0;
        int home2_dialog_bybkjssp_txt = 0;
        int home2_dialog_card_bybkjssp_un = 0;
        int home2_dialog_card_bybkjssp_ed = 0;
        // Only this type shows the third grhj card and swaps the background images. The other two
        // types show iv_baby and iv_hard and set the header text image instead.
        if (selectType == SelectType.ZNDJ_ZDSB_GRHJ) {
            iv_card_grhj.setVisibility(View.VISIBLE);
            home2_dialog_scznscjs_txt = R.string.home2_dialog_scznscjs;
            home2_dialog_card_scznscjs_un = R.mipmap.home2_dialog_card_scznscjs_un;
            home2_dialog_card_scznscjs_ed = R.mipmap.home2_dialog_card_scznscjs_ed;
            home2_dialog_bybkjssp_txt = R.string.home2_dialog_bybkjssp;
            home2_dialog_card_bybkjssp_un = R.mipmap.home2_dialog_card_bybkjssp_un;
            home2_dialog_card_bybkjssp_ed = R.mipmap.home2_dialog_card_bybkjssp_ed;
            home2_dialog_bg.setImageResource(R.mipmap.home2_dialog_bg2);
            iv_content.setImageResource(R.mipmap.home2_dialog_sub_bg2);
        } else if (selectType == SelectType.ZNDJ_SDXQ) {
            iv_baby.setVisibility(View.VISIBLE);
            iv_hard.setVisibility(View.VISIBLE);
            home2_dialog_scznscjs_txt = R.string.home2_dialog_zdsc;
            home2_dialog_card_scznscjs_un = R.mipmap.home2_dialog_card_zdsc_un;
            home2_dialog_card_scznscjs_ed = R.mipmap.home2_dialog_card_zdsc_ed;
            home2_dialog_bybkjssp_txt = R.string.home2_dialog_sdxq;
            home2_dialog_card_bybkjssp_un = R.mipmap.home2_dialog_card_sdxq_un;
            home2_dialog_card_bybkjssp_ed = R.mipmap.home2_dialog_card_sdxq_ed;
            home2_dialog_text.setImageResource(R.mipmap.home2_dialog_text_2);
        } else if (selectType == SelectType.ZDSB_JSEC) {
            iv_baby.setVisibility(View.VISIBLE);
            iv_hard.setVisibility(View.VISIBLE);
            home2_dialog_scznscjs_txt = R.string.home2_dialog_zdsb;
            home2_dialog_card_scznscjs_un = R.mipmap.home2_dialog_card_zdsb_un;
            home2_dialog_card_scznscjs_ed = R.mipmap.home2_dialog_card_zdsb_ed;
            home2_dialog_bybkjssp_txt = R.string.home2_dialog_sdxq;
            home2_dialog_card_bybkjssp_un = R.mipmap.home2_dialog_card_sdbj_un;
            home2_dialog_card_bybkjssp_ed = R.mipmap.home2_dialog_card_sdbj_ed;
            home2_dialog_text.setImageResource(R.mipmap.home2_dialog_text_3);
        }
        // These final copies are needed because the branches above reassign the locals. Such
        // locals are not effectively final, so the anonymous click listeners could not capture
        // them.
        final int finalL_ed = home2_dialog_card_scznscjs_ed;
        final int finalL_un = home2_dialog_card_scznscjs_un;
        final int finalL_desc = home2_dialog_scznscjs_txt;
        final int finalR_ed = home2_dialog_card_bybkjssp_ed;
        final int finalR_un = home2_dialog_card_bybkjssp_un;
        final int finalR_desc = home2_dialog_bybkjssp_txt;
        // Initial state matches select == 0: the left card is picked, the right card is unpicked
        // and the left description is shown.
        iv_card_left.setImageResource(finalL_ed);
        iv_card_right.setImageResource(finalR_un);
        tv_desc.setText(finalL_desc);
        iv_card_left.setOnClickListener(new OnSafeClickListener() {

            @Override
            protected void onSafeClick(View view) {
                // Tapping the card that is already picked returns early, so images and text are
                // not set again.
                if (select == 0) return;
                select = 0;
                iv_card_left.setImageResource(finalL_ed);
                iv_card_right.setImageResource(finalR_un);
                tv_desc.setText(finalL_desc);
                // The grhj card is reset only when it is visible, and this code makes it visible
                // only for ZNDJ_ZDSB_GRHJ.
                if (iv_card_grhj.getVisibility() == View.VISIBLE) {
                    iv_card_grhj.setImageResource(R.mipmap.home2_dialog_card_grhj_un);
                }
            }
        });
        iv_card_right.setOnClickListener(new OnSafeClickListener() {

            @Override
            protected void onSafeClick(View view) {
                if (select == 1) return;
                select = 1;
                iv_card_left.setImageResource(finalL_un);
                iv_card_right.setImageResource(finalR_ed);
                tv_desc.setText(finalR_desc);
                if (iv_card_grhj.getVisibility() == View.VISIBLE) {
                    iv_card_grhj.setImageResource(R.mipmap.home2_dialog_card_grhj_un);
                }
            }
        });
        // Picking this card sets select to 2, which getEditMode turns into mode 7 for
        // ZNDJ_ZDSB_GRHJ. For the other two types, any select other than 0 is handled like the
        // right card.
        iv_card_grhj.setOnClickListener(new OnSafeClickListener() {

            @Override
            protected void onSafeClick(View view) {
                if (select == 2) return;
                select = 2;
                iv_card_grhj.setImageResource(R.mipmap.home2_dialog_card_grhj_ed);
                iv_card_left.setImageResource(finalL_un);
                iv_card_right.setImageResource(finalR_un);
                tv_desc.setText(R.string.home2_dialog_grhj);
            }
        });
        fl_close.setOnClickListener(new OnSafeClickListener() {

            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });
        btn_create.setOnClickListener(new OnSafeClickListener() {

            @Override
            protected void onSafeClick(View view) {
                // The mode is read from select at click time, so the card tapped last decides it.
                int editMode = getEditMode(selectType, select);
                PointUtils.send("home2_dialog_btn", "制作按钮类型：" + editMode);
                CreateActivity.open(getContext(), editMode);
                dismiss();
            }
        });
    }

    /**
     * Maps a type and a picked card to an edit mode. For example, ZNDJ_SDXQ with select 1 gives 8,
     * and ZDSB_JSEC with select 1 gives 1. The possible results 1, 3, 5, 7 and 8 each have their
     * own case in StepBuilderNode.getTypeSteps, and 0 is returned when selectType matches none of
     * the constants.
     */
    private int getEditMode(SelectType selectType, int select) {
        int editMode = 0;
        if (selectType == SelectType.ZNDJ_ZDSB_GRHJ) {
            switch (select) {
                case 0:
                    editMode = 3;
                    break;
                case 1:
                    editMode = 5;
                    break;
                // Covers select 2 (the grhj card) and any other value not handled above.
                default:
                    editMode = 7;
                    break;
            }
        } else if (selectType == SelectType.ZNDJ_SDXQ) {
            if (select == 0) {
                editMode = 3;
            } else {
                editMode = 8;
            }
        } else if (selectType == SelectType.ZDSB_JSEC) {
            if (select == 0) {
                editMode = 5;
            } else {
                editMode = 1;
            }
        }
        return editMode;
    }


}

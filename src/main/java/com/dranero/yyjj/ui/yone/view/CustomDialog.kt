/*
 * Builds and shows a dialog from a custom layout that the user cannot cancel, with a background
 * image drawn over a transparent window. The isShow flag shows or hides the checkbox and its tip
 * together. Pressing the left message text stores the checkbox state in MMKV under a key built
 * from modeType, except when modeType is empty, and then dismisses the dialog.
 */
package com.dranero.yyjj.ui.yone.view

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dranero.yyjj.R
import com.zentazo.lib_base.utils.MMKVManager

/**
 * @Description: 新商业方式弹窗
 *
 */

class CustomDialog {

    companion object{
        /**
         * 展示弹窗
         */
        @JvmStatic
        fun showCustomDialog(context: Context,modeType:String,isShow:Boolean = true) {
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)

            val tvMsgLeft = dialogView.findViewById<TextView>(R.id.tv_msg_left)
            val tvCheckBoxTip = dialogView.findViewById<TextView>(R.id.tvCheckBoxTip)
            val cbBox = dialogView.findViewById<CheckBox>(R.id.cb_choose_box_tip)

            // With setCancelable(false), the back button and taps outside do not close the dialog,
            // so the left text's dismiss is the only close path here.
            val dialog = AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(false)
                .create()

            dialogView.setBackgroundResource(com.veltatix.base.R.mipmap.icon_new_business_dlg_bg) // 背景图片资源ID
            // Makes the window's default background transparent so only the layout's own
            // background image shows.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            if (isShow){
                tvCheckBoxTip.visibility = View.VISIBLE
                cbBox.visibility = View.VISIBLE
            }else{
                tvCheckBoxTip.visibility = View.GONE
                cbBox.visibility = View.GONE
            }

            tvMsgLeft.setOnClickListener {
                if (modeType.isNotEmpty()){
                    // For example, modeType "A" is stored under "dialog_choose_box_tip_A"; the
                    // state is saved even when the checkbox was hidden.
                    MMKVManager.put("dialog_choose_box_tip_$modeType",cbBox.isChecked)
                }
                dialog.dismiss()

            }

            dialog.show()
        }
    }
}

/*
 * Holds the event names as string constants, grouped by feature, with no state or methods. The
 * value of each constant, not its Java identifier, is the event name text, and every value in the
 * class is distinct. Because they are compile-time constants, Java copies the values into any
 * class that reads them, so a changed value takes effect there only after that class is
 * recompiled.
 */
package com.zentazo.lib_base.point;

/**
 * Values mix snake_case and CamelCase and vary in letter case, so any code matching incoming names
 * against these strings has to compare them exactly as written.
 */
public class PointConstant {

    /******* YoneEvent --------------------- **********/

    //app埋点开始
    public static final String ExportAil="export_ail";//导出失败
    public static final String ExportSuccess="export_success";//导出成功
    public static final String ExportClick="export_click";//导出按钮点击
    public static final String ExportRepeat="export_repeat";//重复导出
    /**
     * The value starts with a capital S while its neighbours in this group are all lower case.
     */
    public static final String StartClick="Start_click";//开始工作按钮点击


    /**
     * This value is CamelCase with no underscore, unlike the snake_case values around it.
     */
    public static final String AdPlay="AdPlay";//广告触发播放

    /**
     * The identifier's capital L does not carry into the value, which is all lower case.
     */
    public static final String ConsumeCLick="consume_click";//消耗点击事件
    public static final String ConsumeCancel="consume_cancel";//消耗点击x号事件

    public static final String GenerateClick="generate_click";//生成点击事件
    /**
     * The value spells this as one word, Copywriting, while the identifier splits it into
     * CopyWriting.
     */
    public static final String CopyWritingClick="Copywriting_click";//文案创作点击

    public static final String IntelligenceClick="intelligence_click";//智能识别点击事件
    public static final String IntelligenceConfirm="intelligence_confirm";//智能识别确认事件
    public static final String IntelligenceFail="intelligence_fail";//智能识别失败事件

    /**
     * Only the Mosaic pair starts its value with a capital letter in this group.
     */
    public static final String MosaicDetermine="Mosaic_determine";//打码确定点击事件
    public static final String MosaicCancel="Mosaic_cancel";//打码取消事件

    public static final String SubtitleDetermine="subtitle_determine";//字幕确定点击事件
    public static final String SubtitleCancel="subtitle_cancel";//字幕取消点击事件

    public static final String TextDetermine="text_determine";//文字确定点击事件
    public static final String TextCancel="text_cancel";//文字取消点击事件

    public static final String VoiceAil="voice_ail";//配音失败点击事件
    public static final String VoiceSuccess="voice_success";//配音成功点击事件

    public static final String RoleClick="role_click";//配音角色选择点击
    public static final String RoleFail="role_fail";//配音角色选择确认失败
    public static final String RoleConfirm="role_confirm";//配音角色选择确认成功
    public static final String RoleCancel="role_cancel";//配音角色点击取消事件

    /**
     * Identifier naming switches to upper case here, but the values stay lower-case snake_case.
     */
    public static final String CHARGE_PAGE="charge_page";//充值页面
    public static final String HOMETABCLICK="home_tab_click";//首页tab点击事件
    public static final String MineTabClick="mine_tab_click";//我的tab点击事件
    public static final String SignSLick="sign_click";//签到点击事件
    public static final String VIP_DIALOG="vip_dialog";//会员vip点击事件
    public static final String TASK_DIALOG_CLICK="task_dialog_click";//任务弹窗的点击事件
    public static final String TASK_PAGE_CLICK="task_page_click";//任务页面的点击事件
    public static final String DRAFT_CLICK="draft_click";//草稿点击事件
    //当前云剪项目数上报
    public static final String SaveDraftStart="save_draft_start";
    /**
     * The three draft-saving values follow the same start, success and ail suffixes used by the
     * export and voice values above.
     */
    public static final String SaveDraftSuccess="save_draft_success";
    public static final String SaveDraftAil="save_draft_ail";


    public static final String IntelligentRecognitionConfirm="intelligent_recognition_confirm";//多人智能识别工程数上报
    /**
     * Shares its comment with the previous constant, but the two values differ by the _click
     * suffix, so they are counted as separate events.
     */
    public static final String IntelligentRecognitionConfirmClick="intelligent_recognition_confirm_click";//多人智能识别工程数上报

    /******* YoneEvent --------------------- **********/

    /******* 埋点点击事件 --------------------- **********/
    /**  新手引导 **/
    //导出引导
    public static final String GuideExportPreview="GuideExportPreview";
    /**
     * From here on most values repeat their identifiers letter for letter.
     */
    public static final String GuideExportEndQrSave="GuideExportEndQrSave";
    public static final String GuideExportEndQrCancel="GuideExportEndQrCancel";
    //画中画引导 画中画主界面
    public static final String GuideAddPip="GuideAddPip";
    //画中画引导 画中画选中资源
    public static final String GuideAddPipPlane="GuideAddPipPlane";
    //字幕引导 画中画主界面
    public static final String GuideAddCaption="GuideAddCaption";
    // 角色手分配字幕
    public static final String GuideRoleCaptionGain="GuideRoleCaptionGain";
    // 注册入口
    public static final String GuideBtnStart="GuideBtnStart";
    // 注册入口
    public static final String GuideBtnClick="GuideBtnClick";
    public static final String GuideMaterialSelectConfirm="GuideMaterialSelectConfirm";
    public static final String GuideMaterialSelect="GuideMaterialSelect";
    public static final String GuideMaterialPerView="GuideMaterialPerView";
    public static final String GuideClipEditor="GuideClipEditor";
    public static final String GuideClipEditorNext="GuideClipEditorNext";
    // 打标签
    public static final String GuideAddMark="GuideAddMark";
    public static final String GuideAddMarkNext="GuideAddMarkNext";
    //多人加背景音开始在线引导
    public static final String GuideAddRoleBGM="GuideAddRoleBGM";
    public static final String GuideAddRoleBGMNext="GuideAddRoleBGMNext";

    // 在线背景音点击切换 音量，原声
    public static final String GuideChangeRoleGMVolume="GuideChangeRoleGMVolume";
    // 在线背景音点击切换 音量，原声
    public static final String GuideChangeRoleGMVolumeNext="GuideChangeRoleGMVolumeNext";

    public static final String GuideAddCaptionPlane="GuideAddCaptionPlane";
    //混剪AI在线
    //播放
    public static final String MixMuxPreviewClick="MixMuxPreviewClick";
    //自动匹配数量确认转2弹窗 确认 弹出
    public static final String MixMuxAutoConfirmBtnClick="MixMuxAutoConfirmBtnClick";
    //混剪AI自动匹配
    public static final String MixMuxAutoBtnClick="MixMuxAutoBtnClick";
    //底部新增按钮
    public static final String MixMuxAddNewTxtBtnClick="MixMuxAddNewTxtBtnClick";
    //本地自动匹配合成打包完成
    public static final String MixMuxCompositing="MixMuxCompositing";
    //本地自动匹配合成返回
    public static final String MixMuxNextCompositing="MixMuxNextCompositing";
    /**
     * The confirm and cancel values here share the MixMuxNext prefix with the compositing value
     * above them.
     */
    public static final String MixMuxNextConfirm="MixMuxNextConfirm";
    public static final String MixMuxNextCancel="MixMuxNextCancel";
    public static final String MixMuxRemoteSuccess = "MixMuxRemoteSuccess";
    public static final String MixMuxRemoteFail = "MixMuxRemoteFail";
    //主功能 画中画主界面 删除资源
    public static final String Pip_Remove_Btn_Click="Pip_Remove_Btn_Click";
    //主功能 字幕主界面 修改行内容后 确认保存 点击
    public static final String GuideAddText="GuideAddText";
    public static final String GuideAddTextPlane="GuideAddTextPlane";
    //主功能 画中画引导 确认保存 点击
    public static final String GuidePipTextCaptionNext="GuidePipTextCaptionNext";
    //断句 自动打标列表中 选择 设置声音 点击
    public static final String GuideAutoSignList="GuideAutoSignList";
    //会员邀请，注册用户，代理邀请 代理开通 按钮点击
    public static final String TaskBtnNewUserCharge="TaskBtnNewUserCharge";
    public static final String TaskBtnVipInvite="TaskBtnVipInvite";
    public static final String TaskBtnAgentInvite="TaskBtnAgentInvite";
    //充值 邀请按钮点击
    public static final String MainChargeDiscountDialog="MainChargeDiscountDialog";

    /**
     * These values keep the underscores and capitals of their identifiers exactly.
     */
    public static final String Mark_Editor_Btn_Click="Mark_Editor_Btn_Click";
    public static final String Mark_Add_Btn_Click="Mark_Add_Btn_Click";
    public static final String Pip_Add_Btn_Click="Pip_Add_Btn_Click";
    //抽取帧内重复量
    public static final String WeightRemovalClick="Weight_removal_click";
    //抽取帧内重复量量对比相似截图
    public static final String WeightRemovalOpenFrameByFrameDupClick="Weight_Open_Frame_Dup_Click";
    //慎重选择确认弹窗
    public static final String Choose_Wisely_Confirm_Dialog="Choose_Wisely_Confirm_Dialog";

}

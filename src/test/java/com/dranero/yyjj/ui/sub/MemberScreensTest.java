/*
 * Each test builds a SignedIn session for its own phone number, which signOut stops afterwards. It
 * sets account data on the stub server through ContentApi or the account's maps, then starts one
 * member screen and checks what it shows and what it starts. Two screens are covered per test at
 * most: the advisor test also goes through the edit screen, and the tasks test also goes through
 * the first-charge dialogs that Task2Helper shows. row and awaitDialog are shared by all of them.
 */
package com.dranero.yyjj.ui.sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.college.SignedIn;
import com.dranero.yyjj.ui.sub.advisor.AdvisorActivity;
import com.dranero.yyjj.ui.sub.advisor.EditWechatActivity;
import com.dranero.yyjj.ui.sub.agent.AgentActivity;
import com.dranero.yyjj.ui.sub.agent.AgentGuideActivity;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.sub.invite.InviteActivity;
import com.dranero.yyjj.ui.sub.task.TaskActivity;
import com.dranero.yyjj.ui.sub.task2.Task2Helper;
import com.dranero.yyjj.ui.sub.task2.Task2NewUserInviteDialog;
import com.dranero.yyjj.ui.sub.task2.Task2VipInviteDialog;
import com.dranero.yyjj.ui.sub.tutor.TutorActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.AppServer;
import stubserver.ContentApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP levels, advisor and WeChat number, agent, tutor, invite tasks and the first-charge dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    /**
     * Every test must assign this field, because signOut calls stop on it.
     */
    private SignedIn signedIn;

    @After
    public void signOut() {
        signedIn.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call makes and binds a new holder through the adapter, without any layout. Reading a
     * row again after a change therefore shows the adapter's current data.
     */
    private static RecyclerView.ViewHolder row(RecyclerView recycler, int position) {
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, recycler.getAdapter().getItemViewType(position));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter()).bindViewHolder(holder, position);
        return holder;
    }

    private static Dialog awaitDialog(Class<?> type) throws InterruptedException {
        SignedIn.await(() -> ShadowDialog.getLatestDialog() != null && type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void vipLevelsShowEachPagesEquitiesAndTheUsersTasks() throws Exception {
        signedIn = new SignedIn("13800000201", 0);
        ContentApi.state(signedIn.account).wxNum = "wx_vip";
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        ViewPager banner = vip.findViewById(R.id.viewPager);
        RecyclerView equities = vip.findViewById(R.id.tab_recycler);
        RecyclerView tasks = vip.findViewById(R.id.task_recycler);
        SignedIn.await(() -> banner.getAdapter() != null);
        // The banner has two pages, and the first one shows the next level's name.
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals("金牌会员", text(vip, R.id.tv_nextLevelName));
        assertEquals(5, equities.getAdapter().getItemCount());
        // Not a VIP yet, but the WeChat number is filled in.
        ViewGroup first = (ViewGroup) row(tasks, 0).itemView;
        ViewGroup second = (ViewGroup) row(tasks, 1).itemView;
        assertEquals("未完成", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("已完成", ((TextView) second.getChildAt(1)).getText().toString());

        // Switching pages changes the equities from 5 to 3 and leaves a single task.
        banner.setCurrentItem(1);
        assertEquals(3, equities.getAdapter().getItemCount());
        assertEquals(1, tasks.getAdapter().getItemCount());
    }

    @Test
    public void advisorShowsBothNumbersAndAnEditedNumberOnReturn() throws Exception {
        signedIn = new SignedIn("13800000202", 0);
        AppServer.Account advisor = signedIn.server.account("13800000203");
        advisor.info.put("nickname", "王导师");
        ContentApi.state(advisor).wxNum = "wang_wx";
        ContentApi.state(signedIn.account).advisor = advisor;

        // The controller is kept so the screen can later be paused and resumed, as on a return
        // from the edit screen.
        ActivityController<AdvisorActivity> controller = Robolectric.buildActivity(AdvisorActivity.class).setup();
        AdvisorActivity screen = controller.get();
        // The test waits until the advisor's data has arrived before reading the other fields.
        SignedIn.await(() -> text(screen, R.id.tutor_wx).contains("wang_wx"));
        assertEquals("王导师", text(screen, R.id.tutor_name));
        assertEquals("暂未填写微信号", text(screen, R.id.tv_wx_my));
        // The button copies the advisor's number to the clipboard and starts the chat app by its
        // package.
        screen.findViewById(R.id.iv_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wang_wx", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());

        screen.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditWechatActivity.class.getName(), edit.getComponent().getClassName());
        EditWechatActivity editor = Robolectric.buildActivity(EditWechatActivity.class, edit).setup().get();
        // With the field empty, confirming only shows a toast and the editor stays open.
        editor.findViewById(R.id.btn_confim).performClick();
        assertEquals("请先输入微信号", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.edit)).setText("my_wx_2026");
        // The 600 ms pause keeps the second confirm click from following the first too closely.
        Thread.sleep(600);
        editor.findViewById(R.id.btn_confim).performClick();
        SignedIn.await(editor::isFinishing);

        // Pausing and resuming stands for the return from the editor, when the screen reads the
        // number again.
        controller.pause().resume();
        SignedIn.await(() -> text(screen, R.id.tv_wx_my).equals("my_wx_2026"));
    }

    @Test
    public void agentSeesFiguresAndPagedRecords() throws Exception {
        signedIn = new SignedIn("13800000204", 1);
        // 25 records are made for numbers ending 0000 to 0024, with only the first two dated
        // today.
        for (int i = 0; i < 25; i++) {
            ContentApi.agentRecharge(signedIn.account, "1390000" + String.format("%04d", i), "100.00",
                    i < 2 ? LocalDate.now() : LocalDate.now().minusYears(1));
        }
        AgentActivity agent = Robolectric.buildActivity(AgentActivity.class).setup().get();
        RecyclerView records = agent.findViewById(R.id.recycler);
        SmartRefreshLayout refresh = agent.findViewById(R.id.smartRefresh);
        // The first page holds 20 of the 25 records, and the totals must have arrived before they
        // are compared.
        SignedIn.await(() -> records.getAdapter().getItemCount() == 20 && text(agent, R.id.tv_all).length() > 0
                && text(agent, R.id.tv_rmb).length() > 0);
        assertEquals("500.00", text(agent, R.id.tv_rmb));
        assertEquals("¥ 40.00", text(agent, R.id.tv_day));
        assertEquals("¥ 500.00", text(agent, R.id.tv_all));
        // The first row is the last record added, index 24, with its middle digits masked.
        assertEquals("139****0024", ((TextView) row(records, 0).itemView.findViewById(R.id.tv_phone)).getText().toString());

        // A load is started for the remaining 5 records. Once all 25 are shown, autoLoadMore
        // returns false.
        assertTrue(refresh.autoLoadMore());
        SignedIn.await(() -> records.getAdapter().getItemCount() == 25 && refresh.getState() == RefreshState.None);
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void nonAgentGetsTheTipAndTheGuide() throws Exception {
        signedIn = new SignedIn("13800000205", 0);
        AgentActivity agent = Robolectric.buildActivity(AgentActivity.class).setup().get();
        // A user who is not an agent gets the tip dialog at once, and the records list is hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, agent.findViewById(R.id.smartRefresh).getVisibility());
        agent.findViewById(R.id.iv_btn_explain).performClick();
        Intent guide = shadowOf(agent).getNextStartedActivity();
        assertEquals(AgentGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide screen is given its page URL in the url extra.
        assertTrue(guide.getStringExtra("url").startsWith("https://"));
        Robolectric.buildActivity(AgentGuideActivity.class, guide).setup();
    }

    @Test
    public void tutorShowsTheQrAndWechatAndOffersShareAndSave() throws Exception {
        signedIn = new SignedIn("13800000206", 0);
        AppServer.Account advisor = signedIn.server.account("13800000207");
        ContentApi.state(advisor).wxNum = "tutor_wx";
        ContentApi.state(signedIn.account).advisor = advisor;
        TutorActivity tutor = Robolectric.buildActivity(TutorActivity.class).setup().get();
        SignedIn.await(() -> text(tutor, R.id.tutor_wechat).equals("tutor_wx"));
        // The QR image is read only once its drawable has loaded.
        SignedIn.await(() -> ((ImageView) tutor.findViewById(R.id.ic_launcher_circle)).getDrawable() != null);

        tutor.findViewById(R.id.iv_btn).performClick();
        Dialog sheet = awaitDialog(Dialog.class);
        // The sheet's rows sit in the first child of the content view.
        ViewGroup rows = (ViewGroup) sheet.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup list = (ViewGroup) rows.getChildAt(0);
        assertEquals("分享给微信好友", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("保存到相册", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void inviteTasksClaimOnceAndFirstChargeDialogsFollowTheUser() throws Exception {
        signedIn = new SignedIn("13800000208", 0);
        AppServer.Account friend = signedIn.server.account("13800000209");
        // The friend's profile carries this user's invitation code, so one invitation counts
        // towards the tasks.
        friend.info.put("useInvitation", signedIn.server.accountApi.profile(signedIn.account).invitation);

        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        RecyclerView list = tasks.findViewById(R.id.recycler);
        SignedIn.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("活动周期:2026-12-01至2026-12-31", text(tasks, R.id.tv_time));
        RecyclerView.ViewHolder reached = row(list, 0);
        // The first task can be claimed, and the second shows one of its three invitations done.
        assertEquals("可领取", ((TextView) reached.itemView.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("1人/3人", ((TextView) row(list, 1).itemView.findViewById(R.id.tv_progress)).getText().toString());
        reached.itemView.performClick();
        // The row is bound again to read the state after the claim.
        SignedIn.await(() -> "已领取".contentEquals(((TextView) row(list, 0).itemView.findViewById(R.id.tv_state)).getText()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // The claim is recorded on the server, whose account now holds 50 forever points.
        assertEquals(50, signedIn.account.recharge.getIntValue("foreverPoint"));

        tasks.findViewById(R.id.iv_invite_btn).performClick();
        assertEquals(InviteActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());

        // A user without VIP is offered the first charge, which opens the charge page.
        Task2Helper.getInstance().loadTaskList(tasks);
        Dialog offer = awaitDialog(Task2NewUserInviteDialog.class);
        offer.findViewById(R.id.task2_btn_ljcy).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
        assertFalse(offer.isShowing());
        // With isVip set to 1, reloading the task list shows the VIP dialog instead of the
        // first-charge offer.
        signedIn.account.recharge.put("isVip", 1);
        Task2Helper.getInstance().loadTaskList(tasks);
        awaitDialog(Task2VipInviteDialog.class);
        // The helper's static flag records that a task dialog was shown.
        assertTrue(Task2Helper.isShowTask);
    }
}
